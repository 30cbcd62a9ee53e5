// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the plans found between two nodes.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKDrivingRouteResult {

	final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}
}
