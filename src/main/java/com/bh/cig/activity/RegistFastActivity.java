/*
 * Runs the quick mobile sign-up screen. The user enters a phone number, a password and its repeat,
 * and a verification code; register validates them and posts them with a signature. The reply
 * returns on handler to dealResult. On success it stores the user globally, saves the raw reply to
 * a private file, uploads a device id through post, switches the home menu to the shopping-cart
 * item when the index screen exists, logs an analytics event and stores the phone number as the
 * user id.
 */
package com.bh.cig.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.App;
import com.bh.cig.BaseActivity;
import com.bh.cig.IndexActivity;
import com.bh.cig.R;
import com.bh.cig.entity.User;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.SharedPreferencesUtil;
import com.bh.cig.utils.TokenUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistFastActivity extends BaseActivity {
	/**
	 * username holds the mobile number; register sends it as mobile.
	 */
	private EditText username, password, passwordAgain, verificationCode;
	private TextView titleStr;
	/**
	 * Only a success with arg1 0 is parsed as a sign-up reply. A failure parses obj as an integer
	 * code, and NET_ENABLED_CODE picks the network-unavailable text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				if (msg.arg1 == 0) {
					dealResult(msg.obj.toString());
				}
			} else {
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					Toast.makeText(RegistFastActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(RegistFastActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.registfast_activity);
		username = (EditText) this.findViewById(R.id.regist_input_username);
		password = (EditText) this.findViewById(R.id.regist_input_password);
		passwordAgain = (EditText) this
				.findViewById(R.id.regist_input_password_again);
		verificationCode = (EditText) this
				.findViewById(R.id.regist_verification_code);

		titleStr = (TextView) this.findViewById(R.id.top_title_title);
		LinearLayout goAction = (LinearLayout) this

		.findViewById(R.id.top_title_layout);

		titleStr.setText("快速认证");
		goAction.setVisibility(View.GONE);
		this.findViewById(R.id.top_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		this.findViewById(R.id.regist_registbt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						register();
					}
				});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
	}

	/**
	 * Uses the same check order as the full sign-up screen: the 3–15 length rule applies to the
	 * phone number, and the password must be 6–16 characters and neither all digits nor all
	 * letters. The button is never disabled, so repeated taps can send repeated requests.
	 */
	private void register() {
		String name = username.getText().toString();
		String pwd = password.getText().toString();
		String checkcode = verificationCode.getText().toString();
		String rePwd = passwordAgain.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(RegistFastActivity.this, "请输入手机号",
					Toast.LENGTH_SHORT).show();
		} else if (name.length() < 3 || name.length() > 15) {

			Toast.makeText(RegistFastActivity.this, R.string.user_name_length,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {

			Toast.makeText(RegistFastActivity.this, R.string.user_pwd_hint,
					Toast.LENGTH_SHORT).show();
		} else if (pwd.length() < 6 || pwd.length() > 16
				|| isNumAndAlphaContant(pwd) == false) {

			Toast.makeText(RegistFastActivity.this, R.string.user_pwd_length,
					Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(rePwd)) {
			Toast.makeText(RegistFastActivity.this, R.string.user_repwd_common,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(checkcode)) {
			Toast.makeText(RegistFastActivity.this, R.string.input_code,
					Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", name);
			map.put("password", pwd);
			map.put("client_id", "5");
			map.put("mobile_checkcode", checkcode);
			OauthService service = new OauthService();
			try {
				// Signs the four fields above with no token. If signing throws, the request goes
				// out unsigned.
				String signStr = service.getSignature(map, null);
				Log.i("TAG====TAG====getSignature", signStr);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
					"https://app.vendor.example/v2/index.php/member/quick_auth", false, false);
			task.setHandler(handler);
			task.setFlag(0);
			task.setCancel(false);
			task.isShowExcepDialog(true);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
		}
	}

	/**
	 * Contact.loginUser must be set before post runs, because post reads its uid. finish only
	 * schedules the close, so the analytics event and the user-id save after it still run, and the
	 * username field still holds the entered number.
	 */
	private void dealResult(String jsonStr) {
		UserParserImpl userImpl = new UserParserImpl();
		User user = userImpl.parseData(jsonStr);// user 解析完毕
		Log.i("fancy", "user getUserName=" + user.getUserName()
				+ "   getUid=" + user.getUid());
		if (user.getCode() == Global.POST_SUCCESS_CODE) {
			Contant.isLogin = true;
			Contant.loginUser = user;
			saveUerMessage(jsonStr);
			post();
			// The menu is switched only when the index screen currently has an instance.
			if (IndexActivity.getInstance() != null) {
				App.resId = R.id.menu_shoppingcart;
				IndexActivity.getInstance().updateMenu(R.id.menu_shoppingcart);
			}
			finish();
			Log.e("fancy", "setResult--------------------------");
			MobclickAgent.onEvent(RegistFastActivity.this, Global.LOGIN);
			SharedPreferencesUtil.getInstance(RegistFastActivity.this)
					.setUserId(username.getText().toString());
		} else {
			Toast.makeText(RegistFastActivity.this, user.getErrorMsg(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same device-id upload as in the full sign-up screen, signed with the TokenUtil token, but
	 * with setCancel(true). Its reply shares handler, which parses a success only when arg1 is 0.
	 */
	private void post() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Contant.loginUser.getUid());
		map.put("iosid", "android");
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			TokenUtil token = new TokenUtil();
			String signStr = oauth.getSignature(map, token
					.getToken());
			Log.i("TAG====TAG====getSignature", signStr);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.vendor.example/index.php/service/addiosid", false, false);
		task.setHandler(handler);
		task.setFlag(1);
		task.setCancel(true);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * Replaces userMessage.xml in app-private storage with the raw reply JSON; errors are only
	 * printed.
	 */
	public void saveUerMessage(String message) {
		try {
			OutputStream output = openFileOutput("userMessage.xml",
					Context.MODE_PRIVATE);
			output.write(message.getBytes());
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when str is neither all digits nor all letters: "abc123" gives true, while
	 * "123456" and "" give false.
	 */
	public boolean isNumAndAlphaContant(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {// 输入的字符不为数字
			if (!str.matches("[a-zA-Z]+")) {// 输入的字符不全为字母
				return true;
			}
		}
		return false;
	}
}
