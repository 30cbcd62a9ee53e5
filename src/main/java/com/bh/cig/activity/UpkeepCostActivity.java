/*
 * Collects a car model and a dealer, asks a server to calculate the maintenance cost, and opens
 * ComputationActivity with the raw response. The model and dealer are picked on separate screens
 * started for result with request codes 0 and 1, and onActivityResult stores their ids in demioId
 * and dealerId. The model can also be prefilled from the cached car_type.json for the logged-in
 * user's car. The compute button leads to post(), which checks login and both ids, signs the
 * parameters and sends them asynchronously; handler then routes the reply to the result screen,
 * the login screen or a toast.
 */
package com.bh.cig.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.entity.CarType;
import com.bh.cig.entity.Dealer;
import com.bh.cig.entity.Demio;
import com.bh.cig.parserimpl.DemioParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.Utils;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养花费计算器
 */
public class UpkeepCostActivity extends BaseActivity {
	private TextView demioSpinner, dealerSpinner;
	private Button computeBtn;

	private TextView noteView;

	/**
	 * Model id sent as cartype; a null or empty value stops the request in post().
	 */
	protected String demioId;

	/**
	 * Dealer id sent as deleruid; it is set only from the dealer picker's result and is never
	 * prefilled.
	 */
	private String dealerId;

	protected String dealerName;

	protected int currentPos;

	protected int currDeaPos;

	private RelativeLayout demioSpinnerLayout, dealerSpinnerLayout;

	private String demioName;

	private String title;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.demio_spinner_layout:
			Intent intent = new Intent(this, CarTypeConciseAcitvity.class);
			intent.putExtra("iscartype", true);
			intent.putExtra("UpkeepCost", true);
			this.startActivityForResult(intent, 0);
			break;
		case R.id.dealer_spinner_layout:
			Intent intent2 = new Intent(this, DealerSelectActivity.class);
			this.startActivityForResult(intent2, 1);
			break;
		case R.id.computeBtn:
			// Checks the static login flag here; post() then checks again through
			// Contant.isLogin() and, if that fails, clears the session and closes this screen.
			if (!Contant.isLogin) {
				Toast.makeText(this, R.string.plase_login, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			post();
			break;
			
		case R.id.upkeepNoteView:
			createDialog();
			break;	
		case R.id.upkeep_read_more_view:
			createDialog();
			break;	
		}
	}
	
