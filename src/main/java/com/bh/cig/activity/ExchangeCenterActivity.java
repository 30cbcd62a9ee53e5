/*
 * Shows a paged list of exchangeable items filtered by three tabs, and opens a detail screen for
 * the tapped item. initDatas binds the adapter, requests page 1 for the current typeid and,
 * separately, fetches the user's credit. Each list response goes through handler into setList,
 * which parses it and appends rows to the adapter. Stopping the scroll on the last row requests
 * the next page, unless a request is in flight (isLoading) or a later page came back without
 * success (hasPage). Tab clicks reset typeid, hasPage, pageIndex and the adapter, then start again
 * from page 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.UpdateUser;
import com.bh.cig.adapter.ChangeCenterAdapter;
import com.bh.cig.entity.ExchangeCenter;
import com.bh.cig.parserimpl.ExchangeCenterParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCenterActivity extends BaseActivity {

	private RelativeLayout allgift;
	private TextView allgiftText;
	private RelativeLayout gifts;
	private TextView giftsText;
	private RelativeLayout ownerservice;
	private TextView ownerserviceText;
	private ListView giftList;
	private LinearLayout goBack;
	private TextView titleStr;
	private Button actionBt;
	/**
	 * Page numbers start at 1: initDatas and each tab click set it to 1, the scroll listener
	 * increments it, and a failed later page decrements it again.
	 */
	private int pageIndex;
	/**
	 * setList replaces this reference with each parsed page; rows reach the screen only through
	 * adapter.addList, not through this field.
	 */
	private ArrayList<ExchangeCenter> list = new ArrayList<ExchangeCenter>();
	private ArrayList<ExchangeCenter> giftsList = new ArrayList<ExchangeCenter>();
	private ArrayList<ExchangeCenter> ownersList = new ArrayList<ExchangeCenter>();
	private int type = 0;
	private ChangeCenterAdapter adapter;
	/**
	 * Index of the last visible row, written by onScroll and read by onScrollStateChanged to
	 * detect the bottom of the list.
	 */
	private int visibleLastIndex;
	/**
	 * Sent as the request filter and also read on item tap: "0" for the all tab, "3" for the gift
	 * tab, "4" for the owner-service tab.
	 */
	private String typeid = "0";
	/**
	 * Set by queryList and cleared by handler on any result, so only one page request runs at a
	 * time.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes false when a page after the first returns a non-success code; each tab click sets it
	 * back to true.
	 */
	private boolean hasPage = true;
	/**
	 * Stays -1 until handlerCredit reads a credit value, so an item tapped before that response
	 * carries -1.
	 */
	private int credit = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.exchangecenter_layout);

		allgift = (RelativeLayout) findViewById(R.id.changecenter_allgift);
		allgiftText = (TextView) findViewById(R.id.changecenter_allgift_text);
		allgift.setOnClickListener(this);
		gifts = (RelativeLayout) findViewById(R.id.changecenter_gift);
		giftsText = (TextView) findViewById(R.id.changecenter_gift_text);
		gifts.setOnClickListener(this);
		ownerservice = (RelativeLayout) findViewById(R.id.changecenter_ownerservice);
		ownerserviceText = (TextView) findViewById(R.id.changecenter_ownerservice_text);
		ownerservice.setOnClickListener(this);

		giftList = (ListView) findViewById(R.id.changecenterListView);

		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText(R.string.exchange_center);

		LinearLayout goAction = (LinearLayout) findViewById(R.id.top_title_layout);
		actionBt = (Button) findViewById(R.id.top_title_action);
		actionBt.setText(R.string.changehistory);
		goAction.setOnClickListener(this);

		ImageView actionLeft = (ImageView) findViewById(R.id.top_stars_view);
		ImageView actionRight = (ImageView) findViewById(R.id.top_jiantou_view);
		actionLeft.setVisibility(View.GONE);
		actionRight.setVisibility(View.GONE);
		super.initViews();
		
		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ExchangeCenter gift = new ExchangeCenter();
				gift = (ExchangeCenter) adapter.getItem(arg2);
				// Copies the latest known credit onto the item so the detail screen receives the
				// balance along with the gift.
				gift.setAllCredit(credit);
				// On the all tab the item's own typeid decides: "3" opens RealGiftActivity and
				// anything else opens OwnerServiceActivity. On the other tabs the tab's typeid
				// decides, so the "4" tab always opens OwnerServiceActivity.
				if(typeid.equals("0")){
					if(gift.getTypeid().equals("3")){
						Intent intent = new Intent(ExchangeCenterActivity.this,
								RealGiftActivity.class);
						intent.putExtra("gift", gift);
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(ExchangeCenterActivity.this,
								OwnerServiceActivity.class);
						intent.putExtra("gift", gift);
						startActivity(intent);
					}
				}else{
					if(typeid.equals("3")){
						Intent intent = new Intent(ExchangeCenterActivity.this,
								RealGiftActivity.class);
						intent.putExtra("gift", gift);
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(ExchangeCenterActivity.this,
								OwnerServiceActivity.class);
						intent.putExtra("gift", gift);
						startActivity(intent);
					}
				}

			}
		});
		giftList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			        if (isLoading == false) {
					if (hasPage) {
						// Example: with 20 rows loaded, itemsLastIndex is 19; if scrolling stops
						// with row 19 visible last, pageIndex goes from 1 to 2 and page 2 is
						// requested.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							        && visibleLastIndex == itemsLastIndex) {
							pageIndex++;
				        queryList(typeid);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 12 with 8 visible rows gives 19.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		MobclickAgent.onEvent(ExchangeCenterActivity.this, Global.PAGE_EXCHANGE);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		adapter = new ChangeCenterAdapter(this, list);
		giftList.setAdapter(adapter);
		// The list and credit requests use separate handlers, so their responses may arrive in
		// either order.
		pageIndex = 1;
		queryList(typeid);
		getcredit();
	}

	private void queryList(String id) {
		
		// Set before the request is built so a scroll event during the request cannot start a
		// second one.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(20));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("typeid", id);
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			// The signature is computed from the map as filled so far, so every other parameter is
			// put before this call. If signing throws, the request goes out without a signature.
			String signStr = oauth.getSignature(map, Contant.token);
			Log.i("LimitLineActivity----->", signStr);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.example/v2/index.php/openapi/getlist", false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		// Automatic parsing is off, so the handler receives the raw response and setList parses it
		// from msg.obj.toString().
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared for failures as well, so a failed request does not block later paging.
			isLoading = false;
			if (msg.what == Constant.DID_SUCCEED) {// 成功
				setList(msg.obj);
			} else if (pageIndex > 1) {
				// 翻页失败时退回页码，再滚到底部时重新请求这一页
				pageIndex--;
			}

		}
	};
	
	//更新积分
		private Handler handlerCredit = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.obj instanceof String) {
					String json = (String) msg.obj;
					try {
						JSONObject obLine = new JSONObject(json);
						// A response without "code" falls back to JSON_NO_ERROR_CODE. Credit
						// changes only when the code equals POST_SUCCESS_CODE and "msg" holds
						// "credit"; any other shape, or a JSON error, leaves it as it was.
						int code = Global.JSON_NO_ERROR_CODE;
						if(obLine.has("code")){
							code = obLine.getInt("code");
						}
						if(code == Global.POST_SUCCESS_CODE){
							if(obLine.has("msg")){
								JSONObject info = obLine.getJSONObject("msg");
								if(info.has("credit")){
									 credit = info.getInt("credit");
								}
							}
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		};

	private void setList(Object data) {
		ExchangeCenterParserImpl impl = new ExchangeCenterParserImpl();
		// The parser's first element carries the response code and error message; a null or empty
		// result is reported as a network problem.
		list = impl.parseDataArray(data.toString());
		if(list == null||list.size() < 1){
			Toast.makeText(this, "网络连接出现问题,稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// On success the page is appended. On failure a later page ends paging, while page 1 shows
		// the server message, or "暂无数据" when it is empty.
		if (list.get(0).getCode() == Global.POST_SUCCESS_CODE) {
			adapter.addList(list);
		} else {
			 if (pageIndex > 1) {
			 hasPage = false;
			 } else {
				 String msg = list.get(0).getErrorMsg();
				 if(TextUtils.isEmpty(msg)){
					 msg = "暂无数据";
				 }
			 Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
			 }
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.changecenter_allgift:
			// Each tab highlights itself and resets the other two. It then clears the adapter and
			// restarts at page 1 with paging re-enabled, so rows from different types are not
			// mixed.
			allgift.setBackgroundResource(R.drawable.bg_small_bl);
			gifts.setBackgroundResource(R.drawable.bg_small_wm);
			ownerservice.setBackgroundResource(R.drawable.bg_small_wr);
			allgiftText.setTextColor(Color.parseColor("#FFFFFF"));
			giftsText.setTextColor(Color.parseColor("#006fba"));
			ownerserviceText.setTextColor(Color.parseColor("#006fba"));
			typeid = "0";
			hasPage = true;
			adapter.clear();
			pageIndex = 1;
			queryList(typeid);
			break;
		case R.id.changecenter_gift:
			allgift.setBackgroundResource(R.drawable.bg_small_wl);
			gifts.setBackgroundResource(R.drawable.bg_small_bm);
			ownerservice.setBackgroundResource(R.drawable.bg_small_wr);
			allgiftText.setTextColor(Color.parseColor("#006fba"));
			giftsText.setTextColor(Color.parseColor("#FFFFFF"));
			ownerserviceText.setTextColor(Color.parseColor("#006fba"));
			typeid = "3";
			adapter.clear();
			hasPage = true;
			pageIndex = 1;
			queryList(typeid);
			break;
		case R.id.changecenter_ownerservice:
			allgift.setBackgroundResource(R.drawable.bg_small_wl);
			gifts.setBackgroundResource(R.drawable.bg_small_wm);
			ownerservice.setBackgroundResource(R.drawable.bg_small_br);
			allgiftText.setTextColor(Color.parseColor("#006fba"));
			giftsText.setTextColor(Color.parseColor("#006fba"));
			ownerserviceText.setTextColor(Color.parseColor("#FFFFFF"));
			typeid = "4";
			adapter.clear();
			hasPage = true;
			pageIndex = 1;
			queryList(typeid);
			break;
		case R.id.top_title_back:
			finish();
			break;
		case R.id.top_title_layout:
			// Without login, opens the login screen and clears the cached login state before
			// returning.
			if(!Contant.isLogin()){
				Intent intent06 = new Intent(ExchangeCenterActivity.this,LoginActivity.class);
				startActivity(intent06);
				Contant.isLogin = false;
				Contant.loginUser = null;
				return;
			}
			// Owner status "2" refreshes the user and shows the owner_audit message. Any value
			// other than "1" opens certification with isCenter set. Only "1" reaches the exchange
			// history.
			if("2".equals(Contant.loginUser.getIsCarowner())){
				new UpdateUser(getApplicationContext());
				Toast.makeText(this, R.string.owner_audit, Toast.LENGTH_LONG).show();
				return;
			}
			if (!"1".equals(Contant.loginUser.getIsCarowner())) {
				Intent intent02 = new Intent(this,
						OwnerCertificationActivity.class);
				intent02.putExtra("isCenter", true);
				startActivity(intent02);
				return;
			}
			Intent intent= new Intent(this,ExchangeRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	private void getcredit() {
		// Uses the same login guard as the history button; without login no credit request is sent
		// and credit stays -1.
		if(!Contant.isLogin()){
			Intent intent = new Intent(ExchangeCenterActivity.this,LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The logged-in user's uid is signed together with client_id.
		map.put("uid", Contant.loginUser.getUid());
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.example/v2/index.php/member/getcredit", false, true);
		task.setHandler(handlerCredit);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}
}
