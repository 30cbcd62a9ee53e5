/*
 * Offers a dealer search with two tabs. The tabs are a list (DealerEntryActivity) and a map
 * (DealerMapActivity), each run as an embedded child activity whose window is placed in
 * contentView. The chosen city is kept in SharedPreferences under jxscityId and jxscityName. When
 * the intent asks for nearby dealers, the request sends coordinates instead of a city id and the
 * city picker is hidden. post() sends the request. The handler caches each successful response in
 * a private file named after the city id. When a request fails, the handler shows that cached text
 * instead. dealResult() and onResume() then rebuild whichever child tabId selects, using the
 * shared dealerEntry list.
 */
package com.bh.cig.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.GroupActivity;
import com.bh.cig.R;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Dealer;
import com.bh.cig.parserimpl.DealersParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.cig.utils.SharedPreferencesUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 经销商查询
 * 
 *
 */
public class DealersInquiresActivity extends GroupActivity {

	private TextView entryView;
	private TextView mapView;
	private TextView titleView;
	private LinearLayout backButton;
	private String title;
	private LinearLayout contentView;
	/**
	 * 0 means the list tab and 1 the map tab; onClick compares it with the tapped tab so a
	 * selected tab is not rebuilt.
	 */
	private int tabId;
	private Button topTwoBtn;
	private LinearLayout topTwoLayout;
	private LocalActivityManager manager;
	/**
	 * Both stay 0.0 unless the intent supplies them.
	 */
	private double latitude, longitude;// 经纬度，只有传过来的需要显示附近的经销商功能时才取这个值;
	private boolean isNearby = false; // 是否显示附近的
	/**
	 * Shared by both children; null when the last response was empty and no cache existed.
	 */
	private ArrayList<Dealer> dealerEntry;
	/**
	 * Suffix of the cache file name, prefixed by the city id; for example, city id "12" gives
	 * "12jxs.txt".
	 */
	private static final String JXS_FILE_NAME = "jxs.txt";
	private SharedPreferencesUtil spUtil;
	/**
	 * Loaded from preferences in initDatas(); post() may replace it from the city table.
	 */
	private String cityId="";

	@Override
	public void initViews() {
		setContentView(R.layout.dealers_inquires);
		super.initViews();
		spUtil = SharedPreferencesUtil.getInstance(this);
		titleView = (TextView) findViewById(R.id.top_title_title);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		topTwoBtn = (Button) findViewById(R.id.top_title_action);
		topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		ImageView starView = (ImageView) findViewById(R.id.top_stars_view);
		starView.setVisibility(View.GONE);
		entryView = (TextView) findViewById(R.id.entryTextView);
		mapView = (TextView) findViewById(R.id.mapTextView);
		contentView = (LinearLayout) findViewById(R.id.dealersContentView);
		MobclickAgent.onEvent(this, Global.DEALER);
	}

