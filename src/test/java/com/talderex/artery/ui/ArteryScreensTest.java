/*
 * Drives the SDK's screens, building each activity from the intent the step before it started, as
 * the system would launch it. init with true launches InitFusionActivity, which starts the
 * register service for the caller and finishes. DebugActivity shows the broker host, the status
 * and the device id, and its reconnect button starts the service again. Its log button hands the
 * log file path to LogViewActivity, which shows the file's text.
 */
package com.talderex.artery.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.talderex.artery.ArteryClient;
import com.talderex.artery.R;
import com.talderex.artery.utils.ArteryConstants;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.MiscUtils;
import com.talderex.artery.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.talderex.artery.ArteryTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK in a bare host app
public class ArteryScreensTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void initFusionActivityStartsServiceForCaller() {
        // A started activity serves as caller, and the launched screen is read back from its
        // shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArteryClient.init(caller, true);
        Intent launch = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(InitFusionActivity.class, launch).setup().get();
        assertTrue(activity.isFinishing());
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(ArteryConstants.ACTION_REGISTER_APP, start.getAction());
        assertEquals(mApp.getPackageName(), start.getPackage());
        assertEquals(mApp.getPackageName(), start.getStringExtra(ArteryConstants.EXTRA_PACKAGENAME));
        ArteryClient.stop(caller); // unregisters the status receiver init() registered
    }

    @Test
    public void debugScreenShowsStateAndReconnects() {
        // Saved before the debug screen is built, so the screen has app info to read when it sets
        // up.
        PreferenceUtils.saveAppInfo(mApp, "key", mApp.getPackageName(), 3);
        PreferenceUtils.saveMqttStatus(mApp, 512); // the service is not running: reads as killed
        ArteryClient.showDebug(mApp);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        String info = ((TextView) activity.findViewById(R.id.artery_base_info)).getText().toString();
        // The host line comes from the mqtt_broker string resource.
        assertTrue(info, info.contains("Host: " + mApp.getString(R.string.mqtt_broker)));
        String state = ((TextView) activity.findViewById(R.id.artery_base_state)).getText().toString();
        assertTrue(state, state.contains(mApp.getString(R.string.artery_kill_by_system)));
        // The state text must also carry the UUID generated for this device.
        assertTrue(state, state.contains(MiscUtils.generateUUID(mApp)));

        // Reconnect is checked only by the register intent it starts for this app's package.
        activity.findViewById(R.id.artery_reconnect).performClick();
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(ArteryConstants.ACTION_REGISTER_APP, start.getAction());
        assertEquals(mApp.getPackageName(), start.getPackage());
    }

    @Test
    public void logScreenShowsServiceLog() throws Exception {
        // Turns on file logging, so that d2f writes the line the viewer is later checked for.
        LogUtils.FILE_DEBUG = true;
        LogUtils.d2f(mApp, "hello log");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        debug.findViewById(R.id.artery_service_log).performClick();
        Intent show = shadowOf(debug).getNextStartedActivity();
        // The log screen gets the path of the log file in the log extra, not its contents.
        assertEquals(LogUtils.getLogFilePath(mApp), show.getStringExtra("log"));
        ActivityController<LogViewActivity> logView = Robolectric.buildActivity(LogViewActivity.class, show).setup();
        // The text may appear after setup returns, so it is polled; "D " is the prefix the written
        // line is expected to carry.
        await("log text", () -> ((TextView) logView.get().findViewById(R.id.artery_context)).getText()
                .toString().contains("D hello log"));
        logView.destroy();
    }
}
