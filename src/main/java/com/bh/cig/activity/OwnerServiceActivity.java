/*
 * Shows one exchange gift passed in as the "gift" extra and lets a verified car owner submit a
 * name, an 11-digit phone number and a dealer to redeem it. initViews fills in the gift fields and
 * its image. onClick sends each tap to the detail dialog, the dealer picker (whose result comes
 * back in onActivityResult) or the submit checks. On submit, the checks cover login, owner status,
 * credit and the inputs in that order before query signs the parameters and posts them. The raw
 * reply goes through handler to submitJoin, which toasts the outcome and finishes on success.
 */
package com.bh.cig.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.UpdateUser;
import com.bh.cig.entity.Dealer;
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

/**
 * 车主服务
 * 
 */
public class OwnerServiceActivity extends BaseActivity {
	private EditText inputName;
	private EditText inputPhone;
	private TextView dealerName;
	private Button submitBt;
	/**
	 * The gift id taken from exchangeCenter in initViews and sent as "gid" by query.
	 */
	private String gid;

	// 顶部标题栏
	private LinearLayout goBack;
	private TextView titleStr;
	// 礼品信息
	private ExchangeCenter exchangeCenter;
	private TextView giftName;
	private TextView giftPrice;
	private TextView giftDescribe;
	private ImageView giftImg;
	private TextView showmore;
	/**
	 * Holds the toast text built by submitJoin from the server's msg.
	 */
	private String msgs;
	
