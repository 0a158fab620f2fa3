/*
 * Runs the launch flow: the splash is built, given three seconds of main-looper time, and must
 * finish after starting the next screen. A saved first-login tag sends it to Home, whose recommend
 * feed must load cards from the stub server; without the tag it goes to the welcome pager and logs
 * appFirstLaunch. The last test checks Back on the splash still leads on exactly once.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // Every test needs the stub server, since the next screens load from it.
        StubServer.ensureStarted();
    }

    /** Leaves the splash its time and returns the screen it starts. */
    private Intent leaveSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of main-looper time covers the splash's delay before it starts the next
        // screen.
        Screens.settle(3000);
        assertTrue("splash stays under the next screen", splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashLeadsHomeWithTheFeed() throws Exception {
        // Saving the first-login tag marks the app as run before, so the splash skips the welcome
        // pager.
        PreferenceUtils.saveFirstLoginTag(RuntimeEnvironment.getApplication());
        Intent next = leaveSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView feed = (ListView) home.findViewById(R.id.cardlistview_recommend);
        Screens.await("the feed", () -> feed.getAdapter() != null);
        // A count above the header count means at least one card row besides the headers.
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
        // Jumps without animation to the last page, where the enter button is; the short settle
        // lets the page show.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Screens.settle(100);
        welcome.findViewById(R.id.iv_enter_app).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue("welcome stays under home", welcome.isFinishing());
    }

    @Test
    public void backOnTheSplashGoesOnOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        Screens.settle(100);
        // Pausing and stopping the splash after Back must not cancel or repeat its timed start:
        // exactly one WelcomeActivity start is queued, with no second after it.
        splash.pause().stop();
        Screens.settle(3000);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull("a second screen", shadowOf(splash.get()).getNextStartedActivity());
    }
}
