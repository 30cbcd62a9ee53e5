// Stand-in for the Baidu map SDK's TransitOverlay: holds a transit plan for the map.
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {

	MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}
}
