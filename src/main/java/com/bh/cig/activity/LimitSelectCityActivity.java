/*
 * Lets the user pick a city for the restriction screen. initViews starts a signed POST for the
 * city list, and handler passes a successful response to setCity. setCity parses the list, shows
 * it, and attaches a click listener. Tapping a row returns that city's id and name to the caller
 * through setResult(RESULT_OK) and finishes.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.CitySelectedAdapter;
import com.bh.cig.databasevo.LicencePlate;
import com.bh.cig.parserimpl.CarNumParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started for a result by LimitLineActivity. Leaving by back finishes without setResult, so the
 * caller gets RESULT_CANCELED and keeps its city.
 */
public class LimitSelectCityActivity extends BaseActivity {

	private LinearLayout goBack;
	private TextView titleStr;
	private ListView listCity;

	private String cityName = "北京";
	/**
	 * Sent as the cityid parameter; this file only sets it in its declaration.
	 */
	private int cityId = 1;
	/**
	 * 城市列表
	 */
	private List<LicencePlate> cityList = new ArrayList<LicencePlate>();

	/**
	 * Only what == DID_SUCCEED (a response string in obj) is handled. Any other message leaves the list
	 * empty and shows no toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				setCity(msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.limit_select_city);
		listCity = (ListView) findViewById(R.id.limit_select_city_list);

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);

		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText("选择城市");

		LinearLayout actionLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		actionLayout.setVisibility(View.GONE);

		// The request starts as soon as the views exist, so the list loads while the screen opens.
		requestCitys();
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

		default:
			break;
		}
	}

	private void requestCitys() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("cityid", String.valueOf(cityId));
		map.put("client_id", "5");

		OauthService oauth = new OauthService();
		try {
			// The signature covers cityid and client_id with Contant.token, and is added after it
			// is computed, so it is not part of the signed map. If signing throws, the request is
			// still sent without a signature.
			String signStr = oauth.getSignature(map, Contant.token);
			Log.i( "LimitLineActivity----->", String.valueOf(signStr));
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetUpdatesTask<String> update = new NetUpdatesTask<String>(this,
				"https://app.vendor.example/v2/index.php/openapi/getxxcity", false, true);
		// handler ignores anything but DID_SUCCEED, so a failed request leaves an empty list and
		// shows no message.
		update.setHandler(handler);
		update.setFlag(0);
		update.isShowExcepDialog(false);
		update.setAutoParserJson(false);
		update.setParams(map);
		update.setPostType(Constant.POST);
		update.execute();
	}

	private void setCity(Object obj) {
		CarNumParserImpl impl = new CarNumParserImpl();

		// obj is the raw response text, because automatic JSON parsing is turned off above.
		cityList = impl.parseDataArray(obj.toString());

		// A null or empty list shows a toast, and no adapter or click listener is set.
		if (cityList == null || cityList.size() < 1) {
			Toast.makeText(this, "网络连接出现问题,稍后再试", Toast.LENGTH_SHORT)
					.show();
		} else {
			CitySelectedAdapter adapter = new CitySelectedAdapter(this,
					cityList);
			listCity.setAdapter(adapter);

			listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// arg2 is the row position. It indexes cityList, the same list the adapter was
					// built from, so the row and the city match.
					String cityId = cityList.get(arg2).get_id()+"";
					String cityName = cityList.get(arg2).getCity_name();
					Intent mIntent=new Intent(LimitSelectCityActivity.this, LimitLineActivity.class);
					Bundle mBundle=new Bundle();
					mBundle.putString("id", cityId);
					mBundle.putString("name", cityName);
					mIntent.putExtras(mBundle);
					
			        // LimitLineActivity.onActivityResult reads the "id" and "name" extras. The id
			        // is the int get_id() turned into a string.
			        setResult(RESULT_OK, mIntent);  
			        finish();  
			        return;  
				}
			});

		}
	}

}
