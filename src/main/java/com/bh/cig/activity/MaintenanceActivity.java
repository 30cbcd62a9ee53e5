/*
 * Two-tab container that embeds child activities through LocalActivityManager and shows one at a
 * time in the centre layout. The entry tab shows ServiceHistoryActivity and the fee tab
 * UpkeepCostActivity. In each case the child's decor view replaces whatever the centre layout
 * held. tabId records the tab on screen (0 or 1), so a repeat tap on that tab does not reload it.
 * initDatas shows the entry tab first because tabId starts at 0.
 */
package com.bh.cig.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.GroupActivity;
import com.bh.cig.R;

public class MaintenanceActivity extends GroupActivity {

	private LinearLayout backButton;
	private LinearLayout centerView;
	
	private TextView entryView;
	private TextView feeView;
	private int tabId;// 当前选项卡Id为0时代表记录查询
	private TextView titleView;
	/**
	 * Obtained in initDatas; onClick uses it, so tab taps work only after initDatas has run.
	 */
	private LocalActivityManager manager;

	@Override
	protected void initViews() {
		setContentView(R.layout.maintenance_activity);
		titleView = (TextView)findViewById(R.id.top_title_title);
		backButton = (LinearLayout)findViewById(R.id.top_title_back);
		
		((LinearLayout) findViewById(R.id.top_title_layout))
		.setVisibility(View.GONE);

		entryView = (TextView) findViewById(R.id.entryTextView);
		feeView = (TextView) findViewById(R.id.mapTextView);
		centerView = (LinearLayout) findViewById(R.id.dealersContentView);
		super.initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entryTextView:
			// Tab styles are reset on every tap, even when this tab is already shown, before the
			// tabId check.
			entryView.setBackgroundResource(R.drawable.bg_select_bl);
			entryView.setTextColor(Color.WHITE);
			feeView.setBackgroundResource(R.drawable.bg_select_wr);
			feeView.setTextColor(Color.parseColor(getString(R.color.home_tab_blue)));
			if (tabId != 0) {
				Intent entryIntent = new Intent(this, ServiceHistoryActivity.class);
				entryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				View currentView = manager.startActivity("entry",entryIntent).getDecorView();
				// Removing the old child first keeps exactly one embedded view in the centre
				// layout.
				centerView.removeAllViews();
				centerView.addView(currentView);
				titleView.setText(R.string.maintain_title);
				tabId = 0;
			} else {
				// A tap on the tab already shown returns before super.onClick.
				return;
			}
			break;
		case R.id.mapTextView:
			entryView.setBackgroundResource(R.drawable.bg_select_wl);
			entryView.setTextColor(Color.parseColor(getString(R.color.home_tab_blue)));
			feeView.setBackgroundResource(R.drawable.bg_select_br);
			feeView.setTextColor(Color.WHITE);
			if (tabId != 1) {
				Intent mapIntent = new Intent(this, UpkeepCostActivity.class);
				View view = manager.startActivity("map",mapIntent).getDecorView();
				centerView.removeAllViews();
				centerView.addView(view);
				titleView.setText(R.string.upkeep_cost_calculation);
				tabId = 1;
			} else {
				return;
			}
			break;
		case R.id.top_title_back:
			finish();
			break;
		}

		super.onClick(v);
	}

	@Override
	protected void initDatas() {
		
		// Must be set before the first tab is started below.
		manager = getLocalActivityManager();
		titleView.setText(R.string.service_history);
		
		super.initDatas();
		if (tabId == 0) {
			Intent entryIntent = new Intent(this, ServiceHistoryActivity.class);
			entryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View currentView = manager.startActivity("entry",entryIntent).getDecorView();
			centerView.removeAllViews();
			centerView.addView(currentView);
			titleView.setText(R.string.maintain_title);
			tabId = 0;
		} else {
			Intent mapIntent = new Intent(this, UpkeepCostActivity.class);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View view = manager.startActivity("map",mapIntent).getDecorView();
			centerView.removeAllViews();
			centerView.addView(view);
			titleView.setText(R.string.upkeep_cost_calculation);
			tabId = 1;
		}
	}

	@Override
	protected void setListener() {
		entryView.setOnClickListener(this);
		feeView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		super.setListener();
	}

}
