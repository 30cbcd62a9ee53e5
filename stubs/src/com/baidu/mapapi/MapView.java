// Stand-in for the Baidu map SDK's MapView: draws no map tiles, only lets its overlays draw; it
// keeps the centre and zoom level that its MapController sets, and its projection is linear around
// that centre (level z shows 360 / 2^z degrees across 256 pixels, as in MapController).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	/** Reads the centre and zoom level of the moment. */
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			double scale = 256 * Math.pow(2, zoom) / 360e6;
			GeoPoint c = center == null ? new GeoPoint(0, 0) : center;
			out.set(getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - c.getLongitudeE6()) * scale),
					getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - c.getLatitudeE6()) * scale));
			return out;
		}
	};
	GeoPoint center;
	int zoom = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void displayZoomControls(boolean show) {
	}

	public void setDoubleClickZooming(boolean enabled) {
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Where animateTo last moved the map; lets a test see it. */
	public GeoPoint getMapCenter() {
		return center;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
