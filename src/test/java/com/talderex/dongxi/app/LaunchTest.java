package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the splash, then the home screen showing the recommend feed from the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /** Leaves the splash its time and returns the screen it starts. */
    private Intent leaveSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashLeadsHomeWithTheFeed() throws Exception {
        PreferenceUtils.saveFirstLoginTag(RuntimeEnvironment.getApplication());
        Intent next = leaveSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView feed = (ListView) home.findViewById(R.id.cardlistview_recommend);
        long end = System.currentTimeMillis() + 10000;
        while (feed.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no feed cards", feed.getAdapter() != null
                && feed.getAdapter().getCount() > feed.getHeaderViewsCount());
    }

    @Test
    public void firstLaunchShowsTheWelcome() {
        assertEquals(WelcomeActivity.class.getName(), leaveSplash().getComponent().getClassName());
    }
}