	/**
	 * Sizes the dialog from the display, so a 1080×1920 screen gives a dialog 864 wide and 960
	 * high. The size is applied with setAttributes after show(), and the dialog's own close icon
	 * cancels it.
	 */
	private void createDialog(){
		final Dialog dialog=new Dialog(this);  
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.5);   //高度设置为屏幕的0.5
		p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
		dialog.setContentView(R.layout.upkeep_cost_dialog);
		ImageView closeView=(ImageView)dialog.findViewById(R.id.close_dialog_view);
		TextView messageView=(TextView)dialog.findViewById(R.id.upkeepNoteView);
		messageView.setText(R.string.upkeep_message);
		closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.getWindow().setAttributes(p);	
	}

	@Override
	public void initViews() {
		setContentView(R.layout.upkeep_cost);

		demioSpinner = (TextView) findViewById(R.id.demioSpinner);
		dealerSpinner = (TextView) findViewById(R.id.dealerSpinner);
		demioSpinnerLayout = (RelativeLayout) findViewById(R.id.demio_spinner_layout);
		dealerSpinnerLayout = (RelativeLayout) findViewById(R.id.dealer_spinner_layout);
		computeBtn = (Button) findViewById(R.id.computeBtn);
		noteView = (TextView) findViewById(R.id.upkeepNoteView);
		TextView readMoreView=(TextView)findViewById(R.id.upkeep_read_more_view);
		readMoreView.setOnClickListener(this);
		readMoreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		readMoreView.getPaint().setAntiAlias(true);
		noteView.setMovementMethod(ScrollingMovementMethod.getInstance());
		if (Contant.isLogin() && !TextUtils.isEmpty(Contant.loginUser.getCarType())) {
			setCenterCar();
		}
	}

	/**
	 * Prefill reads only the cached car_type.json; if the file is absent or empty, the model stays
	 * unselected and must be picked by hand.
	 */
	private void setCenterCar() {
		String jsonStr = null;
		if (Utils.isFileData("car_type.json")) {
			jsonStr = Utils.readFileData(this, "car_type.json");
		} 
		if (!TextUtils.isEmpty(jsonStr)) {
			dealDemioResult(jsonStr);
		}
	}

	private void dealDemioResult(String str) {
		if (str != null) {
			DemioParserImpl demioParser = new DemioParserImpl();
			List<Demio> demioEntry = demioParser.parseData2List(str);
			// The list is used only if its first entry carries the success code; the user's car
			// type is then matched by name ignoring case, and the first match wins.
			if (demioEntry.size() > 0 && demioEntry.get(0).getCode() == Global.POST_SUCCESS_CODE) {
				String carName = Contant.loginUser.getCarType().toLowerCase();
				for (Demio demio : demioEntry) {
					if (carName.equals(demio.getName().toLowerCase())) {
						List<CarType> carTypes = demio.getCarType();
						if (carTypes != null && carTypes.size() > 0) {
							CarType ct = carTypes.get(0);
						}
						demioId = demio.getId();
						demioName = demio.getName();
						demioSpinner.setVisibility(View.VISIBLE);
						demioSpinner.setText(demio.getName());
						break;
					}
				}
			}
		}
	}

	@Override
	public void initDatas() {

	}

	@Override
	public void setListener() {
		computeBtn.setOnClickListener(this);
		noteView.setOnClickListener(this);
		demioSpinnerLayout.setOnClickListener(this);
		dealerSpinnerLayout.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks skip both branches, so an earlier selection is kept.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Demio demio = (Demio) data.getSerializableExtra("carType");
			if (demio != null) {
				demioId = demio.getId();
				demioName = demio.getName();
				demioSpinner.setText(demioName);

			}
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Dealer dealer = data.getParcelableExtra("dealer");
			if (dealer != null) {
				dealerId = dealer.getId();
				dealerName = dealer.getName();
				dealerSpinner.setText(dealerName);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created during activity construction with the no-argument Handler constructor, so it runs on
	 * the thread that builds the activity. msg.obj carries the raw response text because post()
	 * turns off automatic JSON parsing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == Constant.DID_SUCCEED) {

				try {
					JSONObject jsobject = new JSONObject(msg.obj.toString());
					// A reply without a code key falls back to JSON_NO_ERROR_CODE and then goes
					// through the same comparisons as a code sent by the server.
					int code = Global.JSON_NO_ERROR_CODE;
					if (jsobject.has("code")) {
						code = jsobject.getInt("code");
					}
					if (code == Global.POST_SUCCESS_CODE) {
						MobclickAgent.onEvent(UpkeepCostActivity.this, Global.CACULATE);
						Intent intent = new Intent(UpkeepCostActivity.this,
								ComputationActivity.class);
						intent.putExtra("json", msg.obj.toString());
						intent.putExtra("dealerName", dealerName);
						intent.putExtra("demioName", demioName);
						intent.putExtra("title", title);
						UpkeepCostActivity.this.startActivity(intent);
					} else if (code == Global.POST_TOKEN_ERROR_CODE) {
						// An expired token sends the user to login and clears the shared session
						// fields, so later login checks see a logged-out state.
						Toast.makeText(UpkeepCostActivity.this,
								R.string.plase_relogin, Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(UpkeepCostActivity.this,
								LoginActivity.class);
						UpkeepCostActivity.this.startActivity(intent);
						Contant.isLogin = false;
						Contant.loginUser = null;

					} else {
						// Any other code shows the server's msg text; if msg is missing, getString
						// throws and the catch below only prints the trace, so no toast appears.
						Toast.makeText(UpkeepCostActivity.this,
								jsobject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// On failure msg.obj holds a numeric status; NET_ENABLED_CODE gets its own message
				// and any other value gets the generic network error.
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					Toast.makeText(UpkeepCostActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {

					Toast.makeText(UpkeepCostActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}

			}
		};
	};

	private void post() {
		if (!Contant.isLogin()) {
			Toast.makeText(UpkeepCostActivity.this, R.string.plase_relogin,
					Toast.LENGTH_SHORT).show();
			Intent intent1 = new Intent(UpkeepCostActivity.this,
					LoginActivity.class);
			UpkeepCostActivity.this.startActivity(intent1);
			Contant.isLogin = false;
			Contant.loginUser = null;
			finish();
		} else if ("".equals(demioId) || demioId == null) {
			// Both null and empty ids count as unselected.
			Toast.makeText(UpkeepCostActivity.this, R.string.car_demio,
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(dealerId) || dealerId == null) {
			Toast.makeText(UpkeepCostActivity.this, R.string.select_dealer,
					Toast.LENGTH_SHORT).show();
		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("client_id", "5");
			params.put("cartype", demioId);// 车型ID
			params.put("deleruid", dealerId);// 经销商ID
			params.put("uid", Contant.loginUser.getUid());
			// The signature is computed over the four parameters before it is added, so it does
			// not cover itself; if signing throws, the request is still sent without a signature.
			OauthService oauthService = new OauthService();
			try {
				String signature = oauthService.getSignature(
						params, Contant.token);
				params.put("signature", signature);

			} catch (Exception e) {
				e.printStackTrace();
			}

			NetUpdatesTask<String> task = new NetUpdatesTask<String>(
					UpkeepCostActivity.this,
					"https://app.carservice.example/index.php/service/calculator", false, true);
			task.setHandler(handler);
			task.setFlag(0);
			task.isShowExcepDialog(false);
			// The raw response text is passed to handler, which parses the JSON itself.
			task.setAutoParserJson(false);
			task.setParams(params);
			task.setPostType(Constant.POST);
			task.execute();

		}
	}
}
