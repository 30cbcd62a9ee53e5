/*
 * Shows one maintenance record passed in as a serialized MaintainCost extra: dealer name, mileage
 * in kilometres, date and an optional attention note. initDatas fills views that initViews looks
 * up, so it depends on initViews having run first. The header back button closes the screen.
 */
package com.bh.cig.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.entity.MaintainCost;

/**
 * 保养结算详情
 *
 */
public class MaintainDetailActivity extends BaseActivity {
	private LinearLayout backButton;
	private TextView titleTextView;
	
	private TextView txtName;
	private TextView txtMileAge;
	private TextView txtTime;
	private TextView txtAttContent;
	private LinearLayout layout;
	
	private MaintainCost maintain;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}

		super.onClick(v);
	}
	
	
	@Override
	public void initDatas() {
		// The key must match the sender's exactly; if the extra is absent, maintain is null and
		// the next line throws.
		maintain = (MaintainCost)getIntent().getSerializableExtra("com.bh.entiry.MaintainCost");
		txtName.setText(maintain.dealerName);
		// Example: a mileage of 5000 shows as 5000公里.
		txtMileAge.setText(maintain.carMaintenanceMileage+"公里");
		txtTime.setText(maintain.getMaintenanceDate(false));
		// Without attention text the block is made INVISIBLE, which keeps its space in the layout,
		// not GONE.
		if(maintain.hasAttention()){
			layout.setVisibility(View.VISIBLE);
			txtAttContent.setText(maintain.carMaintenanceAttention);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
		super.initDatas();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.maintain_detail);
		
		backButton = (LinearLayout) findViewById(R.id.top_title_back);
		titleTextView = (TextView) findViewById(R.id.top_title_title);
		
		txtName = (TextView)findViewById(R.id.maintain_detail_name);
		txtMileAge = (TextView)findViewById(R.id.maintain_detail_mileage);
		txtTime = (TextView)findViewById(R.id.maintain_detail_time);
		txtAttContent = (TextView)findViewById(R.id.maintain_detail_attcontent);
		layout = (LinearLayout)findViewById(R.id.maintain_detail_att);

		titleTextView.setText(R.string.maintain_detail);
		((LinearLayout) findViewById(R.id.top_title_layout))
				.setVisibility(View.GONE);

		super.initViews();
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		super.setListener();
	}
	
}
