/*
 * Drives the settings screen under Robolectric against the stub API server. The first test toggles
 * notifications and waits for the push stop and start broadcasts, then opens the about screen and
 * confirms log-out through its dialog. The second asks for an update, accepts the offer and checks
 * the download request it queues. Both tests start the screen through UIUtils.showSettings from a
 * caller activity and take the started intent with Screens.openStarted.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: notifications off and on (push stop and start), about, log out, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesNotificationsShowsAboutAndLogsOut() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        // Signing in before the screen opens gives the log-out step a session to end; without it
        // the final isLogin check would pass however the dialog behaved.
        Screens.signIn("alice", "alice123");
        UIUtils.showSettings(from);
        SettingsActivity settings = Screens.openStarted(SettingsActivity.class, from);

        settings.findViewById(R.id.settings_notification).performClick();
        // The first click turns notifications off, so the stored preference must already read
        // false before the stop broadcast is awaited.
        assertFalse(PreferenceUtils.getIsNotificationEnabled());
        sent("com.talderex.artery.action.STOP");
        // A second click on the same row turns them back on and must send the start action.
        settings.findViewById(R.id.settings_notification).performClick();
        sent("com.talderex.artery.action.START");

        settings.findViewById(R.id.settings_about).performClick();
        AboutActivity about = Screens.openStarted(AboutActivity.class, settings);
        // The version text must be longer than its fixed label prefix, so some version string
        // follows the label.
        assertTrue(Screens.text(about, R.id.about_version).length() > "版本 ".length());

        settings.findViewById(R.id.settings_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirm button posted, which has to finish before
        // the log-in state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(DongxiApplication.getInstance().getAccountController().isLogin());
    }

    /**
     * Polls through Screens.await until any broadcast recorded on the application has the given
     * action; recorded broadcasts are not consumed, so an earlier match also counts.
     */
    private static void sent(final String action) throws Exception {
        Screens.await(action, () -> {
            for (Intent intent : shadowOf(DongxiApplication.getInstance()).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) return true;
            }
            return false;
        });
    }

    @Test
    public void offersTheNewerVersionAndDownloadsIt() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        UIUtils.showSettings(from);
        SettingsActivity settings = Screens.openStarted(SettingsActivity.class, from);
        settings.findViewById(R.id.settings_check_update).performClick();
        // The offer appears only after the stub server answers the check, so the dialog is polled
        // for rather than read at once.
        Screens.await("the update offer", () -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
        Screens.await("the download", () -> downloads.getRequestCount() == 1);
        // Exactly one request is queued, and its URI must be the stub server's base followed by
        // the app download path.
        assertEquals(StubServer.BASE + "/d/app", shadowOf(downloads.getRequest(0)).getUri().toString());
    }
}
