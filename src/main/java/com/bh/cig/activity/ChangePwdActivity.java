/*
 * Lets a logged-in user change the password through a three-field form. onClick checks the fields
 * in order and shows only the first problem found. When all checks pass, it posts the user's uid,
 * username and both passwords, signed with Contant.token. The response arrives in handler, which
 * toasts the server's "msg" on failure, or toasts "data" and closes the screen on success.
 */
package com.bh.cig.activity;

import android.os.Bundle;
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
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

	private LinearLayout goBack;
	private TextView titleStr;

	private EditText inputOld;
	private EditText inputNew;
	private EditText inputNewAgain;

	private Button sureBt;

	private String oldPwd;
	private String newPwd;
	private String againPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.changepwd_layout);

		sureBt = (Button) findViewById(R.id.change_password_button);
		sureBt.setOnClickListener(this);

		inputOld = (EditText) findViewById(R.id.changepwd_password_old);
		inputNew = (EditText) findViewById(R.id.changepwd_password_new);
		inputNewAgain = (EditText) findViewById(R.id.changepwd_password_again);

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText(R.string.changepwd);
		LinearLayout layout = (LinearLayout) findViewById(R.id.top_title_layout);
		layout.setVisibility(View.GONE);
		super.initViews();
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
			this.finish();
			break;
		case R.id.change_password_button:

			oldPwd = inputOld.getText().toString();
			newPwd = inputNew.getText().toString();
			againPwd = inputNewAgain.getText().toString();

			// The checks run in this order: old password empty, new password empty, confirmation
			// empty, then mismatch. The first one that fails ends the click and no request is
			// sent.
			if (TextUtils.isEmpty(oldPwd)) {
				Log.debugShow(ChangePwdActivity.this, "请输入原始密码");
			} else if (TextUtils.isEmpty(newPwd)) {
				Log.debugShow(ChangePwdActivity.this, "请输入新密码");
			} else if (TextUtils.isEmpty(againPwd)) {
				Log.debugShow(ChangePwdActivity.this, "请确认新密码");
			} else if (!newPwd.equals(againPwd)) {
				Log.debugShow(ChangePwdActivity.this, "新密码与确认密码不一致");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", "5");
				params.put("uid", Contant.loginUser.getUid());
				params.put("oldpassword", oldPwd);
				params.put("username", Contant.loginUser.getUserName());
				params.put("newpassword", newPwd);
				// newpassword2 is filled from newPwd; at this point it equals againPwd because the
				// mismatch check above already passed.
				params.put("newpassword2", newPwd);
				OauthService oauth = new OauthService();
				try {
					// Unlike the car-type request, this signature includes the session token; a
					// signing exception is printed and the request still goes out unsigned.
					String signStr = oauth.getSignature(params, Contant.token);
					Log.i("TAG====TAG====getSignature", signStr);
					params.put("signature", signStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
						"https://app.vendor.example/index.php/member/changePassword", false, true);
				task.setHandler(handler);
				task.setFlag(0);
				task.isShowExcepDialog(false);
				task.setAutoParserJson(false);
				task.setParams(params);
				task.setPostType(Constant.POST);
				task.execute();
			}
			break;
		}
	}

	/**
	 * Handles only DID_SUCCEED; other message kinds are ignored and the form stays as it is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.DID_SUCCEED:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// getString also accepts a numeric code and returns its text, e.g. 1 becomes
					// "1" and parses back to 1. A missing key or non-numeric text lands in the
					// catch blocks below, which only print the error and leave the screen open.
					int code = Integer.parseInt(json.getString("code"));
					if (code != Global.POST_SUCCESS_CODE) {
						Toast.makeText(ChangePwdActivity.this,
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(ChangePwdActivity.this,
								json.getString("data"), Toast.LENGTH_SHORT)
								.show();
						finish();
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

}
