package com.ralvodor.app.track;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Serves GpsStatus listeners as Android does for an app that targets below S, where Robolectric's
 * SDK 35 refuses them: keeps them, tells them of the satellite status a test simulates, and
 * answers getGpsStatus with it.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    private final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();
    private GpsStatus status = GpsStatus.create(new GnssStatus.Builder().build(), 0);

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!gpsListeners.contains(listener)) {
            gpsListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus reuse) {
        return status;
    }

    public List<GpsStatus.Listener> getGpsListeners() {
        return gpsListeners;
    }

    /** Tells the listeners that the GPS sees this many satellites. */
    public void simulateSatellites(int count) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 1; i <= count; i++) {
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
        }
        status = GpsStatus.create(builder.build(), 0);
        for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsListeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
