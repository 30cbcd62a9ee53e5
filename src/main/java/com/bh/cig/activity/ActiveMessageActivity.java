/*
 * Shows three paged event lists from the server in one ListView: all events, dealer events for a
 * chosen city, and events the logged-in user has joined. The field type selects the tab, and with
 * it the adapter, the request method and the handler that receives the reply; pageIndex, isLoading
 * and hasPage are shared by all three tabs and reset on every tab or city switch. Each request
 * posts pageSize 20 and the current pageIndex. Its handler clears isLoading and passes the raw
 * JSON to a set method that caches page 1 per user and hands the rows to the adapter; when the
 * request fails, page 1 falls back to that cache. Stopping a scroll on the last row requests the
 * next page.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.ActiveMessageAdapter;
import com.bh.cig.adapter.DealerActiveMessageAdapter;
import com.bh.cig.adapter.JointActiveMessageAdapter;
import com.bh.cig.entity.Activities;
import com.bh.cig.entity.JointActivities;
import com.bh.cig.parserimpl.ActivityParserImpl;
import com.bh.cig.parserimpl.JointActivityParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.SharedPreferencesUtil;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.bh.framework.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActiveMessageActivity extends BaseActivity {
	/**
	 * Cache file names; each is prefixed with the logged-in user's uid, so every user keeps their
	 * own copy of each tab's first page.
	 */
	private static final String ACT_ALL_FILENAME = "actall.txt";
	private static final String ACT_JXS_FILENAME = "actjxs.txt";
	private static final String ACT_MY_FILENAME = "actmy.txt";
	
	private ListView messageList;
	private ActiveMessageAdapter activeMessageAdapter;
	private JointActiveMessageAdapter jointActiveMessageAdapter;
	private ArrayList<Activities> allList = new ArrayList<Activities>();
	private RelativeLayout leftBt;
	private RelativeLayout middleBt;
	private RelativeLayout rightBt;
	private LinearLayout goBack;
	private TextView titleStr;
	private TextView allmessageText;
	private TextView dealerText;
	private TextView joinText;
	/**
	 * 0 is all events, 1 is joined events, 2 is dealer events: the middle button sets 2 and the
	 * right button sets 1.
	 */
	private int type = 0;
	private DealerActiveMessageAdapter dealerActiveMessageAdapter;
	/**
	 * Index of the last visible row, kept current by onScroll and compared with the active
	 * adapter's last index.
	 */
	private int visibleLastIndex;
	/**
	 * True from the moment a request is sent until its handler runs; while set, scroll-triggered
	 * loads are ignored.
	 */
	private boolean isLoading = false;
	private int pageIndex;
	
	/**
	 * Cleared when a later page replies with a failure code, which ends paging for the current tab
	 * until a tab switch or city change sets it back.
	 */
	private boolean hasPage = true;
	
	private ArrayList<Activities> dealerList = new ArrayList<Activities>();// 经销商活动
	private ArrayList<JointActivities> joinList = new ArrayList<JointActivities>();// 参与活动
	private Button topTwoBtn;//右上角 城市选择按钮
	private LinearLayout topTwoLayout;//右上角 城市选择
	private SharedPreferencesUtil spUtil;
	/**
	 * Sent as the cityid parameter of the dealer request; loaded from preferences in initViews and
	 * replaced by the city picker result.
	 */
	private String cityId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		spUtil = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.activemessage_layout);
		messageList = (ListView) this.findViewById(R.id.activemessage_ListView);
		leftBt = (RelativeLayout) findViewById(R.id.activemessage_left);
		leftBt.setOnClickListener(this);
		middleBt = (RelativeLayout) findViewById(R.id.activemessage_middle);
		middleBt.setOnClickListener(this);
		rightBt = (RelativeLayout) findViewById(R.id.activemessage_right);
		rightBt.setOnClickListener(this);
		
		topTwoBtn = (Button) findViewById(R.id.top_title_action);
		topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topTwoLayout.setOnClickListener(this);
		
		goBack = (LinearLayout) this.findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) this.findViewById(R.id.top_title_title);
		titleStr.setText(R.string.action_center);
		allmessageText = (TextView) findViewById(R.id.activemessage_allactive_text);
		dealerText = (TextView) findViewById(R.id.activemessage_dealeractive_text);
		joinText = (TextView) findViewById(R.id.activemessage_joinactive_text);
		super.initViews();
		// Tabs 0 and 2 send an Activities item under "dealerActivities"; tab 1 sends a
		// JointActivities item under "jointActivities". Each reads from the adapter of the current
		// tab, so position must be valid for that adapter.
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Activities dealerActivities = new Activities();
				Activities activeMessage = new Activities();
				JointActivities jointActivities = new JointActivities();
				if (type == 0) {
					
					
					activeMessage = activeMessageAdapter.getItem(position);
					Intent intent = new Intent(ActiveMessageActivity.this,
							ActiveMessageDetailActivity.class);
					intent.putExtra("dealerActivities", activeMessage);
					startActivity(intent);
				} else if (type == 1) {
					jointActivities = jointActiveMessageAdapter.getItem(position);
					Intent intent = new Intent(ActiveMessageActivity.this,
							ActiveMessageDetailActivity.class);

					activeMessage.setTid(jointActivities.getTid());
					activeMessage.setFid(jointActivities.getFid());
					activeMessage.setAuthor(jointActivities.getAuthor());
					activeMessage.setSubject(jointActivities.getSubject());

					intent.putExtra("jointActivities", jointActivities);
					startActivity(intent);
				} else {
					dealerActivities = dealerActiveMessageAdapter.getItem(position);
					Intent intent = new Intent(ActiveMessageActivity.this,
							ActiveMessageDetailActivity.class);
					intent.putExtra("dealerActivities", dealerActivities);
					startActivity(intent);
				}
				
			}
		});
		
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Count minus one is the last row index: with 20 rows it is 19, and a load starts
				// only when onScroll last reported 19 and scrolling has come to rest.
				int itemCount = activeMessageAdapter.getCount() - 1;
				if (type == 0) {
					itemCount = activeMessageAdapter.getCount() - 1;
				}

				if (type == 1) {
					itemCount = jointActiveMessageAdapter.getCount() - 1;
				}

				if (type == 2) {
					itemCount = dealerActiveMessageAdapter.getCount() - 1;
				}
				// Checked after itemCount is computed, so an in-flight request or the end of data
				// stops any further page request.
				if (isLoading || !hasPage) {
					return;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == itemCount) {
					
					// 滚动到底部时加载下一页
					isLoading = true;
					// Advanced before the request is sent; a handler steps it back when the request fails.
					pageIndex = pageIndex + 1;
					
					if(type == 0)
					{
						query();
					}
					
					

					if (type == 1) {
						queryMeEventList();
					}

					if (type == 2) {
						queryJxsEventList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 12 with 8 rows on screen gives 12 + 8 - 1 = 19.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		
		//统计进入此页面
		MobclickAgent.onEvent(this, Global.PAGE_EVENT);
		
		// Used when nothing is stored yet; the stored pair is written by onActivityResult.
		cityId = spUtil.getString("jxscityId", "100101");
		String cityName = spUtil.getString("jxscityName", "北京");
		topTwoBtn.setText(cityName);
		// Hidden on the start tab; only the dealer tab shows the city picker.
		topTwoLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// The listeners set in initViews dereference these adapters, so clicks and scrolls work
		// only once initDatas has created them.
		activeMessageAdapter = new ActiveMessageAdapter(this);
		jointActiveMessageAdapter = new JointActiveMessageAdapter(this);
		dealerActiveMessageAdapter = new DealerActiveMessageAdapter(this);
		
		
		// Paging starts at 1; the first load is tab 0, matching type's initial value.
		pageIndex = 1;
		

		messageList.setAdapter(activeMessageAdapter);
		query();
		
	
	}
	
	/**
	 * Result of the city picker. The id and name are stored when a city came back (backing out
	 * of the picker returns none), and the dealer list is cleared and reloaded from page 1 when
	 * the name is non-empty.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 标识请求的标示  resultCode 表示有数据  
	     if (resultCode == RESULT_OK && data.getStringExtra("cityId") != null) {
	    	 String cityName = data.getStringExtra("cityName");
	    	 cityId = data.getStringExtra("cityId");
	    	 Log.d("活动中心城市名称:"+cityName+"   城市id="+cityId);
	    	 spUtil.setString("jxscityId", cityId);
	    	 spUtil.setString("jxscityName", cityName);
	    	 if (!TextUtils.isEmpty(cityName)) {
	    		 topTwoBtn.setText(cityName);
	    		 // 新城市从第一页加载
	    		 pageIndex = 1;
	    		 hasPage = true;
	    		 // Clearing first makes page 1 of the new city replace the old city's rows instead
	    		 // of following them.
	    		 dealerActiveMessageAdapter.clear();
		    	 queryJxsEventList();
			}
	     }
	     super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	/**
	 * Loads one page of all events into handler; the handler reads msg.obj as a raw JSON string
	 * and parses it itself.
	 */
	private void query() {
		// Also set here because initDatas and the tab switches call this directly, not through the
		// scroll listener.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(20));
		map.put("pageIndex", String.valueOf(pageIndex));
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carclub.example/v2/index.php/event/eventlist", false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();

	}
	
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// Cleared before any branch, so success, cache fallback and failure all allow the next
			// scroll load.
			isLoading = false;
			
			// what == DID_SUCCEED carries the response in obj. Any other value falls back on the first page
			// to this user's cached response, and shows a toast only when there is none.
			if (msg.what == Constant.DID_SUCCEED) {
				
				setActive(msg.obj.toString());
			}else {
				
				// The cache is used only for a logged-in user on page 1, since the file name needs
				// the uid and only page 1 is ever saved.
				if (Contant.isLogin() && pageIndex == 1) {
					String json = PackageUtils.getStringFromData(ActiveMessageActivity.this,Contant.loginUser.getUid()+ACT_ALL_FILENAME);
					
					if (!TextUtils.isEmpty(json)) {
						
						setActive(json);
			
						// Returning skips the toast; the page rollback below has nothing to undo
						// on page 1.
						return;
					}
				}
				// 翻页失败时退回页码，再滚到底部时重新请求这一页
				if (pageIndex > 1) {
					// Example: a scroll moves pageIndex from 2 to 3; if that request fails it
					// returns to 2, and the next bottom scroll asks for 3 again. The check keeps
					// the page from dropping below 1.
					pageIndex--;
				}
				
				Toast.makeText(ActiveMessageActivity.this,"网络连接出现问题,稍后再试",Toast.LENGTH_SHORT).show();
		
			}
			
		};
	};
	
	
	//加载经销商活动活动
	
	private void queryJxsEventList(){
		// Same request as query with the selected cityid added; replies go to handler1.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(20));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("cityid", cityId);
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carclub.example/v2/index.php/event/jxseventlist", false, true);
		task.setHandler(handler1);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}
	
	/**
	 * Same success, cache and rollback rules as handler, using the dealer cache file and
	 * setJxsActive.
	 */
	private Handler handler1 = new Handler() {
		
		public void handleMessage(Message msg) {
			
			isLoading = false;
			
			if (msg.what == Constant.DID_SUCCEED) {
				
				setJxsActive(msg.obj.toString());
			}else {
				
				if (Contant.isLogin() && pageIndex == 1) {
					
					String json = PackageUtils.getStringFromData(ActiveMessageActivity.this,Contant.loginUser.getUid()+ACT_JXS_FILENAME);
					
					if (!TextUtils.isEmpty(json)) {
						
						setJxsActive(json);
				
						return;
					}
				}
				// 翻页失败时退回页码，再滚到底部时重新请求这一页
				if (pageIndex > 1) {
					pageIndex--;
				}
				
				Toast.makeText(ActiveMessageActivity.this,"网络连接出现问题,稍后再试",Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	

	
	
	//加载参与活动 
	
	private void queryMeEventList(){
		
		// Sends the logged-in user's uid, so this must run only while Contant.loginUser is set;
		// the right tab, the only place type becomes 1, checks isLogin before calling it.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(20));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("uid", Contant.loginUser.getUid());
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carclub.example/v2/index.php/event/meeventlist", false, true);
		task.setHandler(handler2);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
		
	}
	
	/**
	 * Same success, cache and rollback rules as handler, using the joined-events cache file and
	 * setMeActive.
	 */
	private Handler handler2 = new Handler() {
		
		public void handleMessage(Message msg) {
			
			isLoading = false;
			
			if (msg.what == Constant.DID_SUCCEED) {
				
				setMeActive(msg.obj.toString());
			}else {
				
				if (Contant.isLogin() && pageIndex == 1) {
					String json = PackageUtils.getStringFromData(ActiveMessageActivity.this,Contant.loginUser.getUid()+ACT_MY_FILENAME);
					
					if (!TextUtils.isEmpty(json)) {
						
						setMeActive(json);
						
						return;
					}
				}
				// 翻页失败时退回页码，再滚到底部时重新请求这一页
				if (pageIndex > 1) {
					pageIndex--;
				}
				
				Toast.makeText(ActiveMessageActivity.this,"网络连接出现问题,稍后再试",Toast.LENGTH_SHORT).show();
			}
			
		};
	};
	
	
	
	
	

	// 设置全部活动
	private void setActive(String message) {

		// The first page's raw response is cached whenever it parses to at least one item, before
		// the code check, so a non-1000 reply also replaces the cache.
		allList = new ActivityParserImpl().parseDataArray(message);
		if (null != allList && allList.size() >= 1) {

			if (Contant.isLogin() && pageIndex == 1) {
				
				PackageUtils.saveStringToData(this,Contant.loginUser.getUid()+ACT_ALL_FILENAME,message);
			}
			
			// A failure code on a later page is taken as the end of data and stops paging; on page
			// 1 it only shows a toast. pageIndex is not rolled back in either case.
			if (allList.get(0).getCode() != Global.POST_SUCCESS_CODE) {
				if(pageIndex > 1){
					hasPage = false;
				}else{
					Toast.makeText(ActiveMessageActivity.this, "加载数据失败",
							Toast.LENGTH_SHORT).show();
					
				}
				return;
			}

			Log.e("allList=" + allList.size());

			// Rows go to the adapter of tab 0; tab switches clear it first, so page 1 starts from
			// an empty list.
			activeMessageAdapter.addList(allList);

		} else {
			// Reached when parsing yields null or no items; nothing is cached and hasPage is left
			// as it was.
			Toast.makeText(ActiveMessageActivity.this, "加载数据失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 设置经销商活动
	private void setJxsActive(String message) {

		// Same rules as setActive for the dealer tab: page 1 cached per user, failure code ends
		// paging after page 1, rows go to the dealer adapter.
		dealerList = new ActivityParserImpl().parseDataArray(message);

		if (null != dealerList && dealerList.size() >= 1) {
			
			if (Contant.isLogin() && pageIndex == 1) {
				
				PackageUtils.saveStringToData(this,Contant.loginUser.getUid()+ACT_JXS_FILENAME,message);
			}
			
			if (dealerList.get(0).getCode() != Global.POST_SUCCESS_CODE) {
				if(pageIndex > 1){
					hasPage = false;
				}else{
					Toast.makeText(ActiveMessageActivity.this, "加载数据失败",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			dealerActiveMessageAdapter.addList(dealerList);

		} else {
			Toast.makeText(ActiveMessageActivity.this, "加载数据失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 加入设置个人活动
	private void setMeActive(String message) {

		// Same rules as setActive for joined events, parsed with the joint-activity parser into
		// JointActivities items.
		joinList = new JointActivityParserImpl().parseDataArray(message);

		if (null != joinList && joinList.size() >= 1) {
			
			if (Contant.isLogin() && pageIndex == 1) {
				
				PackageUtils.saveStringToData(this,Contant.loginUser.getUid()+ACT_MY_FILENAME,message);
			}
			
			if (joinList.get(0).getCode() != Global.POST_SUCCESS_CODE) {
				if(pageIndex > 1){
					hasPage = false;
				}else{
					Toast.makeText(ActiveMessageActivity.this, "加载数据失败",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			jointActiveMessageAdapter.addList(joinList);

		} else {
			Toast.makeText(ActiveMessageActivity.this, "加载数据失败",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void setListener() {
		super.setListener();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click before this switch runs.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activemessage_left:
			// Tapping the tab that is already shown does nothing, so its list and paging are kept.
			if (type != 0) {
				leftBt.setBackgroundResource(R.drawable.bg_small_bl);
				middleBt.setBackgroundResource(R.drawable.bg_small_wm);
				rightBt.setBackgroundResource(R.drawable.bg_small_wr);
				allmessageText.setTextColor(Color.parseColor("#FFFFFF"));
				dealerText.setTextColor(Color.parseColor("#006fba"));
				joinText.setTextColor(Color.parseColor("#006fba"));
				type = 0;
				// Paging is reset and the adapter cleared before reattaching it, because another
				// tab's adapter may be on the list.
				pageIndex = 1;
				hasPage = true;
				activeMessageAdapter.clear();
				
				
				messageList.setAdapter(activeMessageAdapter);
				
				topTwoLayout.setVisibility(View.GONE);
				query();
			}
			break;
		case R.id.activemessage_middle:
			if (type != 2) {
				leftBt.setBackgroundResource(R.drawable.bg_small_wl);
				middleBt.setBackgroundResource(R.drawable.bg_small_bm);
				rightBt.setBackgroundResource(R.drawable.bg_small_wr);
				allmessageText.setTextColor(Color.parseColor("#006fba"));
				dealerText.setTextColor(Color.parseColor("#FFFFFF"));
				joinText.setTextColor(Color.parseColor("#006fba"));
				// The dealer request uses the cityId already loaded in initViews or picked
				// earlier.
				dealerActiveMessageAdapter.clear();
				messageList.setAdapter(dealerActiveMessageAdapter);
				pageIndex = 1;
				hasPage = true;
				type = 2;
				topTwoLayout.setVisibility(View.VISIBLE);
				
				queryJxsEventList();
			}
			break;
		case R.id.activemessage_right:
			if (type != 1) {
				// The joined tab needs a login; without one, type stays unchanged, LoginActivity
				// opens and the stored login state is cleared.
				if (Contant.isLogin()) {
					leftBt.setBackgroundResource(R.drawable.bg_small_wl);
					middleBt.setBackgroundResource(R.drawable.bg_small_wm);
					rightBt.setBackgroundResource(R.drawable.bg_small_br);
					allmessageText.setTextColor(Color.parseColor("#006fba"));
					dealerText.setTextColor(Color.parseColor("#006fba"));
					joinText.setTextColor(Color.parseColor("#FFFFFF"));
					jointActiveMessageAdapter.clear();
					messageList.setAdapter(jointActiveMessageAdapter);
					pageIndex = 1;
					type = 1;
					hasPage = true;
					topTwoLayout.setVisibility(View.GONE);
					queryMeEventList();
				} else {
					Intent intent03 = new Intent(this, LoginActivity.class);
					startActivity(intent03);
					Contant.isLogin = false;
					Contant.loginUser = null;
				}
			}
			
			break;
		case R.id.top_title_back:
			finish();
			break;
			
		case R.id.top_title_layout:
			Intent intent = new Intent(ActiveMessageActivity.this, SelectCityActivity.class);
			// Request code 0; the chosen city comes back in onActivityResult as "cityId" and
			// "cityName" string extras.
			startActivityForResult(intent, 0);
			break;
		}
	}

}
