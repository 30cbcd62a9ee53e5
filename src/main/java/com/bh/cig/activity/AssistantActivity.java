/*
 * Assistant screen: four emergency numbers behind a confirm dialog, a nearby-dealer search driven
 * by one location fix, and links to the insurance and accident screens. Clicks reach onClick,
 * which dispatches by view id and then passes every click to the base class. The location client
 * is built on the first nearby tap and reused; its listener either stops it and opens
 * DealersInquiresActivity with the coordinates or counts failed fixes in failCount, and onDestroy
 * stops a client that is still running.
 */
package com.bh.cig.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bh.cig.BaseActivity;
import com.bh.cig.R;
import com.bh.cig.utils.Global;
import com.umeng.analytics.MobclickAgent;

/**
 * 助手：emergency calls, nearby dealers, my insurers and accident records.
 */
public class AssistantActivity extends BaseActivity {

	private LocationClient mLocClient;
	/** Fixes that came without a position since the last tap on "nearby". */
	private int failCount;

	@Override
	protected void initViews() {
		setContentView(R.layout.assistant);
		((TextView) findViewById(R.id.top_title_title)).setText(R.string.assistant);
		((LinearLayout) findViewById(R.id.top_title_layout)).setVisibility(View.GONE);
		MobclickAgent.onEvent(this, Global.PAGE_ASSISTANT);
		// Called after setContentView so that any lookup the base class makes finds this layout.
		super.initViews();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_title_back).setOnClickListener(this);
		findViewById(R.id.assistant_call110_view).setOnClickListener(this);
		findViewById(R.id.assistant_call119_view).setOnClickListener(this);
		findViewById(R.id.assistant_call120_view).setOnClickListener(this);
		findViewById(R.id.assistant_call122_view).setOnClickListener(this);
		findViewById(R.id.assistant_nearby_view).setOnClickListener(this);
		findViewById(R.id.assistant_insurance_view).setOnClickListener(this);
		findViewById(R.id.assistant_accident_view).setOnClickListener(this);
		super.setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.assistant_call110_view:
			callPhoneNum("110");
			break;
		case R.id.assistant_call119_view:
			callPhoneNum("119");
			break;
		case R.id.assistant_call120_view:
			callPhoneNum("120");
			break;
		case R.id.assistant_call122_view:
			callPhoneNum("122");
			break;
		case R.id.assistant_nearby_view:
			getLocation();
			break;
		case R.id.assistant_insurance_view:
			startActivity(new Intent(this, FinancingActivity.class));
			break;
		case R.id.assistant_accident_view:
			startActivity(new Intent(this, RecordSpotActivity.class));
			break;
		}
		// Runs for every click, after the dispatch above, so the base class's own click handling
		// is kept.
		super.onClick(v);
	}

	private void callPhoneNum(final String phone) {
		new AlertDialog.Builder(this).setMessage("确定拨打" + phone + "吗？")
			.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// ACTION_CALL dials without showing the dialer, which is why the confirm
					// dialog comes first; it needs the CALL_PHONE permission.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
	}

	/**
	 * Takes one fix, then lists the dealers near it.
	 */
	private void getLocation() {
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(new NearbyListener());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			mLocClient.setLocOption(option);
		}
		// A tap while the client is already running neither restarts it nor resets failCount.
		if (!mLocClient.isStarted()) {
			failCount = 0;
			Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
			mLocClient.start();
		}
	}

	private class NearbyListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				// Stopped before the launch so that later fixes cannot open a second dealer
				// screen.
				mLocClient.stop();
				Intent intent = new Intent(AssistantActivity.this, DealersInquiresActivity.class);
				intent.putExtra("isNearby", true);
				intent.putExtra("latitude", location.getLatitude());
				intent.putExtra("longitude", location.getLongitude());
				startActivity(intent);
			} else if (++failCount > 3) {
				// Like the accident screen, gives up after the fourth fix without a position.
				mLocClient.stop();
				Toast.makeText(AssistantActivity.this, "定位失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// Fixes one to three without a position land here and ask for another.
				mLocClient.requestLocation();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a still-running client so that no fix reaches a destroyed activity and starts a
		// screen from it.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
