package com.talderex.dongxi.app;

import android.app.FragmentManager;

import com.talderex.dongxi.fragment.HomeFragment;
import com.talderex.dongxi.fragment.UserFragment;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Home swaps in the user's profile on the tab event and back again, and hands Back to the home pager. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void switchesToTheProfileAndHandsBackToThePager() throws Exception {
        StubServer.ensureStarted();
        Screens.signIn("alice", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = home.getFragmentManager();

        UIUtils.showUserCreatedStoryTab(home);
        ShadowLooper.idleMainLooper();
        assertNotNull(fm.findFragmentByTag(UserFragment.class.getName()));

        home.switchToHomeFragment();
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag(UserFragment.class.getName()));
        HomeFragment pager = (HomeFragment) fm.findFragmentByTag(HomeFragment.class.getName());
        pager.mHomeViewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        home.onBackPressed();
        assertEquals(0, pager.mHomeViewPager.getCurrentItem());
        assertFalse(home.isFinishing());
    }
}
