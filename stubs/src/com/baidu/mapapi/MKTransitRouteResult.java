// Stand-in for the Baidu map SDK's MKTransitRouteResult: the transit plans found between two nodes.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKTransitRouteResult {

	MKPlanNode start;
	final ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

	public MKTransitRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
