/*
 * Shows one exchange-center gift and collects a name, phone and mailing address so the logged-in
 * user can order it. The ExchangeCenter passed in the "gift" extra fills the header views and
 * supplies the gift id and credit price. A tap on submit runs three checks in turn: login state,
 * the owner flag, then the credit and form fields. It then calls query, which sends a signed POST.
 * The shared handler passes a successful response to submitJoin, which shows the server message
 * and closes the screen on success.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.UpdateUser;
import com.bh.cig.entity.ExchangeCenter;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.AsyncImageLoader;
import com.bh.framework.network.NetUpdatesTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealGiftActivity extends BaseActivity {

	private LinearLayout goBack;
	private Button submitBt;
	private EditText inputName, inputPhone, inputAddress;
	private TextView titleStr;
	private ImageView giftImg;
	private TextView giftName, giftPrice, giftDescribe;
	private String gid;// 兑换礼品ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.real_gift);

		inputName = (EditText) findViewById(R.id.real_gift_name);
		inputPhone = (EditText) findViewById(R.id.real_gift_phone);
		inputAddress = (EditText) findViewById(R.id.real_gift_address);
		submitBt = (Button) findViewById(R.id.real_gift_button);
		submitBt.setOnClickListener(this);

		giftName = (TextView) findViewById(R.id.real_gift_giftname);
		giftPrice = (TextView) findViewById(R.id.real_gift_giftprice);
		giftDescribe = (TextView) findViewById(R.id.real_gift_describes);
		giftImg = (ImageView) findViewById(R.id.real_gift_img);

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText(R.string.gift);

		LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topLayout.setVisibility(View.GONE);

		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 从上一 个Activity 接收 ExchangeCenter 对象
		Intent intent = getIntent();
		// The "gift" extra must be present. exchangeCenter is read here once and reused later by
		// the credit check in onClick and by the success message in submitJoin.
		exchangeCenter = (ExchangeCenter) intent.getSerializableExtra("gift");
		gid = exchangeCenter.getId();

		giftName.setText(exchangeCenter.getName());
		giftPrice.setText(exchangeCenter.getCredit());

		giftDescribe.setText(exchangeCenter.getContent());

		String picUrl = exchangeCenter.getImgurl();

		// The URL is stored as the view's tag so the async callback can tell whether the image it
		// receives still belongs to this view.
		giftImg.setTag(picUrl);

		// A non-null return is drawn at once below; otherwise the callback draws the bitmap once
		// loading finishes.
		Bitmap bitmap = AsyncImageLoader.loadDrawable(picUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
						// The bitmap is only applied when its URL matches the current tag, so a
						// load for any other URL is ignored.
						String url = (String) giftImg.getTag();
						if (url.equals(bitmapUrl)) {
							giftImg.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			giftImg.setImageBitmap(bitmap);
		}
		new UpdateUser(getApplicationContext());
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
		Intent intent = null;
		switch (v.getId()) {
		case R.id.real_gift_button:
			if (Contant.isLogin()) {
				// The owner flag picks one of three paths. A value of "2" only refreshes the user
				// and shows a notice. Any other value except "1" opens owner certification with
				// isCenter set. Only "1" reaches the order form.
				if ("2".equals(Contant.loginUser.getIsCarowner())) {
					new UpdateUser(this.getApplicationContext());
					Toast.makeText(this, R.string.owner_audit,
							Toast.LENGTH_LONG).show();
				} else if (Contant.isLogin()
						&& !("1".equals(Contant.loginUser.getIsCarowner()))) {
					intent = new Intent(this, OwnerCertificationActivity.class);
					intent.putExtra("isCenter", true);
					startActivity(intent);
				} else {
					// 消费马力基本信息
					int allCriedit = exchangeCenter.getAllCredit();
					// The balance check is skipped when allCredit is 0 or below. For example,
					// allCredit 50 and a price of "80" is rejected, allCredit 0 and a price of
					// "80" passes, and allCredit 80 and a price of "80" passes because the test is
					// strictly less than.
					int criedit = Integer.parseInt(exchangeCenter.getCredit());
					// 全服务中心兑换消费
					if (allCriedit > 0 && allCriedit < criedit) {
						Toast.makeText(this, "您的马力数不足!", Toast.LENGTH_LONG)
								.show();
						return;
					}
					String name = inputName.getText().toString();
					String phone = inputPhone.getText().toString();
					String address = inputAddress.getText().toString();
					// 非空验证
					if (TextUtils.isEmpty(name)) {
						Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
						return;
					}
					if (TextUtils.isEmpty(phone)) {
						Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG)
								.show();
						return;
					}
					// The phone must be exactly 11 characters, so "13812345678" passes and
					// "1381234" is rejected. No other format check is made.
					if (phone.length() != 11) {
						Toast.makeText(this, "请输入正确联系电话", Toast.LENGTH_LONG)
								.show();
						return;
					}
					if (TextUtils.isEmpty(address)) {
						Toast.makeText(this, "请输入邮寄地址", Toast.LENGTH_LONG)
								.show();
						return;
					}

					// The dealer field is always sent empty from this screen.
					query(name, phone, "", address);
				}

			} else {
				// Without a login, the global login state is reset and the login screen opens with
				// isShowText. No order is sent.
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isShowText", true);
				startActivity(intent);
				Contant.isLogin = false;
				Contant.loginUser = null;
			}
			break;
		case R.id.top_title_back:
			finish();
			break;
		}
	}

	/**
	 * Only DID_SUCCEED messages reach submitJoin. Any other result from the network task is
	 * dropped without feedback, because the task is also set not to show its exception dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				submitJoin(msg.obj);
			}
		}

	};

	/**
	 * 礼品兑换接口
	 */
	private void query(String realName, String mobile, String dealer,
			String address) {
		Map<String, String> map = new HashMap<String, String>();

		// Every request value is a string, and the user id comes from Contant.loginUser, which the
		// login check in onClick has already confirmed.
		map.put("uid", Contant.loginUser.getUid());
		map.put("gid", gid);
		map.put("realName", realName);
		map.put("mobile", mobile);
		map.put("dealer", dealer);
		map.put("address", address);
		map.put("client_id", "5");

		OauthService oauth = new OauthService();
		String signStr;
		try {
			// The signature is computed over the entries already in the map using the session
			// token, so it must be added after all other parameters and not before.
			signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Auto JSON parsing is off, so msg.obj arrives as the raw response and submitJoin parses
		// it itself.
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://api.example/v2/index.php/exchange/orderinfo", false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	private ExchangeCenter exchangeCenter;
	private String msgs;

	/**
	 * 提交兑换礼品接口
	 * 
	 */
	private void submitJoin(Object json) {
		try {
			JSONObject jsonObj = new JSONObject(json.toString());

			// A response with no "code" key keeps Global.JSON_NO_ERROR_CODE. It counts as success
			// only if that constant equals POST_SUCCESS_CODE.
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");
			}
			// 兑换礼品成功
			if (code == Global.POST_SUCCESS_CODE) {

				MobclickAgent.onEvent(RealGiftActivity.this,
						Global.SUBMIT_EXCHANGE_GIFT);
				// 本次礼品消费基本信息
				this.msgs = jsonObj.getString("msg");
				if (TextUtils.isEmpty(msgs))
					msgs = "提交成功";
				msgs += ",消耗马力数:" + exchangeCenter.getCredit();
				Toast.makeText(this, msgs, Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				// 兑换礼品失败
				msgs = jsonObj.getString("msg");
				// On failure the screen stays open so the user can edit the form and submit again.
				if (TextUtils.isEmpty(msgs))
					msgs = "提交失败";
				Toast.makeText(this, msgs, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			// This also catches a body that is not JSON or that has no "msg" key, because
			// getString throws in both cases and the generic failure toast is shown.
			e.printStackTrace();
			Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
		}
	}

}
