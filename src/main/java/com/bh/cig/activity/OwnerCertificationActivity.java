/*
 * Collects an owner name and a vehicle frame number, checks them, signs them with OauthService and
 * posts them as an owner verification request. init binds the views using the layout set in
 * initViews, so it only works after initViews has run. onClick does the checks and starts a
 * NetUpdatesTask whose raw reply reaches the handler field. The handler reads code and msg from
 * the reply and either returns RESULT_OK and finishes, or shows a failure toast. Contant.loginUser
 * is read in init and onClick, so it must be non-null while this screen is open.
 */
package com.bh.cig.activity;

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
import com.bh.cig.UpdateUser;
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
import org.json.JSONTokener;

/**
 * 车主认证
 * 
 */
public class OwnerCertificationActivity extends BaseActivity {

	private TextView titleStr;
	private EditText ownername;
	private EditText ownervin;
	private Button sureBt;
	private Button skipView;
	private Button authAgain;
	
	private LinearLayout goBack;
	private LinearLayout inputLayout;
	private LinearLayout showLayout;
	private LinearLayout ownerLogin;
	private LinearLayout buttonLayout;
	private TextView ownerText;
	private TextView alertText;
	
	private int resId;
    /**
     * Set only from the "isCenter" intent extra; it decides whether init replaces the owner text
     * based on the login user's status.
     */
    private boolean isCenter = false;

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.owner_certification);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		MobclickAgent.onEvent(this, Global.PAGE_CAROWNERVALID);
		init();
	}

	public void init() {
		Intent intent = getIntent();
		isCenter = intent.getBooleanExtra("isCenter", false);
		resId = intent.getIntExtra("resId", 0);
		ownername = (EditText) findViewById(R.id.owner_ownername);
		ownervin = (EditText) findViewById(R.id.owner_vinnumber);
		sureBt = (Button) findViewById(R.id.owner_surebt);
		sureBt.setOnClickListener(this);
		skipView = (Button) findViewById(R.id.owner_skip);
		skipView.setOnClickListener(this);
		authAgain = (Button) findViewById(R.id.owner_authagain);
		authAgain.setOnClickListener(this);
		inputLayout = (LinearLayout) findViewById(R.id.owner_input_layout);
		showLayout = (LinearLayout) findViewById(R.id.owner_show_layout);
		buttonLayout = (LinearLayout) findViewById(R.id.owner_button_layout);
		ownerLogin = (LinearLayout) findViewById(R.id.layout_ownerlogin);
		ownerText = (TextView) findViewById(R.id.owner_text);
		alertText = (TextView) findViewById(R.id.owner_alert);
       Log.e("Contant.loginUser.getIsCarowner()="+Contant.loginUser.getIsCarowner()+"    isCenter="+isCenter);
		// Only when isCenter is set does the status pick the text: "4" shows no_auth, "0" or "3"
		// shows attestation_fail plus a short toast, and any other value leaves the layout's own
		// text.
		if (isCenter) {
			if("4".equals(Contant.loginUser.getIsCarowner())){
				ownerText.setText(R.string.no_auth);
			}else if("0".equals(Contant.loginUser.getIsCarowner())||"3".equals(Contant.loginUser.getIsCarowner())){
				Toast.makeText(this,"审核未通过，请重新申请",Toast.LENGTH_SHORT).show();
				ownerText.setText(R.string.attestation_fail);
			}
		}

		titleStr = (TextView) findViewById(R.id.top_title_title);
		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
		titleStr.setText("车主认证");
		goAction.setVisibility(View.GONE);
		goBack.setOnClickListener(this);

		UpdateUser user = new UpdateUser(getApplicationContext());

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.owner_skip:
			finish();
			break;
		case R.id.owner_surebt:
			// The checks run in order and return at the first failure, so each tap shows at most
			// one toast and sends nothing until all of them pass.
			if (TextUtils.isEmpty(ownername.getText().toString())) {
				Toast.makeText(this, "请输入车主姓名", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(ownervin.getText().toString())) {
				Toast.makeText(this, "请输入车架号或车辆识别代码", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The frame number must be exactly 17 or 18 characters long; for example, a
			// 16-character entry gets the toast and no request is sent.
			if (ownervin.getText().toString() != null
					&& ownervin.getText().toString().length() != 17
					&& ownervin.getText().toString().length() != 18) {
				Toast.makeText(this, "请输入正确的车架号码", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The fixed client_id "5" is signed with the other fields and Contant.token. The
			// signature is added to the same map after signing, so it is not part of its own
			// input.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", Contant.loginUser.getUid());
			map.put("name", ownername.getText().toString());
			map.put("vehicleFrameNu", ownervin.getText().toString());
			map.put("client_id", "5");
			OauthService oauth = new OauthService();
			try {
				String signStr = oauth.getSignature(map, Contant.token);
				Log.i("TAG====TAG====getSignature", signStr);
				map.put("signature", signStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
					"https://app.autoclub.example/index.php/member/ownerVerify",
					false, true);
			task.setHandler(handler);
			task.setFlag(0);
			task.isShowExcepDialog(false);
			// Auto-parsing is off, so the handler receives the reply text in msg.obj and parses it
			// itself.
			task.setAutoParserJson(false);
			task.setParams(map);
			task.setPostType(Constant.POST);
			task.execute();
			break;
		// Switches from the read-only status section back to the input section and resets the text
		// to no_auth, without any network call.
		case R.id.owner_authagain:
			showLayout.setVisibility(View.GONE);
			ownerLogin.setVisibility(View.VISIBLE);
			ownerText.setText(R.string.no_auth);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message other than DID_SUCCEED is treated as a failed submission and gets a
			// generic long toast.
			if (msg.what == Constant.DID_SUCCEED) {
				JSONTokener jsonParser = new JSONTokener(msg.obj.toString());
				String code = null;
				String msgs = null;
				try {
					// Each getString throws if its key is missing, and the exception is only
					// printed. A reply without "code" leaves code null and falls to the failure
					// toast, while a missing "data" still leaves code and msgs set.
					JSONObject userInfo = (JSONObject) jsonParser.nextValue();
					code = userInfo.getString("code");
					msgs = userInfo.getString("msg");
					userInfo.getString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The code string is parsed to an int before it is compared with
				// Global.POST_SUCCESS_CODE. On a match the server's msg is toasted, RESULT_OK goes
				// back to the caller and the screen closes.
				if (code != null && Integer.parseInt(code) == Global.POST_SUCCESS_CODE) {
					Log.i("save message=" + msg.obj.toString());
					Toast.makeText(OwnerCertificationActivity.this, msgs,
							Toast.LENGTH_SHORT).show();
					UpdateUser user = new UpdateUser(getApplicationContext());
					setResult(RESULT_OK);
					OwnerCertificationActivity.this.finish();
				} else {
					Toast.makeText(OwnerCertificationActivity.this,
							"对不起，您提交认证信息失败，请重新确认后再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OwnerCertificationActivity.this, "提交失败",
						Toast.LENGTH_LONG).show();
			}

		}
	};

}
