/*
 * Process-wide wrapper around the system LocationManager that returns last known locations and
 * runs GPS updates for one listener at a time. getInstance creates the single instance on its
 * first call, from whatever context it receives. startGPSTracking registers a listener only when
 * none is held. stopGPSTracking unregisters that listener and clears it, so a new one can then
 * start.
 */
package com.ralvodor.app.global;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocation {
	
	// Singleton
	private static MyLocation sMyLocation = null;

	public synchronized static MyLocation getInstance(Context ctx) {
		if (null == sMyLocation) {
			sMyLocation = new MyLocation(ctx);
		}
		
		return sMyLocation;
	}
	
	private MyLocation(Context ctx) {
		lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public LocationManager getLocationManager() {
		return lm;
	}
	
	public boolean gpsProviderIsEnabled() {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public synchronized Location getLastKnownLocation() {
		Location lkgLocation = null;
		try {
			Criteria c = new Criteria();
			c.setPowerRequirement(Criteria.POWER_LOW);
			// Picks the best enabled provider for low power. Any exception from this lookup or
			// from the location read is handled, and null is returned.
			String provider = lm.getBestProvider(c, true);
			lkgLocation = lm.getLastKnownLocation(provider);
		} catch (Exception e) {
			Utl.handleException(e);
		}
		
		return lkgLocation;
	}
	
	public void setGPSStatusListener(GpsStatus.Listener gpso) {
		lm.addGpsStatusListener(gpso);
	}
	
	public void removeGPSStatusListener(GpsStatus.Listener gpso) {
		lm.removeGpsStatusListener(gpso);
	}
	
	public boolean startGPSTracking(LocationListener ll) {
		// A call made while another listener is registered leaves the existing one in place and
		// still returns true.
		if (null == callersLocationListener) {
			callersLocationListener = ll;
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
					MIN_LOCATION_UPDATE_TIME,
					MIN_LOCATION_UPDATE_DISTANCE, ll);
		}

		return true;
	}
	
	public void stopGPSTracking() {
		if (null != callersLocationListener) {
			lm.removeUpdates(callersLocationListener);
			callersLocationListener = null;
		}
	}
	
	private final LocationManager lm;
	private LocationListener callersLocationListener = null;
	
	private static final long MIN_LOCATION_UPDATE_TIME = 15L; // milliseconds
	private static final float MIN_LOCATION_UPDATE_DISTANCE = 15f; // meters
}
