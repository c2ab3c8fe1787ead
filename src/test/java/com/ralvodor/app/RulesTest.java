/*
 * Pins down the lower-level rules the screens build on: parsing of tick, leaderboard and update
 * replies, eviction in the image cache, unit conversion and display, the geometry helpers, the
 * saved-exercise list, and how pickers and fields keep values in range. Parsers are fed by serve,
 * a small local HTTP server that returns one fixed body for any path, so good, truncated and
 * non-XML replies can each be tried. The unit checks run twice, first with default preferences and
 * then with all three unit settings switched to metric, which shows the converters read the
 * preferences on each call.
 */
package com.ralvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.android.maps.GeoPoint;
import com.ralvodor.app.global.HMSPickerDialog;
import com.ralvodor.app.imageLoader.ImageCache;
import com.ralvodor.app.leaderboard.LeaderboardItem;
import com.ralvodor.app.leaderboard.LeaderboardParser;
import com.ralvodor.app.track.GenericTick;
import com.ralvodor.app.track.TrackCardioController;
import com.ralvodor.app.track.TrackClimbDetailController;
import com.ralvodor.app.track.TrackClimbController;
import com.ralvodor.app.track.TrackExerciseDetailsController;
import com.ralvodor.app.track.path.GeoUtil;
import com.ralvodor.app.updates.Update;
import com.ralvodor.app.updates.UpdatesParser;
import com.ralvodor.app.util.SettingsHelper;
import com.ralvodor.app.util.UnitsUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void tickReplies() {
        // An error document gives no tick, and its error text is read back through the static
        // getErrorMsg.
        assertNull(GenericTick.parseXMLString("<errors><error>Sport is missing</error></errors>"));
        assertEquals("Sport is missing", GenericTick.getErrorMsg());
        assertNull(GenericTick.parseXMLString(""));
        assertEquals("", GenericTick.getErrorMsg());

        // An unreadable place stops the parse: the points read before it are kept at 5, while the
        // monthly points after it stay at their default 0.
        GenericTick partial = GenericTick.parseXMLString("<generic-tick><activity-points>5</activity-points>"
                + "<leaderboard-place>x</leaderboard-place><activity-points-this-month>9</activity-points-this-month></generic-tick>");
        assertEquals(5, partial.getActivityPoints());
        assertEquals(0, partial.getActivityPointsThisMonth());

        // The status message loses its trailing colon and link, and the nested user element is
        // parsed into a User.
        GenericTick tick = GenericTick.parseXMLString("<generic-tick><twitter-status-message>Ran 5 km: http://x/activities/1"
                + "</twitter-status-message><user><first-name>Jane</first-name><login-slug>jane-1</login-slug></user></generic-tick>");
        assertEquals("Ran 5 km", tick.getTwitterStatusMessageWithoutUrl());
        assertEquals("Jane", tick.getUser().getfName());
    }

    /** Serves one fixed body, as a web service that answers that document would. */
    private static String serve(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body is sent with its exact UTF-8 byte length as the content length.
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void feedParsersOnGoodPartialAndBrokenDocuments() throws Exception {
        String leader = "<leaderboard-position><place>1</place><points>12</points><user><first-name>Ann</first-name>"
                + "<login-slug>ann-3</login-slug></user></leaderboard-position>";
        // Two positions, the second a copy with place 2, parse into two items in order.
        List<LeaderboardItem> good = new LeaderboardParser(context(), serve("<leaderboard><leaderboard-positions>" + leader
                + leader.replace(">1<", ">2<") + "</leaderboard-positions></leaderboard>")).parse();
        assertEquals(2, good.size());
        assertEquals(12, good.get(0).getPoints());
        assertEquals("ann-3", good.get(1).getUser().getLoginSlug());
        // A document cut off inside the second position still yields the complete first one.
        assertEquals(1, new LeaderboardParser(context(), serve("<leaderboard><leaderboard-positions>" + leader
                + "<leaderboard-position><place>2")).parse().size());
        // A non-XML body yields an empty list rather than an error.
        assertEquals(0, new LeaderboardParser(context(), serve("Service unavailable")).parse().size());

        String update = "<recent-update><timestamp>Dec 1</timestamp><text>Ran</text><URL>http://x/activities/4</URL>"
                + "<num_comments>2</num_comments><num_related>1</num_related><user><pro>true</pro></user></recent-update>";
        List<Update> updates = new UpdatesParser(context(), serve("<recent-updates>" + update + "</recent-updates>")).parse();
        assertEquals("http://x/activities/4", updates.get(0).getLink());
        assertEquals(2, updates.get(0).getNumComments());
        assertTrue(updates.get(0).getUser().isPro());
        // An update cut off at an unreadable comment count is dropped, and the complete first one
        // is kept.
        assertEquals(1, new UpdatesParser(context(), serve("<recent-updates>" + update + "<recent-update><num_comments>x"))
                .parse().size());
        // When nothing answers, parse returns an empty list and the response code stays 0.
        UpdatesParser unreachable = new UpdatesParser(context(), "http://127.0.0.1:1/recent_updates.xml");
        assertEquals(0, unreachable.parse().size());
        assertEquals(0, unreachable.getResponseCode());
    }

    @Test
    public void imageCacheDropsTheLeastRecentlyUsed() throws Exception {
        // Capacity two: reading a marks it as used, so adding c evicts b, the least recently used,
        // and two entries remain.
        ImageCache cache = new ImageCache(2);
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        URL a = new URL("http://x/a.png"), b = new URL("http://x/b.png"), c = new URL("http://x/c.png");
        cache.put(a, bmp);
        cache.put(b, bmp);
        cache.get(a);
        cache.put(c, bmp);
        assertTrue(cache.containsKey(a));
        assertFalse(cache.containsKey(b));
        assertEquals(2, cache.usedEntries());
    }

    @Test
    public void unitsFollowTheSettings() {
        Context c = context();
        // Defaults are imperial: 1 mile is 1609.344 m, 100 yards are 91.44 m, and 110 lb counts as
        // 50 kg.
        assertEquals(1609.344f, UnitsUtil.convertDistanceToMeters(c, false, 1), 0.001);
        assertEquals(91.44f, UnitsUtil.convertDistanceToMeters(c, true, 100), 0.001);
        assertEquals(50f, UnitsUtil.convertWeightToKilograms(c, 110), 0.001);
        // Pace is per mile by default: 5000 m is about 3.107 miles, and 1500 s over that is about
        // 483 s, shown as 8:02.
        assertEquals("8:02", UnitsUtil.averagePaceDisplay(c, 1500, 5000));
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", UnitsUtil.timeDisplayFromSeconds(3725));
        // Zero distance shows dashes instead of a pace.
        assertEquals("---", UnitsUtil.averagePaceDisplay(c, 1500, 0));
        // Switches distance, short distance and weight to their second choice, metric.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString("dist_units", "1")
                .putString("short_dist_units", "1").putString("weight_units", "1").commit();
        // Now 2.5 km is 2500 m, short distances are taken as meters unchanged, and weights as
        // kilograms unchanged.
        assertEquals(2500f, UnitsUtil.convertDistanceToMeters(c, false, 2.5f), 0.001);
        assertEquals(100f, UnitsUtil.convertDistanceToMeters(c, true, 100), 0.001);
        assertEquals(110f, UnitsUtil.convertWeightToKilograms(c, 110), 0.001);
        // 1500 s over 5 km is 300 s per km, shown as 5:00.
        assertEquals("5:00", UnitsUtil.averagePaceDisplay(c, 1500, 5000));
        // 120.7 m shows as 120, cut down rather than rounded; 10 m/s shows as 36 km/h.
        assertEquals("120 m", UnitsUtil.elevationDisplay(c, 120.7));
        assertEquals("36.00 km/h", UnitsUtil.speedDisplay(c, 10));
        assertEquals("Kilometers", SettingsHelper.getInstance(c).getDistUnitsName(c).toString());
        // A German locale reads the comma as the decimal mark.
        assertEquals(1.5f, UnitsUtil.parseFloatInLocale(Locale.GERMANY, "1,5"), 0.001);
    }

    private static Location at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void geoRules() {
        // The bounding box takes the smallest latitude and longitude for the south-west corner and
        // the largest for the north-east, in microdegrees, so 47.6 becomes 47600000.
        ArrayList<Location> path = new ArrayList<Location>(Arrays.asList(at(47.6, -122.3), at(47.7, -122.4), at(47.65, -122.2)));
        assertEquals(47600000, GeoUtil.getSouthWest(path).getLatitudeE6());
        assertEquals(-122400000, GeoUtil.getSouthWest(path).getLongitudeE6());
        assertEquals(-122200000, GeoUtil.getNorthEast(path).getLongitudeE6());
        // A latitude of 91 degrees is out of range.
        assertFalse(GeoUtil.isValidGeoPoint(new GeoPoint(91000000, 0)));
        assertTrue(GeoUtil.isValidGeoPoint(GeoUtil.getGeoPoint(path.get(0))));
        // A point between the two ends on the same meridian lies on the segment, so its distance
        // is about 0.
        assertEquals(0, GeoUtil.distance(at(47.65, -122.3), at(47.6, -122.3), at(47.7, -122.3)), 1);
        // A point past the end at 47.7 is measured to that end.
        assertEquals(at(47.8, -122.3).distanceTo(at(47.7, -122.3)), GeoUtil.distance(at(47.8, -122.3), at(47.6, -122.3), at(47.7, -122.3)), 1);
        // When both ends coincide, and the second is later in time as when standing still, the
        // distance is measured straight to that point.
        Location standingStill = at(47.7, -122.3);
        standingStill.setTime(60000);
        assertEquals(at(47.8, -122.3).distanceTo(standingStill), GeoUtil.distance(at(47.8, -122.3), at(47.7, -122.3), standingStill), 1);
    }

    @Test
    public void savedExercisesKeepTheTenMostRecent() {
        // Saving ids 1 to 12 keeps the ten newest, 12 down to 3; saving 5 again moves it to the
        // front, and saving 0 leaves the list as it was, so 5 is first, 12 second and 2 is gone.
        SettingsHelper s = SettingsHelper.getInstance(context());
        for (int id = 1; id <= 12; id++) {
            s.saveWeightExercise(context(), id);
        }
        s.saveWeightExercise(context(), 5);
        s.saveWeightExercise(context(), 0);
        List<Integer> saved = s.getSavedWeightExercises(context());
        assertEquals(10, saved.size());
        assertEquals(Integer.valueOf(5), saved.get(0));
        assertEquals(Integer.valueOf(12), saved.get(1));
        assertFalse(saved.contains(2));
    }

    @Test
    public void typedTimeIsKeptWithinItsRange() throws Exception {
        // A typed minute of 75, seconds of "ab" and one hour decrement end up as 23:59:00: the
        // hour lands on 23, the minutes are held at 59 and the unreadable seconds count as 0.
        TrackCardioController cardio = openSport("com.ralvodor.app.track.CARDIO");
        click(cardio, R.id.track_durationTimer);
        HMSPickerDialog picker = (HMSPickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.hms_picker_minute).findViewById(R.id.number_picker_input)).setText("75");
        ((EditText) picker.findViewById(R.id.hms_picker_second).findViewById(R.id.number_picker_input)).setText("ab");
        picker.findViewById(R.id.hms_picker_hour).findViewById(R.id.number_picker_decrement).performClick();
        picker.findViewById(R.id.hms_okay).performClick();
        // Idles the main looper so work posted by the OK click has run before the timer is read.
        ShadowLooper.idleMainLooper();
        assertEquals("23:59:00", ((android.widget.Chronometer) cardio.findViewById(R.id.track_durationTimer)).getText().toString());
    }

    @Test
    public void seekBarsAndFieldsKeepInStep() {
        // Exercise 1 opens with three sets, and the seek bar sits one above that value, at 4.
        Intent i = new Intent().putExtra("com.ralvodor.app.exerciseId", 1);
        TrackExerciseDetailsController detail = Robolectric.buildActivity(TrackExerciseDetailsController.class, i).setup().get();
        EditText sets = (EditText) detail.findViewById(R.id.sets_text);
        SeekBar setsBar = (SeekBar) detail.findViewById(R.id.sets_seek);
        assertEquals("3", sets.getText().toString());
        assertEquals(3 + 1, setsBar.getProgress());
        // Zero sets are raised to the minimum of 1; 40 pins the bar at its maximum while the field
        // keeps the typed 40.
        sets.setText("0");
        assertEquals("1", sets.getText().toString());
        sets.setText("40");
        assertEquals(setsBar.getMax(), setsBar.getProgress());
        assertEquals("40", sets.getText().toString());
    }

    @Test
    public void refusedTickShowsTheServersMessage() throws Exception {
        // A non-numeric quantity on this climb detail screen is sent so the service refuses the
        // tick.
        Intent i = new Intent().putExtra(TrackClimbController.KEY_ROUTE_STYLE_ID, 1)
                .putExtra(TrackClimbController.KEY_DIFFICULTY, "5.9").putExtra(TrackClimbController.KEY_YOSEMITE_DIFFICULTY, "5.9");
        TrackClimbDetailController detail = Robolectric.buildActivity(TrackClimbDetailController.class, i).setup().get();
        type(detail, R.id.track_climbQuantity, "two");
        click(detail, R.id.track_saveButton);
        // The alert shows the service's own message under the app's save-error title, and the
        // screen stays open for another try.
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("The tick has a value that is no number"));
        assertEquals(detail.getString(R.string.ls_error_saving_please_try_again), String.valueOf(shadowOf(latestAlert()).getTitle()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void unreadableFirstRunDateNeverPrompts() {
        // A first-run date that cannot be parsed never brings up the rating prompt.
        context().getSharedPreferences("ralvodor_data", 0).edit().putString("first_run_date", "long ago")
                .putBoolean("user_has_been_prompted_to_rate", false).commit();
        Robolectric.buildActivity(Ralvodor.class).setup();
        assertNull(latestAlert());
    }
}
