/*
 * Second step of password recovery: the user enters a new password twice plus the verification
 * code sent in the first step. onClick validates the input, and query posts the signed values. The
 * handler passes a successful reply to submitNext, which shows a toast, sets RESULT_OK and
 * finishes, and that result tells FindPwdActivity to close as well. The "type" extra only chooses
 * which prompt text is shown.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.TokenUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步
 */
public class FindPwdStepTwoActivity extends BaseActivity {
    private EditText inputPwd;//新密码
    private EditText inputNewPwd;//密码确认

    private EditText inputCode;//验证码

    private Button sureBt;
    private LinearLayout goBack;
    private TextView titleStr;

    /**
     * 返回的提示项中的message
     */
    private String msgs;
    /**
     * Tells the user where the code was sent; init picks its text from the "type" extra.
     */
    private TextView alert;
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.find_pwd_step2);
    }
    /**
     * init runs after the base setup, once initViews has set the content view it searches.
     */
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
        inputPwd = (EditText) findViewById(R.id.find_step2_pwd);
        inputNewPwd = (EditText) findViewById(R.id.find_step2_pwd_again);
        inputCode = (EditText) findViewById(R.id.find_step2_code);
        sureBt = (Button) findViewById(R.id.find_step2_surebt);
        sureBt.setOnClickListener(this);
        titleStr = (TextView) findViewById(R.id.top_title_title);
        alert = (TextView) findViewById(R.id.textview_alert);
        goBack = (LinearLayout) findViewById(R.id.top_title_back);
        LinearLayout rightLinearLayout = (LinearLayout) findViewById(R.id.top_title_layout);

        titleStr.setText("找回密码");
        rightLinearLayout.setVisibility(View.GONE);
        goBack.setOnClickListener(this);

        Intent data = getIntent();
        String type = data.getStringExtra("type");
        // Only "1" selects the email wording. Anything else, including a missing extra, shows the
        // phone wording.
        if ("1".equals(type)) {
            alert.setText(R.string.find_step2_text_email);
        } else {
            alert.setText(R.string.find_step2_text);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Checks run in order: the password is not empty, its length is 6 to 16 and it passes
            // isNumAndAlphaContant, both entries match, and the code is not empty. Each failure
            // shows its own toast. For example, "123456" has a valid length but is all digits, so
            // it fails.
            case R.id.find_step2_surebt:
                String pwd = inputPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(FindPwdStepTwoActivity.this, "请设定新密码",
                            Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6 || pwd.length() > 16
                        || !isNumAndAlphaContant(pwd)) {
                    Toast.makeText(FindPwdStepTwoActivity.this,
                            R.string.user_pwd_length, Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(inputNewPwd.getText().toString())) {
                    Toast.makeText(FindPwdStepTwoActivity.this, "两次密码不一致，请重新再试",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(inputCode.getText().toString())) {
                    Toast.makeText(FindPwdStepTwoActivity.this, "请输入验证码",
                            Toast.LENGTH_SHORT).show();
                } else {

                    //两次密码相等
                    query();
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
     * 密码格式限制：不能全为数字，也不能全为字母
     * @param str 密码
     * @return 是否符合格式
     */
    public boolean isNumAndAlphaContant(String str) {
        // Returns false for a string made only of digits (the empty string also matches [0-9]*) or
        // only of ASCII letters, and true otherwise. "abc123" and "abc!!!" pass, while "abcdef"
        // fails.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        if (m.matches())
            return false;
        return !str.matches("[a-zA-Z]+");
    }

    /**
     * 提交新密码和验证码
     */
    private void query() {
        // Sends both password entries and the code, signed with the TokenUtil token in the same
        // way as the first step. If signing throws, the request goes out without "signature".
        Map<String, String> maps = new HashMap<String, String>();
        String password = inputPwd.getText().toString();
        String repassword = inputNewPwd.getText().toString();
        String checkcode = inputCode.getText().toString();
        maps.put("password", password);
        maps.put("repassword", repassword);
        maps.put("checkcode", checkcode);
        maps.put("vehicleFrameNu", "true");
        maps.put("client_id", "5");
        OauthService oauthservice = new OauthService();
        String signature = "";
        try {
            TokenUtil util = new TokenUtil();
            signature = oauthservice.getSignature(maps, util.getToken());
            maps.put("signature", signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetUpdatesTask<String> task = new NetUpdatesTask<String>(
                FindPwdStepTwoActivity.this,
                "https://app.autoclub.example/v2/index.php/member/getpasstwo", false, true);
        task.setHandler(handler);
        task.setFlag(0);
        task.isShowExcepDialog(false);
        task.setAutoParserJson(false);
        task.setParams(maps);
        task.setPostType(Constant.POST);
        task.execute();
    }

    /**
     * Only a DID_SUCCEED message reaches submitNext; other message codes are ignored.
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
     * 去下一步
     * @param data 服务器返回的数据
     */
    private void submitNext(Object data) {
        // When "code" is present, the fallback failure text is set first. On success, the server's
        // "msg" is shown, or a default text if it is empty. On failure, a non-empty server "msg"
        // replaces the fallback. A success reply without "msg" throws JSONException, which is
        // printed, so the screen stays open.
        int code = Global.JSON_NO_ERROR_CODE;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(data.toString());
            if (jsonObj.has("code")) {
                code = jsonObj.getInt("code");
                msgs = "密码找回失败";
            }
            if (code == Global.POST_SUCCESS_CODE) {
                msgs = jsonObj.getString("msg");
                if (TextUtils.isEmpty(msgs)) {
                    Toast.makeText(FindPwdStepTwoActivity.this, "密码修改成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPwdStepTwoActivity.this, msgs,
                            Toast.LENGTH_SHORT).show();
                }
                // RESULT_OK is what FindPwdActivity.onActivityResult checks before closing itself.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                if (jsonObj.has("msg") && !TextUtils.isEmpty(jsonObj.getString("msg"))) {
                    msgs = jsonObj.getString("msg");
                }
                Toast.makeText(FindPwdStepTwoActivity.this, msgs,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
