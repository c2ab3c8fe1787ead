package com.ralvodor.app.track;

import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.ralvodor.app.R;
import com.ralvodor.app.global.MyLocation;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.track.path.GeoUtil;

import java.util.ArrayList;

/**
     * This class will draw a map for the captured geographical
     * path.
     */
    public class PathMap extends MapActivity {
        /***********************************************************************
         * Section: Member Field Identifiers
         **********************************************************************/

        // A MapView widget to show the captured geographical path.
        private MapView mMapView;

        // An overlay on the map to show location related information.
        private PathOverlay mMapOverlay;
        
    	// handler to schedule foreground map updates
    	private final Handler mUpdateMapHandler = new Handler();
		
		// runnable that refreshes the path and reschedules itself
		private Runnable mZoomToPathRunnable =  new Runnable() {
			// Runs on the thread that created the handler. Each run posts the next one, so it
			// repeats every 15 seconds.
			public void run() {

		    	if (mMapOverlay != null) {
		    		ArrayList<Location> locations = RalvodorApplication.getLocations();
		    		mMapOverlay.updateLocations(locations);
		    	}
		    	
		        // zoom to path display
		    	zoomToPath();
		    	
		        if (mMapView != null) {
		            mMapView.invalidate();
		        }

		    	// second parameter is millis later
		    	mUpdateMapHandler.postDelayed(mZoomToPathRunnable, 15000);
				}
		};

        /***********************************************************************
         * Section: Life Cycle Management
         **********************************************************************/

        /**
         * Called when this Activity is first created.
         * 
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Locks the map to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.path_map);

            ArrayList<Location> locations = RalvodorApplication.getLocations();
            // The overlay gets an empty list rather than null when nothing has been recorded.
            if (locations == null) {
                locations = new ArrayList<Location>();
            }                

            mMapView = (MapView) findViewById(R.id.map);
            mMapView.requestFocus();

            mMapOverlay = new PathOverlay(this, locations);
            mMapView.getOverlays().add(mMapOverlay);
            
        	// start scheduling the map's refresh of locations and zoom level
    		mUpdateMapHandler.post(mZoomToPathRunnable);

            setupZoomControls();
        }

        @Override
        protected void onDestroy() {
            // The refresh reschedules itself, so it is removed when the map closes.
            mUpdateMapHandler.removeCallbacks(mZoomToPathRunnable);
            super.onDestroy();
        }

        /**
         * Consume the back button so it does not exit.
         * 
         * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back never reaches super, so this key never closes the map.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected boolean isRouteDisplayed() {
            return false;
        }

        @Override
        protected boolean isLocationDisplayed() {
            return true;
        }

        /***********************************************************************
         * Section: Accessors and Helpers
         **********************************************************************/

        /**
         * @return the map overlay for the map view.
         */
        public PathOverlay getMapOverlay() {
            return mMapOverlay;
        }

        /**
         * @return the map view.
         */
        public MapView getMapView() {
            return mMapView;
        }

        /**
         * Alters the zoom level of the map so all points on the path will be
         * shown.
         */
        public void zoomToPath() {
            // Sanity check the objects that will be used in this method
            // (mainly for paranoia reasons, since they should be non-null)
            boolean invariant = true;
            invariant &= mMapView != null;
            invariant &= mMapOverlay != null;

            if (invariant) {
                GeoPoint center = null;
                int latZoomSpan = 0;
                int longZoomSpan = 0;

                // Zero points centre on the last known fix, one point on that point, two or more
                // on their bounding box.
                if (this.getMapOverlay().getNumberOfPoints() == 0) {
                    // If no points have been set, use the MyLocation
                    // class to approximate the map's surrounding area
                    Location loc = 
                        MyLocation.getInstance(this).getLastKnownLocation();
                    
                    // With no last known fix, center stays null and the map is left unchanged.
                    if (loc != null) {
                        center = GeoUtil.getGeoPoint(loc);
                    }
                } else if (this.getMapOverlay().getNumberOfPoints() == 1) {
                	// use recorded location to center map on
                	Location loc = this.getMapOverlay().getLocations().get(0);
                	if (loc != null) {
                		center = GeoUtil.getGeoPoint(loc);
                	}
                } else {
                    // If two or more points have been set, use their region to
                    // find a center point and zoom level
                    GeoPoint southWest =
                        GeoUtil.getSouthWest(this.getMapOverlay()
                                .getLocations());
                    GeoPoint northEast =
                        GeoUtil.getNorthEast(this.getMapOverlay()
                                .getLocations());

                    // Spans are in microdegrees, e.g. south-west latitude 37000000 and north-east
                    // 37010000 give 10000, which is 0.01 degrees.
                    latZoomSpan =
                        northEast.getLatitudeE6() - southWest.getLatitudeE6();
                    longZoomSpan =
                        northEast.getLongitudeE6() - southWest.getLongitudeE6();
                    
                    // Only center on the path when its spans are within valid bounds
                    if ((latZoomSpan > 0) && (latZoomSpan < 180000000)
                            && (longZoomSpan > 0)
                            && (longZoomSpan < 180000000)) {
                        // Midpoint of the box, e.g. 37000000 + 10000 / 2 = 37005000. Both spans
                        // must be above 0 and below 180 degrees; a path along one line of latitude
                        // or longitude gives a zero span and leaves the map unchanged.
                        center =
                            new GeoPoint(
                                    southWest.getLatitudeE6() + (latZoomSpan / 2),
                                    southWest.getLongitudeE6()
                                            + (longZoomSpan / 2));
                    }
                }
                if (center != null) {
                	// Only the zero- and one-point cases reach here with both spans 0; 62500
                	// microdegrees is 0.0625 degrees around the point.
                	if( (latZoomSpan == 0) && (longZoomSpan == 0)) {
                		latZoomSpan = 62500;
                		longZoomSpan = 62500;
                	}                	
                	// The map is moved only when the centre is valid; otherwise it keeps its
                	// current view.
                	if(GeoUtil.isValidGeoPoint(center)) {
	                    this.getMapView().getController()
	                            .setCenter(center);
	                    this.getMapView().getController()
	                            .zoomToSpan(latZoomSpan, longZoomSpan);
                	}
                }
            }
        }

        /**
         * Enables zoom controls for this map.
         */
        protected void setupZoomControls() {
            this.getMapView().setBuiltInZoomControls(true);
        }
    }
