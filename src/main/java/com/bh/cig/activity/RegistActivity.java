/*
 * Drives the account sign-up screen. The user picks phone or email as the contact channel,
 * requests a verification code, then submits name, password, contact and code. onClick routes the
 * channel toggles and buttons, and typeId records the channel ("1" phone, "2" email). queryCode
 * sends typeId with the code request, and post sends it as checktype with the registration
 * request. Code-request replies arrive on handler1 and are shown by submitGet. Registration
 * replies arrive on handler and go to dealResult, which on success stores the user globally,
 * writes the raw reply to a private file, uploads a device id and opens owner certification.
 */
package com.bh.cig.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.entity.User;
import com.bh.cig.parserimpl.UserParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.TokenUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.bh.framework.utils.MD5Uitl;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

	private EditText username, phoneOrEmail, password, passwordAgain,
			verificationCode;
	/**
	 * Channel selector, "1" for phone and "2" for email. queryCode sends it as typeId and post
	 * sends it as checktype.
	 */
	private String typeId = "1";
	private String contact;
	/**
	 * Kept equal to typeId by init and by both channel toggles.
	 */
	private String checktype;
	/**
	 * Message last shown by submitGet, taken from the server reply or from a local fallback.
	 */
	private String msgs;
	private TextView emailSelected;
	private Button getVerificationCode, regist, fastregist, login;
	private LinearLayout selectPhone, selectEmail, goBack;
	private ImageView phoneImg, emailImg;
	private TextView selectedMethod;
	private TextView titleStr;

	/**
	 * Only inflates the layout; the views are looked up later in init, which relies on this layout
	 * already being set.
	 */
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.regist_activity);
	}

	protected void initDatas() {
		super.initDatas();
		init();
	}

	/**
	 * Binds views and listeners, then starts in phone mode: numeric input capped at 11 characters
	 * and typeId "1". This is the same state the phone toggle in onClick sets.
	 */
	public void init() {

		setTitle(R.string.regist);
		username = (EditText) this.findViewById(R.id.regist_input_username);
		phoneOrEmail = (EditText) this
				.findViewById(R.id.regist_select_method_input);
		password = (EditText) this.findViewById(R.id.regist_input_password);
		passwordAgain = (EditText) this
				.findViewById(R.id.regist_input_password_again);
		verificationCode = (EditText) this
				.findViewById(R.id.regist_verification_code);
		getVerificationCode = (Button) this
				.findViewById(R.id.regist_get_verification_code);
		getVerificationCode.setOnClickListener(this);
		regist = (Button) this.findViewById(R.id.regist_registbt);
		regist.setOnClickListener(this);
		fastregist = (Button) this.findViewById(R.id.fastregist_registbt);
		fastregist.setOnClickListener(this);
		login = (Button) this.findViewById(R.id.regist_login);
		login.setOnClickListener(this);
		selectPhone = (LinearLayout) this
				.findViewById(R.id.regist_select_phone_layout);
		selectPhone.setOnClickListener(this);
		selectEmail = (LinearLayout) this
				.findViewById(R.id.regist_select_email_layout);
		selectEmail.setOnClickListener(this);
		phoneImg = (ImageView) this.findViewById(R.id.regist_select_phone);
		emailImg = (ImageView) this.findViewById(R.id.regist_select_email);
		selectedMethod = (TextView) this
				.findViewById(R.id.regist_select_method);

		titleStr = (TextView) this.findViewById(R.id.top_title_title);
		goBack = (LinearLayout) this.findViewById(R.id.top_title_back);

		LinearLayout goAction = (LinearLayout) this

		.findViewById(R.id.top_title_layout);

		titleStr.setText(R.string.regist);
		goAction.setVisibility(View.GONE);
		goBack.setOnClickListener(this);

		typeId = "1";
		checktype = "1";
		InputFilter[] filters = { new InputFilter.LengthFilter(11) };
		phoneOrEmail.setFilters(filters);
		phoneOrEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, then the switch routes it by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regist_select_phone_layout:
			selectedMethod.setText(R.string.phone_number);
			phoneOrEmail.setHint(R.string.input_phone_number);
			InputFilter[] filters = { new InputFilter.LengthFilter(11) };
			phoneOrEmail.setFilters(filters);
			phoneOrEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
			phoneImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.point_select));
			emailImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.point_07));
			// Clearing the field keeps text typed under one channel's filter from being sent under
			// the other channel's typeId.
			phoneOrEmail.setText("");
			typeId = "1";
			checktype = "1";
			break;
		case R.id.regist_select_email_layout:
			selectedMethod.setText(R.string.emial_address);
			phoneOrEmail.setHint(R.string.input_email_address);
			// Email mode allows free text up to 30 characters instead of 11 digits.
			InputFilter[] filters1 = { new InputFilter.LengthFilter(30) };
			phoneOrEmail.setFilters(filters1);
			phoneOrEmail.setInputType(InputType.TYPE_CLASS_TEXT);
			phoneImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.point_07));
			emailImg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.point_select));
			phoneOrEmail.setText("");
			typeId = "2";
			checktype = "2";
			break;
		case R.id.regist_get_verification_code:
			// An empty contact only shows a channel-specific prompt; otherwise queryCode reads the
			// field again itself.
			String contact = phoneOrEmail.getText().toString();
			if (TextUtils.isEmpty(contact)) {

				if ("2".equals(typeId)) {
					Toast.makeText(this, R.string.user_email_hint,
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(this, R.string.user_phone_hint,
							Toast.LENGTH_SHORT).show();
				}
				// Re-enables the register button, which post disables while it validates.
				regist.setEnabled(true);

			} else {
				queryCode();
			}
			break;
		case R.id.regist_registbt:
			post();
			break;
		case R.id.regist_login:
			// Both navigation buttons finish this screen after starting the next one, so going
			// back does not return here.
			Intent intent1 = new Intent(this, LoginActivity.class);
			startActivityForResult(intent1, 0);
			finish();
			break;
		case R.id.fastregist_registbt:
			Intent intent2 = new Intent(this, RegistFastActivity.class);
			startActivityForResult(intent2, 0);
			finish();
			break;
		case R.id.top_title_back:
			finish();
			break;
		}
	}

	/**
	 * Receives replies from every task given this handler. On success, only messages with arg1 0
	 * are parsed as a registration reply. On failure, obj is parsed as an integer code, and
	 * NET_ENABLED_CODE selects the network-unavailable text over the generic network error.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				if (msg.arg1 == 0) {
					dealResult(msg.obj.toString());
				}
			} else {
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					Toast.makeText(RegistActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(RegistActivity.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}

			}
		};

	};

	/**
	 * Parses the reply into a User. On POST_SUCCESS_CODE it logs an analytics event, marks the
	 * session logged in, saves the raw JSON and then calls postIosId, which reads the
	 * Contact.loginUser just assigned, before opening owner certification. Any other code shows
	 * the server's error message.
	 */
	private void dealResult(String jsonStr) {
		UserParserImpl userImpl = new UserParserImpl();
		User user = userImpl.parseData(jsonStr);// user 解析完毕
		if (user.getCode() == Global.POST_SUCCESS_CODE) {
			MobclickAgent.onEvent(RegistActivity.this, Global.REGISTER);
			Contant.isLogin = true;
			Contant.loginUser = user;
			saveUerMessage(jsonStr);
			postIosId();
			Intent mIntent = new Intent(this, OwnerCertificationActivity.class);
			startActivityForResult(mIntent, 0);
			finish();
		} else {
			Toast.makeText(RegistActivity.this, user.getErrorMsg(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Disables the button, then checks the fields in order and stops at the first failure with a
	 * toast. The checks are: name of 3–15 characters; password of 6–16 characters that is neither
	 * all digits nor all letters; matching repeat; non-empty contact; non-empty code. Example:
	 * name "ab" fails the length check, and password "abc123" passes.
	 */
	private void post() {
		regist.setEnabled(false);
		String name = username.getText().toString();
		String contact = phoneOrEmail.getText().toString();
		String pwd = password.getText().toString();
		String checkcode = verificationCode.getText().toString();
		String rePwd = passwordAgain.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(RegistActivity.this, R.string.user_name_hint,
					Toast.LENGTH_SHORT).show();
			regist.setEnabled(true);

		} else if (name.length() < 3 || name.length() > 15) {

			Toast.makeText(RegistActivity.this, R.string.user_name_length,
					Toast.LENGTH_SHORT).show();
			regist.setEnabled(true);
		} else if (TextUtils.isEmpty(pwd)) {

			Toast.makeText(RegistActivity.this, R.string.user_pwd_hint,
					Toast.LENGTH_SHORT).show();
			regist.setEnabled(true);
		} else if (pwd.length() < 6 || pwd.length() > 16
				|| isNumAndAlphaContant(pwd) == false) {

			Toast.makeText(RegistActivity.this, R.string.user_pwd_length,
					Toast.LENGTH_SHORT).show();
			regist.setEnabled(true);
		} else if (!pwd.equals(rePwd)) {
			regist.setEnabled(true);
			Toast.makeText(RegistActivity.this, R.string.user_repwd_common,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(contact)) {

			if ("2".equals(typeId)) {
				Toast.makeText(RegistActivity.this, R.string.user_email_hint,
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(RegistActivity.this, R.string.user_phone_hint,
						Toast.LENGTH_SHORT).show();
			}
			regist.setEnabled(true);

		} else if (TextUtils.isEmpty(checkcode)) {
			Toast.makeText(RegistActivity.this, R.string.input_code,
					Toast.LENGTH_SHORT).show();
			regist.setEnabled(true);
		} else {
			// client_id is fixed at "5", and the channel goes out as checktype.
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", name);
			map.put("password", pwd);
			map.put("contact", contact);
			map.put("client_id", "5");
			map.put("checkcode", checkcode);
			map.put("checktype", typeId);
			OauthService service = new OauthService();
			try {
				// The signature is computed before it is added, so it covers only the six fields
				// above. If signing throws, the request is still sent without a signature.
				String signStr = service.getSignature(map, null);
				Log.i("TAG====TAG====getSignature", signStr);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sends asynchronously; the reply comes back through handler, with flag 0 set on the
			// task.
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
					"https://app.vendor.example/v2/index.php/member/reg", false, false);
			task.setHandler(handler);
			task.setFlag(0);
			task.setCancel(false);
			task.isShowExcepDialog(true);
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
			// The button is re-enabled as soon as the task starts, not when the reply arrives.
			regist.setEnabled(true);
		}

	}

	/**
	 * Returns true only when str is neither all digits nor all letters. "abc123" gives true,
	 * "123456" and "abcdef" give false, and a mix such as "abc!!!" also gives true. The empty
	 * string matches [0-9]* and gives false.
	 */
	public boolean isNumAndAlphaContant(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) { // 输入的字符不为数字
			if (!str.matches("[a-zA-Z]+")) {// 输入的字符不全为字母
				return true;
			}
		}

		return false;
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of userMessage.xml with the raw reply JSON. Write
	 * errors are only printed.
	 */
	private void saveUerMessage(String message) {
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
	 * Reports the fixed id "android" for the logged-in uid. Unlike post, the signature here also
	 * takes the token from TokenUtil, and the task uses flag 1 and no exception dialog.
	 */
	private void postIosId() {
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
		task.setCancel(false);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * Handles only successful code-request replies; failed ones produce no message here.
	 */
	private Handler handler1 = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				submitGet(msg.obj);
			}

		};

	};

	/**
	 * Reads the contact fresh from the field and sends it with typeId, so the code goes to the
	 * chosen channel. The last NetUpdatesTask constructor argument is true here, unlike in the
	 * registration request.
	 */
	private void queryCode() {

		String contact = phoneOrEmail.getText().toString();// 手机号或邮箱
		String client_id = "5";
		String vehicleFrameNu = "true";
		String keys = "YOUR_KEY_HERE";

		Map<String, String> map = new HashMap<String, String>();
		map.put("typeId", typeId);
		map.put("contact", contact);
		map.put("client_id", client_id);
		map.put("vehicleFrameNu", vehicleFrameNu);
		// keys 为 contact 与密钥拼接后的 MD5 值

		map.put("keys", MD5Uitl.encrypByMD5(contact + keys));

		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.vendor.example/v2/index.php/openapi/getcheck", false, true);
		task.setHandler(handler1);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * A missing "code" falls back to JSON_NO_ERROR_CODE before the comparison with
	 * POST_SUCCESS_CODE. A missing "msg" throws JSONException, which is printed, and then no toast
	 * appears. An empty msg is replaced by a success or failure fallback text.
	 */
	private void submitGet(Object data) {
		try {
			int code = Global.JSON_NO_ERROR_CODE;
			JSONObject jsonObj = new JSONObject(data.toString());
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");
			}

			msgs = jsonObj.getString("msg");
			if (code == Global.POST_SUCCESS_CODE) {
				if (TextUtils.isEmpty(msgs)) {
					msgs = "验证码发送成功";
				}
			} else {

				if (TextUtils.isEmpty(msgs)) {
					msgs = "验证码获取失败";
				}
			}
			Toast.makeText(this, msgs, Toast.LENGTH_LONG).show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
