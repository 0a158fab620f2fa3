package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link to a story or a doulist opened from another app shows it, loaded from the API server; others go home. */
@RunWith(RobolectricTestRunner.class)
public class UriLauncherTest {

    private static Activity launch(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.getComponentName());
        assertEquals(UriLauncher.class.getName(), view.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(UriLauncher.class, view).setup().get();
        assertTrue(launcher.isFinishing());
        return launcher;
    }

    @Test
    public void opensTheLinkedStoryOrDoulist() throws Exception {
        StubServer.ensureStarted();
        final ShowActivity show = Screens.openStarted(ShowActivity.class, launch("http://dongxi.talderex.com/show/5/"));
        Screens.await("story 5", () -> show.getStory() != null);
        assertEquals("降噪蓝牙耳机", show.getStory().title);

        final DoulistActivity doulist = Screens.openStarted(DoulistActivity.class,
                launch("https://dongxi.talderex.com/doulist/503/"));
        Screens.await("doulist 503", () -> doulist.getDoulist() != null);
        assertEquals("厨房必备", doulist.getDoulist().title);

        assertEquals(HomeActivity.class.getName(), shadowOf(launch("http://dongxi.talderex.com/show/new/"))
                .getNextStartedActivity().getComponent().getClassName());
    }
}
