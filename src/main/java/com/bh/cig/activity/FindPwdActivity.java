/*
 * First step of password recovery, offering a verified mode (owner name plus vehicle frame number)
 * and an ordinary mode (username plus a bound phone or email), switched by two tabs.
 * findMethodSelected records the active mode, and type and attestationtype each hold "2" for phone
 * or "1" for email for their own mode. Pressing next validates only the active mode's fields,
 * copies them into realname, carid or contact, and posts a signed request through query or
 * queryCommon. Both handlers pass a successful reply to submitNext, which starts
 * FindPwdStepTwoActivity for result with the chosen channel; a RESULT_OK from that step closes
 * this screen too.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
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
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.TokenUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class FindPwdActivity extends BaseActivity {

    private RelativeLayout attestationBt;
    private RelativeLayout commonBt;
    private ImageView attestationPhone;
    private ImageView attestationEmail;
    private LinearLayout attestationPhoneClick;
    private LinearLayout attestationEmailClick;
    private ImageView commonPhone;
    private ImageView commonEmail;
    private LinearLayout commonPhoneClick;
    private LinearLayout commonEmailClick;
    private LinearLayout attestationLayout;
    private LinearLayout commonLayout;
    private TextView commonText;
    private TextView attestationText;
    private int findMethodSelected = 1;//认证方式为1，普通方式为0
    private String type = "2";//普通方式2为手机，1为邮箱
    private String attestationtype = "2";//认证方式2为手机，1为邮箱
    private Button nextBt;
    private LinearLayout goBack;
    private TextView titleStr;
    private LinearLayout commonEmailLayout;
    private LinearLayout commonPhoneLayout;
    private EditText commonMethod;
    private TextView commonMethodText;
    //车主姓名
    private EditText attestationOwners;
    //车架号
    private EditText attestationVin;
    //用户名
    private EditText commonUsername;
    /**
     * 返回的提示项中的message
     */
    private String msgs;
    /**
     * Vehicle frame number copied from the input when next is pressed in verified mode; only query
     * sends it.
     */
    private String carid;
    /**
     * Holds the owner name in verified mode or the username in ordinary mode. query sends it as
     * "realname", while queryCommon sends it as "username".
     */
    private String realname;
    /**
     * Phone number or email typed in ordinary mode, sent as "contact".
     */
    private String contact;
    /**
     * Only inflates the layout; the views are looked up later in init, reached through initDatas,
     * which needs this content view to be set already.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.find_password_activity);
    }
    @Override
    protected void initDatas() {
        super.initDatas();
        init();
    }
    /**
     * 初始化主界面
     */
    public void init() {
        setTitle("找回密码");
        attestationBt = (RelativeLayout) findViewById(R.id.find_attestation);
        attestationBt.setOnClickListener(this);
        commonBt = (RelativeLayout) findViewById(R.id.find_common);
        commonBt.setOnClickListener(this);
        attestationLayout = (LinearLayout) findViewById(R.id.find_attestation_layout);
        commonLayout = (LinearLayout) findViewById(R.id.find_common_layout);
        commonPhone = (ImageView) findViewById(R.id.find_select_phone);
        commonEmail = (ImageView) findViewById(R.id.find_select_email);
        commonPhoneClick = (LinearLayout) findViewById(R.id.find_select_phone_layout);
        commonPhoneClick.setOnClickListener(this);
        commonEmailClick = (LinearLayout) findViewById(R.id.find_select_email_layout);
        commonEmailClick.setOnClickListener(this);
        commonMethodText = (TextView) findViewById(R.id.find_common_methodtext);
        nextBt = (Button) findViewById(R.id.find_next);
        nextBt.setOnClickListener(this);
        commonMethod = (EditText) findViewById(R.id.find_common_method);
        commonUsername = (EditText) findViewById(R.id.find_common_username);
        attestationOwners = (EditText) findViewById(R.id.find_attestation_owners_name);
        attestationVin = (EditText) findViewById(R.id.find_attestation_vin);
        commonText = (TextView) findViewById(R.id.find_common_text);
        attestationText = (TextView) findViewById(R.id.find_attestation_text);
        titleStr = (TextView) findViewById(R.id.top_title_title);
        goBack = (LinearLayout) findViewById(R.id.top_title_back);
        attestationPhoneClick = (LinearLayout) findViewById(R.id.attestation_select_phone_layout);
        attestationPhoneClick.setOnClickListener(this);
        attestationEmailClick = (LinearLayout) findViewById(R.id.attestation_select_email_layout);
        attestationEmailClick.setOnClickListener(this);
        attestationPhone = (ImageView) findViewById(R.id.attestation_select_phone);
        attestationEmail = (ImageView) findViewById(R.id.attestation_select_email);
        LinearLayout rightLinearLayout = (LinearLayout) findViewById(R.id.top_title_layout);

        titleStr.setText("找回密码");
        rightLinearLayout.setVisibility(View.GONE);
        goBack.setOnClickListener(this);
        // The ordinary input starts in phone form, at most 11 numeric characters, to match the
        // default type "2". This is the same setup as the phone-selection click.
        InputFilter[] filters = { new InputFilter.LengthFilter(11)};
        commonMethod.setFilters(filters);
        commonMethod.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * The base handler runs before the switch here, the reverse of FinancingActivity's order.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Switching tabs changes only visibility, colors and findMethodSelected. Text already
            // typed in either mode stays in its fields.
            case R.id.find_attestation:
                attestationLayout.setVisibility(View.VISIBLE);
                commonLayout.setVisibility(View.GONE);
                attestationText.setTextColor(Color.WHITE);
                commonText.setTextColor(Color.parseColor("#006fba"));
                attestationBt.setBackgroundResource(R.drawable.bg_select_bl);
                commonBt.setBackgroundResource(R.drawable.bg_select_wr);
                findMethodSelected = 1;
                break;
            case R.id.find_common:
                attestationLayout.setVisibility(View.GONE);
                commonLayout.setVisibility(View.VISIBLE);
                attestationText.setTextColor(Color.parseColor("#006fba"));
                commonText.setTextColor(Color.WHITE);
                attestationBt.setBackgroundResource(R.drawable.bg_select_wl);
                commonBt.setBackgroundResource(R.drawable.bg_select_br);
                findMethodSelected = 0;
                break;
            // Restricting the field to 11 digits and clearing it keeps an email typed earlier from
            // being submitted as a phone number.
            case R.id.find_select_phone_layout:
                commonMethodText.setText(R.string.phone_number);
                commonMethod.setHint(R.string.input_phone_number);
                commonPhone.setImageResource(R.drawable.point_select);
                commonEmail.setImageResource(R.drawable.point_07);
                InputFilter[] filters_phone = { new InputFilter.LengthFilter(11)};
                commonMethod.setFilters(filters_phone);
                commonMethod.setInputType(InputType.TYPE_CLASS_NUMBER);
                commonMethod.setText("");
                type = "2";
                break;
            // Email form allows up to 30 characters of free text and also clears the field.
            case R.id.find_select_email_layout:
                commonMethodText.setText(R.string.emial_address);
                commonMethod.setHint(R.string.input_email_address);
                commonPhone.setImageResource(R.drawable.point_07);
                commonEmail.setImageResource(R.drawable.point_select);
                InputFilter[] filters_email = { new InputFilter.LengthFilter(30)};
                commonMethod.setFilters(filters_email);
                commonMethod.setInputType(InputType.TYPE_CLASS_TEXT);
                commonMethod.setText("");
                type = "1";
                break;
            // In verified mode the channel only changes the icons and attestationtype; the input
            // fields are the same for phone and email.
            case R.id.attestation_select_phone_layout:
                attestationPhone.setImageResource(R.drawable.point_select);
                attestationEmail.setImageResource(R.drawable.point_07);
                attestationtype = "2";
                break;
            case R.id.attestation_select_email_layout:
                attestationPhone.setImageResource(R.drawable.point_07);
                attestationEmail.setImageResource(R.drawable.point_select);
                attestationtype = "1";
                break;
            // Fields are checked in order, and the first empty one shows its own toast and stops.
            // Only the active mode's two fields are checked, and nothing is sent until both are
            // filled.
            case R.id.find_next:
                if (findMethodSelected == 0) {//普通方式
                    if (TextUtils.isEmpty(commonUsername.getText().toString())) {
                        Toast.makeText(FindPwdActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(commonMethod.getText().toString())) {
                        Toast.makeText(FindPwdActivity.this, "请输入绑定的手机号或邮箱", Toast.LENGTH_LONG).show();
                    } else {
                        // Overwrites realname with the username. A carid left over from an earlier
                        // verified attempt stays set, but queryCommon does not send it.
                        realname = commonUsername.getText().toString();
                        contact = commonMethod.getText().toString();
                        queryCommon();
                    }
                } else {//认证方式

                    if (TextUtils.isEmpty(attestationOwners.getText().toString())) {
                        Toast.makeText(FindPwdActivity.this, "请输入车主姓名", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(attestationVin.getText().toString())) {
                        Toast.makeText(FindPwdActivity.this, "请输入车架号", Toast.LENGTH_LONG).show();
                    } else {
                        realname = attestationOwners.getText().toString();
                        carid = attestationVin.getText().toString();
                        query();
                    }
                }
                break;
            case R.id.top_title_back://返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only a DID_SUCCEED message is acted on; other message codes are ignored here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.DID_SUCCEED:
                    submitNext(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 认证找回密码，获取验证码
     */
    private void query() {
        // Builds the verified-mode parameters and signs them with Contant.token. The signature is
        // added after signing, so it is not part of its own input. If getSignature throws, the
        // stack trace is printed and the request is sent without a "signature" entry.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("realname", realname);
        maps.put("carid", carid);
        maps.put("vehicleFrameNu", "true");
        maps.put("type", attestationtype);
        maps.put("client_id", "5");
        OauthService oauthservice = new OauthService();
        String signature = "";
        try {
            signature = oauthservice.getSignature(maps, Contant.token);
            maps.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetUpdatesTask<String> task = new NetUpdatesTask<String>(
                FindPwdActivity.this,
                "https://app.autoclub.example/v2/index.php/member/carhostgetpass", false, true);
        // The reply goes to handler, and from there to submitNext.
        task.setHandler(handler);
        task.setFlag(0);
        task.isShowExcepDialog(true);
        task.setAutoParserJson(false);
        task.setParams(maps);
        task.setPostType(Constant.POST);
        task.execute();

    }

    /**
     * 普通找回密码，获取验证码
     */
    private void queryCommon() {
        // Same flow as query, but it sends the ordinary-mode fields, takes its token from
        // TokenUtil, and reports to handler1.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("username", realname);
        maps.put("contact", contact);
        maps.put("type", type);
        maps.put("vehicleFrameNu", "true");
        maps.put("client_id", "5");
        OauthService oauthservice = new OauthService();
        String signature = "";
        try {
            TokenUtil util = new TokenUtil();
            signature = oauthservice.getSignature(maps, util.getToken());
            // Writes the computed signature to the log before it is added to the map.
            Log.i("TAG====TAG====getSignature", signature);
            maps.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetUpdatesTask<String> task1 = new NetUpdatesTask<String>(
                FindPwdActivity.this,
                "https://app.autoclub.example/v2/index.php/member/usergetpass", false, true);
        task1.setHandler(handler1);
        task1.setFlag(0);
        task1.isShowExcepDialog(true);
        task1.setAutoParserJson(false);
        task1.setParams(maps);
        task1.setPostType(Constant.POST);
        task1.execute();
    }

    /**
     * Behaves the same as handler: both route a successful reply into submitNext.
     */
    private Handler handler1 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.DID_SUCCEED:
                    submitNext(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 去下一步
     * @param data 服务器返回的数据
     */
    private void submitNext(Object data) {
        // code keeps Global.JSON_NO_ERROR_CODE when the reply has no "code" key, and only
        // Global.POST_SUCCESS_CODE counts as success. A reply that is not JSON, or that lacks
        // "msg", throws JSONException; the exception is printed and no toast is shown.
        int code = Global.JSON_NO_ERROR_CODE;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(data.toString());
            if (jsonObj.has("code")) {
                code = jsonObj.getInt("code");
            }
            if (code == Global.POST_SUCCESS_CODE) {
                msgs = jsonObj.getString("msg");
                // Picks the channel of the active mode. In ordinary mode with email chosen, type
                // is "1", so the email toast appears and step two receives "1".
                String tempType = attestationtype;
                if (findMethodSelected == 0) {
                    tempType = type;
                }
                if ("1".equals(tempType)) {
                    Toast.makeText(FindPwdActivity.this, "验证码已发送到您的邮箱",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPwdActivity.this, "验证码已发送到您的手机",
                            Toast.LENGTH_LONG).show();
                }
                Intent mIntent = new Intent(FindPwdActivity.this,
                        FindPwdStepTwoActivity.class);
                mIntent.putExtra("type", tempType);
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(mIntent, 0);
            } else {
                Toast.makeText(FindPwdActivity.this, jsonObj.getString("msg"), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 找回密码的第二步完成后返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen only for request 0 with RESULT_OK, which step two sets after a
        // successful reset. Backing out of step two leaves the user here to try again.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }
}
