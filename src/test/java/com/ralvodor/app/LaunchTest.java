/*
 * Starts from the splash screen, lets its delay run out, and checks that it hands over to the main
 * tab host, which offers four labelled tabs with icons and opens on Track.
 */
package com.ralvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.ralvodor.app.global.Splash;
import com.ralvodor.app.track.TrackActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport {

    @Test
    public void launcherOpensTheFourTabs() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs the main looper three seconds ahead so any delayed start posted by the splash
        // fires.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Ralvodor.class.getName(), next.getComponent().getClassName());

        Ralvodor main = Robolectric.buildActivity(Ralvodor.class, next).setup().get();
        String[][] tabs = {{"track", "Track"}, {"updates", "Updates"}, {"leaders", "Leaders"}, {"more", "More"}};
        for (String[] tab : tabs) {
            // Each tab is looked up by its tag and must carry both its label and an icon.
            TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tab[0]);
            assertEquals(tab[1], shadowOf(spec).getIndicatorLabel());
            assertNotNull(shadowOf(spec).getIndicatorIcon());
        }
        assertEquals("track", main.getTabHost().getCurrentTabTag());
        // Track is the current tab, and its sport grid lists 32 icons.
        TrackActivity track = startCurrentTab(main);
        assertEquals(32, ((android.widget.GridView) track.findViewById(R.id.iconGrid)).getAdapter().getCount());
    }
}
