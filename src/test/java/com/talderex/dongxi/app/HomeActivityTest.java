/*
 * Tests Home's fragment switching, Back handling and navigation drawer with a user signed in on
 * the stub server. The fragments are found in the fragment manager by their class names as tags,
 * and the main looper is idled after each switch so the transaction runs. The drawer's open and
 * close are animated, so slide replays their frames before its state is checked. Started screens
 * are read back from the shadow's queue of intents with started, and each stat is checked with
 * RecommendFeedTest.assertStat.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.fragment.HomeFragment;
import com.talderex.dongxi.fragment.UserFragment;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home swaps in the user's profile on the tab event and back again, and hands Back to the home pager, then leaves the
 * app; the drawer shows the signed-in user and leads to the profile tabs, home, publish and settings, or to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void switchesToTheProfileAndHandsBackToThePager() throws Exception {
        StubServer.ensureStarted();
        Screens.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = home.getFragmentManager();

        // The profile tab event replaces the home pager with a UserFragment.
        UIUtils.showUserCreatedStoryTab(home);
        ShadowLooper.idleMainLooper();
        assertNotNull(fm.findFragmentByTag(UserFragment.class.getName()));

        home.switchToHomeFragment();
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag(UserFragment.class.getName()));
        HomeFragment pager = (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getName());
        pager.mHomeViewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // The first Back only returns the pager from page 1 to page 0; the second, on page 0,
        // finishes Home and logs app_terminal.
        home.onBackPressed();
        assertEquals(0, pager.mHomeViewPager.getCurrentItem());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        RecommendFeedTest.assertStat("app_terminal");
    }

    @Test
    public void drawerShowsTheUserAndItsEntriesThenLogInAfterLogout() throws Exception {
        StubServer.ensureStarted();
        Screens.settle(2000);
        Screens.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Tapping the action bar's home item toggles the drawer.
        shadowOf(home).clickMenuItem(android.R.id.home);
        RecommendFeedTest.assertStat("tap_slide_menu");
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, Back closes it rather than leaving Home.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("alice", Screens.text(home, R.id.drawer_nickname));

        home.findViewById(R.id.drawer_profile_liked).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(home.getFragmentManager().findFragmentByTag(UserFragment.class.getName()));
        RecommendFeedTest.assertStat("tap_user_like");
        home.findViewById(R.id.layout_drawer_home).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.getFragmentManager().findFragmentByTag(UserFragment.class.getName()));
        home.findViewById(R.id.drawer_publish_btn).performClick();
        assertEquals(PublishActivity.class.getName(), started(home));
        home.findViewById(R.id.layout_drawer_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(home));

        // After logout the drawer hides the user's details and its login button leads to
        // LoginActivity.
        DongxiApplication.getInstance().getAccountController().logout();
        assertEquals(View.GONE, home.findViewById(R.id.drawer_user_info).getVisibility());
        home.findViewById(R.id.drawer_login_button).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    /** Plays the drawer's slide, which moves on each frame drawn. */
    private static void slide(DrawerLayout drawer) {
        // 50 rounds of 20 ms play one second of frames; computeScroll moves the drawer on a step
        // after each.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static String started(Activity from) {
        // Takes the next intent from the queue of starts the shadow recorded, so each call uses up
        // one start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
