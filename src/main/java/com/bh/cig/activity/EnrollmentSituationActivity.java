/*
 * Shows who has signed up for the event whose id comes in the "tid" intent extra. initViews()
 * reads the id, and initDatas() posts it through NetUpdatesTask. The handler passes the raw
 * response to setMember(), which fills the list or shows a no-data toast. Handler messages other
 * than DID_SUCCEED are ignored, so a failed request leaves the list empty.
 */
package com.bh.cig.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.adapter.EnrollmentSituationAdapter;
import com.bh.cig.entity.Member;
import com.bh.cig.parserimpl.MemberParserImpl;
import com.bh.cig.utils.Global;
import com.bh.framework.common.Constant;
import com.bh.framework.network.NetUpdatesTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报名情况
 */
public class EnrollmentSituationActivity extends BaseActivity {

	private ListView enrollmentList;
	private LinearLayout goBack;
	private TextView titleStr;

	private List<Member> listChecked;
	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.enrollment_situation);
		// tid is read here so that initDatas() can send it.
		tid = getIntent().getStringExtra("tid");
		enrollmentList = (ListView) findViewById(R.id.enrollment_checked_ListView);
		goBack = (LinearLayout) this.findViewById(R.id.top_title_back);
		goBack.setOnClickListener(this);
		titleStr = (TextView) this.findViewById(R.id.top_title_title);
		titleStr.setText("报名情况");
		LinearLayout topTwoLayout = (LinearLayout) findViewById(R.id.top_title_layout);
		topTwoLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		queryMemberList(tid);
	}

	/**
	 * 传参返回JSON
	 */
	private void queryMemberList(String tid) {
		Map<String, String> map = new HashMap<String, String>();
		// tid is the only parameter; no client_id or signature is added.
		map.put("tid", tid);
		NetUpdatesTask<String> task = new NetUpdatesTask<String>(EnrollmentSituationActivity.this,"https://api.example/v2/index.php/event/eventmemberlist", false, true);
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
				setMember(msg.obj);
			}
		}
	};

	/**
	 * 解析
	 */
	private void setMember(Object object) {
		// A null or empty result and a first member with a non-success code both show the same
		// toast.
		MemberParserImpl memberParserImpl = new MemberParserImpl();
		listChecked = memberParserImpl.parseDataArray(object
				.toString());
		if (listChecked == null || listChecked.size() < 1) {
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
		} else {
			Member member = listChecked.get(0);
			if (Global.POST_SUCCESS_CODE != member.getCode()) {
				Toast.makeText(EnrollmentSituationActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			} else {
				// The adapter receives the whole list, including the first element that carried
				// the status code.
				EnrollmentSituationAdapter dateAdapter = new EnrollmentSituationAdapter(
						EnrollmentSituationActivity.this, listChecked);
				enrollmentList.setAdapter(dateAdapter);
			}
		}

	}

	@Override
	protected void setListener() {
		super.setListener();
	}

	/**
	 * 按钮点击
	 */
	public void onClick(View v) {

		// super.onClick(v) runs before this screen's own handling; back closes the screen.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.top_title_back:
			this.finish();
			break;

		}
	}

}
