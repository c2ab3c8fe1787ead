package com.ralvodor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.TabHost;

import com.ralvodor.app.global.AppDelegate;
import com.ralvodor.app.global.Login;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.Utl;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import webservice.RalvodorWebService;

/**
 * Each test gets a fresh web service stand-in, the app pointed at it, and the app's process-wide
 * state as a new process has it.
 */
public abstract class AppTestSupport {
    private static final String GIVEN_URL = System.getProperty(Utl.BASE_URL_PROPERTY);
    protected String baseUrl;

    /** A fresh stand-in on a free port, unless the run names a web service to use. */
    @Before
    public void startService() throws Exception {
        baseUrl = GIVEN_URL != null ? GIVEN_URL : RalvodorWebService.start(0);
        System.setProperty(Utl.BASE_URL_PROPERTY, baseUrl);
        resetProcessState();
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** What a restart of the app's process clears: its singletons and static fields. */
    protected static void resetProcessState() throws Exception {
        setStatic("com.ralvodor.app.global.Session", "sSession", null);
        setStatic("com.ralvodor.app.global.Session", "sForceCreate", false);
        setStatic("com.ralvodor.app.global.MyLocation", "sMyLocation", null);
        setStatic("com.ralvodor.app.util.SettingsHelper", "sSettingsHelper", null);
        setStatic("com.ralvodor.app.global.RalvodorApplication", "tick", null);
        setStatic("com.ralvodor.app.global.RalvodorApplication", "useFriends", false);
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Does the tab host's part that Robolectric leaves out: starts the current tab's activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startCurrentTab(TabActivity host) throws Exception {
        TabHost tabHost = host.getTabHost();
        ShadowTabHost shadowHost = shadowOf(tabHost);
        Intent intent = shadowOf(shadowHost.getCurrentTabSpec()).getContentAsIntent();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setParent(host);
        return controller.setup().get();
    }

    /** Runs the main looper until the worker threads' replies have arrived. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Presses a button of the alert that shows. */
    protected static void press(int which) {
        latestAlert().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String alertMessage() {
        AlertDialog d = latestAlert();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Posts a document to the web service as another client would; the reply body and its cookie. */
    protected String[] post(String path, String xml, String cookie) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(baseUrl + path).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (xml != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(xml.getBytes("UTF-8"));
        }
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String setCookie = c.getHeaderField("Set-Cookie");
        return new String[] {new String(in.readAllBytes(), "UTF-8"),
                setCookie == null ? cookie : setCookie.substring(0, setCookie.indexOf(';'))};
    }

    protected String post(String path, String xml) throws Exception {
        return post(path, xml, null)[0];
    }

    /** An account that another client made on the web service; the reply and its session cookie. */
    protected String[] signUpElsewhere(String first, String last, String email, String pass) throws Exception {
        return post("users.xml", "<user><first-name>" + first + "</first-name><last-name>" + last + "</last-name><email>"
                + email + "</email><password>" + pass + "</password><password-confirmation>" + pass
                + "</password-confirmation></user>", null);
    }

    /** A tick that another client saved; the reply and its session cookie. */
    protected String[] tickElsewhere(String cookie, String sport, int seconds, double lat, double lon) throws Exception {
        return post("generic_ticks.xml", "<generic-tick><props><sport_action_key>" + sport + "</sport_action_key><seconds>"
                + seconds + "</seconds><latitude>" + lat + "</latitude><longitude>" + lon + "</longitude></props></generic-tick>",
                cookie);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the Login screen and presses its button with these fields. */
    protected static Login login(String email, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_pass, pass);
        click(login, R.id.login_button);
        return login;
    }

    /** Signs the app in through its Login screen. */
    protected static void signInApp(String email, String pass) throws Exception {
        Login login = login(email, pass);
        waitFor(() -> Session.getInstance(login).userIsLoggedIn());
    }

    /** What AppDelegate starts for an action, started. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openSport(String action) throws Exception {
        AppDelegate delegate = Robolectric.buildActivity(AppDelegate.class, new Intent(action)).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(delegate).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }
}
