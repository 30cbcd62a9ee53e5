/*
 * Shows a driving route on a Baidu map, from the device's current position to a destination passed
 * in the launching intent. initViews builds the screen and then calls initMap, which creates the
 * map, the search object and the location client and reads the destination. It then calls
 * getLocation, which starts location updates and adds the my-location overlay, so initMap must run
 * first. Each GPS or network fix goes through searchProcess into a driving search, and its
 * callback swaps out the earlier route overlays, draws the new route with start and end markers,
 * and zooms and centres the map. The shared BMapManager on App is started on resume and stopped on
 * pause.
 */
package com.bh.cig.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.bh.cig.App;
import com.bh.cig.BaseMapActivity;
import com.bh.cig.R;
import com.bh.cig.common.RoutePlanOverlay;
import com.bh.framework.utils.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class RoutePlanActivity extends BaseMapActivity {

	private String startCity;
	private MKSearch mSearch;
	
	/**
	 * Destination in microdegrees, set once in initMap and used as the end node of every driving
	 * search.
	 */
	private GeoPoint endGeo;
	private MapController mMapController;
	private MapView mMapView;
	private Drawable markerStart;
	private Drawable markerEnd;
	private LocationClient mLocClient;
	private MyLocationOverlay myLocationOverlay;
	private MyLocationListenner myListener = new MyLocationListenner();
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		default:
			break;
		}
		// The superclass still receives every click, including the back button after finish() has
		// been requested.
		super.onClick(v);
	}
	
	@Override
	protected void initViews() {
		// The layout is set before super.initViews() and before the findViewById calls that
		// follow, because those calls look up views inside it.
		setContentView(R.layout.route_guidance);
		super.initViews();
		markerStart = getResources().getDrawable(R.drawable.icon_nav_start);
		// Bounds are taken from the intrinsic size, so each marker draws at its natural size when
		// OverItemT wraps it.
		markerStart.setBounds(0, 0, markerStart.getIntrinsicWidth(),markerStart.getIntrinsicHeight());
		markerEnd = getResources().getDrawable(R.drawable.icon_nav_end);
		markerEnd.setBounds(0, 0, markerEnd.getIntrinsicWidth(),markerEnd.getIntrinsicHeight());
		LinearLayout backButton = (LinearLayout) findViewById(R.id.top_title_back);
		TextView tv = (TextView)findViewById(R.id.top_title_title);
		tv.setText("线路导航");
		backButton.setOnClickListener(this);
		
		((LinearLayout) findViewById(R.id.top_title_layout)).setVisibility(View.GONE);
		// initMap must come first, because getLocation uses the mLocClient and mMapView that it
		// creates.
		initMap();
		getLocation();
	}
	
	private void initMap(){
		App app = (App) getApplication();
		// The BMapManager is created and initialised once per application and kept on App; every
		// visit to this screen starts it again.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this);
			app.mBMapMan.init(app.mStrKey, new App.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		
		mMapView = (MapView) findViewById(R.id.routeMapView);
		mMapController = mMapView.getController();
		// Zoom 16 applies only until the first driving result rezooms the map to the route.
		mMapController.setZoom(16);
		mMapView.displayZoomControls(true);
		mMapView.setDoubleClickZooming(true);
		
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int arg2) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// The first transit plan is drawn and the map pans to its start; unlike the
				// driving handler, earlier overlays are left in place.
				if (error == 0 && res != null) {
					TransitOverlay routeOverlay = new TransitOverlay(RoutePlanActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0));
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0,
					int arg1) {
				
			}
			
			@Override
			public void onGetRGCShareUrlResult(String url, int code) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				if (error == 0 && res != null) {
					MKRoute route = res.getPlan(0).getRoute(0);
					ArrayList<ArrayList<GeoPoint>> list = route.getArrayPoints();
					// This picks the middle step list of the route, e.g. 5 lists give 2, 4 lists
					// give 2 and a single list gives 0.
					int index = list.size()/2;
					// Every step list is concatenated in order, so RoutePlanOverlay receives the
					// whole route as one point list.
					ArrayList<GeoPoint> allPoiList = new ArrayList<GeoPoint>();
					for (ArrayList<GeoPoint> item : list) {
						allPoiList.addAll(item);
					}
					ArrayList<GeoPoint> poiList = list.get(index);
					RoutePlanOverlay routeOverlay = new RoutePlanOverlay(allPoiList);
					// This picks the middle point of the middle list; for example, a list of 7
					// points gives index 3.
					index = poiList.size()/2;
					GeoPoint startPot = route.getStart();
					GeoPoint endPot = route.getEnd();
					int lat = startPot.getLatitudeE6()-endPot.getLatitudeE6();
					int lon = startPot.getLongitudeE6()-endPot.getLongitudeE6();
					int spanLat = Math.abs(lat);
					int spanLon = Math.abs(lon);
					// The map is fitted to the box between the two ends; for example, ends 100,000
					// microdegrees apart in latitude and 40,000 in longitude give a span of
					// (100,000, 40,000).
					mMapController.zoomToSpan(spanLat, spanLon);
					int zoom = mMapView.getZoomLevel();
					// The level is read after zoomToSpan, then the map steps one level further out
					// so the ends are not at the edge; the test below uses the level before that
					// step.
					mMapController.setZoom(zoom - 1);
					// In wide views (level under 12) the map centres on a point lying on the route
					// rather than on the straight-line midpoint of the ends.
					if (zoom < 12) {
						mMapController.animateTo(poiList.get(index));
					} else {
						int starLati = startPot.getLatitudeE6();
						int starLongi =  startPot.getLongitudeE6();
						// These are the midpoints of the two ends, e.g. 39,900,000 - 100,000/2 =
						// 39,850,000 in latitude, and likewise in longitude.
						int centerLat = starLati - (lat/2);
						int centerLong = starLongi - (lon/2);
						GeoPoint centerPoi = new GeoPoint(centerLat, centerLong);
						mMapController.animateTo(centerPoi);
					}
					// The last fix's route and markers give way to this one's; only the my-location
					// overlay stays. The route is added before the markers, so the markers draw on
					// top of it.
					mMapView.getOverlays().retainAll(Collections.singletonList(myLocationOverlay));
					mMapView.getOverlays().add(routeOverlay);
					OverItemT startOver = new OverItemT(markerStart, startPot);
					OverItemT endOver = new OverItemT(markerEnd, endPot);
					mMapView.getOverlays().add(startOver);
					mMapView.getOverlays().add(endOver);
					mMapView.invalidate();
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int code) {
				// A reverse-geocode result starts a driving search from its own point, within its
				// own city.
				if (res != null) {
					startCity = res.addressComponents.city;
					searchProcess(startCity, res.geoPt);
				}
			}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				if (error == 0 && res != null) {
					RouteOverlay routeOverlay = new RouteOverlay(RoutePlanActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					mMapView.getOverlays().add(routeOverlay);
					mMapView.invalidate();
					mMapView.getController().animateTo(res.getStart().pt);
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// GPS is enabled, and bd09ll coordinates are requested to match the map; the 30,000 ms
		// scan span asks for a fix about every 30 s, and each fix reruns the search.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(30000);
		mLocClient.setLocOption(option);
		
		Intent intent = getIntent();
		double endLat = intent.getDoubleExtra("endLat", 0);
		double endLon = intent.getDoubleExtra("endLon", 0);
		Log.i("endLat="+endLat+"  endLon="+endLon);
		// Degrees are converted to microdegrees by scaling and truncating, e.g. 39.915 becomes
		// 39,915,000; a missing extra defaults to 0.
		endGeo = new GeoPoint((int)(endLat*1E6), (int)(endLon*1E6));
	}
	
	/**
	 * Both ends are given the same city, the one from the fix, and policy 0 is used; the result
	 * arrives later in onGetDrivingRouteResult.
	 */
	private void searchProcess(String city, GeoPoint startGeo) {
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = startGeo;
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = endGeo;
		mSearch.setDrivingPolicy(0);
		mSearch.drivingSearch(city, stNode, city, enNode);
	}

	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onPause() {
		App app = (App) getApplication();
		// The map manager is stopped while the screen is hidden, and onResume starts it again.
		app.mBMapMan.stop();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		App app = (App) getApplication();
		app.mBMapMan.start();
		super.onResume();
	}
	
	/**
	 * A single-marker overlay: boundCenterBottom anchors the marker's bottom centre on the point,
	 * so the pin's tip marks the location.
	 */
	private class OverItemT extends ItemizedOverlay<OverlayItem> {
		private GeoPoint point;
		
		public OverItemT(Drawable marker, GeoPoint point) {
			super(boundCenterBottom(marker));
			this.point = point;
			// populate() runs after point is assigned, because it builds the item through size()
			// and createItem().
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return new OverlayItem(point, null, null);
		}

		@Override
		public int size() {
			return 1;
		}

		@Override
		protected boolean onTap(int i) {
			// A tap on the marker is consumed and nothing else happens.
			return true;
		}
		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			return super.onTap(geoPoint, mapView);
		}
	}
	
	private void getLocation() {
		mLocClient.start();
		// The driving callback keeps exactly this overlay instance when it clears the map's
		// overlays.
		myLocationOverlay = new MyLocationOverlay(this, mMapView);
		myLocationOverlay.enableMyLocation();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.invalidate();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix, or any fix that is neither GPS nor network, only asks for another
			// location and starts no search.
			if (location == null) {
				mLocClient.requestLocation();
			} else if (location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType() == BDLocation.TypeNetWorkLocation) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				// Degrees are converted to microdegrees for GeoPoint, as done for the destination.
				GeoPoint startPoi = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
				Log.i("location  latitude="+latitude+"  longitude="+longitude);
				
				mMapView.invalidate();
				mMapController.animateTo(startPoi);
				searchProcess(location.getCity(), startPoi);
			} else {
				mLocClient.requestLocation();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The stop call is guarded because the client may never have been started.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
