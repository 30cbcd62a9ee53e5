// Stand-in for the Baidu map SDK's MapController: moves and zooms its MapView (levels 3 to 18,
// 256-pixel tiles, so level z shows 360 / 2^z degrees across 256 pixels).
package com.baidu.mapapi;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.zoom = Math.max(3, Math.min(18, zoom));
		mapView.invalidate();
	}

	/** Picks the closest level at which both spans (microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int pixels = Math.max(256, Math.min(mapView.getWidth(), mapView.getHeight()));
		double span = Math.max(1, Math.max(latSpanE6, lonSpanE6));
		setZoom((int) Math.floor(Math.log(360e6 * pixels / 256 / span) / Math.log(2)));
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}
}
