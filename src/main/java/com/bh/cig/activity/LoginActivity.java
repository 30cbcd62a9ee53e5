/*
 * Login screen that validates the name and password fields, signs the form and posts it, then on a
 * success code saves the response and fills the shared login state in Contant. Three boolean
 * intent extras read in init decide which header views show. They also decide how the back button
 * and back key behave, and onResume reads isCenter to style the bottom tab. The login request and
 * the device-id request report to the same handler. The login task is given flag 0 and the
 * device-id task flag 1, and the handler parses a successful reply only when arg1 is 0. After a
 * successful login it stores the raw reply in a private file, registers the device, may move the
 * index screen's menu, finishes and remembers the typed name.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bh.cig.utils.StringUtils;
import com.bh.cig.utils.TokenUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.umeng.analytics.MobclickAgent;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

	private EditText nameEditView;
	private EditText pwdEditView;
	private Button loginBtn;
	private Button quickGeg;
	private Button findPwd;
	private TextView titleStr;
	private ImageView backImg;
	private LinearLayout goBack;
	
	private TextView cartView;//选中标签的文本控件
	private ImageView iconShoppingCart;//标签栏图标
	/**
	 * Set from the isCenterText extra; when true the screen acts as a home tab: back area hidden,
	 * tab icon highlighted and back needs two presses to exit.
	 */
	private boolean isCenter;//用于判断返回按钮如何处理
	/**
	 * Set from the isCancel extra and consulted only when neither isShowText nor isCenterText is
	 * true.
	 */
	private boolean isCancel;

	/**
	 * Static, so it is shared by every instance; exitBy2Click sets it on the first back press and
	 * a timer clears it 2 seconds later.
	 */
	private static Boolean isExit = false;
	
	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.login);
	}


	@Override
	protected void initDatas() {
		super.initDatas();
		init();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	if (isCenter) {
			goBack.setVisibility(View.GONE);
			iconShoppingCart.setImageResource(R.drawable.home_tab_icon3_select);
			// Colour resources are read as strings and parsed, so each must hold a literal colour
			// such as #RRGGBB or parseColor throws IllegalArgumentException.
			String redStr = getString(R.color.home_tab_red);
			int resRedId = Color.parseColor(redStr);
			cartView.setTextColor(resRedId);
		}else {
			goBack.setVisibility(View.VISIBLE);
			iconShoppingCart.setImageResource(R.drawable.home_tab_icon3);
			String blueStr = getString(R.color.home_tab_blue);
			int resBlueId = Color.parseColor(blueStr);
			cartView.setTextColor(resBlueId);
		}
	}

	public void init() {
		
		iconShoppingCart = (ImageView) findViewById(R.id.menu_shoppingcart_icon);
		cartView = (TextView) findViewById(R.id.menu_center_view);

		nameEditView = (EditText) findViewById(R.id.nameEditText);
		pwdEditView = (EditText) findViewById(R.id.pwdEditText);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		quickGeg = (Button) findViewById(R.id.quickRegister);
		findPwd = (Button) findViewById(R.id.login_forgetpwd);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		goBack = (LinearLayout)findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		backImg = (ImageView) findViewById(R.id.back_imageView);
		LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
		titleStr.setText(R.string.login);
		goAction.setVisibility(View.GONE);
		ImageView homeLogoView = (ImageView) findViewById(R.id.home_logo);
		TextView homeUnloginView = (TextView) findViewById(R.id.home_unlogin);
		boolean isShow = getIntent().getBooleanExtra("isShowText", false);
		isCenter = getIntent().getBooleanExtra("isCenterText", false);
		isCancel = getIntent().getBooleanExtra("isCancel", false);
		// Either isShowText or isCenterText swaps the logo for the not-logged-in text; isCancel
		// does the same and also hides the back arrow and disables the back area.
		if (isShow || isCenter) {
			homeLogoView.setVisibility(View.GONE);
			homeUnloginView.setVisibility(View.VISIBLE);
		}else {
			if (isCancel) {
				homeLogoView.setVisibility(View.GONE);
				homeUnloginView.setVisibility(View.VISIBLE);
				backImg.setVisibility(View.GONE);
				goBack.setClickable(false);
			}else {
				homeLogoView.setVisibility(View.VISIBLE);
				homeUnloginView.setVisibility(View.GONE);
			}
		}
		// Prefills the name field with the name dealResult stores after the last successful login.
		String userName = SharedPreferencesUtil.getInstance(LoginActivity.this).getUserId();
		nameEditView.setText(userName);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.loginBtn:
			postLogin();
			break;
		case R.id.quickRegister:
			intent = new Intent(this, RegistActivity.class);
			startActivityForResult(intent, 0);
			// Finishes right after opening registration, so back from there does not return to
			// this screen.
			finish();
			break;
		case R.id.login_forgetpwd:	
			// 点击了"忘记密码"按钮
			Intent mIntent = new Intent(this, FindPwdActivity.class);
			startActivityForResult(mIntent, 0);
			break;
		case R.id.top_title_back:
			// In tab mode the header back button uses the two-press exit; otherwise it only closes
			// this screen.
			if (isCenter) {
				exitBy2Click();
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (returns true) and handled like the header back button;
		// every other key goes to the superclass.
		boolean isKeyDown = false;
		// 监听是否按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isCenter) {
					exitBy2Click();
				}else {
					finish();
				}
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}

		return isKeyDown;
	}
	
	/**
	 * 按两次返回键退出程序
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// Example: a press at t=0 sets isExit and shows the toast; a second press before t=2s
		// finishes and calls System.exit(0), ending the process; a press after 2s starts over.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标志

		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 事件监听
	 */
	@Override
	protected void setListener() {
		super.setListener();
		loginBtn.setOnClickListener(this);
		quickGeg.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		// 输入密码回车之后执行登陆操作
		pwdEditView.setOnKeyListener(new View.OnKeyListener() {
			// Checking ACTION_UP sends one login per Enter press, not one for the down and one for
			// the up; returning false lets the field still handle the key.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					postLogin();
				}
				return false;
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A successful reply is parsed only when arg1 is 0, the flag given to the login task;
			// on failure msg.obj holds an error code as text and must be numeric, or parseInt
			// throws.
			if (msg.what == Constant.DID_SUCCEED) {
				if(msg.arg1 == 0){
					dealResult(msg.obj.toString());
				}
			} else {
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					// 网络不可用
					Toast.makeText(LoginActivity.this, R.string.net_enable_error,
							Toast.LENGTH_SHORT).show();
				} else {
					// 网络访问错误
					Toast.makeText(LoginActivity.this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * 功能：处理返回结果
	 * @param jsonStr
	 */
	private void dealResult(String jsonStr){
		UserParserImpl userImpl = new UserParserImpl();
		User user = userImpl.parseData(jsonStr);
		Log.i("fancy", "user getUserName="+user.getUserName()+"   getUid="+user.getUid());
		// Only the parsed code decides success; any other code shows the server's error text and
		// leaves the user on this screen.
		if (user.getCode() == Global.POST_SUCCESS_CODE) {
			Contant.isLogin = true;
			Contant.loginUser = user;
			// loginUser must be set before post(), which reads its uid.
			saveUerMessage(jsonStr);
			post();
			// 更新底部菜单选中项
			if (isCenter && IndexActivity.getInstance() != null) {
				// In tab mode App.resId and the index screen's menu are both moved to the
				// shopping-cart tab id.
				App.resId = R.id.menu_shoppingcart;
				IndexActivity.getInstance().updateMenu(R.id.menu_shoppingcart);
			}
			finish();
			Log.e("fancy", "setResult--------------------------");
			MobclickAgent.onEvent(this, Global.LOGIN);
			// Stores the name as typed, which init shows in the name field next time.
			SharedPreferencesUtil.getInstance(LoginActivity.this).setUserId(nameEditView.getText().toString());
		} else {
			Toast.makeText(this, user.getErrorMsg(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 功能：提交设备id
	 */
	private void post() {
		// Registers the device for the logged-in uid; the map is signed with TokenUtil's token,
		// and if signing throws the error is only logged and the request goes out unsigned.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Contant.loginUser.getUid());
		map.put("iosid", "android");
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			TokenUtil token = new TokenUtil();
			String signStr = oauth.getSignature(map, token.getToken());
			Log.i("TAG====TAG====getSignature", signStr);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carmaker.example/index.php/service/addiosid", false, false);
		task.setHandler(handler);
		// Flag 1 and no exception dialog: a successful reply is not parsed, while a failure still
		// reaches the handler's toasts.
		task.setFlag(1);
		task.setCancel(true);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();

	}
	
	/**
	 * 功能：保存登陆信息
	 * @param message
	 */
	public void saveUerMessage(String message){
		try {
			// Replaces the file with the full login reply; MainActivity reads this file at
			// start-up to restore the login, and both sides use the platform default charset.
			OutputStream output = openFileOutput("userMessage.xml", MODE_PRIVATE);
			byte[] temp = message.getBytes();
			output.write(temp);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 监听登录
	 */
	private void postLogin() {
		String name = nameEditView.getText().toString();
		String pwd = pwdEditView.getText().toString();
		// An empty name or password shows a hint toast and sends nothing; input made only of
		// spaces passes.
		if (name == null || "".equals(name)) {
			Toast.makeText(this, R.string.user_name_hint, Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (pwd == null || "".equals(pwd)) {
			Toast.makeText(this, R.string.user_pwd_hint, Toast.LENGTH_LONG)
					.show();
			return;
		}
		String nameField = "username";
		String ulrEnd = "public_login";
		// Names accepted by StringUtils.isMobileNO go as mobile to mobile_login; any other name
		// goes as username to public_login.
		if (StringUtils.isMobileNO(name)) {
			nameField = "mobile";
			ulrEnd = "mobile_login";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(nameField, name);
		map.put("password", pwd);
		map.put("client_id", "5");
		OauthService service = new OauthService();
		String signStr = null;
		try {
			// Signed with a null token, unlike post(); if signing throws, the request is sent
			// without a signature.
			signStr = service.getSignature(map, null);
			Log.i("TAG====TAG====getSignature", signStr);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carmaker.example/v2/index.php/member/" + ulrEnd, false, true);
		task.setHandler(handler);
		// Flag 0 marks this as the login request whose successful reply the handler passes to
		// dealResult.
		task.setFlag(0);
		task.setCancel(true);
		task.isShowExcepDialog(true);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}
}
