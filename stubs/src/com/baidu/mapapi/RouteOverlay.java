// Stand-in for the Baidu map SDK's RouteOverlay: the stand-in map draws no route, so it keeps none.
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
	}
}
