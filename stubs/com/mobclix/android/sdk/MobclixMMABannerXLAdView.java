// Stand-in for the Mobclix ad SDK: a banner view that shows no ads.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobclixMMABannerXLAdView extends View {
    public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no ads there is nothing to tell the listener, so it is not kept. */
    public void addMobclixAdViewListener(MobclixAdViewListener listener) {
    }

    /** There are no ads to stop loading. */
    public void pause() {
    }
}
