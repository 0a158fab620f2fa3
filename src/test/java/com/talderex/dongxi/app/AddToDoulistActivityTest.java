/*
 * Signs carol in against the stub server and opens the add-to-doulist screen for story 6 from a
 * caller activity. It types a new title and taps create. The screen must finish with RESULT_OK and
 * return the story with collectsCount 1. The account's doulists must then list the new one first.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.EditText;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A story goes into a doulist made on the spot; the story comes back with one more collect. */
@RunWith(RobolectricTestRunner.class)
public class AddToDoulistActivityTest {

    @Test
    public void createsADoulistAndAddsTheStory() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        Screens.signIn("carol", "carol123");
        Story story = new Story();
        story.id = "6";
        UIUtils.showAddToDoulist(from, story);
        final AddToDoulistActivity add = Screens.openStarted(AddToDoulistActivity.class, from);

        ((EditText) add.findViewById(R.id.add_to_doulist_new_title)).setText("充电设备");
        add.findViewById(R.id.add_to_doulist_create).performClick();
        // Creating the doulist and adding the story finish later than the click, so the test waits
        // for the screen to finish.
        await("the story to be added", add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Story changed = shadowOf(add).getResultIntent().getParcelableExtra("extra_data_0");
        assertEquals(1, changed.collectsCount);
        // The account's list can still be loading after the screen finishes, so it is polled, and
        // null counts as not loaded yet.
        await("the new doulist among the user's", () -> {
            List<Doulist> own = DongxiApplication.getInstance().getAccountController().getUserDoulist();
            return own != null && "充电设备".equals(own.get(0).title);
        });
    }
}
