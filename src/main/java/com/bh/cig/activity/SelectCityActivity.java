/*
 * Lets the user pick a province and then a city from a local city table, fetching from a server
 * when a level has no rows, and returns the pick to the caller. isProvince records which level the
 * list shows: provinceList when true, cityList when false. On a miss, post() sends a signed
 * request with the parent id (0 for provinces), and the handler passes the reply to dealResult,
 * which stores each returned row in the table and in the in-memory list so the next visit reads it
 * locally. Picking a city sets Contant.currentCity and finishes with the city's name and id as
 * extras.
 */
package com.bh.cig.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import com.bh.cig.adapter.SelectCityAdapter;
import com.bh.cig.databasevo.City;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.parserimpl.CityParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends BaseActivity {

	private ListView cityListView;
	private LinearLayout backButton;
	private TextView provinceView, titleView;
	private DatabaseHelper dbHelper;
	/**
	 * True while the list shows provinces; the click, back and error paths all branch on it.
	 */
	private boolean isProvince;
	private List<City> provinceList;
	private List<com.bh.cig.entity.City> selectCityList;
	/**
	 * Children of the last tapped province; this is the list shown, and appended to by dealResult,
	 * while isProvince is false.
	 */
	protected ArrayList<City> cityList;
	
	@Override
	public void initViews() {
		setContentView(R.layout.select_city);
		cityListView = (ListView) findViewById(R.id.cityListView);
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		provinceView = (TextView) findViewById(R.id.provinceView);
		titleView = (TextView)findViewById(R.id.top_title_title);
		((LinearLayout) findViewById(R.id.top_title_layout)).setVisibility(View.GONE);
	}
	
	@Override
	public void initDatas() {
		titleView.setText(R.string.select_province);
		dbHelper = new DatabaseHelper(this);
		// Provinces are the rows with belong=0; each child row's belong holds its parent's _id.
		Cursor cursor = dbHelper.select("city", null, "belong=0", null);
		provinceList = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City city = new City();
			city.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			city.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
			city.setIs_hot(cursor.getShort(cursor.getColumnIndex("is_hot")));
			city.setBelong(cursor.getInt(cursor.getColumnIndex("belong")));
			provinceList.add(city);
		}
		cursor.close();
		dbHelper.close();
		if (provinceList.size() > 0) {
			SelectCityAdapter adapter = new SelectCityAdapter(this, provinceList, true);
			cityListView.setAdapter(adapter);
		} else {
			// An empty table triggers a fetch of the top level with id 0, and dealResult appends
			// the reply to the empty provinceList.
			post(0);
		}
		// This is set even when a fetch is pending, so the reply is handled at province level.
		isProvince = true;
	}

	@Override
	public void setListener() {
		
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isProvince) {
					City selectCity = provinceList.get(position);
					Log.i("TAG========TAG", "========================="+selectCity.get_id());
					// Children are the rows whose belong equals the tapped province's _id, e.g.
					// province 3 yields the rows with belong 3.
					Cursor cursor = dbHelper.select(
							"city", 
							null, 
							"belong=?", 
							new String[]{ selectCity.get_id()+"" });
					cityList = new ArrayList<City>();
					while (cursor.moveToNext()) {
						City city = new City();
						city.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						city.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
						city.setIs_hot(cursor.getShort(cursor.getColumnIndex("is_hot")));
						city.setBelong(cursor.getInt(cursor.getColumnIndex("belong")));
						cityList.add(city);
					}
					cursor.close();
					dbHelper.close();
					provinceView.setText(selectCity.getCity_name());
					if (cityList != null && cityList.size() > 0) {
						SelectCityAdapter adapter = new SelectCityAdapter(SelectCityActivity.this, cityList, false);
						cityListView.setAdapter(adapter);
					} else {
						// With no local cities the province id is requested; cityList is already a
						// fresh empty list for dealResult to fill.
						post(selectCity.get_id());
					}
					isProvince = false;
					titleView.setText(R.string.select_city);
				} else {
					City selectCity = cityList.get(position);
					// The pick is stored globally as well as returned in the result intent.
					Contant.currentCity = selectCity;
					Intent intent = new Intent();
					intent.putExtra("cityName", selectCity.getCity_name());
					intent.putExtra("cityId", selectCity.get_id()+"");
					com.bh.framework.utils.Log.d("返回的城市:"+selectCity.getCity_name()+"  城市id="+selectCity.get_id());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At province level, back finishes with RESULT_OK and an intent carrying no
				// extras, so the caller receives no cityName or cityId.
				if (isProvince) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// At city level, back redisplays the cached provinces without querying again.
					provinceView.setText(getString(R.string.countrywide));
					SelectCityAdapter adapter = new SelectCityAdapter(SelectCityActivity.this, provinceList, true);
					cityListView.setAdapter(adapter);
					isProvince = true;
					titleView.setText(R.string.select_province);
				}
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// what == DID_SUCCEED carries the response text in obj and the request flag in arg1. Any other
			// message carries an error code in obj: -100 shows net_enable_error and other codes
			// show network_error.
			if(msg.what == Constant.DID_SUCCEED){
				dealResult(msg.obj.toString(),msg.arg1);
			}else{
				if(Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE){
					Toast.makeText(SelectCityActivity.this, R.string.net_enable_error, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SelectCityActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				// After a failed fetch, the province level closes the screen, while the city level
				// falls back to the province list.
				if (isProvince) {
					
					finish();
				} else {
					provinceView.setText(getString(R.string.countrywide));
					SelectCityAdapter adapter = new SelectCityAdapter(SelectCityActivity.this, provinceList, true);
					cityListView.setAdapter(adapter);
					isProvince = true;
					titleView.setText(R.string.select_province);
				}
			}
		};
	};
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * flag is the parent id that was sent with the request: 0 means the reply lists provinces, any
	 * other value lists cities. Only entries whose code equals POST_SUCCESS_CODE are stored and
	 * shown.
	 */
	private void dealResult(String result,int flag){
		CityParserImpl cityParser = new CityParserImpl();
		selectCityList = cityParser.parseDataArray(result,flag);
		if(flag!=0){
			for (com.bh.cig.entity.City city : selectCityList) {
				if (city.getCode() == Global.POST_SUCCESS_CODE) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("_id", city.getCityId());
					contentValues.put("city_name", city.getCityName());
					contentValues.put("belong", city.getParentId());
					contentValues.put("is_hot", 0);
					dbHelper.insert("city", contentValues);
					City enCity = new City();
					enCity.set_id(city.getCityId());
					enCity.setCity_name(city.getCityName());
					enCity.setIs_hot((short)0);
					enCity.setBelong(city.getParentId());
					cityList.add(enCity);
				}
			}
			dbHelper.close();
			if (cityList != null) {
				SelectCityAdapter adapter = new SelectCityAdapter(SelectCityActivity.this, cityList, false);
				cityListView.setAdapter(adapter);
				// A reply that adds no cities shows the error message of the first parsed entry.
				if(cityList.size()==0){
					Toast.makeText(SelectCityActivity.this,selectCityList.get(0).getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			for (com.bh.cig.entity.City city : selectCityList) {
				if (city.getCode() == Global.POST_SUCCESS_CODE) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("_id", city.getCityId());
					contentValues.put("city_name", city.getCityName());
					contentValues.put("belong", city.getParentId());
					contentValues.put("is_hot", 0);
					dbHelper.insert("city", contentValues);
					City enCity = new City();
					enCity.set_id(city.getCityId());
					enCity.setCity_name(city.getCityName());
					enCity.setIs_hot((short)0);
					enCity.setBelong(city.getParentId());
					provinceList.add(enCity);
				}
			}
			dbHelper.close();
			if (provinceList != null && provinceList.size() > 0) {
				SelectCityAdapter adapter = new SelectCityAdapter(SelectCityActivity.this, provinceList, true);
				cityListView.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * The signature is computed over client_id and id before it is added itself; if signing
	 * throws, the request is sent without a signature.
	 */
	private void post(int id){
		Map<String, String> params = new HashMap<String, String>();
		params.put("client_id", "5");
		params.put("id", id+"");
		OauthService os = new OauthService();
		try {
			String signature = os.getSignature(params, null);
			Log.i("TAG====TAG====getSignature",signature);
			params.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 NetUpdatesTask<String> task = new  NetUpdatesTask<String>(SelectCityActivity.this, "https://app.example/index.php/dealer/getArea", false,false);
		 task.setHandler(handler);
		 // The id is used as the task flag and comes back as arg1, which tells dealResult which
		 // level the reply fills.
		 task.setFlag(id);
		 task.setCancel(false);
		 task.isShowExcepDialog(false);
		 // The handler receives the raw response text, which CityParserImpl parses in dealResult.
		 task.setAutoParserJson(false);	
		 task.setParams(params);
		 task.setPostType(Constant.POST);
		 task.execute();
	}
}
