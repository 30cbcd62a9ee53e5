/*
 * Lists the signed-in user's insurance records, fetched by a signed POST request each time the
 * screen resumes. onResume builds and signs the parameters and starts a NetUpdatesTask whose
 * result arrives in handler. A success is shown through setDataToView and saved per user, while a
 * failure falls back to the saved copy or a toast. setDataToView parses the text and either fills
 * the list, shows the no-data panel, or sends the user to log in when the server reports a token
 * error. The title bar back button and the hardware back key both finish the screen.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.InsuranceAdapter;
import com.bh.cig.entity.InsuranceList;
import com.bh.cig.parserimpl.InsuranceParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class InsuranceActivity extends BaseActivity{	
	private String TAG = "InsuranceActivity";
	private String service = "service/getInsurance";
	private LinearLayout backButton;
	private TextView titleTextView;
	private ListView listView;
	private LinearLayout noDataLayout;
	private static final String BAOXIAN_FILENAME = "baoxian.txt";

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		}
		super.onClick(v);
	}
	
	/**
	 * Takes raw response text, fresh or cached. Only a success code with at least one record fills
	 * the list, and any other code except a token error shows the no-data panel. A new adapter is
	 * built on each call, so a later response replaces the rows instead of adding to them.
	 */
	public void setDataToView(String data){
		InsuranceList insuranceList = new InsuranceParserImpl().parseData(data);
		if (insuranceList.getCode() == Global.POST_TOKEN_ERROR_CODE) {
			checkLog();
		} else {
			if(insuranceList.getCode() == Global.POST_SUCCESS_CODE){
				if (insuranceList.getSize() >= 1) {
					noDataLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					InsuranceAdapter insuranceAdapter = new InsuranceAdapter(
							InsuranceActivity.this);
					listView.setAdapter(insuranceAdapter);
					insuranceAdapter.add(insuranceList);
				}else{
					setNodata();
				}
			}else{
				setNodata();
			}
		}
	}

	@Override
	public void initViews() {
		setContentView(R.layout.insurance);
		titleTextView = (TextView) findViewById(R.id.top_title_title);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		titleTextView.setText(R.string.insurance_records_title);
		listView = (ListView) findViewById(R.id.insurance_listview);
		listView.setVisibility(View.VISIBLE);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		noDataLayout.setVisibility(View.GONE);
		LinearLayout topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topTwoLayout.setVisibility(View.GONE);
		super.initViews();
		MobclickAgent.onEvent(this, Global.MAINTAINRECORDS);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		super.setListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
		// Back is sent through onClick so it behaves like the title bar button, and false is
		// returned instead of letting the superclass handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyDown = false;
			onClick(backButton);
		} else {
			// 其他按键（如音量键）照常交给系统处理
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
	private void setNodata(){
		noDataLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	/**
	 * Clears the global login flag and user before finishing, so the login screen opened here
	 * starts from a signed-out state.
	 */
	private void checkLog() {
		Toast.makeText(this, R.string.plase_relogin, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		Contant.isLogin = false;
		Contant.loginUser = null;
		finish();
	}
	
	private Handler handler = new Handler() {
        @Override  
        public void handleMessage(Message msg) {
        		// The raw text is stored under the user id plus the file name, so each user gets a
        		// separate cached copy for offline fallback.
        		if(msg.what == Constant.DID_SUCCEED){
        			setDataToView(msg.obj.toString());
        			if(Contant.isLogin()){
        				PackageUtils.saveStringToData(InsuranceActivity.this, Contant.loginUser.getUid() + BAOXIAN_FILENAME, msg.obj.toString());
        			}
        		}else{
        			String data = null;
        			if(Contant.isLogin()){
        				data = PackageUtils.getStringFromData(InsuranceActivity.this, Contant.loginUser.getUid() + BAOXIAN_FILENAME);
        			}
        			if(!TextUtils.isEmpty(data)){
        				setDataToView(data);
        			}else{
        				// With no cached copy, the failure payload is read as an integer code,
        				// which chooses between the connection-disabled toast and the general
        				// network toast.
        				int code = Integer.parseInt(msg.obj.toString());
            			if(code == Constant.NET_ENABLED_CODE){
            				Toast.makeText(InsuranceActivity.this, R.string.net_enable_error, Toast.LENGTH_SHORT).show();
            			}else{
            				Toast.makeText(InsuranceActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            			}
        			}
        		}
        }
	};
	
	
	/**
	 * Runs on every resume, so returning to this screen fetches the records again. The signature
	 * is computed over client_id and uid with the stored token. If signing throws, the request
	 * still goes out without a signature entry.
	 */
	protected void onResume() {
		super.onResume();
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", "5");
		params.put("uid", Contant.loginUser.getUid());
		OauthService oauthService = new OauthService();
		try {
			String signature = oauthService.getSignature(params, Contant.token);
			Log.i(TAG, signature);
			params.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this, "https://portal.example/index.php/" + service, false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		// The response stays a raw string so the handler can both parse it and cache it unchanged.
		task.setAutoParserJson(false);
		task.setParams(params);
		task.setPostType(Constant.POST);
		task.execute(); 
	}
}
