// Stand-in for the Baidu map SDK's TransitOverlay: the stand-in map draws no plan, so it keeps none.
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
	}
}
