/*
 * Shows the logged-in user's maintenance-cost history as a list, loaded 20 records per page. It
 * fetches the next page when scrolling stops on the last item. A signed request carries the page
 * index. The handler parses the reply into the adapter, or on failure falls back to page 1 cached
 * under the user's uid. `pageIndex`, `isLoading` and `hasPage` are shared by the scroll listener,
 * the request and the handler, so no second request starts while one is pending and none starts
 * after the last page. An invalid token or missing login clears the login state and opens
 * `LoginActivity`.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.MaintainAdapter;
import com.bh.cig.entity.MaintainList;
import com.bh.cig.parserimpl.MaintainListParserImpl;
import com.bh.cig.utils.Contant;
import com.bh.cig.utils.Global;
import com.bh.cig.utils.OauthService;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;
import com.bh.framework.utils.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ServiceHistoryActivity extends BaseActivity {

	// 这两个成员变量用于实现自动增加加载
	private int pageIndex;
	private int visibleLastIndex;
	private MaintainAdapter adapter;
	private ListView listView;
	private String service = "service/maintainCosts";
	private boolean isLoading = false; // 是否有正在动态加载数据
	private boolean hasPage = true;
	private MaintainList maintainList;
	
	/**
	 * Only the first page is cached, in a file named with the user's uid followed by this name.
	 */
	public static final String BAOYANG_FILE_NAME = "baoyang.txt";
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cleared for both success and failure, so the next scroll-to-bottom can send a
			// request again.
			isLoading = false;
			
			if (msg.what == Constant.DID_SUCCEED) {
				if(Contant.isLogin() && pageIndex == 1){
					// A successful first page replaces the user's cache, so it can be shown later
					// when the network fails.
					PackageUtils.saveStringToData(ServiceHistoryActivity.this, Contant.loginUser.getUid()+BAOYANG_FILE_NAME, msg.obj.toString());
				}
				setDataToView(msg.obj.toString());
			} else {
				
				String str = null;
				// 只有第一页有缓存
				if(Contant.isLogin() && pageIndex == 1){
					str = PackageUtils.getStringFromData(ServiceHistoryActivity.this, Contant.loginUser.getUid()+BAOYANG_FILE_NAME);
				}
				if(!TextUtils.isEmpty(str)){
					setDataToView(str);
				}else{
					// 翻页失败时退回页码，再滚到底部时重新请求这一页
					if(pageIndex > 1){
						pageIndex--;
					}
					// On failure, the message object holds a numeric code as text, which picks the
					// toast to show.
					if(Integer.parseInt(msg.obj.toString()) == Constant.NET_ENABLED_CODE){
						Toast.makeText(ServiceHistoryActivity.this, R.string.net_enable_error, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ServiceHistoryActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	};

	public void initViews() {
		setContentView(R.layout.service_history);
		listView = (ListView) findViewById(R.id.service_history_listview);
		MobclickAgent.onEvent(this, Global.INSURANCE);

	}

	private void setNodata() {
		setContentView(R.layout.service_history_nodata);
	}

	@Override
	public void initDatas() {
		pageIndex = 1;

		adapter = new MaintainAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// For example, with 20 items the last index is 19. A load starts only when
				// scrolling stops with the last visible index also at 19.
				int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引

				if (isLoading || !hasPage) {
					return;
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
					isLoading = true;
					// Advanced before the request; the failure handler steps it back when that
					// page cannot be loaded.
					pageIndex++;
					queryRecord();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// firstVisibleItem为当前屏幕中显示第一个item的index且index从0开始
				// visibleItemCount为当前屏幕中显示的总共的item数
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		queryRecord();
		
	}

	public void queryRecord() {

		if (!Contant.isLogin()) {
			Toast.makeText(this, R.string.plase_relogin, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			Contant.isLogin = false;
			Contant.loginUser = null;
			return;
		}
		// Set here as well, so the first load in `initDatas` also blocks loads started by
		// scrolling.
		isLoading = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_id", "5");
		map.put("pageSize", String.valueOf(20));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("uid", Contant.loginUser.getUid());
		OauthService oauth = new OauthService();
		try {
			// The signature covers every parameter added so far, so it must be computed after the
			// others and is added last. If signing throws, the request is sent without it.
			String signature = oauth.getSignature(map, Contant.token);
			map.put("signature", signature);
		} catch (Exception e) {
			e.printStackTrace();
		}

		NetUpdatesTask<String> task = new NetUpdatesTask<String>(this, "https://app.carmaker.example/v2/index.php/" + service, false, true);
		task.setHandler(handler);
		task.setFlag(0);
		task.isShowExcepDialog(false);
		task.setAutoParserJson(false);
		task.setParams(map);
		task.setPostType(Constant.POST);
		task.execute();
	}

	public void setDataToView(String json) {

		MaintainListParserImpl parserModel = new MaintainListParserImpl();
		maintainList = parserModel.parseData(json);
		// An invalid token sends the user to log in and closes this screen.
		if (maintainList.getCode() == Global.POST_TOKEN_ERROR_CODE) {
			checkLog();
		} else if (maintainList.getCode() == Global.POST_SUCCESS_CODE && maintainList.getSize() >= 1) {
			
			// Page 1 replaces the list contents; later pages are appended.
			if(pageIndex == 1){
				adapter.clear();
			}
			adapter.add(maintainList.getList());
		} else {
			// An empty or failed reply past page 1 marks the end of the data; on page 1 the screen
			// switches to the no-data layout.
			if(pageIndex > 1){
				hasPage = false;
			}else{
				setNodata();
			}
		}

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		default:
			super.onClick(view);
			break;
		}

	}

	@Override
	public void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(ServiceHistoryActivity.this, MaintainDetailActivity.class);
					Bundle bundle = new Bundle();
					// The tapped record is passed whole to the detail screen under this key.
					bundle.putSerializable("com.bh.entiry.MaintainCost", adapter.getItem(position));
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	
	/**
	 * Clears the stored login and closes this screen after opening login, unlike the check in
	 * `queryRecord`, which leaves the screen open.
	 */
	private void checkLog() {
		Toast.makeText(this, R.string.plase_relogin, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		Contant.isLogin = false;
		Contant.loginUser = null;
		finish();
	}

}
