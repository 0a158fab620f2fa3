package com.talderex.dongxi.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: notifications off, the about screen with the version, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesNotificationsShowsAboutAndLogsOut() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        Screens.signIn("alice", "alice123");
        UIUtils.showSettings(from);
        SettingsActivity settings = Screens.openStarted(SettingsActivity.class, from);

        settings.findViewById(R.id.settings_notification).performClick();
        assertFalse(PreferenceUtils.getIsNotificationEnabled());

        settings.findViewById(R.id.settings_about).performClick();
        AboutActivity about = Screens.openStarted(AboutActivity.class, settings);
        assertTrue(Screens.text(about, R.id.about_version).length() > "版本 ".length());

        settings.findViewById(R.id.settings_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(DongxiApplication.getInstance().getAccountController().isLogin());
    }
}
