/*
 * Lists spare parts that match the car and part values passed in the Intent extras, and loads them
 * from the server in pages of ITEMNUM rows as the user scrolls. initDatas fetches page 1. The
 * scroll listener records the last visible row in onScroll, and in onScrollStateChanged it
 * requests the next page once the list rests on its last row. Replies come back on handler, which
 * clears isLoading. setAttachmentList then appends rows or ends paging, and a failed request rolls
 * pageNum back.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.AttachmentAdapter;
import com.bh.cig.dbhelper.DatabaseHelper;
import com.bh.cig.entity.Attachment;
import com.bh.cig.parserimpl.AttachmentParserImpl;
import com.bh.cig.utils.Global;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentDetailActivity extends BaseActivity{
	
	private LinearLayout goBack;
	private TextView titleStr;
	private ListView attachmentList;
	private AttachmentAdapter adapter;
	private DatabaseHelper dbHelper;
	/**
	 * Index of the last row on screen, updated by every onScroll callback and compared when
	 * scrolling stops.
	 */
	private int visibleLastIndex;
	private int pageNum = 1;
	private final int ITEMNUM = 20;
	/**
	 * isLoading blocks a second page request while one is pending. hasPage turns false once a
	 * short or empty page shows the data is exhausted.
	 */
	private boolean isLoading = false;
	private boolean hasPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.attachment_detail_list);
		
		goBack = (LinearLayout)findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView)findViewById(R.id.top_title_title);
		titleStr.setText(R.string.attachment);
		
		LinearLayout goAction = (LinearLayout)findViewById(R.id.top_title_layout);
		goAction.setVisibility(View.GONE);
		
		attachmentList = (ListView)findViewById(R.id.attachmentListView);
		adapter = new AttachmentAdapter(this, null);
		attachmentList.setAdapter(adapter);
		attachmentList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = adapter.getCount() - 1;
				// Example: with 20 rows loaded, itemsLastIndex is 19. If onScroll reported first
				// row 12 and 8 visible rows, visibleLastIndex is 12 + 8 - 1 = 19, so stopping
				// there requests page 2.
				if(!isLoading && hasPage && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
						&& visibleLastIndex == itemsLastIndex){
					isLoading = true;
					// pageNum is advanced before the call because queryMemberList reads the field
					// to build the request.
					pageNum++;
					queryMemberList();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		queryMemberList();
	}
	
	private void queryMemberList(){
		// The extras are read again for every page. carType is sent as "brand" and carName as
		// "cartype".
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String carName = bundle.getString("carName");
		String carType = bundle.getString("carType");
		String attachmentName = bundle.getString("attachmentName");
		String attachmentNum = bundle.getString("attachmentNum");
		Map<String,String> map = new HashMap<String,String>();
		map.put("brand", carType);
		map.put("cartype", carName);
		map.put("sparename", attachmentName);
		map.put("sparecode", attachmentNum);
		map.put("itemNum", ITEMNUM+"");
		map.put("pageNum", pageNum+"");
		
		NetUpdatesTask<String> updateTask = new NetUpdatesTask<String>(
				this,"https://www.carmaker.example/inteface/API_GetPart.ashx",false, true);
		updateTask.setHandler(handler);
		updateTask.setFlag(0);
		updateTask.isShowExcepDialog(false);
		updateTask.setAutoParserJson(false);
		updateTask.setParams(map);
		updateTask.setPostType(Constant.POST);
		updateTask.execute();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		// Cleared for every outcome, success or failure, so a later scroll can start another
		// request.
		isLoading = false;
		switch (msg.what) {
		
		case Constant.DID_SUCCEED:
			setAttachmentList(msg.obj);
			break;

		default:
			// 请求失败时退回页码，再滚到底部时重新请求这一页
			if(pageNum > 1){
				pageNum--;
			}
			break;
		}
		}
	};
	
	private void setAttachmentList(Object obj){
		AttachmentParserImpl parserAttachment = new AttachmentParserImpl();
		List<Attachment> attachmentList = parserAttachment.parseDataArray(obj.toString());
		// A null or empty parse result on page 1 shows a network toast and adds nothing.
		if(attachmentList == null || attachmentList.size() < 1){
			// 整页之后的空页表示没有更多数据
			if(pageNum > 1){
				hasPage = false;
			}else{
				Toast.makeText(this, "网络连接出现问题,稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			// The first row's code stands for the whole response. A non-success code shows a "part
			// not found" toast and appends nothing.
			if(attachmentList.get(0).getCode() != Global.POST_SUCCESS_CODE){
				Toast.makeText(this, "您查询的备件不存在", Toast.LENGTH_SHORT).show();
			}
			else{
				// Example: a page of 7 rows is below ITEMNUM (20), so no later scroll requests
				// page pageNum + 1.
				if(attachmentList.size() < ITEMNUM){
					hasPage = false;
				}
				adapter.addList(attachmentList);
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
			case R.id.top_title_back:
				finish();
				break;
		}
	}

}
