/*
 * Checks the share menu of a loaded story and the WeChat entry callback. The first test builds an
 * options menu by hand and lets the share item's action provider fill a sub-menu with targets. It
 * follows the first target to see which activity starts and what text it carries. It then
 * registers the QQ package name and rebuilds the menu to find that target in the first slot. The
 * second test starts the callback activity with an empty intent.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.SubMenu;

import com.android.internal.view.menu.MenuBuilder;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A story shared through its share menu: to an app that takes text (here the app's own publish), or
 * through QQ's in-app target once QQ is installed; and WeChat's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharesAStoryToAnAppThatTakesText() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        UIUtils.showStory(from, 1, "test", false);
        final ShowActivity show = Screens.openStarted(ShowActivity.class, from);
        Screens.await("the story", () -> show.getStory() != null);
        // A MenuBuilder lets the test call onCreateOptionsMenu directly and then reach the share
        // item it inflates.
        Menu menu = new MenuBuilder(show);
        show.onCreateOptionsMenu(menu);
        SubMenu targets = menu.addSubMenu("targets");
        menu.findItem(R.id.menu_share).getActionProvider().onPrepareSubMenu(targets);

        assertEquals(1, targets.size()); // WeChat and QQ are not installed: the system targets only
        // Performing the item's action starts the share intent; its text must be the story title
        // and url joined by one space.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
        Intent shared = shadowOf(show).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals(show.getStory().title + " " + show.getStory().url, shared.getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registering a package under that name in the shadow package manager lets the provider
        // offer the in-app target on its next prepare.
        shadowOf(show.getPackageManager()).installPackage(qq);
        show.onCreateOptionsMenu(menu = new MenuBuilder(show));
        // The same sub-menu is passed again, so the provider must refill it; its first item is
        // then expected to carry the QQ target's title.
        menu.findItem(R.id.menu_share).getActionProvider().onPrepareSubMenu(targets);
        assertEquals(show.getString(R.string.share_target_mobileqq), targets.getItem(0).getTitle().toString());
    }

    @Test
    public void weChatCallbackReportsAndCloses() {
        // With an empty intent the test expects the cancel message as the latest toast and the
        // activity already finishing once setup returns.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertEquals(entry.getString(R.string.share_weixin_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
