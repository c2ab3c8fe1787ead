// Stand-in for the Google Analytics tracker: logs what it is given and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "Analytics";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, Context context) {
        Log.i(TAG, "start " + accountId);
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    /**
     * Sends nothing and always gives false, where the real tracker sends its stored hits.
     */
    public boolean dispatch() {
        Log.i(TAG, "dispatch");
        return false;
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
    }

    public void trackPageView(String page) {
        Log.i(TAG, "page " + page);
    }
}
