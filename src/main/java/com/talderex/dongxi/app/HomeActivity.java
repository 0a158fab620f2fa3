/*
 * Hosts the drawer and switches the content area between HomeFragment and UserFragment, finding
 * each by its tag. On a fresh start the drawer and home fragments are added; after recreation the
 * fragment manager brings them back. Showing the profile always removes any old UserFragment and
 * adds a new one for the current user and tab. Going home removes the profile and shows home, or
 * adds it again if it is gone. Between onCreate and onDestroy the activity listens on the event
 * bus for index events that choose one of these switches.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.event.HomeFragementChangedEvent;
import com.talderex.dongxi.fragment.DrawerFragment;
import com.talderex.dongxi.fragment.HomeFragment;
import com.talderex.dongxi.fragment.UserFragment;
import com.talderex.dongxi.listener.BackPressedListener;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.squareup.otto.Subscribe;

/**
 * Main screen: the drawer on the left, and in the content area either the home pager or the
 * signed-in user's profile. The home fragment is only hidden while the profile shows, so its pages
 * keep their state.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Class names serve as fragment tags, so each fragment can be found again after a switch or
     * after the activity is recreated.
     */
    private static final String TAG_DRAWER = DrawerFragment.class.getName();
    private static final String TAG_HOME = HomeFragment.class.getName();
    private static final String TAG_USER = UserFragment.class.getName();

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.app_name);

        // Fragments are added only on a fresh start. Restored state already contains them, and
        // adding them again would create duplicates.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.drawer_container, new DrawerFragment(), TAG_DRAWER)
                    .add(R.id.home_container, new HomeFragment(), TAG_HOME)
                    .commitAllowingStateLoss();
        }
        // Registered here and unregistered in onDestroy, so bus events reach this activity only
        // while it exists.
        DongxiApplication.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        DongxiApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    public void switchToHomeFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment user = fm.findFragmentByTag(TAG_USER);
        // The profile fragment is removed rather than hidden, so its next showing starts fresh.
        if (user != null) {
            ft.remove(user);
        }
        Fragment home = fm.findFragmentByTag(TAG_HOME);
        // If no home fragment is found, a new one is added.
        if (home == null) {
            ft.add(R.id.home_container, new HomeFragment(), TAG_HOME);
        } else {
            ft.show(home);
        }
        // The commit is allowed after state has been saved, at the cost that this switch may be
        // lost if the activity is restored.
        ft.commitAllowingStateLoss();
        setActionBarTitle(R.string.app_name);
        closeDrawer();
    }

    public void switchToUserFragment() {
        // With no tab given, the profile opens on the DOULIST tab.
        switchToUserFragment(UserFragment.Tab.DOULIST);
    }

    public void switchToUserFragment(UserFragment.Tab tab) {
        User user = DongxiApplication.getInstance().getAccountController().getCurrentUser();
        // When no user is signed in, the login screen opens and the fragments stay as they are.
        if (user == null) {
            UIUtils.showLogin(this);
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new UserFragment is always built, so the user and tab are current even when a profile
        // is already showing.
        Fragment old = fm.findFragmentByTag(TAG_USER);
        if (old != null) {
            ft.remove(old);
        }
        Fragment home = fm.findFragmentByTag(TAG_HOME);
        if (home != null) {
            ft.hide(home);
        }
        ft.add(R.id.home_container, UserFragment.newInstance(user, tab), TAG_USER);
        ft.commitAllowingStateLoss();
        setActionBarTitle(user.name);
        closeDrawer();
    }

    /**
     * Index 0 is the home pager; 1, 2 and 3 are the profile tabs in UserFragment.Tab order
     * (UIUtils.showUserCreatedStoryTab posts 2 for the created-story tab).
     */
    @Subscribe
    public void onHomeFragmentChanged(HomeFragementChangedEvent event) {
        int index = event.getFragmentIndex();
        // Only 1 up to the number of tabs selects a tab, at index minus 1; for example, 2 picks
        // Tab.values()[1]. Zero, negative numbers and anything above the tab count go home.
        if (index <= 0 || index > UserFragment.Tab.values().length) {
            switchToHomeFragment();
        } else {
            switchToUserFragment(UserFragment.Tab.values()[index - 1]);
        }
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            UIUtils.showSearch(this);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
                StatUtils.analysisTapSlideMenu(this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An open drawer closes first; then a visible fragment that handles back itself gets it; else the app is left.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // The profile is checked first because home is hidden whenever the profile is present.
        Fragment current = getFragmentManager().findFragmentByTag(TAG_USER);
        if (current == null) {
            current = getFragmentManager().findFragmentByTag(TAG_HOME);
        }
        // The fragment is first asked whether it wants back; only then does it handle it.
        if (current instanceof BackPressedListener && ((BackPressedListener) current).isBackPressable()) {
            ((BackPressedListener) current).onBackPressed();
            return;
        }
        // Leaving the app is logged before the default back action runs.
        StatUtils.analysisAppTerminal(this);
        super.onBackPressed();
    }
}
