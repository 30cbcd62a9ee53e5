/*
 * Shows the dealers of one city in a list and returns the tapped Dealer to the calling screen. The
 * city comes from the action button's label. That label starts as the current city name, or a
 * placeholder string when there is none. Picking a city in SelectCityActivity replaces the label
 * and reloads the list. post() turns the label into a city id and sends a signed request through
 * NetUpdatesTask. The handler receives the response and passes it to dealResult(), which reads the
 * status code of the first parsed Dealer to choose between re-login, an empty view and the filled
 * list.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.DealerEntryAdapter;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Dealer;
import com.bh.cig.parserimpl.DealersParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择经销商列表
 *
 */
public class DealerSelectActivity extends BaseActivity {
	private ListView dealerList;
	/**
	 * Stays null until a response arrives that has neither the token-error code nor the no-data
	 * code; item clicks read dealers from it.
	 */
	private DealerEntryAdapter entryAdapter;
	private TextView noDataView;
	/**
	 * Its text is the city name that post() looks up, so the label also holds the current city.
	 */
	private Button topTwoBtn;
	/**
	 * On success msg.obj is the raw response text and arg1 the flag given to setFlag(); otherwise
	 * msg.obj holds an error code as text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.DID_SUCCEED) {
				dealResult(msg.obj.toString(), msg.arg1);
			} else {
				// The network-disabled code gets its own message; every other failure code shows
				// the generic network error.
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					Toast.makeText(DealerSelectActivity.this, R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(DealerSelectActivity.this, R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	};

	@Override
	public void initViews() {
		// The layout must be set first so the findViewById calls below resolve against it.
		setContentView(R.layout.dealer_select_activity);
		super.initViews();
		((TextView) findViewById(R.id.top_title_title)).setText("选择经销商");
		LinearLayout backButton = (LinearLayout) findViewById(R.id.top_title_back);
		topTwoBtn = (Button) findViewById(R.id.top_title_action);
		// When the label is the placeholder, post() finds no matching city row and falls back to
		// the current city or the fixed default id.
		if(Contant.currentCity!=null){
			topTwoBtn.setText(Contant.currentCity .getCity_name());
		}else{
			topTwoBtn.setText(R.string.city);
		}
		LinearLayout topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		ImageView starView = (ImageView) findViewById(R.id.top_stars_view);
		starView.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		topTwoLayout.setOnClickListener(this);
		dealerList = (ListView) findViewById(R.id.dealerListView);
		noDataView = (TextView) findViewById(R.id.dealerNoListView);
	}

	@Override
	public void initDatas() {
		super.initDatas();
		// The first request depends on initViews() having already set the button label.
		post();
	}

	@Override
	public void setListener() {
		super.setListener();
		dealerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dealer dealer = entryAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("dealer", dealer);
				// The caller reads the chosen Dealer from the "dealer" extra.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		// requestCode is not checked, so any RESULT_OK with a non-blank cityName relabels the
		// button and reloads; a blank name leaves the list unchanged.
		if(resultCode==RESULT_OK){
			String cityName=data.getStringExtra("cityName");
			if(cityName!=null&&!"".equals(cityName)){
				topTwoBtn.setText(cityName);
				post();	
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void post() {
	
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		// Only rows whose belong value is not 0 match; if several rows match, the loop keeps the
		// _id of the last one.
		Cursor cursor = dbHelper.select("city",null, "city_name=? and belong != 0", new String[]{topTwoBtn.getText().toString()});
		String cityId = "";
		while (cursor.moveToNext()) {
			cityId = cursor.getString(cursor.getColumnIndex("_id"));
		}
		// 数据库中未找到城市时使用当前城市
		if ((cityId == null || "".equals(cityId))&&Contant.currentCity!=null) {
			cityId = Contant.currentCity.get_id()+"";
		}
		// Example: no row matches and currentCity is null, so cityId is still "" and becomes the
		// fixed default id.
		if (cityId == null || "".equals(cityId))
			cityId = "100101";
		cursor.close();
		dbHelper.close();
		Map<String, String> map = new HashMap<String, String>();
		// The signature is computed over client_id and id and added as a third parameter; if
		// signing throws, the request is sent without it.
		map.put("client_id", "5");
		map.put("id", cityId);
		OauthService oauth=new OauthService();
		try {
			String str=oauth.getSignature(map, null);
			Log.i("TAG====TAG====getSignature", str);
			map.put("signature", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this, "https://api.example/index.php/dealer/getDealer", false,true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		// Automatic JSON parsing is off so the handler gets the raw string; flag 0 comes back as
		// arg1, which dealResult ignores.
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	/**
	 * 得到数据
	 * 
	 * @param http_result
	 */
	private void dealResult(String http_result, int flag) {
		DealersParserImpl dealerPar = new DealersParserImpl();
		List<Dealer> dealerEntry = dealerPar.parseDataArray(http_result);
		// The first element carries the status code for the whole response.
		Dealer dealer = dealerEntry.get(0);

		int code = dealer.getCode();
		// 没有权限查看 重新登录
		if (code == Global.POST_TOKEN_ERROR_CODE) {
			// A token error clears the login state, opens LoginActivity and closes this screen.
			Toast.makeText(this, R.string.plase_relogin, Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
			finish();
		} else if (code == Global.POST_NO_DATA_CODE) { // 数据为空
			dealerList.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			
			dealerList.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			// The login flag is handed to the adapter, which decides per row what to show.
			boolean isShow = Contant.isLogin();
			entryAdapter = new DealerEntryAdapter(this, dealerEntry,isShow);
			dealerList.setAdapter(entryAdapter);
		}

	}
}
