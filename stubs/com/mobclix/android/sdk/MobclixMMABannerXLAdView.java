// Stand-in for the Mobclix ad SDK: a banner view that shows no ads.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixMMABannerXLAdView extends View {
    private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

    public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean addMobclixAdViewListener(MobclixAdViewListener listener) {
        return listeners.add(listener);
    }

    /** There are no ads to stop loading. */
    public void pause() {
    }
}