    private RelativeLayout selectDealer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.owner_service);
		inputName = (EditText) findViewById(R.id.owner_service_name);
		inputPhone = (EditText) findViewById(R.id.owner_service_phone);
        selectDealer =(RelativeLayout )findViewById(R.id.owner_service_spinner_layout);
        selectDealer.setOnClickListener(this);
		dealerName = (TextView) findViewById(R.id.owner_service_dealertext);
		submitBt = (Button) findViewById(R.id.owner_service_button);
		submitBt.setOnClickListener(this);
		giftName = (TextView) findViewById(R.id.owner_service_giftname);
		giftPrice = (TextView) findViewById(R.id.owner_service_giftprice);
		giftDescribe = (TextView) findViewById(R.id.owner_service_desc);
		giftDescribe.setOnClickListener(this);
		giftImg = (ImageView) findViewById(R.id.owner_service_img);
		showmore = (TextView)findViewById(R.id.owner_service_showall);
		showmore.setOnClickListener(this);
		showmore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		showmore.getPaint().setAntiAlias(true);

		giftDescribe.setMovementMethod(ScrollingMovementMethod.getInstance());

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText("车主服务");

		LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
		goAction.setVisibility(View.GONE);
		// The activity needs the "gift" extra. Without it exchangeCenter is null and the next line
		// throws.
		exchangeCenter = (ExchangeCenter) getIntent().getSerializableExtra(
				"gift");
		gid = exchangeCenter.getId();
		giftName.setText(exchangeCenter.getName());
		giftPrice.setText(exchangeCenter.getCredit());
		giftDescribe.setText(Html.fromHtml(exchangeCenter.getContent()));
		String imageUrl = exchangeCenter.getImgurl();
		// The URL is stored as the image's tag so the callback sets a bitmap only if the tag still
		// matches its URL. A non-null return is shown at once; otherwise the image is left to the
		// callback.
		giftImg.setTag(imageUrl);
		Bitmap bitmapImg = AsyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						String url = (String) giftImg.getTag();
						if (url.equals(imageUrl)) {
							giftImg.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmapImg != null) {
			giftImg.setImageBitmap(bitmapImg);
		}

		UpdateUser user = new UpdateUser(getApplicationContext());

		// Keeps the soft keyboard hidden when the screen opens, even though it starts with text
		// fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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
			finish();
			break;
		// The "show all" link and the description itself both open the same detail dialog.
		case R.id.owner_service_showall:
			showDialog();
			break;
		case R.id.owner_service_desc:
			showDialog();
			break;
        // The dealer picker is started with request code 0, and onActivityResult matches on that
        // code.
        case R.id.owner_service_spinner_layout:
            Intent intent = new Intent(OwnerServiceActivity.this, DealerSelectActivity.class);
            startActivityForResult(intent, 0);
            break;
		case R.id.owner_service_button:
			// When no one is logged in, this opens the login screen with isShowText and clears
			// Contant's login state so later reads see no user.
			if (!Contant.isLogin()) {
				Intent intente = new Intent(OwnerServiceActivity.this,
						LoginActivity.class);
				intente.putExtra("isShowText", true);
				startActivity(intente);
				Contant.isLogin = false;
				Contant.loginUser = null;
				return;
			}
			// Status "2" gets the owner_audit toast and stops here.
			if ("2".equals(Contant.loginUser.getIsCarowner())) {
				UpdateUser user = new UpdateUser(getApplicationContext());
				Toast.makeText(this, R.string.owner_audit, Toast.LENGTH_LONG)
						.show();
				return;
			}
			// After "2" has been handled, any status other than "1" opens
			// OwnerCertificationActivity with isCenter true, which shows the status text there.
			// Only "1" continues to the credit check.
			if (Contant.isLogin()
					&& !"1".equals(Contant.loginUser.getIsCarowner())) {
				Intent intent1 = new Intent(this,
						OwnerCertificationActivity.class);
				intent1.putExtra("isCenter", true);
				startActivity(intent1);
				return;
			}

			// getCredit must be a numeric string, or parseInt throws here.
			int allCriedit = exchangeCenter.getAllCredit();
			int criedit = Integer.parseInt(exchangeCenter.getCredit());

			// The shortfall check applies only when the balance is positive. For example, balance
			// 50 and cost 80 shows the toast, while a balance of 0 skips the check and continues.
			if (allCriedit > 0 && allCriedit < criedit) {
				Toast.makeText(this, "您的马力数不足!", Toast.LENGTH_LONG).show();
				return;
			}

			String name = inputName.getText().toString();
			String phone = inputPhone.getText().toString();
			String dealer = dealerName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入联系电话", Toast.LENGTH_LONG).show();
				return;
			}
			// Only the length is checked: exactly 11 characters passes, whatever they are.
			if (phone.length() != 11) {
				Toast.makeText(this, "请输入正确的联系电话", Toast.LENGTH_LONG).show();
				return;
			}
			// The dealer text is filled only by onActivityResult, so the user must have picked a
			// dealer first.
			if (TextUtils.isEmpty(dealer)) {
				Toast.makeText(this, "请选择经销商", Toast.LENGTH_LONG).show();
				return;
			}
			// The address is always sent empty from this screen.
			String address = "";
			query(name, phone, dealer, address);
			break;
		default:
			break;
		}

	}

	private void query(String realName, String mobile, String dealer,
			String address) {
		// Uses the same scheme as owner verification: fixed client_id "5", signed with
		// Contant.token, and the signature added after signing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Contant.loginUser.getUid());
		map.put("gid", gid);
		map.put("realName", realName);
		map.put("mobile", mobile);
		map.put("dealer", dealer);
		map.put("address", address);
		map.put("client_id", "5");

		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.autoclub.example/v2/index.php/exchange/orderinfo",
				false, true);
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
			// Messages other than DID_SUCCEED are dropped with no toast.
			if (msg.what == Constant.DID_SUCCEED) {
				submitJoin(msg.obj);
			}
		}
	};

	private void submitJoin(Object data) {
		try {
			JSONObject jsonObj = new JSONObject(data.toString());
			// A reply without "code" keeps Global.JSON_NO_ERROR_CODE, so it takes the success
			// branch only if that constant equals POST_SUCCESS_CODE.
			int code = Global.JSON_NO_ERROR_CODE;
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");
			}
			if (code == Global.POST_SUCCESS_CODE) {
				MobclickAgent.onEvent(this, Global.SUBMIT_EXCHANGE_OWNER);
				// The analytics event has already been sent before this line, which throws if
				// "msg" is missing and then ends in the catch block's failure toast. The gift's
				// cost is appended to the message: msg "OK" with credit "80" gives "OK,消耗马力数:80".
				msgs = jsonObj.getString("msg");
				if(TextUtils.isEmpty(msgs)) {
					msgs = "提交成功";
				}
				msgs = msgs + ",消耗马力数:"+exchangeCenter.getCredit();
				Toast.makeText(this, msgs, Toast.LENGTH_LONG).show();
				this.finish();
			} else {
				msgs = jsonObj.getString("msg");
				if(TextUtils.isEmpty(msgs)){
					msgs = "提交失败";
				}
				Toast.makeText(this, msgs, Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "提交失败", Toast.LENGTH_LONG).show();
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Dealer dealer = data.getParcelableExtra("dealer");
			// A null dealer leaves the earlier choice in place.
			if (dealer != null) {
				dealerName.setText(dealer.getName());
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 礼品详情对话框
	 */
	private void showDialog() {
		// The dialog copies giftDescribe's current text, so it shows the same HTML-rendered
		// content, and its close icon cancels the dialog.
		final Dialog dialog = new Dialog(OwnerServiceActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.upkeep_cost_dialog);
		ImageView closeView = (ImageView) dialog
				.findViewById(R.id.close_dialog_view);

		TextView textView = (TextView) dialog
				.findViewById(R.id.upkeepNoteView);
		textView.setText(giftDescribe.getText());
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

	}

}
