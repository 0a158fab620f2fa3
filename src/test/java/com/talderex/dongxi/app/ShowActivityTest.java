package com.talderex.dongxi.app;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.openStarted;
import static com.talderex.dongxi.app.Screens.text;
import static org.junit.Assert.assertEquals;

/** A story opened by id: loaded from the API server, liked there, and its pictures opened full screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    private Activity mFrom;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mFrom = Screens.caller();
    }

    private ShowActivity openStory(int id) throws Exception {
        UIUtils.showStory(mFrom, id, "test", false);
        final ShowActivity show = openStarted(ShowActivity.class, mFrom);
        await("story " + id, () -> show.getStory() != null);
        return show;
    }

    @Test
    public void loadsTheStoryAndKeepsALike() throws Exception {
        Screens.signIn("carol", "carol123");
        ShowActivity show = openStory(2);
        assertEquals("牛津纺衬衫", text(show, R.id.show_title));
        boolean liked = show.getStory().isLiked;

        show.findViewById(R.id.show_like).performClick();
        await("the like on the server", () -> openStory(2).getStory().isLiked != liked);
    }

    @Test
    public void aTapOnThePicturesOpensThePreview() throws Exception {
        ShowActivity show = openStory(1);
        View pictures = show.findViewById(R.id.show_pictures);
        long t = SystemClock.uptimeMillis();
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        PreviewImageActivity preview = openStarted(PreviewImageActivity.class, show);
        assertEquals("1/2", preview.getActionBar().getTitle().toString());
    }
}
