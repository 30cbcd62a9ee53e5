/*
 * Lists car models (Demio entries) and hands the chosen one back to the caller as an activity
 * result. initDatas picks the data source from the intent extras: a signed POST with type "c" or
 * "a", or the cached car_type.json, falling back to a type "a" request when nothing was read. Each
 * response reaches dealDemioResult through handler. That method either sends the user to log in,
 * shows an error toast, or fills the adapter and stores the raw JSON. A model with sub-types opens
 * CarTypeItemActivity with request code 0, and onActivityResult relays that result with resId
 * added.
 */
package com.bh.cig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.CarTypeConciseAdapter;
import com.bh.cig.entity.Demio;
import com.bh.cig.parserimpl.DemioParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.Utils;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.bh.framework.utils.PackageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarTypeConciseAcitvity extends BaseActivity {
	/**
	 * Values sent as the "type" parameter by postCarType: "c" for the upkeep-cost flow, and "a"
	 * for booking and for the default fetch.
	 */
	private final static String UPKEEPCOST_TYPE = "c";
	private final static String BOOKINGFORM_TYPE = "a";
	private ListView listView;
	private LinearLayout back;
	private TextView title;
	private CarTypeConciseAdapter adapter;
	/**
	 * When true, every tapped row is returned at once; when false, a model with sub-types opens a
	 * second list first.
	 */
	private boolean isCarType;
	private boolean isPrice;
	private LinearLayout carTypeHomebg;
	private LinearLayout carTypeBg03;
	/**
	 * Caller-supplied id, 0 when absent, copied unchanged into every result intent this activity
	 * sets.
	 */
	private int resId;

	@Override
	protected void initViews() {
		setContentView(R.layout.view_car_type_concise);
		listView = (ListView) findViewById(R.id.listview_car_type_concise);
		back = (LinearLayout) findViewById(R.id.top_title_back);
		title = (TextView) findViewById(R.id.top_title_title);
		LinearLayout titlelayout = (LinearLayout) findViewById(R.id.top_title_layout);
		titlelayout.setVisibility(View.GONE);
		carTypeHomebg = (LinearLayout) findViewById(R.id.car_type_homebg);
		carTypeBg03 = (LinearLayout) findViewById(R.id.car_type_bg03);
		super.initViews();
	}

	@Override
	protected void initDatas() {

		title.setText("车型选择");
		Intent intent = getIntent();
		isCarType = intent.getBooleanExtra("iscartype", false);
		isPrice = intent.getBooleanExtra("isPrice", false);
		resId = intent.getIntExtra("resId", 0);
		adapter = new CarTypeConciseAdapter(this, isCarType);
		adapter.setIsPrice(isPrice);
		listView.setAdapter(adapter);
		super.initDatas();
		boolean upkeepCost = intent.getBooleanExtra("UpkeepCost", false);
		boolean bookingForm = intent.getBooleanExtra("BookingForm", false);// 预约保养
		Log.e("upkeepCost=======" + upkeepCost);

		// UpkeepCost wins over BookingForm when both extras are true; either one skips the cache
		// and always fetches from the network.
		if (upkeepCost) {
			postCarType(UPKEEPCOST_TYPE);
		} else if (bookingForm) {
			postCarType(BOOKINGFORM_TYPE);
		} else {
			String result = null;
			if (Utils.isFileData("car_type.json")) {
				result = Utils.readFileData(CarTypeConciseAcitvity.this,
						"car_type.json");
			}
			// 车型文件尚未保存时先从服务器取（保存后供车型选择与各表单预填使用）
			if (result == null) {
				postCarType(BOOKINGFORM_TYPE);
			}
			// With a null result this call returns without effect, so the list stays empty until
			// the network response reaches handler.
			dealDemioResult(result);
		}
	}

	/**
	 * Only DID_SUCCEED messages with arg1 equal to 0 are handled; any other message is dropped,
	 * leaving the list as it was.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.DID_SUCCEED: {
				if (msg.arg1 == 0) {
					String result = msg.obj.toString();
					dealDemioResult(result);
				}
				break;
			}
			}
		};
	};

	/**
	 * Parses the raw JSON into Demio items and branches on the code of the first item only. A null
	 * input does nothing; an empty list falls through to the success branch, adding nothing but
	 * still overwriting car_type.json.
	 */
	private void dealDemioResult(String result) {

		if (result != null) {
			DemioParserImpl impl = new DemioParserImpl();
			List<Demio> demios = impl.parseData2List(result);
			if (demios.size() > 0 && demios.get(0).getCode() == Global.POST_TOKEN_ERROR_CODE) {// 1404没登录
				Toast.makeText(CarTypeConciseAcitvity.this,
						R.string.plase_relogin, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(CarTypeConciseAcitvity.this,
						LoginActivity.class);
				startActivity(intent);
				// The activity stays open beneath LoginActivity while the shared login state is
				// cleared.
				Contant.isLogin = false;
				Contant.loginUser = null;
			} else if (demios.size() > 0 && demios.get(0).getCode() != Global.POST_SUCCESS_CODE) {
				Toast.makeText(CarTypeConciseAcitvity.this,
						R.string.network_data_fail, Toast.LENGTH_SHORT).show();
			} else {
				adapter.add(demios);
				// Saving only in this branch keeps error responses out of car_type.json.
				PackageUtils.saveStringToData(this, "car_type.json", result);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("requestCode=" + requestCode);
		// Request code 0 matches the drill-down started in the item listener; the sub-list's
		// result is forwarded with resId added, and this activity closes so the caller receives
		// it.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			data.putExtra("resId", resId);
			this.setResult(Activity.RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isCarType) {
					Intent intent = new Intent();
					intent.putExtra("carType", adapter.getItem(arg2));
					intent.putExtra("resId", resId);
					CarTypeConciseAcitvity.this.setResult(Activity.RESULT_OK,
							intent);
					finish();
				} else {
					Demio demio = adapter.getItem(arg2);
					// A model without sub-types is returned just as in the isCarType case;
					// otherwise the sub-list opens and its answer arrives in onActivityResult.
					if (demio.getCarType().size() == 0) {
						Intent intent = new Intent();
						intent.putExtra("carType", adapter.getItem(arg2));
						intent.putExtra("resId", resId);
						CarTypeConciseAcitvity.this.setResult(
								Activity.RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(CarTypeConciseAcitvity.this,
								CarTypeItemActivity.class);
						intent.putExtra("carType", demio);
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		super.setListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the two background drawables and the view references before the base teardown.
		carTypeHomebg.setBackgroundDrawable(null);
		carTypeBg03.setBackgroundDrawable(null);
		carTypeHomebg = null;
		carTypeBg03 = null;
		super.onDestroy();
	}

	/**
	 * Builds the form for the car-type endpoint and starts the request; the response comes back
	 * asynchronously through handler. The signature uses a null token, and if signing throws, the
	 * request is still sent without a "signature" field.
	 */
	private void postCarType(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("client_id", "5");
		OauthService service = new OauthService();
		try {
			String signStr = service.getSignature(params, null);
			Log.i("TAG====TAG====getSignature", signStr);
			params.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.vendor.example/v2/index.php/openapi/getcartypes", false, false);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		// Automatic JSON parsing is off, so handler receives the raw response text in msg.obj and
		// dealDemioResult parses it itself.
		task.setAutoParserJson(false);
		task.setParams(params);
		task.setPostType(Constant.POST);
		task.execute();
	}
}
