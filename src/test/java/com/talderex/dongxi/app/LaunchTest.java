package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the splash, then the welcome pager on the first run, else the home screen showing the
 * recommend feed from the API server.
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
        idleFor(3000);
        assertTrue("splash stays under the next screen", splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void idleFor(long ms) {
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } catch (IllegalStateException e) {
            // Robolectric keeps one instance of a manifest receiver, so the CHECK the push SDK's receiver sends to
            // its own app while it handles the app's START is finished twice (Android makes a new instance).
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
            idleFor(ms);
        }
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
            idleFor(50);
        }
        assertTrue("no feed cards", feed.getAdapter() != null
                && feed.getAdapter().getCount() > feed.getHeaderViewsCount());
    }

    @Test
    public void firstLaunchShowsTheWelcomeThenEntersTheApp() {
        Intent next = leaveSplash();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        RecommendFeedTest.assertStat("appFirstLaunch");

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.wel_view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idleFor(100);
        welcome.findViewById(R.id.iv_enter_app).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue("welcome stays under home", welcome.isFinishing());
    }
}
