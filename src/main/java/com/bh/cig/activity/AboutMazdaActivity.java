/*
 * Shows a fixed about screen with a title and a back button that closes it; the title bar's
 * right-hand action is hidden.
 */
package com.bh.cig.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bh.cig.BaseActivity;
import com.bh.cig.R;

public class AboutMazdaActivity extends BaseActivity{
	@Override
	protected void initViews() {
		setContentView(R.layout.about_mazda_activity);
		TextView titleStr = (TextView) this.findViewById(R.id.top_title_title);
		LinearLayout goBack = (LinearLayout) this.findViewById(R.id.top_title_back);
		// Clicks on the back area are routed to onClick below through this activity as listener.
		goBack.setOnClickListener(this);
		LinearLayout goAction = (LinearLayout) this.findViewById(R.id.top_title_layout);
		titleStr.setText(R.string.mazda_about);
		goAction.setVisibility(View.GONE);

		super.initViews();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		default:
			break;
		}
		// The base class still receives the click after finish() has been requested.
		super.onClick(v);
	}
}
