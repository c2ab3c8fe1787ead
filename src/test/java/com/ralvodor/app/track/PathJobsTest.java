/*
 * Robolectric tests for GPS path tracking. The run screen turns simulated fixes into distance,
 * elevation, speed and split stats, draws them on the map screen and saves them; other tests cover
 * the GPS-off and weak-signal dialogs and the path service's notification and wake lock. Fixes
 * come through Robolectric's location shadow and satellite status through GpsStatusShadow, both
 * reached via the gps helper. The fix helper advances the clock one minute before each location,
 * so speeds, splits and totals follow from fixed steps.
 */
package com.ralvodor.app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.ralvodor.app.AppTestSupport;
import com.ralvodor.app.R;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.track.path.GeoUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

/** Track a GPS path, its stats, its map and its service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class PathJobsTest extends AppTestSupport {
    /**
     * LAT, LON is the first fix; a degree of latitude is about 111 km, so STEP gives the 400 m
     * between fixes.
     */
    static final double LAT = 47.6, LON = -122.3, STEP = 0.0036;

    private static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The cast works only because the class config registers GpsStatusShadow for LocationManager.
     */
    private static GpsStatusShadow gps(boolean enabled) {
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return (GpsStatusShadow) Shadow.extract(lm());
    }

    /**
     * Fractional indexes give points between fixes, as the map test does with 2.5.
     */
    private static Location fixAt(double i) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(LAT + i * STEP);
        loc.setLongitude(LON + i * 0.0005);
        return loc;
    }

    /** A fix every minute, 400 m north and 37 m east of the one before and 10 m higher. */
    private static void fix(int i) {
        // Both wall and elapsed times are stamped from the advanced clocks, so each fix is 60 s
        // after the one before.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Location loc = fixAt(i);
        loc.setAltitude(100 + 10 * i);
        loc.setSpeed(6.7f);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm()).simulateLocation(loc);
        // Idling delivers the simulated location to the screen's listeners before the caller reads
        // its stats.
        ShadowLooper.idleMainLooper();
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pathIsLoggedMappedAndSaved() throws Exception {
        GpsStatusShadow gps = gps(true);
        TrackPathController run = openSport("com.ralvodor.app.track.RUN");
        ImageView status = (ImageView) run.findViewById(R.id.gps_status_image);
        assertEquals(0, status.getDrawable().getLevel());
        gps.simulateSatellites(4);
        // Four satellites raise the status image to level 5 and hide the progress spinner.
        assertEquals(5, status.getDrawable().getLevel());
        assertEquals(View.GONE, run.findViewById(R.id.gps_progress).getVisibility());

        click(run, R.id.track_startResumeButton);
        // Starting to track drops the screen's GPS status listener.
        assertTrue(gps.getGpsListeners().isEmpty());
        java.util.Calendar started = run.from;
        click(run, R.id.track_startResumeButton);
        click(run, R.id.track_startResumeButton);
        // Pausing and resuming keep the start time taken by the first start.
        assertSame(started, run.from);
        for (int i = 0; i <= 5; i++) {
            fix(i);
        }
        // Five gaps of about 402 m make about 2010 m, or 1.25 miles, and the field is filled by
        // GPS and disabled for typing.
        assertEquals("1.25", ((EditText) run.findViewById(R.id.track_distance)).getText().toString());
        assertFalse(run.findViewById(R.id.track_distance).isEnabled());
        // Altitude rises from 100 to 150 m, and 50 m is 164 ft; 6.7 m/s is 14.99 mph.
        assertEquals("164 ft", text(run, R.id.elevation_gain));
        assertEquals("14.99 mph", text(run, R.id.stats_max_speed));
        assertEquals("1.25", text(run, R.id.stats_total_distance));
        ListView splits = (ListView) run.findViewById(R.id.stats_list_view);
        // Splits are listed newest first: the mile in progress, then the finished first mile with
        // its time.
        assertEquals("Mile 2", splits.getAdapter().getItem(0));
        assertEquals(run.getString(R.string.ls_paren_in_progress), splits.getAdapter().getItem(1));
        assertEquals("Mile 1", splits.getAdapter().getItem(2));
        assertEquals("5:00", splits.getAdapter().getItem(3));

        run.getTabHost().setCurrentTabByTag("mapTab");
        ActivityController<PathMap> mapScreen = Robolectric.buildActivity(PathMap.class).setup();
        PathMap map = mapScreen.get();
        ShadowLooper.idleMainLooper();
        assertEquals(6, map.getMapOverlay().getNumberOfPoints());
        MapView view = map.getMapView();
        view.layout(0, 0, 100, 100);
        // In a 100 × 100 view, the point halfway along the path lands within 1 pixel of the
        // centre, so the map is centred on the path.
        Point middle = view.getProjection().toPixels(GeoUtil.getGeoPoint(fixAt(2.5)), null);
        assertEquals(50, middle.x, 1);
        assertEquals(50, middle.y, 1);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Drawing into a bitmap runs the overlay's drawing without a window.
        view.draw(new Canvas(bitmap));
        mapScreen.destroy();
        RalvodorApplication.setLocations(null);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // The destroyed map keeps its 6 points after the shared locations are cleared and 15 s
        // pass.
        assertEquals(6, map.getMapOverlay().getNumberOfPoints());

        click(run, R.id.track_saveButton);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(String.valueOf(run.totalMeters), run.properties.get("meters"));
        // The saved properties hold the total meters, one pipe-separated coordinate per fix, and
        // path data starting with the first fix's latitude, longitude and altitude.
        assertEquals(6, run.properties.get("coordinates").split("\\|").length);
        assertTrue(run.properties.get("path_data").startsWith(LAT + "," + LON + ",100.0,5.0,5.0,0.0,6.7,"));
        assertNotNull(run.properties.get("from"));
        waitFor(run::isFinishing);
        // 1 + 2 = 3 points for the run.
        assertEquals(1 + 2, RalvodorApplication.getTick().getActivityPoints());
    }

    @Test
    public void weakSignalAndGpsOffDialogs() throws Exception {
        gps(false);
        TrackPathController off = openSport("com.ralvodor.app.track.HIKE");
        assertEquals(off.getString(R.string.ls_unable_to_determine_current_location_make_sure_airplane_mode_is_off_and_you_allow_lo),
                String.valueOf(shadowOf(latestAlert()).getMessage()));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With GPS off, opening a path screen warns at once, and the positive button opens the
        // location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());

        GpsStatusShadow gps = gps(true);
        PreferenceManager.getDefaultSharedPreferences(off).edit().putString("dist_units", "1").commit();
        TrackPathController weak = openSport("com.ralvodor.app.track.BIKE");
        // Distance units "1" switch the split texts to kilometres.
        assertEquals("No km split times yet", text(weak, R.id.emptyText));
        gps.simulateSatellites(0);
        assertEquals(1, ((ImageView) weak.findViewById(R.id.gps_status_image)).getDrawable().getLevel());
        click(weak, R.id.track_startResumeButton);
        assertEquals(weak.getString(R.string.ls_weak_gps_signal), String.valueOf(shadowOf(latestAlert()).getTitle()));
        // With no satellites, starting asks about the weak signal; the negative button starts
        // tracking anyway, so the button shows Pause.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(weak.getString(R.string.ls_pause), ((TextView) weak.findViewById(R.id.track_startResumeButton)).getText().toString());
        fix(0);
        fix(1);
        assertEquals("", ((EditText) weak.findViewById(R.id.track_distance)).getText().toString());
    }

    @Test
    public void serviceKeepsNotificationAndWakeLockWhileTracking() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PathService.class).putExtra(PathService.SPORT_HANDLE, "run");
        // Starting the service with the "run" handle posts notification 1 titled after the sport
        // and takes a wake lock; destroying it releases the lock and cancels the notification.
        ServiceController<PathService> service = Robolectric.buildService(PathService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Ralvodor Run", shadowOf(n).getContentTitle().toString());
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.destroy();
        assertFalse(lock.isHeld());
        assertNull(shadowOf(nm).getNotification(1));
    }
}
