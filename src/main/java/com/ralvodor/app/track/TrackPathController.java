package com.ralvodor.app.track;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.global.MyLocation;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.util.SettingsHelper;
import com.ralvodor.app.util.UnitsUtil;
import com.ralvodor.app.view.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class TrackPathController extends DiffStyleTimerViewController {
	    private static final String MAP_TAB_ID = "mapTab";
	    private static final String STATS_TAB_ID = "statsTab";
	
	    /** do not store location data until after user presses resume */
	    private static boolean storeLocationData = false;
	    
	    private ImageView gpsStatusImage;  // shows gps status in controller view
	    private ProgressBar gpsProgress;
	    private TextView currentPaceView, averagePaceView, elevationView, elevationGainView;
	    private EditText distanceText;
	    private TextView distanceLabel;
	    private TextView debugText, debugLoc, debugPath;  // for debugging GPS-related stuff
	    
	    private TextView statsTotalDistance, statsTotalDistanceTitle, statsTotalTime, statsAveragePaceView, statsCurrentPaceView, statsElevationView, statsElevationGainView, statsMaxSpeedView, statsAvgSpeedView;
	    private SeparatedListAdapter mStatsListAdapter; // for the "splits" view
	    private ListView mStatsListView;
    	private LinearLayout mEmpty;
    	private TextView mEmptyText;
	    
	    private final Handler mUpdateStatsHandler = new Handler();
	    
	    /**
	     * Null until the first resume or pause. When the session is saved, missing values are
	     * filled in.
	     */
	    Calendar from = null;  // from / to times for tracked session
	    Calendar to = null;
	    
	    /**
	     * These totals are kept across pauses. The list of logged points is not cleared either.
	     */
	    protected float totalMeters = 0;  // meters tracked so far (valid when still tracking)
	    protected double elevationGainedMeters = 0;  // elevation gain so far (valid when still tracking)
	    protected float maxMetersPerSecond = 0; // max speed, if still tracking
	    
	    private GpsStatus gpsStatus;
    	private boolean gpsActive = false;  // true if GPS signal is active (good) enough to use

    	
    	@Override
    	protected int getDefaultTabLayout() {
    		return R.layout.track_path_controller;
    	}
    	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        usesToFromDates = true;
	        
	        mTabHost.getTabWidget().setVisibility(View.VISIBLE);  // ensure tabs are displayed
            mTabHost.setOnTabChangedListener(mTabChangeListener);
            
	        final Resources res = getResources(); // Resource object to get Drawables
	        
	        // add map tab
	        Intent mapIntent = new Intent(this, PathMap.class);
		    TabHost.TabSpec spec = mTabHost.newTabSpec(MAP_TAB_ID)
	                .setIndicator(getString(R.string.ls_map_), res.getDrawable(R.drawable.ic_tab_map))
	                .setContent(mapIntent);
		    mTabHost.addTab(spec);
	        
	        // add stats tab
	        spec = mTabHost.newTabSpec(STATS_TAB_ID)
	                .setIndicator(getString(R.string.ls_stats), res.getDrawable(R.drawable.ic_tab_track_stats))
	                .setContent(R.id.stats_tab);
	        mTabHost.addTab(spec);
	        
            averagePaceView = (TextView)findViewById(R.id.avg_mile_pace);
            currentPaceView = (TextView)findViewById(R.id.cur_mile_pace);
            elevationView = (TextView)findViewById(R.id.elevation);
            elevationGainView = (TextView)findViewById(R.id.elevation_gain);
            
            loadStatsTabViews();
            
            distanceText = (EditText)findViewById(R.id.track_distance);
	        distanceLabel = (TextView)findViewById(R.id.track_distanceLabel);
	        distanceLabel.setText(SettingsHelper.getInstance(this).getDistUnitsName(this));
	        
            debugText = (TextView)findViewById(R.id.gps_debug_text);
            debugLoc = (TextView)findViewById(R.id.gps_debug_loc);
            debugPath = (TextView)findViewById(R.id.gps_debug_path);
            
            if(!RalvodorApplication.DEBUG) {
            	debugText.setVisibility(View.GONE);
            	debugLoc.setVisibility(View.GONE);
            	debugPath.setVisibility(View.GONE);
            }
            
	        gpsStatusImage = (ImageView)findViewById(R.id.gps_status_image);
	        gpsStatusImage.setImageLevel(0);
	        
	        gpsProgress = (ProgressBar) findViewById(R.id.gps_progress);
	        gpsProgress.setVisibility(View.VISIBLE);
	        
	        // The flag is static and outlives any single screen, so each new screen starts with
	        // storing off.
	        storeLocationData = false;
	        MyLocation.getInstance(this).setGPSStatusListener(trackingGpsListener);
	    }
	    
	    private void loadStatsTabViews() {
	    	statsTotalDistanceTitle = (TextView)findViewById(R.id.stats_total_distance_title);
	    	statsTotalDistanceTitle.setText(SettingsHelper.getInstance(this).getDistUnitsName(this));
	        statsTotalDistance = (TextView)findViewById(R.id.stats_total_distance);
	        statsTotalTime = (TextView)findViewById(R.id.stats_total_time);
            statsAveragePaceView = (TextView)findViewById(R.id.stats_avg_mile_pace);
            statsCurrentPaceView = (TextView)findViewById(R.id.stats_cur_mile_pace);
            statsElevationView = (TextView)findViewById(R.id.stats_elevation);
            statsElevationGainView = (TextView)findViewById(R.id.stats_elevation_gain);
            statsMaxSpeedView = (TextView) findViewById(R.id.stats_max_speed);
            statsAvgSpeedView = (TextView) findViewById(R.id.stats_avg_speed);
	    	
            mStatsListView = (ListView)findViewById(R.id.stats_list_view);
	    	mEmpty = (LinearLayout) findViewById(R.id.empty);
	        mEmptyText = (TextView) findViewById(R.id.emptyText);
    		
	        // populate any data we may have already or just force us to show "no data"
	        populateMileMarkersList();  
	        
            chrono.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Mirrors the main timer text into the stats tab.
					if(statsTotalTime != null)
						statsTotalTime.setText(s);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	    }
	    
	    
    	/**
    	 * all view dimensions known at this point - match the distance field
    	 * width to the start/resume button
    	 */
    	@Override
    	public void onWindowFocusChanged (boolean hasFocus) {
    		super.onWindowFocusChanged(hasFocus);
    		
    		// The start/resume button has its real width only after layout, which is why the match
    		// happens here rather than in onCreate.
    		distanceText.setWidth(startResumeButton.getWidth());
    	}
	    
	    @Override
		protected void onStart() {
			super.onStart();
			
			// start location updates
			if(MyLocation.getInstance(this).gpsProviderIsEnabled())
				MyLocation.getInstance(this).startGPSTracking(locListener);
			else
				showEnableGpsProviderDialog();
	    }
	    
	    @Override
	    protected void onStop() {
	    	super.onStop();
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	
	    	// GPS tracking is stopped only when the screen is destroyed or the session is saved,
	    	// not on stop.
	    	MyLocation.getInstance(this).stopGPSTracking();  
	    }
	    
	    private void showEnableGpsProviderDialog() {
	    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.EMPTY));
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setMessage(getString(R.string.ls_unable_to_determine_current_location_make_sure_airplane_mode_is_off_and_you_allow_lo));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ls_settings), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	TrackPathController.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		        } 
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ls_cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        } 
			});
			
			alertDialog.show();
	    }
	    
	    private void showWeakGpsDialog() {
	    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.ls_weak_gps_signal));
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setMessage(getString(R.string.ls_ralvodor_will_not_be_able_to_track_your_path_unless_you_have_a_good_gps_signal_to_tra));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ls_wait_for_gps), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// do nothing to wait for gps to get better
		        } 
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ls_start_timer), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// The timer starts, but no fixes are stored for this session.
		        	TrackPathController.storeLocationData = false;  // do not store gps location
		        	resumeTimer();
		        } 
			});
			
			alertDialog.show();
	    }
	    
	    @Override
	    protected void resume() {
	    	// With a weak signal the timer does not start here. The dialog decides whether it
	    	// starts without GPS data or not at all.
	    	if(!gpsActive)
	    		showWeakGpsDialog();
	    	else {
	    		TrackPathController.storeLocationData = true;   // user has allowed us to store data again
		        resumeTimer();
	    	}
	    }
	    
	    private void resumeTimer() {
	    	// While the timer runs, the satellite status listener is removed. Pausing re-registers
	    	// it so the indicator keeps updating.
	    	MyLocation.getInstance(this).removeGPSStatusListener(trackingGpsListener);  // stop spinning gps
	    	
	    	// Set when the timer first starts; a resume after a pause keeps it.
	    	if (from == null)
	    		from = Calendar.getInstance();

	    	super.resume();
	    }
	    
	    
	    @Override
	    protected void pause() {
	    	// Cleared before the base pause so fixes arriving from now on are not logged.
	    	storeLocationData = false;  // don't track location any more
	    	
	    	MyLocation.getInstance(this).setGPSStatusListener(trackingGpsListener);  // start spinning gps
	    	to = Calendar.getInstance();
	    	super.pause();
	    }

	    /* ******* GPS Location ********  */
	    
	    private void debug(String s) {
	    	Utl.debug(s);
	    	// The on-screen debug line is updated even when it is hidden outside debug builds.
	    	debugText.setText(s);
	    }
	    
	    /** types of updates received from gps status listener */
	    private GpsStatus.Listener trackingGpsListener = new GpsStatus.Listener() {

			@Override
			public void onGpsStatusChanged(int event) {
				int numSatellites = 0;
				switch (event) {
		        case GpsStatus.GPS_EVENT_STARTED:
		        case GpsStatus.GPS_EVENT_FIRST_FIX:
		        	gpsStatusImage.setImageLevel(1);
		        	gpsProgress.setVisibility(View.VISIBLE);
		        	debug("GPS: active");
		        	// A started or first-fix event does not make the signal usable. Only a
		        	// satellite status with at least one satellite sets the flag.
		        	gpsActive = false;
		        	break;
		        case GpsStatus.GPS_EVENT_STOPPED:
		        	gpsStatusImage.setImageLevel(0);
		        	gpsProgress.setVisibility(View.VISIBLE);
		        	debug("GPS: inactive");
		        	gpsActive = false;
		        	break;
		        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
		        	// Hands the previous status object back so it is refilled instead of a new one
		        	// being allocated on each event.
		        	gpsStatus = MyLocation.getInstance(TrackPathController.this).getLocationManager().getGpsStatus(gpsStatus);
		        	Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
		        	Iterator<GpsSatellite> sat = satellites.iterator();
		        	while (sat.hasNext()) {
		        		numSatellites++;
		        		sat.next();
		        	}
		        	
		        	debug("GPS: reporting " + String.valueOf(numSatellites) + " satellites");
		        	
		        	// status image level based on numSatellites, using 5 levels
		        	updateGPSSatellites(numSatellites);
		        	// The image level is the satellite count plus one, capped at 5. For example, 0
		        	// satellites gives level 1 and 4 or more give level 5; level 0 is kept for GPS
		        	// stopped.
		        	gpsStatusImage.setImageLevel(Math.min(numSatellites + 1, 5));
		        	
		        	break;
				}
			}
	    	
	    };
	    
	    /** some measured locations values */
	    private ArrayList<Location> locations = new ArrayList<Location>();
	    
	    // one marker per mile (or km) reached
	    private ArrayList<MileMarker> mileMarkers = new ArrayList<MileMarker>();
	    
	    /* ******* GPS Location ********  */
	    
	    /** called when GPS updated number of satellites */
	    protected void updateGPSSatellites(int numSatellites) {
	    	// This is the only place the signal is marked active, and any positive satellite count
	    	// is enough.
	    	if(numSatellites > 0) {
	    		gpsActive = true;
	    		gpsProgress.setVisibility(View.GONE);
	    	}
	    	else {
	    		gpsActive = false;
	    		gpsProgress.setVisibility(View.VISIBLE);  // show progress until app gets GPS lock
	    	}
	    }
	    
	    private void debugLoc(String s) {
	    	Utl.debug(s);
	    	debugLoc.setText(s);
	    }
	    
	    private LocationListener locListener = new LocationListener() {
	    	
	    	@Override
	    	public void onStatusChanged(String provider, int status, Bundle extras) {
	    		Utl.debug("GPS status changed: " + provider + ",  " + String.valueOf(status));
	    		if(status == LocationProvider.AVAILABLE) {
	    			// If the extras carry no satellite count, 1 is assumed, which is enough to
	    			// mark the signal active.
	    			int numSatellites = extras.getInt("satellites", 1);  // start with at least 1 satellite
	    			debug("GPS: provider available with " + String.valueOf(numSatellites) + " satellites");
	    			gpsStatusImage.setImageLevel(Math.min(numSatellites + 1, 5));
	    			updateGPSSatellites(numSatellites);
	    		}
	    	}

	    	@Override
	    	public void onLocationChanged(Location location) {
	    		// Fixes are logged only while the signal counts as active and the timer has been
	    		// resumed with GPS allowed. Every other fix only updates the debug line.
	    		if(gpsActive && storeLocationData) {  // make sure we have a location change and user has allowed us to store data
	    			long startTime = System.currentTimeMillis();
	    			float additionalDistance = 0;  // track of how many new meters when location updated
	    			if(locations.size() > 0) {
	    				Location lastLocation = locations.get(locations.size()-1);  // get the location before this one

	    				additionalDistance = Math.abs(location.distanceTo(lastLocation));
		    			
                        // if we just exceeded to the next mile, or km in metric, create a new mile marker and update the mile marker array adapter backing the stats listview
		    			int floorDist = (int) Math.floor(UnitsUtil.convertMetersToPreferredDistance(TrackPathController.this, false, totalMeters));
		    			totalMeters += additionalDistance;  // update total distance
		    			int newFloorDist = (int) Math.floor(UnitsUtil.convertMetersToPreferredDistance(TrackPathController.this, false, totalMeters));
		    			if (newFloorDist > 0 && newFloorDist == floorDist + 1) {
		    				updateMileMarkers();
		    			}
		    			
		    			// add in any additional elevation gain
		    			if (lastLocation.getAltitude() < location.getAltitude()) {
		    				// Only climbs are added; descents are ignored. For example, altitudes
		    				// 100 → 103 → 101 → 104 give 6 m of gain.
		    				elevationGainedMeters += location.getAltitude() - lastLocation.getAltitude();
		    			}
		    			
		    			maxMetersPerSecond = Math.max(maxMetersPerSecond, location.getSpeed());
		    			
		    			updateDistanceDisplay();
	    			} else {
	    				// The very first logged fix has no previous point, so it adds no distance
	    				// and opens the first in-progress marker at the current total.
	    				updateMileMarkers();
	    			}

	    			updateAltitudeAndSpeed(location);
	    			
	    			debugLoc("Logged location: " + String.valueOf(location.getLatitude()) + ", " + String.valueOf(location.getLongitude()) + "; total meters: " + totalMeters + ", new meters: " + additionalDistance); 
	    			
	    			Location newLocation = new Location(location);
	    			// Keeps a copy of the reported fix rather than the object passed to the
	    			// listener.
	    			locations.add(newLocation);  // store a copy of the reported location
	    			
	    			long endTime = System.currentTimeMillis();
	    			Utl.debug("New location processing time: " + (endTime - startTime) + " ms");
	    		}
	    		else
	    			debugLoc("Unlogged location: " + String.valueOf(location.getLatitude()) + ", " + String.valueOf(location.getLongitude()));
	    	}
	    	
	    	
	    	
	    	@Override
	    	public void onProviderDisabled(String provider) { }

	    	@Override
	    	public void onProviderEnabled(String provider) { }
	    	
	    	/** add a new mile* marker and post a runnable to the ui thread to update the backing array adapter */
	    	private void updateMileMarkers() {
    			// Closes the in-progress marker and opens the next one at the same elapsed time,
    			// so consecutive splits share a boundary. The last marker in the list is always
    			// the one in progress.
    			long millisElapsed = millisElapsed(); 
    			
    			// end in-progress mile marker
    			if (mileMarkers.size() > 0) {
    				MileMarker lastMileMarker = mileMarkers.get(mileMarkers.size()-1);
    				lastMileMarker.setEndTime(millisElapsed);
    			}
    			
    			// add the new mile marker
                MileMarker mileMarker = new MileMarker(SettingsHelper.getInstance(TrackPathController.this).getDistUnitsValue(TrackPathController.this), millisElapsed, totalMeters);
                mileMarkers.add(mileMarker);
                
                // post to ui thread to update list view
                mUpdateStatsHandler.post(mUpdateMileMarkersRunnable);
	    	}
	    };

	    /** callback runnable used to update stats tab mile marker list view */
	    private final Runnable mUpdateMileMarkersRunnable = new Runnable() {
			public void run() {
					populateMileMarkersList();
			}
		};
		
		
    private TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // The map is handed the current list of logged fixes each time its tab is selected.
            if(MAP_TAB_ID.equals(tabId)) {  
                // hand the path data to the map each time the map tab is selected
            	RalvodorApplication.setLocations(locations);
            }
        }
    };
	    
		
	    /** update the altitude info and other relevant info based on the new location */
	    private void updateAltitudeAndSpeed(Location location) {
	    	String currentPaceStr = "---";
	    	// With no marker yet, current pace shows "---".
	    	if (mileMarkers.size() > 0) {
	    		// there will be a progress mile marker at the end
	    		MileMarker mileInProgress = mileMarkers.get(mileMarkers.size()-1);
	    		currentPaceStr = mileInProgress.currentPaceDisplay(TrackPathController.this, millisElapsed(), totalMeters);
	    	}
	    	currentPaceView.setText(currentPaceStr);
			
	    	long secondsElapsed = secondsElapsed();
	    	String averagePaceViewStr = UnitsUtil.averagePaceDisplay(TrackPathController.this, secondsElapsed, totalMeters);
	    	averagePaceView.setText(averagePaceViewStr);
	    	
	    	String elevationViewStr = UnitsUtil.elevationDisplay(TrackPathController.this, location == null ? 0 : location.getAltitude());
			elevationView.setText(elevationViewStr);
			
			String elevationGainViewStr = UnitsUtil.elevationDisplay(TrackPathController.this, elevationGainedMeters);
			elevationGainView.setText(elevationGainViewStr);
			
			// now set out stats-tab values
			statsCurrentPaceView.setText(currentPaceView.getText());
			statsAveragePaceView.setText(averagePaceView.getText());
			statsElevationView.setText(elevationView.getText());
			statsElevationGainView.setText(elevationGainView.getText());
			
			String maxSpeedViewStr = UnitsUtil.speedDisplay(TrackPathController.this, maxMetersPerSecond);
			statsMaxSpeedView.setText(maxSpeedViewStr);
			
			// Guards the first second against division by zero. For example, 3000 m over 1200 s
			// gives 2.5 m/s.
			String avgSpeedStr = UnitsUtil.speedDisplay(TrackPathController.this, secondsElapsed == 0 ? 0 : totalMeters / secondsElapsed);
			statsAvgSpeedView.setText(avgSpeedStr);
	    }
	    
	    private void updateDistanceDisplay() {
	    	// Once GPS has measured distance, manual entry is locked. The field then only displays
	    	// the tracked total.
	    	if(totalMeters > 0) {
	    		distanceText.setEnabled(false);
	    	}
	    	
	    	String distanceString = UnitsUtil.distanceStringFromMeters(TrackPathController.this, false, totalMeters, Locale.getDefault());
	    	distanceText.setText(distanceString);
	    	statsTotalDistance.setText(distanceText.getText());
	    }
	    
		@Override
		protected void addTickProperties() {
	    	// GPS is stopped and storing is turned off before the properties are built, so no fix
	    	// changes the totals or the location list while they are written.
	    	storeLocationData = false;  // don't track location any more
	    	
	    	MyLocation.getInstance(this).stopGPSTracking();  
	        MyLocation.getInstance(this).removeGPSStatusListener(trackingGpsListener);
	    	gpsStatusImage.setImageLevel(0);
	    	gpsProgress.setVisibility(View.GONE);
	        
			super.addTickProperties();
			
			// Tracked distance takes priority. A manually typed distance is used only when nothing
			// was tracked; it is parsed in the device locale and converted from the preferred
			// units to meters.
			if(totalMeters > 0)
				properties.put("meters", String.valueOf(totalMeters));
			else {
				// see if distance was entered manually
				String distance = distanceText.getText().toString();
				if(Utl.stringIsNotNullOrEmpty(distance)) {
					float distanceInPreferredUnits = UnitsUtil.parseFloatInLocale(Locale.getDefault(), distance);
					float distanceInMeters = UnitsUtil.convertDistanceToMeters(this, false, distanceInPreferredUnits);
					properties.put("meters",  String.valueOf(distanceInMeters));
				}
			}
			
			// fill in from-to calendars if not filled out
			if(from == null)
				from = Calendar.getInstance();
			
			// The shared formatter is pointed at each calendar before formatting. The path data
			// below is formatted with whichever calendar was set last.
			Utl.FullDateTimeFormatter.setCalendar(from);
			properties.put("from", Utl.FullDateTimeFormatter.format(from.getTime()));
			if(to == null)
				to = from;
			
			Utl.FullDateTimeFormatter.setCalendar(to);
			properties.put("to", Utl.FullDateTimeFormatter.format(to.getTime()));
			
			// add in list of coordinates, converted to a string
			properties.put("coordinates", createCoordinatesString());
			
			properties.put("path_data", createPathDataString());
		}


		/** a string representation of the latitude, longitudes */
		private String createCoordinatesString() {
			// Each point is written as "lat,lng|", pipe-terminated. For example,
			// "37.1,-122.2|37.2,-122.3|". With no points the result is an empty string.
			StringBuilder sb = new StringBuilder();
			for(Location location : locations) {
				sb.append(String.valueOf(location.getLatitude()));
				sb.append(",");
				sb.append(String.valueOf(location.getLongitude()));
				sb.append("|");
			}
			
			return sb.toString();
		}
		
		/** a string representation of relevant parts of the location measured
		 * lat,lng,altitude,accuracy,accuracy,bearing,speed,time
		 */
		private String createPathDataString() {
			// There are eight comma-separated fields per point, each point ending in "|". Accuracy
			// fills both the fourth and fifth fields, as the layout above lists.
			StringBuilder sb = new StringBuilder();
			for(Location location : locations) {
				sb.append(String.valueOf(location.getLatitude()));
				sb.append(",");
				sb.append(String.valueOf(location.getLongitude()));
				sb.append(",");
				sb.append(String.valueOf(location.getAltitude()));
				sb.append(",");
				sb.append(String.valueOf(location.getAccuracy()));
				sb.append(",");
				sb.append(String.valueOf(location.getAccuracy()));
				sb.append(",");
				sb.append(String.valueOf(location.getBearing()));
				sb.append(",");
				sb.append(String.valueOf(location.getSpeed()));
				sb.append(",");
				
				// repackage location time
				Date d = new Date(location.getTime());
				sb.append(Utl.FullDateTimeFormatter.format(d));
				sb.append("|");
			}
			
			return sb.toString();
		}
		

		@Override
		protected boolean formHasChanged() {
			boolean distanceHasChanged = false;
			// see if distance was entered manually
			String distance = distanceText.getText().toString();
			if(Utl.stringIsNotNullOrEmpty(distance)) {
				// handle commas, etc
				float distanceInMeters = UnitsUtil.convertDistanceToMeters(this, false, UnitsUtil.parseFloatInLocale(Locale.getDefault(), distance));
				if (distanceInMeters > 0) {
					distanceHasChanged = true;
				}
			}		
			
			// The form counts as changed when either a typed distance converts to more than 0 m or
			// GPS has tracked any distance.
			if (distanceHasChanged || (totalMeters > 0)) {
				distanceHasChanged = true;
			}
			
			return distanceHasChanged || super.formHasChanged();
		}
		
		
		/*
		 * populate list view with split times for each mile marker - display no results message in specific instances
		 */
		private void populateMileMarkersList() {
			try {
				mStatsListAdapter = new SeparatedListAdapter(this);
				// Newest split first. The title number is the list index plus one, so the first
				// marker is always numbered 1 whatever its display position.
				for (int i=mileMarkers.size()-1; i>=0; i--) {
					MileMarker mileMarker = mileMarkers.get(i);
					mStatsListAdapter.addSection(MileMarker.getSectionTitle(this, mileMarker, i+1), getMileMarkerListAdapter(mileMarker));
				}
				
				mStatsListView.setAdapter(mStatsListAdapter);
			} finally {
				// The empty view and the list visibility are updated even if building the adapter
				// fails.
				ensureMileMarkerResults();
			}
		}
		
		/** get the list view adapter */
		private ArrayAdapter<String> getMileMarkerListAdapter(final MileMarker mileMarker) {
			String[] sectionValues = new String[]{mileMarker.averagePaceDisplay(this)};
			// The running split shows an "in progress" label instead of a pace.
			if (mileMarker.isInProgress()) {
				sectionValues = new String[]{getString(R.string.ls_paren_in_progress)};
			}
			return new ArrayAdapter<String>(this, R.layout.split_time_list_item, sectionValues);
		}
		
		/**
		 * Show the list, or an empty message for the current distance units
		 */
		private void ensureMileMarkerResults() {
			if(mStatsListAdapter.getCount() > 0) {
				mEmpty.setVisibility(View.GONE);
				mStatsListView.setVisibility(View.VISIBLE);
	       } else {
				mEmpty.setVisibility(View.VISIBLE);
				
				// A unit value of 0 means miles, matching the split titles.
				if(SettingsHelper.getInstance(this).getDistUnitsValue(this) == 0) {
					mEmptyText.setText(R.string.ls_no_mile_split_times_yet);
				} else {
					mEmptyText.setText(R.string.ls_no_km_split_times_yet);
				}
				
				mStatsListView.setVisibility(View.GONE);
	       }
		}
		
		/** models a mile or km split */
		private static class MileMarker {
			private final int mUnits; // 0 = miles, otherwise km
			private final long mMillisElapsedAtStart;
			private long mMillisElapsedAtEnd;  // initially 0, 
			private final float mTotalMetersAtStart; // the total meters up 'til this mile marker
			
			
			/**
			 * @param units
			 * @param millisElapsed - the time that has elapsed at this mile marker
			 * @param totalMetersAtStart - the total meters up to this point
			 */
			public MileMarker(final int units, final long millisElapsed, final float totalMetersAtStart) {
				mUnits = units;
				mMillisElapsedAtStart = millisElapsed;
				// An end time of 0 doubles as "still in progress", so a marker closed at 0 elapsed
				// millis still reads as in progress.
				mMillisElapsedAtEnd = 0; // this will be set later
				mTotalMetersAtStart = totalMetersAtStart;
			}

			/**
			 * Set the end time for this mile marker.  Means that the next mile
			 * marker has been reached.  Elapsed time can then be calculated
			 * @param millisElapsed - the elapsed millis at the end of this marker
			 */
			public void setEndTime(long millisElapsed) {
				mMillisElapsedAtEnd = millisElapsed;
			}
			
			/** get the mile distance used for this interval - 1 mile or 1 km */
			private float getMarkerDistanceInMeters() {
				// A unit value of 0 means miles (1609.344 m). Any other value means km (1000 m).
				return (mUnits == 0 ? 1609.344f : 1000.0f);
			}

			/** get the average pace display for this mile marker */
			public String averagePaceDisplay(final Context c) {
				if (mMillisElapsedAtEnd == 0) {
					return "---";
				}
				// Integer division drops the sub-second part. For example, 425,900 ms becomes 425
				// s.
				return UnitsUtil.averagePaceDisplay(c, (mMillisElapsedAtEnd-mMillisElapsedAtStart)/1000, getMarkerDistanceInMeters());
			}
			
			/** get the projected pace for the mile at this marker based on the pace so far */
			public String currentPaceDisplay(final Context c, long millisElapsedNow, float metersSoFar) {
				// Only the in-progress marker projects a pace. A finished marker shows its average
				// instead.
				if (mMillisElapsedAtEnd != 0) {
					return "---";
				}
				
				long secondsInMileSoFar = (millisElapsedNow - mMillisElapsedAtStart) / 1000;
				// This is the fraction of the current unit covered so far. For example, 402 m into
				// a 1609.344 m mile is about 0.25.
				float percentOfDistance = (metersSoFar - mTotalMetersAtStart) / getMarkerDistanceInMeters();
				// Below 5% (about 80 m of a mile or 50 m of a km) too little is known to project.
				if (percentOfDistance <= 0.05f) {
					// in first 5%, not much info here
					return "---";
				}
				
				// Projects the time for the whole unit from the pace so far. For example, 300 s
				// over 0.25 of a mile projects 1200 s.
				float projectedSeconds = (float) secondsInMileSoFar / percentOfDistance;
				return UnitsUtil.averagePaceDisplay(c, (long)projectedSeconds, getMarkerDistanceInMeters());
			}
			
			/** return true if the end time has not yet been set */
			public boolean isInProgress() {
				return (mMillisElapsedAtEnd == 0);
			}
			
			/** get the section title for the mile marker - e.g. Mile 1 / KM 2, etc */
			public static String getSectionTitle(final Context c, final MileMarker mileMarker, final int mileNumber) {
				if(SettingsHelper.getInstance(c).getDistUnitsValue(c) == 0)  // miles
					return new StringBuilder(c.getString(R.string.ls_mile_label)).append(" ").append(mileNumber).toString();
				else
					return new StringBuilder(c.getString(R.string.ls_km_label)).append(" ").append(mileNumber).toString();
			}
		}
}
