/*
 * Opens a story screen by id against the stub API server and exercises what hangs off it. The
 * tests like a story and confirm the change by reloading it, and tap the pictures to open the
 * preview. They also walk the comments screen, where sending a reply first requires log-in, and
 * return its result to the story. Every test opens the story through openStory, which waits for
 * the server's reply before handing the screen back.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.openStarted;
import static com.talderex.dongxi.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A story opened by id: loaded from the API server, liked there, and its pictures opened full screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    /**
     * Caller activity that the story screen is started from; setUp replaces it before each test.
     */
    private Activity mFrom;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mFrom = Screens.caller();
    }

    /**
     * Asks UIUtils to start the story screen, takes the started activity and polls until its story
     * has arrived, so callers can read getStory without a null check.
     */
    private ShowActivity openStory(int id) throws Exception {
        UIUtils.showStory(mFrom, id, "test", false);
        final ShowActivity show = openStarted(ShowActivity.class, mFrom);
        // Calling openStory again starts a new screen, which makes the story load from the server
        // again; the like test relies on this.
        await("story " + id, () -> show.getStory() != null);
        return show;
    }

    @Test
    public void loadsTheStoryAndKeepsALike() throws Exception {
        Screens.signIn("carol", "carol123");
        ShowActivity show = openStory(2);
        assertEquals("牛津纺衬衫", text(show, R.id.show_title));
        // The starting state is saved so the test holds whether the server began with the story
        // liked or not.
        boolean liked = show.getStory().isLiked;

        show.findViewById(R.id.show_like).performClick();
        // Each poll opens a fresh screen for story 2 and succeeds once the server's state differs
        // from the saved value.
        await("the like on the server", () -> openStory(2).getStory().isLiked != liked);
    }

    @Test
    public void aTapOnThePicturesOpensThePreview() throws Exception {
        ShowActivity show = openStory(1);
        View pictures = show.findViewById(R.id.show_pictures);
        long t = SystemClock.uptimeMillis();
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up 50 ms apart at the same point make a tap, which must start the preview
        // screen.
        pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        PreviewImageActivity preview = openStarted(PreviewImageActivity.class, show);
        assertEquals("1/2", preview.getActionBar().getTitle().toString());
    }

    @Test
    public void aReplyAfterLogInReachesTheCommentsAndTheStory() throws Exception {
        final ShowActivity show = openStory(9);
        final int posts = show.getStory().postsCount;
        show.findViewById(R.id.show_comments).performClick();
        // The request is peeked, not popped, so openStarted below can still take it, and it is
        // kept to deliver the result back later.
        Intent started = shadowOf(show).peekNextStartedActivityForResult().intent;
        final CommentListActivity comments = openStarted(CommentListActivity.class, show);
        final ListView list = (ListView) comments.findViewById(R.id.lv_comments);
        // Before the reply the adapter must hold postsCount plus 2 rows; after the reply it must
        // hold one more.
        await("the comments", () -> list.getAdapter().getCount() == posts + 2);

        ((EditText) comments.findViewById(R.id.tv_add_comment)).setText("好用");
        comments.findViewById(R.id.iv_send).performClick();
        // Sending with no session must start the log-in screen, and that start is recorded on the
        // application.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        Screens.signIn("bob", "bob12345");
        comments.findViewById(R.id.iv_send).performClick();
        await("the reply", () -> list.getAdapter().getCount() == posts + 3);

        comments.finish();
        // Handing the comments screen's result back to the story screen must update its reply
        // count to the reply label followed by posts + 1.
        shadowOf(show).receiveResult(started, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals(show.getString(R.string.reply) + " " + (posts + 1), text(show, R.id.show_comments));
        show.findViewById(R.id.show_buy).performClick();
        // The buy button must start the purchase browser screen.
        openStarted(BrowserPurchaseActvitiy.class, show);
    }
}
