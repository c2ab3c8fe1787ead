/*
 * Holds app-wide static state and helpers shared by the activities: the current tick and location
 * list, a shared image cache, random GUID creation, and all Google Analytics reporting. init
 * should run first so the tracker is started once and the Session, location, settings and Utl
 * singletons exist, and close stops the tracker. Every tracking method does nothing while DEBUG is
 * true and reaches the tracker only through getGATracker, which creates and starts the single
 * tracker on first use.
 */
package com.ralvodor.app.global;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ralvodor.app.imageLoader.ImageCache;
import com.ralvodor.app.track.GenericTick;
import com.ralvodor.app.util.SettingsHelper;

import java.util.ArrayList;
import java.util.UUID;

public class RalvodorApplication extends Application {

	public static boolean CONNECT_TO_PROD = true;
	public static boolean DEBUG = false;

	public static final String TAG = "FitApp";
	public static final String RALVODOR_BASE_URL = "http://www.fitapp.example/";

	public static final int HTTP_CONNECTION_TIMEOUT = 8000;
	public static final int MAX_NUM_CACHE_ELEMENTS = 150;

	private static UUID guid;

	// Google Analytics tracker
	private static GoogleAnalyticsTracker tracker = null;

	public static boolean useFriends = false;

	public static final String ANDROID_TICK_VIA_CODE = "4";
	
	private static GenericTick tick = null;
	private static ArrayList<Location> sLocations = null;
	
	// App global cache of remote image responses.
	private static ImageCache imageCache = new ImageCache(MAX_NUM_CACHE_ELEMENTS);

	/**
	 * Each call makes a fresh random UUID, overwrites the stored guid with it and returns its
	 * string form, so the value changes on every call.
	 */
	public static String getNewGUID() {
		guid = UUID.randomUUID();
		return String.valueOf(guid);
	}

	public static GenericTick getTick() {
		return tick;
	}

	public static void setTick(GenericTick tick) {
		RalvodorApplication.tick = tick;
	}
	
	public static ArrayList<Location> getLocations() {
		return sLocations;
	}

	public static void setLocations(ArrayList<Location> locations) {
		RalvodorApplication.sLocations = locations;
	}
	
	public static ImageCache getImageCache() {
		return imageCache;
	}

	public static void init(Context context) {
		// The tracker is created and started first so dispatchGA has a started tracker to push
		// queued hits; the later calls only build each singleton with this context.
		getGATracker(context);
		dispatchGA(context);
		MyLocation.getInstance(context);
		Session.getInstance(context);
		SettingsHelper.getInstance(context);
		Utl.getInstance();
	}

	public static void close(Context context) {
		// If the tracker was never created, getGATracker creates and starts it here just before it
		// is stopped.
		getGATracker(context).stop();
	}

	// Google Analytics methods
	// Entry point for all GA tracking - do not instantiate the tracker elsewhere
	public static synchronized GoogleAnalyticsTracker getGATracker(Context context) {
		if (tracker == null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start("UA-00000000-0", context);
		}
		return tracker;
	}

	public static void dispatchGA(Context context) {
		if (!DEBUG) {
			Utl.debug("Google Analytics: Dispatching update");
			getGATracker(context).dispatch();
		}
	}

	public static void trackEventCategory(Context context, String category,
			String action) {
		if (!DEBUG) {
			Utl.debug(String.format("Google Analytics: track event: %s, %s",
					category, action));
			getGATracker(context).trackEvent(category, action, "", -1);
		}
	}

	public static void trackEventCategory(Context context, String category,
			String action, String label) {
		if (!DEBUG) {
			Utl.debug(String.format("Google Analytics: track event: %s, %s, %s",
					category, action, label));
			getGATracker(context).trackEvent(category, action, label, -1);
		}
	}

	public static void trackWebViewPageView(Context context, Uri request) {
		if (!DEBUG && request != null) {
			String currentURL = request.toString();
			if (Utl.stringIsNotNullOrEmpty(currentURL)) {
				// URLs under RALVODOR_BASE_URL are reported under /mobile_web: the base followed
				// by trips/5 becomes /trips/5 after the replace and /mobile_web/trips/5 in the
				// end, while any other URL just gets the prefix in front.
				String newURL = "/mobile_web"
						+ currentURL.replace(RALVODOR_BASE_URL, "/");
				Utl.debug(String.format("Google Analytics: Webview: %s", newURL));
				getGATracker(context).trackPageView(newURL);
			}
		}
	}

	public static void trackPageView(Context context) {
		trackPageView(context, context.toString());
	}

	public static void trackPageView(Context context, String className) {
		if (!DEBUG && Utl.stringIsNotNullOrEmpty(className)) {

			// strip the object hash suffix from the class name
			String s = className;
			// An Activity's default toString looks like com.pkg.Settings@41a2b3, so everything
			// from the @ on is dropped to leave the class name; names without an @ are used whole.
			if (className.contains("@"))
				s = className.substring(0, className.indexOf("@"));

			StringBuilder currentPage = new StringBuilder("/" + s);

			// Users logged in with a real account get no suffix, anonymous users get /anon_user
			// and anyone without a session gets /no_session, so one screen is reported under three
			// separate paths.
			if (Session.getInstance(context).userIsLoggedIn()) {
				if (Session.getInstance(context).userLoggedInAsAnonymous()) {
					currentPage.append("/anon_user");
				}
			} else {
				currentPage.append("/no_session");
			}

			Utl.debug(String.format("Google Analytics: Page: %s",
					currentPage.toString()));

			getGATracker(context).trackPageView(currentPage.toString());
		}
	}

	// Called when the overall application is low on memory
	@Override
	public void onLowMemory() {
		Utl.debug("Running low on memeory!!!");
		// Clears the shared image cache before passing the call on to the platform.
		imageCache.clear();
		super.onLowMemory();
	}
}
