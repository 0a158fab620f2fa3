/*
 * Opens DoulistActivity through UIUtils.showDoulist against the stub server after signing in.
 * Doulist 502 must load its stories and its header title. For doulist 505, signed in as its owner,
 * a row's edit button opens a popup whose content click drops the adapter count from 4 to 3.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A doulist opened by id shows its stories from the API server; its owner removes a story. */
@RunWith(RobolectricTestRunner.class)
public class DoulistActivityTest {

    @Test
    public void showsItsStories() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        Screens.signIn("dave", "dave1234");
        UIUtils.showDoulist(from, 502);
        final DoulistActivity doulist = Screens.openStarted(DoulistActivity.class, from);
        final ListView list = (ListView) doulist.findViewById(R.id.doulist_stories);
        // The adapter's count includes header and footer views, so stories have loaded only once
        // the count exceeds them.
        await("the doulist's stories", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("数码好物", text(doulist, R.id.doulist_header_title));
    }

    @Test
    public void theOwnerRemovesAStory() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        Screens.signIn("alice", "alice123");
        UIUtils.showDoulist(from, 505);
        final DoulistActivity doulist = Screens.openStarted(DoulistActivity.class, from);
        final ListView list = (ListView) doulist.findViewById(R.id.doulist_stories);
        // The exact count of 4 also confirms that the stories, not just header or footer views,
        // have loaded before one is removed.
        await("the doulist's stories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_cardgrid_story_edit_1).performClick();
        // The edit click opens a popup window, and clicking its content view asks for the removal.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // The count drops only after the removal finishes, so it is polled.
        await("the story to go", () -> list.getAdapter().getCount() == 3);
    }
}
