/*
 * Fills the map from the dealer list in the intent, keeping only dealers whose code is 1000 and
 * whose latitude and longitude both differ from Global.NO_COORD_MAP. The shared map manager from
 * App is started in initViews and onResume and stopped in onPause. DealerOverlay reads the
 * filtered dealers list by index, and its tap handler records the selected dealer, which onClick
 * later sends to RoutePlanActivity as endLat and endLon.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.bh.cig.App;
import com.bh.cig.BaseMapActivity;
import com.bh.cig.R;
import com.bh.cig.entity.Dealer;
import com.bh.cig.utils.Global;

import java.util.ArrayList;

/**
 * 经销商地图：the map tab of DealersInquiresActivity. One marker per dealer with a position; a tap
 * on a marker shows the dealer's name in a pop-up, and a tap on the pop-up plans the route there.
 */
public class DealerMapActivity extends BaseMapActivity {

	private MapView mMapView;
	private View popView;
	private Drawable marker;
	private ArrayList<Dealer> dealers = new ArrayList<Dealer>();
	/** The dealer whose pop-up is shown. */
	private Dealer selected;

	@Override
	protected void initViews() {
		setContentView(R.layout.mapviewdemo);
		App app = (App) getApplication();
		// Reuses the manager that App.onCreate made, building and initialising one only when the
		// field is null.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this);
			app.mBMapMan.init(app.mStrKey, new App.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setZoom(12);
		mMapView.displayZoomControls(true);
		marker = getResources().getDrawable(R.drawable.iconmarka);

		// The pop-up sits over the map's centre, just above the marker that a tap centres.
		popView = getLayoutInflater().inflate(R.layout.popview, null);
		popView.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Twice the marker's height lifts the pop-up clear of the marker at the centre: a 40 px
		// marker gives an 80 px margin.
		params.bottomMargin = marker.getIntrinsicHeight() * 2;
		((FrameLayout) mMapView.getParent()).addView(popView, params);
		popView.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// Hosted inside DealersInquiresActivity, which owns the menu, so not registered in
		// App.listActivity.
		ArrayList<Dealer> list = getIntent().getParcelableArrayListExtra("dealerEntry");
		if (list != null) {
			for (Dealer dealer : list) {
				if (dealer.getCode() == 1000 && dealer.getLatitude() != Global.NO_COORD_MAP
						&& dealer.getLongitude() != Global.NO_COORD_MAP) {
					dealers.add(dealer);
				}
			}
		}
		if (!dealers.isEmpty()) {
			// The overlay is built only after filtering, so populate() in its constructor sees the
			// final size; with no plottable dealer no overlay is added and the map keeps its
			// default centre.
			mMapView.getOverlays().add(new DealerOverlay());
			mMapView.getController().animateTo(point(dealers.get(0)));
			mMapView.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		// selected is set by the time this runs, because the pop-up starts GONE and only onTap
		// makes it visible, after setting selected.
		if (v == popView) {
			Intent intent = new Intent(this, RoutePlanActivity.class);
			intent.putExtra("endLat", selected.getLatitude());
			intent.putExtra("endLon", selected.getLongitude());
			startActivity(intent);
			return;
		}
		super.onClick(v);
	}

	private static GeoPoint point(Dealer dealer) {
		// Degrees become integer microdegrees: 39.915 gives 39915000, and the cast truncates
		// toward zero.
		return new GeoPoint((int) (dealer.getLatitude() * 1E6), (int) (dealer.getLongitude() * 1E6));
	}

	@Override
	protected void onPause() {
		App app = (App) getApplication();
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		App app = (App) getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

	private class DealerOverlay extends ItemizedOverlay<OverlayItem> {

		public DealerOverlay() {
			// boundCenterBottom anchors the marker's bottom centre on the dealer's point.
			super(boundCenterBottom(marker));
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(point(dealers.get(i)), dealers.get(i).getName(), dealers.get(i).getAddress());
		}

		@Override
		public int size() {
			return dealers.size();
		}

		@Override
		protected boolean onTap(int i) {
			selected = dealers.get(i);
			((TextView) popView.findViewById(R.id.dealerName)).setText(selected.getName());
			popView.setVisibility(View.VISIBLE);
			mMapView.getController().animateTo(point(selected));
			mMapView.invalidate();
			return true;
		}
	}
}
