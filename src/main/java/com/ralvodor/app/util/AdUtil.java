package com.ralvodor.app.util;

import android.content.Context;
import android.view.View;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.Utl;

/**
 * Utility class for working with Advertisements
 */
public class AdUtil {
    /**
     * Global setup of a banner advertisement view
     *
     * @param context        parent context
     * @param advertisement  banner ad view
     */
    public static void onCreateAdvertisement(Context context, MobclixMMABannerXLAdView advertisement) {
        // The view starts hidden for every user.
        advertisement.setVisibility(View.GONE);
        advertisement.addMobclixAdViewListener(Utl.getInstance());
        Session session = Session.getInstance(context);
        // Ads are paused only for a logged-in user whose record exists and is marked pro; everyone
        // else keeps loading.
        if (session.userIsLoggedIn() &&
                session.getUser() != null && session.getUser().isPro()) {
            Utl.debug("Pausing ad loading for pro user");
            advertisement.pause();
        }
    }
}
