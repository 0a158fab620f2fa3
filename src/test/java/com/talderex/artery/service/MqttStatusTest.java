/*
 * Checks how getMqttStatus reads the saved status against ArteryService.sIsRunning. While the flag
 * is set, the saved value comes back as is, or 1026 when none was saved. While it is clear, a
 * saved 512 reads as 1024, but 1025 comes back unchanged.
 */
package com.talderex.artery.service;

import android.app.Application;

import com.talderex.artery.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK in a bare host app
public class MqttStatusTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // sIsRunning is static, so it is reset after each test and cannot leak into others.
        ArteryService.sIsRunning = false;
    }

    @Test
    public void statusReadsKilledUnlessServiceRunsOrStoppedItself() {
        ArteryService.sIsRunning = true;
        assertEquals(1026, PreferenceUtils.getMqttStatus(mApp)); // nothing saved yet: lost
        PreferenceUtils.saveMqttStatus(mApp, 770);
        assertEquals(770, PreferenceUtils.getMqttStatus(mApp));

        ArteryService.sIsRunning = false;
        PreferenceUtils.saveMqttStatus(mApp, 512);
        assertEquals(1024, PreferenceUtils.getMqttStatus(mApp));
        PreferenceUtils.saveMqttStatus(mApp, 1025);
        assertEquals(1025, PreferenceUtils.getMqttStatus(mApp));
    }
}