	@Override
	public void initDatas() {
		Intent intent = getIntent();
		// Extras are read here, before the first post(), because post() and dealResult() depend on
		// isNearby and tabId.
		tabId = intent.getIntExtra("tabId", 0);
		latitude = intent.getDoubleExtra("latitude", 0.0);
		longitude = intent.getDoubleExtra("longitude", 0.0);
		isNearby = intent.getBooleanExtra("isNearby", false);
		super.initDatas();
		manager = getLocalActivityManager();
		title = getString(R.string.dealers_inquires);
		if (isNearby) {
			titleView.setText(R.string.near_jxs);
			topTwoLayout.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		// Both saved values have built-in defaults, so the first launch still has a city label to
		// query.
		cityId = spUtil.getString("jxscityId", "100101");
		String cityName=spUtil.getString("jxscityName", "北京");
		topTwoBtn.setText(cityName);
		post();
	}

	@Override
	public void setListener() {
		super.setListener();
		entryView.setOnClickListener(this);
		mapView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		topTwoLayout.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entryTextView:
			entryView.setBackgroundResource(R.drawable.bg_select_bl);
			entryView.setTextColor(Color.WHITE);
			mapView.setBackgroundResource(R.drawable.bg_select_wr);
			// The inactive tab's text colour is parsed from a colour resource read as a string.
			mapView.setTextColor(Color.parseColor(getString(R.color.home_tab_blue)));
			if (tabId != 0) {
				// With no dealers loaded, the child receives the no-data code so it can show its
				// empty state.
				int code = Global.POST_NO_DATA_CODE;
				if(dealerEntry!=null&&!dealerEntry.isEmpty()){
					Dealer dealer=dealerEntry.get(0);
				 code = dealer.getCode();
			}
				Intent entryIntent = new Intent(this, DealerEntryActivity.class);
				entryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				entryIntent.putExtra("title", title);
				entryIntent.putExtra("code", code);
				entryIntent.putParcelableArrayListExtra("dealerEntry", dealerEntry);
				// Starting the child under the id "entry" with FLAG_ACTIVITY_CLEAR_TOP restarts it
				// with the new extras; its window then replaces whatever was in contentView.
				View currentView = manager.startActivity("entry", entryIntent).getDecorView();
				contentView.removeAllViews();
				contentView.addView(currentView);
				tabId = 0;
				break;
			}
			// Tapping the tab that is already selected returns here, skipping the rebuild and
			// super.onClick(v).
			return;
		case R.id.mapTextView:
			entryView.setBackgroundResource(R.drawable.bg_select_wl);
			entryView.setTextColor(Color.parseColor(getString(R.color.home_tab_blue)));
			mapView.setBackgroundResource(R.drawable.bg_select_br);
			mapView.setTextColor(Color.WHITE);
			if (tabId != 1) {
				Intent mapIntent = new Intent(this, DealerMapActivity.class);
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mapIntent.putExtra("title", title);
				mapIntent.putExtra("isShowTop", true);
				mapIntent.putParcelableArrayListExtra("dealerEntry", dealerEntry);
				View view = manager.startActivity("map", mapIntent).getDecorView();
				contentView.removeAllViews();
				contentView.addView(view);
				tabId = 1;
				break;
			}
			return;
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_layout:
			Intent intent=new Intent(this,SelectCityActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	 
	/**
	 * 选择城市后更新经销商列表
	 */
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			String cityName=data.getStringExtra("cityName");
			// The picker's id and name are saved even when the name is blank; only a non-blank
			// name relabels the button and reloads.
			cityId =data.getStringExtra("cityId");
			spUtil.setString("jxscityId", cityId);
			spUtil.setString("jxscityName", cityName);
			if(cityName!=null&&!"".equals(cityName)){
				topTwoBtn.setText(cityName);
				post();	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	private void post() {
	
		// cityId is not cleared before the lookup, so with no matching row it keeps its previous
		// value, from preferences or the picker, and the fallbacks below apply only when it is
		// null or empty.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		Cursor cursor = dbHelper.select("city",null, "city_name=? and belong != 0", new String[]{topTwoBtn.getText().toString()});
		// If several rows match, the _id of the last one wins.
		while (cursor.moveToNext()) {
			cityId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		// 数据库中未找到城市时使用当前城市
		if ((cityId == null || "".equals(cityId))&&Contant.currentCity!=null) {
			cityId = Contant.currentCity.get_id()+"";
		}
		if (cityId == null || "".equals(cityId))
			cityId = "100101";
		cursor.close();
		dbHelper.close();
		Map<String, String> map = new HashMap<String, String>();
		// In nearby mode there is no id; for example, 39.9 and 116.4 give a googlemap value of
		// "39.9,116.4".
		if (isNearby) {
			map.put("latitude", String.valueOf(latitude));
			map.put("longitude", String.valueOf(longitude));
			map.put("googlemap", String.valueOf(latitude)+","+String.valueOf(longitude));
		} else {
			map.put("id", cityId);
		}
		map.put("client_id", "5");
		OauthService oauth=new OauthService();
		try {
			// The signature covers every parameter put so far; if signing throws, the request goes
			// out unsigned.
			String str=oauth.getSignature(map, null);
			Log.i("TAG====TAG====getSignature", str);
			map.put("signature", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,"https://api.example/v2/index.php/dealer/getDealer", false,true);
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
			if (msg.what == Constant.DID_SUCCEED) {
				// The cache file name uses cityId as it stands when the response arrives.
				PackageUtils.saveStringToData(DealersInquiresActivity.this,cityId+ JXS_FILE_NAME, msg.obj.toString());
				dealResult(msg.obj.toString(), msg.arg1);
			} else {
				// On failure the cached response for the same city is shown; a toast appears only
				// when nothing was cached.
				String jsonStr = PackageUtils.getStringFromData(DealersInquiresActivity.this, cityId+JXS_FILE_NAME );
				dealResult(jsonStr, msg.arg1);
				if(TextUtils.isEmpty(jsonStr)){
					if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
						Toast.makeText(DealersInquiresActivity.this, R.string.net_enable_error, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DealersInquiresActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};

	/**
	 * 处理经销商数据
	 * 
	 * @param http_result
	 */
	private void dealResult(String http_result, int flag) {
		// With empty input the code stays no-data and dealerEntry becomes null, so the child shows
		// its empty state.
		int code = Global.POST_NO_DATA_CODE;
		if(!TextUtils.isEmpty(http_result)){
			DealersParserImpl dealerPar = new DealersParserImpl();
			dealerEntry = dealerPar.parseDataArray(http_result);
			 Dealer dealer=dealerEntry.get(0);
			 code = dealer.getCode();
		}else{
			dealerEntry = null;
		}

		// Every result rebuilds the child for the current tab, so a reload after a city change
		// updates whichever tab is showing.
		if (tabId == 0) {
			Intent entryIntent = new Intent(this, DealerEntryActivity.class);
			entryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			entryIntent.putExtra("code", code);
			entryIntent.putExtra("title", title);
			entryIntent.putParcelableArrayListExtra("dealerEntry", dealerEntry);
			View currentView = manager.startActivity("entry", entryIntent).getDecorView();
			contentView.removeAllViews();
			contentView.addView(currentView);
			tabId = 0;
		} else {
			Intent mapIntent = new Intent(this, DealerMapActivity.class);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mapIntent.putExtra("title", title);
			mapIntent.putExtra("isShowTop", true);
			mapIntent.putParcelableArrayListExtra("dealerEntry", dealerEntry);
			View view = manager.startActivity("map", mapIntent).getDecorView();
			contentView.removeAllViews();
			contentView.addView(view);
			tabId = 1;
		}
	}

	@Override
	protected void onResume() {
		// The tab colours are restored from tabId on every resume, including on return from the
		// city picker.
		if (tabId == 0) {
			entryView.setBackgroundResource(R.drawable.bg_select_bl);
			entryView.setTextColor(Color.WHITE);
			mapView.setBackgroundResource(R.drawable.bg_select_wr);
			mapView.setTextColor(Color.parseColor(getString(R.color.home_tab_blue)));
		} else {
			entryView.setBackgroundResource(R.drawable.bg_select_wl);
			entryView.setTextColor(Color.parseColor(getString(R.color.home_tab_blue)));
			mapView.setBackgroundResource(R.drawable.bg_select_br);
			mapView.setTextColor(Color.WHITE);
		}
		// Before the first result dealerEntry is null, so nothing is embedded here; dealResult()
		// does that later.
		if(dealerEntry!=null){
			if (tabId == 0) {
				Dealer dealer=dealerEntry.get(0);
				int code = dealer.getCode();
				Intent entryIntent = new Intent(this, DealerEntryActivity.class);
				entryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				entryIntent.putExtra("code", code);
				entryIntent.putExtra("title", title);
				entryIntent.putParcelableArrayListExtra("dealerEntry", dealerEntry);
				View currentView = manager.startActivity("entry", entryIntent).getDecorView();
				contentView.removeAllViews();
				contentView.addView(currentView);
				tabId = 0;
			} else {
				Intent mapIntent = new Intent(this, DealerMapActivity.class);
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mapIntent.putExtra("title", title);
				mapIntent.putExtra("isShowTop", true);
				mapIntent.putParcelableArrayListExtra("dealerEntry", dealerEntry);
				View view = manager.startActivity("map", mapIntent).getDecorView();
				contentView.removeAllViews();
				contentView.addView(view);
				tabId = 1;
			}
		}
		super.onResume();
	}
}
