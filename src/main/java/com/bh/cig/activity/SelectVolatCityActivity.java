/*
 * Lets the user pick a city in two steps, provinces first and then the cities of the chosen
 * province, and opens a ticket screen for that city. The `type` field records which list the
 * shared adapter is showing, and it decides what a tap or Back does. Province data arrives through
 * `handler` and city data through `cityHandler`, and each fills the adapter after a network reply.
 * Picking a city stores its name and URL in shared preferences. It then opens
 * `TicketQueryActivity` for "北京" or `TicketWebActivity` for any other city.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.SelectCityAdapter;
import com.bh.cig.databasevo.City;
import com.bh.cig.databasevo.ProvinceAndCity;
import com.bh.cig.parserimpl.ProvinceParserImpl;
import com.bh.cig.utils.SharedPreferencesUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectVolatCityActivity extends BaseActivity {

	/**
	 * Values of `type`: the province list is showing, or the city list of `province` is showing.
	 */
	private static final int TYPE_PRIVINCE = 0;
	private static final int TYPE_CITY = 1;
	private ListView cityListView;

	private LinearLayout goBack;
	private Button actionBt;
	private TextView titleStr;
	private List<City> provinceList;
	private SelectCityAdapter adapter;
	private int type;

	private SharedPreferencesUtil spUtil;

	/**
	 * Taken from the launching intent, so Back from the province list can reopen the screen the
	 * user came from.
	 */
	private String oldCity;
	private String oldUrl;
	/**
	 * Name of the tapped province, checked by `cityHandler` when the city reply arrives.
	 */
	private String province;

	/**
	 * Receives the province list reply; only the id and name are copied, because provinces carry
	 * no ticket URL.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == Constant.DID_SUCCEED) {
				ArrayList<ProvinceAndCity> list = new ProvinceParserImpl().parseDataArray(msg.obj.toString());
				ArrayList<City> cityList = new ArrayList<City>();
				for (ProvinceAndCity p : list) {
					City city = new City();
					city.set_id(p.id);
					city.setCity_name(p.name);
					cityList.add(city);
				}
				adapter.addList(cityList);
			}
		}
	};
	private Handler cityHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == Constant.DID_SUCCEED) {
				ArrayList<ProvinceAndCity> list = new ProvinceParserImpl().parseDataArray(msg.obj.toString());
				ArrayList<City> cityList = new ArrayList<City>();
				// For the province named "直辖市", a "北京" entry with id 1 and an empty URL is put
				// first, so picking it leads to `TicketQueryActivity` rather than the web screen.
				if("直辖市".equals(province)){
					City city = new City();
					city.set_id(1);
					city.setCity_name("北京");
					city.setTicketUrl("");
					cityList.add(city);
				}
				for (ProvinceAndCity p : list) {
					City city = new City();
					city.set_id(p.id);
					city.setCity_name(p.name);
					city.setTicketUrl(p.weburl);
					cityList.add(city);
				}
				adapter.addList(cityList);
			}
		}
	};

	@Override
	public void onClick(View view) {

	}

	@Override
	public void initViews() {
		setContentView(R.layout.select_city);
		spUtil = SharedPreferencesUtil.getInstance(this);
		cityListView = (ListView) findViewById(R.id.cityListView);
		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText(R.string.limit_line_title);
		LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
		actionBt = (Button) findViewById(R.id.top_title_action);
		goAction.setVisibility(View.GONE);
		TextView provinceView = (TextView) findViewById(R.id.provinceView);
	}

	@Override
	public void initDatas() {
		adapter = new SelectCityAdapter(this);
		cityListView.setAdapter(adapter);
		// Starts on the province step; the request is sent before the intent extras are read,
		// since its reply is only handled later.
		type = TYPE_PRIVINCE;

		titleStr.setText("请选择省份");
		queryTicketProvince();

		Intent intent = getIntent();
		oldCity = intent.getStringExtra("oldCity");
		oldUrl = intent.getStringExtra("oldUrl");

	}

	@Override
	public void setListener() {
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same list serves both steps, so `type` picks the handler for the tapped
				// position.
				if (type == TYPE_CITY) {
					selectCity(position);
				} else {
					selectProvinceAndCity(position);
				}

			}
		});

		this.goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				back();
			}
		});

	}

	/**
	 * From the city list, Back returns to the province list and reloads it; from the province
	 * list, it leaves and reopens the previous ticket screen with `oldCity` and `oldUrl`.
	 */
	private void back() {

		if (type == TYPE_CITY) {
			type = TYPE_PRIVINCE;
			titleStr.setText("请选择省份");
			queryTicketProvince();
			adapter.clear();
		}else{
			Intent intent = null;
			if (oldCity.equals("北京")) {
				intent = new Intent(SelectVolatCityActivity.this, TicketQueryActivity.class);
			}else{
				intent = new Intent(SelectVolatCityActivity.this, TicketWebActivity.class);
			}
			intent.putExtra("cityName", oldCity);
			intent.putExtra("url", oldUrl);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key is routed into the same two-step logic and reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The id and name are read before `adapter.clear()`, which removes the tapped item. Clearing
	 * after starting the request still keeps the cities, because the reply is handled on this
	 * thread only after the method returns.
	 */
	public void selectProvinceAndCity(int position) {
		queryTicketCity(adapter.getItem(position).get_id());
		province = adapter.getItem(position).getCity_name();
		type = TYPE_CITY;
		titleStr.setText("请选择城市");
		adapter.clear();
	}

	/**
	 * Remembers the chosen city for later ticket queries, then picks the screen by name, passing
	 * the name, id and URL along.
	 */
	public void selectCity(int position) {
		City city = adapter.getItem(position);

		spUtil.setString("TicketQueryCity", city.getCity_name());

		spUtil.setString("TicketQueryurl", city.getTicketUrl());

		Intent intent = null;
		if (city.getCity_name().equals("北京")) {
			intent = new Intent(SelectVolatCityActivity.this, TicketQueryActivity.class);
		} else {
			intent = new Intent(SelectVolatCityActivity.this, TicketWebActivity.class);
		}

		intent.putExtra("cityName", city.getCity_name());
		intent.putExtra("cityId", city.get_id());
		intent.putExtra("url", city.getTicketUrl());

		startActivity(intent);
		finish();
	}

	/**
	 * 查询所有的省份数据
	 */
	private void queryTicketProvince() {
		// The province request has no parameters and returns raw JSON, which `handler` parses
		// itself.
		Map<String, String> map = new HashMap<String, String>();
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this, "https://app.carmaker.example/v2/index.php/openapi/getwzp", false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * 查询所选省份的城市数据
	 */
	private void queryTicketCity(int cityid) {
		Map<String, String> map = new HashMap<String, String>();
		// The chosen province's id is sent as the `cityid` parameter.
		map.put("cityid", cityid + "");
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this, "https://app.carmaker.example/v2/index.php/openapi/getcity", false, true);
		task.setHandler(cityHandler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

}
