/*
 * Paged list of the user's messages. initDatas starts at page 1, and the handler passes each reply
 * to dealResult, which appends rows to the adapter. Scrolling to the last row and stopping
 * requests the next page. isLoading guards this so one request runs at a time, and hasPage stops
 * it once a later page comes back without the success code. Tapping a row opens
 * FriendMessageActivity with that message's id and title. Every request sends the logged-in uid,
 * so Contant.loginUser must be set.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.MessageAdapter;
import com.bh.cig.entity.MyMessage;
import com.bh.cig.parserimpl.MessageParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity {

	private ListView dealerList;
	private MessageAdapter msgAdapter;
	private TextView noDataView;

	/**
	 * Page to request next; it starts at 1, rises on each scroll load, and the handler lowers it
	 * again when a load fails.
	 */
	private int pageIndex;
	/**
	 * Index of the last row on screen, updated by onScroll and compared with the adapter's last
	 * index.
	 */
	private int visibleLastIndex;
	private boolean isLoading = false;
	/**
	 * Cleared by dealResult when a page after the first returns a non-success code; once false,
	 * scrolling no longer loads.
	 */
	private boolean hasPage = true;
	private Button topTwoBtn;
	
	private MyMessage delMessage;

	@Override
	public void initViews() {
		setContentView(R.layout.message_activity);
		super.initViews();
		
		TextView titleView = (TextView) findViewById(R.id.top_title_title);
		titleView.setText("我的消息");

		LinearLayout backButton = (LinearLayout) findViewById(R.id.top_title_back);
		topTwoBtn = (Button)findViewById(R.id.top_title_action);
		if(Contant.currentCity != null)
			topTwoBtn.setText(Contant.currentCity.getCity_name());
		else
			topTwoBtn.setText(R.string.city);
		LinearLayout topTwoLayout = (LinearLayout)findViewById(R.id.top_title_layout);
		backButton.setOnClickListener(this);
		topTwoLayout.setVisibility(View.GONE);

		dealerList = (ListView) findViewById(R.id.messageListView);
		noDataView = (TextView) findViewById(R.id.messageNoListView);
		
		dealerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, FriendMessageActivity.class);
				intent.putExtra("id", msgAdapter.getItem(pos).getId());
				intent.putExtra("title", msgAdapter.getItem(pos).getTitle());
				startActivity(intent);
			}
			
		});
		
		dealerList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: 20 rows loaded, so lastOne is 19; onScroll with first visible 12 and 8
				// visible gives 19, so stopping the scroll loads page 2.
				int lastOne = msgAdapter.getCount() - 1;
				// 滚动到底部且停止时加载下一页
				if (isLoading == false && hasPage
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastOne) {
					pageIndex++;
					post();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5 and 10 visible give 14.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	@Override
	public void initDatas() {
		super.initDatas();
		pageIndex = 1;

		msgAdapter = new MessageAdapter(this);
		dealerList.setAdapter(msgAdapter);

		post();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}

		super.onClick(v);
	}

	private void post() {
		// Set before the request and cleared in the handler on both success and failure.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Contant.loginUser.getUid());
		map.put("page", String.valueOf(pageIndex));
		// 20 messages per page.
		map.put("pagesize", String.valueOf(20));
		map.put("client_id", "5");
		OauthService oauth = new OauthService();
		try {
			// Signed with the shared Contant.token; if signing throws, the error is only logged
			// and the request is sent unsigned.
			String signStr = oauth
					.getSignature(map, Contant.token);
			map.put("signature", signStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this,
				"https://app.carmaker.example/v2/index.php/service/getevents", false, true);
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
			// Cleared first so that a failed load still lets scrolling retry.
			isLoading = false;
			if (msg.what == Constant.DID_SUCCEED) {
				dealResult(msg.obj.toString());
			} else {
				// 翻页失败时退回页码，再滚到底部时重新请求这一页
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE) {
					// 网络不可用
					Toast.makeText(MessageActivity.this,
							R.string.net_enable_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					// 网络访问错误
					Toast.makeText(MessageActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * 功能：处理返回数据
	 * 
	 * @param str
	 */
	private void dealResult(String str) {
		MessageParserImpl msgParser = new MessageParserImpl();
		ArrayList<MyMessage> msgEntry = msgParser.parseData2List(str);
		if (msgEntry != null && msgEntry.size() > 0) {
			// The first parsed item carries the response code for the whole page.
			MyMessage msg = msgEntry.get(0);
			int code = msg.getCode();
			Log.e("code==" + code);
			if (code == Global.POST_SUCCESS_CODE) {
				dealerList.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				// Rows are appended, so each page adds to those already shown.
				msgAdapter.add(msgEntry);
			} else {
				if (pageIndex > 1)// pageIndex大于1时表示翻页已没有更多数据
					hasPage = false;
				else {
					dealerList.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(msg.getErrorMsg()))
						Toast.makeText(MessageActivity.this, msg.getErrorMsg(),
								Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// A null or empty parse result shows the empty view, whatever the page.
			dealerList.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}



}
