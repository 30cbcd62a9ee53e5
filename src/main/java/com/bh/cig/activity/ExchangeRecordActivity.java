/*
 * Shows the logged-in user's exchange records and win records in two tabs that share one ListView
 * and one set of paging state. Each tab has its own adapter and request chain: queryList, handler
 * and setList for exchanges; queryWinList, handler1 and setWinList for wins. typeid selects which
 * chain the scroll listener uses. initDatas opens the exchange tab at page 1, and each tab click
 * resets paging, clears and swaps in that tab's adapter, then requests page 1.
 */
package com.bh.cig.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.ExchangeRecordAdapter;
import com.bh.cig.adapter.WinRecordAdapter;
import com.bh.cig.entity.ExchangeRecord;
import com.bh.cig.entity.WinRecord;
import com.bh.cig.parserimpl.ExchangRecordParserImpl;
import com.bh.cig.parserimpl.WinRecordParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExchangeRecordActivity extends BaseActivity {

	private RelativeLayout leftBt;
	private TextView leftText;
	private RelativeLayout rightBt;
	private TextView rightText;
	private ListView list;
	private ArrayList<ExchangeRecord> lists = new ArrayList<ExchangeRecord>();
	private ArrayList<WinRecord> winLists = new ArrayList<WinRecord>();
	/**
	 * Sent as the typeid filter of the exchange list request.
	 */
	private static final String EXCHANGE_TYPE = "0";
	/**
	 * Only marks the win tab in typeid; queryWinList does not send it.
	 */
	private static final String WIN_TYPE = "4";
	private LinearLayout goBack;
	/**
	 * Shared by both tabs and set back to 1 on every tab switch.
	 */
	private int pageIndex;
	private TextView titleStr;
	private boolean isLoading = false;
	private int visibleLastIndex;
	private boolean hasPage = true;
	/**
	 * Null until initDatas runs; any value other than WIN_TYPE makes the scroll listener use the
	 * exchange chain.
	 */
	private String typeid;
	private ExchangeRecordAdapter exchangeRecordAdapter;
	private WinRecordAdapter winRecordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.exchange_record);
		leftBt = (RelativeLayout) findViewById(R.id.exchange_record_left);
		leftBt.setOnClickListener(this);
		leftText = (TextView) findViewById(R.id.exchange_record_left_text);
		rightBt = (RelativeLayout) findViewById(R.id.exchange_record_right);
		rightBt.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.exchange_record_right_text);
		list = (ListView) findViewById(R.id.exchange_record_list);
		goBack = (LinearLayout) findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) findViewById(R.id.top_title_title);
		titleStr.setText("兑换记录");
		LinearLayout ln = (LinearLayout) findViewById(R.id.top_title_layout);
		ln.setVisibility(View.GONE);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last index comes from the adapter of the tab being shown, so the bottom
				// check matches the visible list.
				int itemsLastIndex = exchangeRecordAdapter.getCount() - 1; // 数据集最后一项的索引
				if (WIN_TYPE.equals(typeid)) {
					itemsLastIndex = winRecordAdapter.getCount() - 1; // 数据集最后一项的索引
				}
				if (isLoading == false) {
					if (hasPage) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& visibleLastIndex == itemsLastIndex) {
							// The next page goes to the request for the current tab; the return
							// keeps a win page from also triggering an exchange request.
							pageIndex++;
							if (WIN_TYPE.equals(typeid)) {
								queryWinList(typeid);
								return;
							}
							queryList(typeid);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// Both adapters are created up front so a tab switch only swaps them; the exchange adapter
		// is shown first.
		winRecordAdapter = new WinRecordAdapter(this, winLists);
		exchangeRecordAdapter = new ExchangeRecordAdapter(this, lists);
		list.setAdapter(exchangeRecordAdapter);
		pageIndex = 1;
		typeid = EXCHANGE_TYPE;
		queryList(typeid);
	}

	private void queryList(String id) {
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(20));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("typeid", id);
		map.put("client_id", "5");
		// Reads the uid from Contant.loginUser with no login check, so the screen assumes a
		// logged-in user.
		map.put("uid", Contant.loginUser.getUid());
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.example/v2/index.php/exchange/getmylist", false, true);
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
			// Cleared on every result so paging can continue; non-success messages are otherwise
			// dropped.
			isLoading = false;
			if (msg.what == Constant.DID_SUCCEED) {// 成功
				setList(msg.obj);
				return;
			}

		}
	};

	private void setList(Object data) {
		// The parser's first element carries the response code and error message; a null or empty
		// result is reported as a network problem.
		lists = new ExchangRecordParserImpl().parseDataArray(data.toString());
		if (lists == null || lists.size() < 1) {
			Toast.makeText(this, "网络连接出现问题,稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// On success the page is appended. On failure a later page ends paging, while page 1 shows
		// the server's error message.
		if (Global.POST_SUCCESS_CODE == lists.get(0).getCode()) {
			exchangeRecordAdapter.addList(lists);
		} else {
			if (pageIndex > 1) {
				hasPage = false;
			} else {
				Toast.makeText(this, lists.get(0).getErrorMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void queryWinList(String id) {
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", String.valueOf(20));
		// Unlike queryList, no typeid is sent; the endpoint alone selects win records.
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("client_id", "5");
		map.put("uid", Contant.loginUser.getUid());
		OauthService oauth = new OauthService();
		try {
			String signStr = oauth.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.example/v2/index.php/exchange/getmyevent_goods", false, true);
		task.setHandler(handler1);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();

	}

	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			if (msg.what == Constant.DID_SUCCEED) {// 成功
				setWinList(msg.obj);
			}
		}
	};

	private void setWinList(Object data) {
		winLists = new WinRecordParserImpl().parseDataArray(data.toString());
		// An empty or unparsed result here shows a no-win-data message instead of the network
		// message.
		if (winLists == null || winLists.size() < 1) {
			Toast.makeText(this, "没有获奖数据", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Global.POST_SUCCESS_CODE == winLists.get(0).getCode()) {
			winRecordAdapter.addList(winLists);
		} else {
			if (pageIndex > 1) {
				hasPage = false;
			} else {
				Toast.makeText(this, winLists.get(0).getErrorMsg(), Toast.LENGTH_SHORT).show();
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
		// Both tabs follow the same order: set the title and highlight, reset typeid, page and
		// hasPage, clear the adapter, set it on the ListView, then request page 1.
		case R.id.exchange_record_left:
			titleStr.setText("兑换记录");
			leftBt.setBackgroundResource(R.drawable.bg_select_bl);
			rightBt.setBackgroundResource(R.drawable.bg_select_wr);
			leftText.setTextColor(Color.parseColor("#ffffff"));
			rightText.setTextColor(Color.parseColor("#006fba"));
			typeid = EXCHANGE_TYPE;
			pageIndex = 1;
			hasPage = true;
			exchangeRecordAdapter.clear();
			list.setAdapter(exchangeRecordAdapter);
			queryList(typeid);
			break;
		case R.id.exchange_record_right:// 获奖记录
			titleStr.setText("获奖记录");
			leftBt.setBackgroundResource(R.drawable.bg_select_wl);
			rightBt.setBackgroundResource(R.drawable.bg_select_br);
			leftText.setTextColor(Color.parseColor("#006fba"));
			rightText.setTextColor(Color.parseColor("#ffffff"));
			typeid = WIN_TYPE;
			pageIndex = 1;
			hasPage = true;
			winRecordAdapter.clear();
			list.setAdapter(winRecordAdapter);
			queryWinList(typeid);// 获取获奖信息 数据
			break;
		case R.id.top_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
