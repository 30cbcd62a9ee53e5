/*
 * Collects a plate number, split into a province abbreviation and the rest, plus an engine number,
 * and sends them as a signed POST request through NetUpdatesTask. The raw JSON comes back to the
 * main-thread handler. setTicketData parses it with TicketDetailParserImpl, and a successful
 * result opens TicketDetailActivity with the list and the full plate. The abbreviation is picked
 * in AbbreviationActivity and returned through onActivityResult, while the title button switches
 * the query city via SelectVolatCityActivity and the shared Contant.queryCity.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.bean.TicketDetail;
import com.bh.cig.parserimpl.TicketDetailParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TicketQueryActivity extends BaseActivity {
    
    private Button checkBt;
    private EditText inputNum;
    private EditText inputVinNum;//车架号
    private LinearLayout goBack;
    private TextView titleStr;
    private Button actionBt;
    private RelativeLayout citySelected;
    private TextView cityName;
    
    /**
     * Handles only what == DID_SUCCEED. msg.obj is passed on as raw JSON, since automatic JSON parsing is
     * turned off for this request. Created on the main thread, so the result is handled there.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==Constant.DID_SUCCEED){
                setTicketData(msg.obj.toString());
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.ticket_query);
        goBack = (LinearLayout) findViewById(R.id.top_title_back);
        goBack.setOnClickListener(this);
        titleStr = (TextView) findViewById(R.id.top_title_title);
        titleStr.setText(R.string.ticket_title);
        LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
        actionBt = (Button) findViewById(R.id.top_title_action);
        goAction.setOnClickListener(this);
        // The city comes from the launching intent, with a fixed default when none is given.
        String cityNameget = getIntent().getStringExtra("cityName");
        if(TextUtils.isEmpty(cityNameget)){
            cityNameget = "北京";
        }
        // The city picker's back returns to the screen of this city.
        Contant.queryCity = cityNameget;
        actionBt.setText(cityNameget);
        ImageView stars = (ImageView) findViewById(R.id.top_stars_view);
        stars.setVisibility(View.GONE);
        
        inputNum = (EditText) findViewById(R.id.ticket_input_num);
        inputVinNum = (EditText) findViewById(R.id.ticket_input_vinNum);
        checkBt = (Button) findViewById(R.id.ticket_input_check);
        checkBt.setOnClickListener(this);
        
        cityName = (TextView) findViewById(R.id.ticket_cityname);
        citySelected = (RelativeLayout) findViewById(R.id.ticket_cityselect);
        citySelected.setOnClickListener(this);
        
        setCarNum();
        
        MobclickAgent.onEvent(this, Global.TRAFFIC_OFFENCE);
        
    }
    
    /**
     * For a logged-in user with a saved plate, the first character fills the abbreviation field
     * and the rest fills the number field, e.g. "京A12345" gives "京" and "A12345".
     */
    private void setCarNum(){
        if(Contant.isLogin()){
            String carNumStr = Contant.loginUser.getCarNumbers();
            if(!TextUtils.isEmpty(carNumStr)){
                String carCity = carNumStr.substring(0, 1);
                String carCode = carNumStr.substring(1);
                cityName.setText(carCity);
                inputNum.setText(carCode);
            }
        }
    }

    @Override
    protected void initDatas() {
        super.initDatas();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.top_title_back:
            finish();
            break;
        case R.id.ticket_input_check:
            String vinNum = inputVinNum.getText().toString();
            // The plate number is always required. Only the abbreviation checked below also
            // requires the engine number; other plates are queried with whatever was entered,
            // possibly empty.
            if(TextUtils.isEmpty(inputNum.getText().toString())){
                Toast.makeText(this, "请输入车牌号", Toast.LENGTH_LONG).show();
            }else {
                if("京".equals(cityName.getText().toString())){
                    if(TextUtils.isEmpty(vinNum)){
                        Toast.makeText(this, "请输入发动机号", Toast.LENGTH_LONG).show();
                    }else{
                        // The full plate is the abbreviation followed by the typed number.
                        queryTicket(cityName.getText().toString() + inputNum.getText().toString(),vinNum);
                    }
                }else {
                    queryTicket(cityName.getText().toString() + inputNum.getText().toString(),vinNum);
                }
            }
            break;
        case R.id.ticket_cityselect:
            Intent mIntent = new Intent(this,AbbreviationActivity.class);
            // Request code 0 is the one onActivityResult handles.
            startActivityForResult(mIntent, 0);
            break;
        case R.id.top_title_layout:
            Intent selIntent = new Intent(this,SelectVolatCityActivity.class);
            // The picker gets the current query city, and this screen is finished so it is not
            // left underneath the picker.
            selIntent.putExtra("oldCity", Contant.queryCity);
            startActivity(selIntent);
            finish();
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Builds the parameter map, signs it and posts it asynchronously. The response is delivered
     * later to handler, not returned here.
     */
    private void queryTicket(String num,String frame){
        Map<String, String> map = new HashMap<String, String>();
        map.put("busLicense", num);
        map.put("engineLicense", frame);//对京牌用
        map.put("client_id", "5");
        map.put("vehicleFrameNu", "true");//车架号固定不变为true
        OauthService oauth = new OauthService();
        String signature;
        try {
            // The signature is computed over the map before the signature itself is added, using
            // the stored token. If signing throws, the request goes out without a signature.
            signature = oauth.getSignature(map, Contant.token);
            map.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,"https://app.carservice.example/v2/index.php/openapi/getche",false,true);
        task.setHandler(handler);
        task.setFlag(0);
        // Failures show no dialog here. Automatic parsing is off, so handler receives the raw JSON
        // string.
        task.isShowExcepDialog(false);
        task.setAutoParserJson(false);
        task.setParams(map);
        task.setPostType(Constant.POST);
        task.execute();
        
    }
    
    /**
     * Only the first parsed entry's code decides success. On success the whole list goes to the
     * detail screen. A failure code shows that entry's error message, or a fallback text when the
     * message is empty. A null or empty parse result is reported as a network problem.
     */
    private void setTicketData(String json){
        TicketDetailParserImpl parserImpl = new TicketDetailParserImpl();
        ArrayList<TicketDetail> list = parserImpl.parseDataArray(json);
        if(list !=null &&list.size()>=1){
            if(Global.POST_SUCCESS_CODE == list.get(0).getCode()){
                Intent intent  = new Intent(this, TicketDetailActivity.class);
                intent.putExtra("list",list);
                intent.putExtra("carNum", cityName.getText().toString() + inputNum.getText().toString());
                startActivity(intent);
            }else {
                String errorString = list.get(0).getErrorMsg();
                if(TextUtils.isEmpty(errorString)){
                    errorString = "没有查到相关信息";
                }
                Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "网络连接出现问题,稍后再试", Toast.LENGTH_SHORT).show();
        }
        
    }
    /**
     * Request code 0 comes from the abbreviation picker: a non-null abbreviation replaces the
     * field, and a non-empty full name replaces the title button text.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String cityNames = data.getStringExtra("cityName");
            String cityFullName = data.getStringExtra("cityFullName");
            data.getStringExtra("cityId");
            if (cityNames != null) {
                cityName.setText(cityNames);
            }
            if(!TextUtils.isEmpty(cityFullName)){
                actionBt.setText(cityFullName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
