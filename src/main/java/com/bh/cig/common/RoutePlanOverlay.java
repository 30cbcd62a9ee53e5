package com.bh.cig.common;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.Overlay;

import java.util.ArrayList;

/**
 * The driving route's points as one overlay. The map stand-in renders no map, so nothing is drawn.
 */
public class RoutePlanOverlay extends Overlay {

	public RoutePlanOverlay(ArrayList<GeoPoint> points) {
	}
}
