// Stand-in for the Baidu map SDK's Projection: turns a GeoPoint into pixels on its MapView.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);
}
