/*
 * Checks how the main activity picks its opening tab and when it asks for an app rating, then
 * covers the More list, the FAQ, settings, the about screen and the in-app web view. Each screen
 * is built through Robolectric. The rate prompt is steered by writing the ralvodor_data
 * preferences before the main activity starts. The session changes by signing a user in, either
 * through Session directly or through signInApp. Started intents are read back from each shadow
 * one at a time, so every check takes the next one.
 */
package com.ralvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.RalvodorWebView;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.Settings;
import com.ralvodor.app.global.User;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.more.AboutActivity;
import com.ralvodor.app.more.FaqActivity;
import com.ralvodor.app.more.MoreActivity;
import com.ralvodor.app.track.Properties;

import java.util.Collections;
import java.util.Date;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab from the action, the rate prompt, More, FAQ, settings, about, web view. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends AppTestSupport {

    private static Ralvodor open(String action) {
        // Builds and fully starts the tab host with the given action.
        return Robolectric.buildActivity(Ralvodor.class, new Intent(action)).setup().get();
    }

    @Test
    public void actionChoosesTheTab() {
        assertEquals("updates", open("com.ralvodor.app.UPDATES").getTabHost().getCurrentTabTag());
        assertEquals("more", open("com.ralvodor.app.MORE").getTabHost().getCurrentTabTag());
        // useFriends is a static flag on the application: the updates and more actions leave it
        // false and the friends leaderboard action sets it, so the order of these checks matters.
        assertFalse(RalvodorApplication.useFriends);
        assertEquals("leaders", open("com.ralvodor.app.LEADERS_FRIENDS").getTabHost().getCurrentTabTag());
        assertTrue(RalvodorApplication.useFriends);
        assertEquals("track", open(Intent.ACTION_MAIN).getTabHost().getCurrentTabTag());
    }

    private static void firstRun(long daysAgo, boolean prompted) {
        // Backdates the stored first-run date by daysAgo times 86400000 ms, one day each, in the
        // app's date format; with daysAgo 11 that is 950400000 ms earlier.
        RuntimeEnvironment.getApplication().getSharedPreferences("ralvodor_data", 0).edit()
                .putString("first_run_date", Utl.FullDateTimeFormatter.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)))
                .putBoolean("user_has_been_prompted_to_rate", prompted).commit();
    }

    @Test
    public void ratePromptShowsOnceAfterTenDays() {
        Ralvodor first = open(Intent.ACTION_MAIN);
        assertNull(latestAlert());
        // The first launch records a first-run date and does not prompt.
        assertFalse(first.getSharedPreferences("ralvodor_data", 0).getString("first_run_date", "").isEmpty());

        // Nine days is under the ten-day mark, so no alert appears.
        firstRun(9, false);
        open(Intent.ACTION_MAIN);
        assertNull(latestAlert());

        // Eleven days with no earlier prompt shows the rating alert, and its positive button opens
        // the rate URL.
        firstRun(11, false);
        Ralvodor later = open(Intent.ACTION_MAIN);
        assertEquals(later.getString(R.string.ls_rate_ralvodor_in_the_app_store), alertMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(later.getString(R.string.url_rate_app), shadowOf(later).getNextStartedActivity().getDataString());

        // Once prompted, a later launch stays silent even though the date still qualifies.
        open(Intent.ACTION_MAIN);
        assertNull(latestAlert());
    }

    private static Intent clickRow(MoreActivity more, int position) {
        ListView list = more.getListView();
        // No row view is passed, since the More list acts on the position alone; the returned
        // intent is the next one started.
        list.performItemClick(null, position, position);
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void moreRowsFollowTheSession() throws Exception {
        Ralvodor main = open("com.ralvodor.app.MORE");
        MoreActivity more = startCurrentTab(main);
        ListView list = more.getListView();
        // Signed out there are eight rows with login at position 0; rows 3 to 5 are not checked
        // here.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("com.ralvodor.app.LOGIN", clickRow(more, 0).getAction());
        assertEquals("com.ralvodor.app.FAQ", clickRow(more, 1).getAction());
        Intent feedback = clickRow(more, 2);
        // Feedback is an ACTION_SEND intent whose first recipient is the support address.
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("support@company.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("com.ralvodor.app.SETTINGS", clickRow(more, 6).getAction());
        assertEquals("com.ralvodor.app.ABOUT", clickRow(more, 7).getAction());

        User jane = User.parseUserXML(signUpElsewhere("Jane", "Doe", "jane@example.com", "pw")[0]);
        // Jane is logged in through the session, and the focus change makes the list rebuild: nine
        // rows, with logout at 0 and her profile page at 8.
        Session.getInstance(more).setupUserLogin(jane, more);
        more.onWindowFocusChanged(true);
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("com.ralvodor.app.LOGOUT", clickRow(more, 0).getAction());
        assertEquals(baseUrl + "users/" + jane.getLoginSlug(), clickRow(more, 8).getDataString());
    }

    @Test
    public void faqShowsTheAnswerRendered() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // Ten questions; tapping the first shows an alert with the answer as formatted text, so
        // its HTML tags are gone.
        assertEquals(10, faq.getListView().getAdapter().getCount());
        faq.getListView().performItemClick(null, 0, 0);
        String answer = alertMessage();
        assertTrue(answer.startsWith("You can track over 20 sports, including:"));
        assertFalse(answer.contains("<b>"));
    }

    @Test
    public void settingsChoiceIsTitleAndGoesWithTicks() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ListPreference dist = (ListPreference) settings.findPreference(settings.getString(R.string.prefs_dist_units));
        assertEquals("Miles", dist.getTitle().toString());
        // Setting the value alone does not retitle the preference; after the focus change the
        // title turns from Miles to Kilometers.
        dist.setValue("1");
        settings.onWindowFocusChanged(true);
        assertEquals("Kilometers", dist.getTitle().toString());

        // addScaleProperties writes the chosen scales as strings: distance 1 for the kilometers
        // just picked, and weight 0 as it was left.
        Properties props = new Properties();
        Settings.addScaleProperties(settings, props);
        assertEquals("1", props.get("distance_scale"));
        assertEquals("0", props.get("weight_scale"));
    }

    @Test
    public void aboutEndsWithTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((android.widget.TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text, text.endsWith("Version 1.0"));
    }

    private RalvodorWebView web(String path) {
        // The web view takes the page to load from the intent data.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RalvodorWebView.class)
                .setData(android.net.Uri.parse(baseUrl + path));
        return Robolectric.buildActivity(RalvodorWebView.class, i).setup().get();
    }

    @Test
    public void webViewCarriesTheSessionAndOpensLoginLinks() throws Exception {
        RalvodorWebView anonymous = web("terms");
        WebView view = (WebView) shadowOf(anonymous).getContentView();
        assertEquals(baseUrl + "terms", shadowOf(view).getLastLoadedUrl());
        // Even signed out, a cookie marks the requests as coming from the Android app.
        assertTrue(CookieManager.getInstance().getCookie(baseUrl).contains("android_app_user=1"));
        // A login link inside the page is handed to the app's login screen, and the web view
        // closes.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, baseUrl + "login");
        assertEquals("com.ralvodor.app.LOGIN", shadowOf(anonymous).getNextStartedActivity().getAction());
        assertTrue(anonymous.isFinishing());

        signUpElsewhere("Jane", "Doe", "jane@example.com", "pw");
        signInApp("jane@example.com", "pw");
        RalvodorWebView trip = web("trips/current");
        // Once signed in, the session's auth token is copied into the web cookies.
        assertTrue(CookieManager.getInstance().getCookie(baseUrl).contains("android_auth_token="));
        // Even with history to go back to, the back key finishes the screen.
        shadowOf((WebView) shadowOf(trip).getContentView()).setCanGoBack(true);
        trip.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(trip.isFinishing());

        // A session cookie with a new value, on the domain of the existing first cookie, replaces
        // the old one; a newly opened web view then carries the new token.
        BasicClientCookie sessionCookie = new BasicClientCookie("android_auth_token", "s1");
        sessionCookie.setDomain(Session.getInstance(trip).getCookies().get(0).getDomain());
        sessionCookie.setPath("/");
        Session.getInstance(trip).updateCookies(Collections.singletonList(sessionCookie));
        web("trips/current");
        assertTrue(CookieManager.getInstance().getCookie(baseUrl).contains("android_auth_token=s1"));
    }
}
