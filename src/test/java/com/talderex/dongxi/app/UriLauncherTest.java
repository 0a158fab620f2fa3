/*
 * Checks how links opened from another app are routed. The launch helper resolves a view intent
 * the way the system would, confirms UriLauncher is the first match, and runs it. Story and
 * doulist links must forward to their screens with the id as an extra, and any other link must
 * forward to the home screen.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link to a story or a doulist opened from another app opens its screen; others go home. */
@RunWith(RobolectricTestRunner.class)
public class UriLauncherTest {

    /**
     * Resolves the link through the package manager, requires UriLauncher as the first match,
     * starts it, and requires that it has finished itself by the end of setup.
     */
    private static Activity launch(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.getComponentName());
        assertEquals(UriLauncher.class.getName(), view.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(UriLauncher.class, view).setup().get();
        assertTrue(launcher.isFinishing());
        return launcher;
    }

    /**
     * Returns the intent the launcher started, which is its forward.
     */
    private static Intent started(String link) {
        return shadowOf(launch(link)).getNextStartedActivity();
    }

    @Test
    public void routesStoryAndDoulistLinksElseHome() {
        Intent story = started("http://dongxi.talderex.com/show/5/");
        assertEquals(ShowActivity.class.getName(), story.getComponent().getClassName());
        // The story id arrives as an int extra, while the doulist id below arrives as a string.
        assertEquals(5, story.getIntExtra("extra_data_id", 0));
        Intent doulist = started("https://dongxi.talderex.com/doulist/503/");
        assertEquals(DoulistActivity.class.getName(), doulist.getComponent().getClassName());
        assertEquals("503", doulist.getStringExtra("extra_data_id"));
        // A show path whose last segment is not a number must fall back to the home screen.
        assertEquals(HomeActivity.class.getName(), started("http://dongxi.talderex.com/show/new/")
                .getComponent().getClassName());
    }
}
