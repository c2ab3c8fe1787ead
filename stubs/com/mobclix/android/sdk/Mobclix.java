// Stand-in for the Mobclix ad SDK: nothing to set up, no ads are fetched.
package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {
    public static void onCreate(Activity activity) {
    }
}
