// Stand-in for the Baidu map SDK's MKSearch: no route service is reached here, so a driving search
// answers with a straight line from start to end, split into two steps of three points, later on
// the main thread like the real service.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKSearch {

	private static final int SEGMENTS = 4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		ArrayList<ArrayList<GeoPoint>> steps = new ArrayList<ArrayList<GeoPoint>>();
		ArrayList<GeoPoint> step = new ArrayList<GeoPoint>();
		for (int i = 0; i <= SEGMENTS; i++) {
			int lat = start.pt.getLatitudeE6() + (int) ((long) (end.pt.getLatitudeE6() - start.pt.getLatitudeE6()) * i / SEGMENTS);
			int lon = start.pt.getLongitudeE6() + (int) ((long) (end.pt.getLongitudeE6() - start.pt.getLongitudeE6()) * i / SEGMENTS);
			step.add(new GeoPoint(lat, lon));
			if (i == SEGMENTS / 2) {
				steps.add(step);
				step = new ArrayList<GeoPoint>();
				step.add(new GeoPoint(lat, lon));
			}
		}
		steps.add(step);
		MKRoutePlan plan = new MKRoutePlan();
		plan.routes.add(new MKRoute(steps));
		final MKDrivingRouteResult result = new MKDrivingRouteResult();
		result.plans.add(plan);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
