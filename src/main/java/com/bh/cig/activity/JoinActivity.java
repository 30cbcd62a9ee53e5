/*
 * Collects a sign-up for an event: real name, sex, phone and an optional message, posted with the
 * event id taken from the tid intent extra. onClick handles the sex choice, validation and back
 * navigation. A valid form from a logged-in user goes to query, which signs the fields and starts
 * a NetUpdatesTask. The task's success result comes back through handler to submitJoin, which
 * reads the JSON code, shows the outcome and closes the screen only on success.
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends BaseActivity {

	private EditText inputRealName; // 姓名
	private EditText inputCellPhone; // 手机号
	private EditText inputLiuYan; // 留言
	private Button baomingBt; // 提交报名按钮
	private LinearLayout layoutMale; // 性别男人
	private TextView textMale;
	private ImageView imgMale;
	private LinearLayout layoutfeMale; // 性别女性
	private TextView textfeMale;
	private ImageView imgfeMale;

	private LinearLayout goBack;
	private TextView titleStr;
	private String tid;// 活动ID
	/**
	 * Holds the label text of the chosen sex option; the empty string set in initViews means no
	 * choice has been made yet.
	 */
	private String sexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.join_layout);
		inputRealName = (EditText) findViewById(R.id.join_realname);
		inputCellPhone = (EditText) findViewById(R.id.join_cellphone);
		inputLiuYan = (EditText) findViewById(R.id.join_liuyan);
		baomingBt = (Button) findViewById(R.id.join_baoming);
		baomingBt.setOnClickListener(this);
		layoutMale = (LinearLayout) findViewById(R.id.select_sex_male);
		layoutMale.setOnClickListener(this);
		textMale = (TextView) findViewById(R.id.text_sex_male);
		imgMale = (ImageView) findViewById(R.id.img_sex_male);
		layoutfeMale = (LinearLayout) findViewById(R.id.select_sex_female);
		layoutfeMale.setOnClickListener(this);
		textfeMale = (TextView) findViewById(R.id.text_sex_female);
		imgfeMale = (ImageView) findViewById(R.id.img_sex_female);

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText(R.string.i_join);
		LinearLayout topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topTwoLayout.setVisibility(View.GONE);
		sexText = "";
		tid = getIntent().getStringExtra("tid");
	}

	@Override
	protected void initDatas() {
		super.initDatas();
	}

	@Override
	protected void setListener() {
		super.setListener();
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Picking one option marks its image selected and resets the other, so after the first tap
		// only one option looks selected.
		case R.id.select_sex_male:
			imgMale.setImageResource(R.drawable.point_select);
			imgfeMale.setImageResource(R.drawable.point_07);
			sexText = textMale.getText().toString();
			break;
		case R.id.select_sex_female:
			imgfeMale.setImageResource(R.drawable.point_select);
			imgMale.setImageResource(R.drawable.point_07);
			sexText = textfeMale.getText().toString();
			break;
		case R.id.join_baoming:
			// Checks run in the order name, sex, phone, and only the first failing check is
			// reported. The message field is not checked at all.
			if (TextUtils.isEmpty(inputRealName.getText())) {
				Log.debugShow(this, "请输入您的真实姓名");
			} else if (TextUtils.isEmpty(sexText)) {
				Log.debugShow(this, "请选择您的性别");
			} else if (TextUtils.isEmpty(inputCellPhone.getText())) {
				Log.debugShow(this, "请输入您的手机号");
			} else {
				// Without a login, the typed form stays on screen, the login screen is opened with
				// isShowText set, and the global login state is cleared.
				if (!Contant.isLogin()) {
					Intent intent = new Intent(this, LoginActivity.class);
					intent.putExtra("isShowText", true);
					startActivity(intent);
					Contant.isLogin = false;
					Contant.loginUser = null;
				} else {
					query();
				}
			}
			break;
		case R.id.top_title_back:
			finish();
			break;
		}
	}

	/**
	 * Requires a logged-in user, because it reads the uid from Contant.loginUser. The signature
	 * covers every form field plus uid, tid and client_id and is computed without a token. If
	 * signing throws, the request is still sent without a signature.
	 */
	private void query() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", inputRealName.getText().toString());
		map.put("phone", inputCellPhone.getText().toString());
		map.put("sex", sexText);
		map.put("message", inputLiuYan.getText().toString());
		map.put("uid", Contant.loginUser.getUid());
		map.put("tid", tid);
		map.put("client_id", "5");
		OauthService oauthService = new OauthService();
		try {
			String signature = oauthService.getSignature(map, null);
			Log.i("TAG====TAG====getSignature", signature);
			map.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://portal.example/v2/index.php/event/addevent", false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a success result is acted on; other outcomes leave the form as it is and show
			// no message.
			if (msg.what == Constant.DID_SUCCEED) {
				submitJoin(msg.obj);
			}
		}
	};

	private void submitJoin(Object obj) {
		try {
			JSONObject jsonObj = new JSONObject(obj.toString());
			// A response without a code key keeps this default and is therefore reported as a
			// failed sign-up.
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");
			}
			if (Global.JSON_NO_ERROR_CODE == code) {
				Toast.makeText(JoinActivity.this, "报名失败", Toast.LENGTH_SHORT)
						.show();
			} else if (code == Global.POST_SUCCESS_CODE) {
				// On success, the server's msg text is shown when it is non-empty, otherwise a
				// default success text. Then the analytics event is sent and the screen closes.
				String messge = jsonObj.getString("msg");
				if (TextUtils.isEmpty(messge)) {
					Toast.makeText(JoinActivity.this, "报名成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(JoinActivity.this, messge,
							Toast.LENGTH_SHORT).show();
				}
				MobclickAgent.onEvent(this, Global.SUBMIT_EVENT);
				finish();
			} else {
				String messge = jsonObj.getString("msg");
				if (TextUtils.isEmpty(messge)) {
					Toast.makeText(JoinActivity.this, "报名失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(JoinActivity.this, messge,
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// Malformed JSON ends here with the default failure toast. So does a missing msg key,
			// since getString throws.
			e.printStackTrace();
			Toast.makeText(JoinActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
		}
	}

}
