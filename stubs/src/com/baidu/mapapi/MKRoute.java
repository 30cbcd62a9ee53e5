// Stand-in for the Baidu map SDK's MKRoute: a route as lists of points, one list per step.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoute {

	private final ArrayList<ArrayList<GeoPoint>> points;

	MKRoute(ArrayList<ArrayList<GeoPoint>> points) {
		this.points = points;
	}

	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return points;
	}

	public GeoPoint getStart() {
		return points.get(0).get(0);
	}

	public GeoPoint getEnd() {
		ArrayList<GeoPoint> last = points.get(points.size() - 1);
		return last.get(last.size() - 1);
	}
}
