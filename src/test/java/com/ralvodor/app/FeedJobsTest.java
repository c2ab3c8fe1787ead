/*
 * Drives the Updates and Leaders tabs end to end against the service. seed creates three users,
 * their ticks, a follow and a comment. openTab starts the main activity with a tab action and
 * waits for its loading dialog to close, and filter presses the everyone, nearby or friends button
 * and waits for the reload. Row views are built straight from each list's adapter, so the
 * assertions read the text a user would see. Nearby results depend on the GPS position set by
 * lastKnownLocation, friends results on signing Jane into the app, and the failure cases on a base
 * URL the app cannot connect to.
 */
package com.ralvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.leaderboard.LeadersActivity;
import com.ralvodor.app.updates.UpdatesActivity;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recent updates and the leaderboard, with their three filters. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends AppTestSupport {
    /**
     * Seattle coordinates shared by seed, where Jane and Ann tick, and by the nearby filter, so
     * both sides agree on where the user is.
     */
    static final double SEATTLE_LAT = 47.6, SEATTLE_LON = -122.3;

    /**
     * Values taken from index 1 of each signUpElsewhere result and passed to tickElsewhere and
     * post as the acting user.
     */
    private String jane, john;

    /** Jane ran twice in Seattle and follows John, who hiked in Denver; Ann cycled in Seattle. */
    private void seed() throws Exception {
        // Sign-up order matters: later paths use the slugs jane-doe-1 and john-roe-2, whose
        // numbers follow this order.
        jane = signUpElsewhere("Jane", "Doe", "jane@example.com", "pw")[1];
        john = signUpElsewhere("John", "Roe", "john@example.com", "pw")[1];
        String ann = signUpElsewhere("Ann", "Lee", "ann@example.com", "pw")[1];
        // Jane's 1800-second run is the activity 2 that John comments on and that her row links
        // to; 1800 s shows as 30 min.
        tickElsewhere(jane, "run", 1200, SEATTLE_LAT, SEATTLE_LON);
        tickElsewhere(jane, "run", 1800, SEATTLE_LAT, SEATTLE_LON);
        tickElsewhere(john, "hike", 7200, 39.7, -105.0);
        // Ann is 0.1 degree north of Seattle, close enough for the nearby filter, while John's
        // hike is not.
        tickElsewhere(ann, "bike", 600, SEATTLE_LAT + 0.1, SEATTLE_LON);
        // Jane follows John, so her friends filter returns rows for both of them.
        post("users/john-roe-2/follow", null, jane);
        post("activities/2/comment?text=Nice", null, john);
    }

    private static void lastKnownLocation(double lat, double lon) {
        // Enables the GPS provider on the shadow location manager and stores a position there, so
        // the nearby filter finds a location instead of raising its location alert.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    private static <T extends android.app.ListActivity> T openTab(String action) throws Exception {
        // The intent action selects which tab the host opens.
        Ralvodor main = Robolectric.buildActivity(Ralvodor.class, new Intent(action)).setup().get();
        T tab = startCurrentTab(main);
        // The loading dialog stays up while the first page loads; returning earlier would let
        // counts be read from a list not yet filled.
        waitFor(() -> !shadowOf(main).getDialogById(Ralvodor.LOADING_PROGRESS_DIALOG).isShowing());
        return tab;
    }

    /** Presses a filter, and pages down the list once the screen's reply waits on the UI thread. */
    private static void filter(android.app.ListActivity tab, int button) throws Exception {
        tab.findViewById(button).performClick();
        // Joins every live thread whose class is nested in the tab's activity class, up to ten
        // seconds each, so the worker started by the click has ended before the list is read.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getClass().getName().startsWith(tab.getClass().getName() + "$")) {
                worker.join(10000);
            }
        }
        // The page-down key reaches the list only after the workers end, and then the host's
        // loading dialog is awaited, as in openTab.
        tab.getListView().onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        // The tab runs inside the host activity, so its parent is the Ralvodor instance that owns
        // the loading dialog.
        Ralvodor main = (Ralvodor) tab.getParent();
        waitFor(() -> !shadowOf(main).getDialogById(Ralvodor.LOADING_PROGRESS_DIALOG).isShowing());
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh view with no recycled one, so this works for rows that are
        // off screen too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(android.app.ListActivity tab) {
        return tab.getListView().getAdapter().getCount();
    }

    @Test
    public void updatesShowEveryoneNearbyAndFriends() throws Exception {
        seed();
        UpdatesActivity updates = openTab("com.ralvodor.app.UPDATES");
        // Four ticks give three rows: Jane's two runs share one row, which counts the other run as
        // "and 1 more".
        assertEquals(3, count(updates));
        // The active filter's button is disabled, and everyone is the filter a new tab starts
        // with.
        assertFalse(updates.findViewById(R.id.list_button_everyone).isEnabled());
        View ann = row(updates.getListView(), 0);
        // Newest first: Ann ticked last, so her row is at position 0, named by first name and last
        // initial.
        assertEquals("Ann L.", text(ann, R.id.update_title));
        View janeRow = row(updates.getListView(), 2);
        assertEquals("Tracked run for 30 min", text(janeRow, R.id.update_text));
        assertEquals("1 comment", text(janeRow, R.id.update_comment));
        assertEquals("and 1 more", text(janeRow, R.id.update_related));

        URL thumb = new URL(baseUrl + "users/jane-doe-1/thumb.png");
        // Thumbnails load in the background; the wait ends once Jane's picture sits in the
        // application's image cache.
        waitFor(() -> RalvodorApplication.getImageCache().containsKey(thumb));

        updates.getListView().performItemClick(janeRow, 2, 2);
        assertEquals(baseUrl + "activities/2", shadowOf(updates).getNextStartedActivity().getDataString());

        // From the Seattle position only Jane and Ann are near, so the count drops from 3 to 2.
        lastKnownLocation(SEATTLE_LAT, SEATTLE_LON);
        filter(updates, R.id.list_button_nearby);
        assertEquals(2, count(updates));
        assertFalse(updates.findViewById(R.id.list_button_nearby).isEnabled());

        // Friends needs a signed-in user; Jane follows John, so two rows remain, and John ticked
        // after Jane, so his row comes first.
        signInApp("jane@example.com", "pw");
        filter(updates, R.id.list_button_friends);
        assertEquals(2, count(updates));
        assertEquals("John R.", text(row(updates.getListView(), 0), R.id.update_title));
    }

    @Test
    public void updatesAlertsAndFailures() throws Exception {
        UpdatesActivity updates = openTab("com.ralvodor.app.UPDATES");
        // With no seeded data the list is empty, the empty view shows its message and no alert is
        // raised.
        assertEquals(0, count(updates));
        assertNull(latestAlert());
        assertEquals(updates.getString(R.string.ls_no_recent_updates_yet_),
                ((TextView) updates.findViewById(android.R.id.empty)).getText().toString());

        // Friends while signed out raises an alert whose positive button starts the login screen.
        click(updates, R.id.list_button_friends);
        assertEquals(updates.getString(R.string.ls_you_must_be_logged_in_to_see_you_and_your_friends_recent_updates_), alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("com.ralvodor.app.LOGIN", shadowOf(updates).getNextStartedActivity().getAction());

        // No last known location was set in this test, so nearby raises the location alert.
        click(updates, R.id.list_button_nearby);
        assertEquals(updates.getString(R.string.ls_unable_to_determine_current_location_make_sure_airplane_mode_is_off_and_you_allow_lo),
                alertMessage());

        // The base URL is switched before everyone reloads; after the location alert is dismissed,
        // the empty view reports the failed load and an alert explains the connection problem.
        System.setProperty(Utl.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        press(AlertDialog.BUTTON_POSITIVE);
        click(updates, R.id.list_button_everyone);
        TextView empty = (TextView) updates.findViewById(android.R.id.empty);
        waitFor(() -> empty.getText().toString().equals(updates.getString(R.string.ls_unable_to_load_recent_updates_)));
        assertEquals(updates.getString(R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_), alertMessage());
    }

    @Test
    public void leadersShowPlacesYouAndFriends() throws Exception {
        seed();
        LeadersActivity leaders = openTab("com.ralvodor.app.LEADERS");
        // John ranks first with 13 points, and clicking his row opens his profile page.
        assertEquals(3, count(leaders));
        View first = row(leaders.getListView(), 0);
        assertEquals("#1 John R.", text(first, R.id.leader_title));
        assertEquals("13 points", text(first, R.id.leader_points));
        leaders.getListView().performItemClick(first, 0, 0);
        assertEquals(baseUrl + "users/john-roe-2", shadowOf(leaders).getNextStartedActivity().getDataString());

        lastKnownLocation(SEATTLE_LAT, SEATTLE_LON);
        // From the Seattle position only the two Seattle users remain on the board.
        filter(leaders, R.id.list_button_nearby);
        assertEquals(2, count(leaders));

        signInApp("jane@example.com", "pw");
        // Opening with the friends action disables the friends button; Jane's own row reads "You"
        // at place 2, behind John.
        LeadersActivity friends = openTab("com.ralvodor.app.LEADERS_FRIENDS");
        assertFalse(friends.findViewById(R.id.list_button_friends).isEnabled());
        assertEquals(2, count(friends));
        assertEquals("#2 You", text(row(friends.getListView(), 1), R.id.leader_title));

        // With the service unreachable, switching to everyone leaves no rows and the empty view is
        // shown.
        System.setProperty(Utl.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        filter(friends, R.id.list_button_everyone);
        assertEquals(0, count(friends));
        assertEquals(View.VISIBLE, friends.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void leadersFailureShowsUnableToLoad() throws Exception {
        // The base URL is set before the tab opens, so the very first load fails: the empty view
        // shows the leaderboard error and the alert carries the error title.
        System.setProperty(Utl.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        LeadersActivity leaders = openTab("com.ralvodor.app.LEADERS");
        TextView empty = (TextView) leaders.findViewById(android.R.id.empty);
        waitFor(() -> empty.getText().toString().equals(leaders.getString(R.string.ls_unable_to_load_leaderboard_)));
        assertEquals(leaders.getString(R.string.ls_error_loading_leaderboard), String.valueOf(shadowOf(latestAlert()).getTitle()));
    }
}
