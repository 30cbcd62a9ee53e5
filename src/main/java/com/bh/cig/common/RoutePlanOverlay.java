/*
 * Overlay that turns the stored GeoPoints into pixels through the map's projection on each draw
 * and strokes them as one blue, anti-aliased, 6 px path.
 */
package com.bh.cig.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import java.util.ArrayList;

/**
 * The driving route's points as one overlay, drawn as one line through the map's projection.
 */
public class RoutePlanOverlay extends Overlay {

	private ArrayList<GeoPoint> points;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoutePlanOverlay(ArrayList<GeoPoint> points) {
		this.points = points;
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Path path = new Path();
		Point pixel = new Point();
		for (int i = 0; i < points.size(); i++) {
			// Projected again on every draw, so the line follows panning and zooming; the one
			// Point is overwritten on each pass.
			mapView.getProjection().toPixels(points.get(i), pixel);
			if (i == 0) {
				path.moveTo(pixel.x, pixel.y);
			} else {
				path.lineTo(pixel.x, pixel.y);
			}
		}
		// An empty list leaves the path empty, and nothing shows.
		canvas.drawPath(path, paint);
	}
}
