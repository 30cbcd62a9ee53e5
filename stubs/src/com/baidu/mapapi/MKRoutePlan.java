// Stand-in for the Baidu map SDK's MKRoutePlan: one plan made of routes.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoutePlan {

	final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
