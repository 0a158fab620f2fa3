package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.text;
import static org.junit.Assert.assertEquals;

/** A doulist opened by id shows its stories from the API server, and another user can follow it. */
@RunWith(RobolectricTestRunner.class)
public class DoulistActivityTest {

    @Test
    public void showsItsStoriesAndFollows() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        Screens.signIn("dave", "dave1234");
        UIUtils.showDoulist(from, 502);
        final DoulistActivity doulist = Screens.openStarted(DoulistActivity.class, from);
        final ListView list = (ListView) doulist.findViewById(R.id.doulist_stories);
        await("the doulist's stories", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("数码好物", text(doulist, R.id.doulist_header_title));

        final boolean following = Boolean.TRUE.equals(doulist.getDoulist().isSubscribed);
        doulist.findViewById(R.id.doulist_header_follow).performClick();
        await("the follow", () -> Boolean.TRUE.equals(doulist.getDoulist().isSubscribed) != following);
    }
}
