package com.talderex.dongxi.app;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.view.RecommendDoulistCard;
import com.talderex.dongxi.view.RecommendStoryCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

import stubserver.StubServer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recommend feed on Home: its pages to the end, pull to refresh, the promotions above it, and each card's
 * actions against the API server, with their stats.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedTest {

    /**
     * Set by openFeed; every helper below reads them.
     */
    private HomeActivity mHome;
    private ListView mFeed;

    /** The stat reached both analytics stand-ins, which write to logcat. */
    public static void assertStat(String event) {
        // The MobileStat line must start with the event followed by a space. The Tracker line must
        // hold "&ea=" then the event then a comma or a closing brace. Pattern.quote makes ':' in
        // "explore_screen:next_page" match literally. Both flags must be set.
        boolean mobileStat = false, tracker = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            mobileStat |= item.tag.equals("MobileStat") && item.msg.split(" ")[0].equals(event);
            tracker |= item.tag.equals("Tracker") && item.msg.matches(".*&ea=" + Pattern.quote(event) + "[,}].*");
        }
        assertTrue("stat " + event, mobileStat && tracker);
    }

    private void openFeed() {
        Screens.settle(2000);
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mFeed = (ListView) mHome.findViewById(R.id.cardlistview_recommend);
    }

    private int cards() {
        // Counts only cards, leaving out header and footer rows; 0 before the first load has set
        // an adapter.
        return mFeed.getAdapter() == null ? 0
                : mFeed.getAdapter().getCount() - mFeed.getHeaderViewsCount() - mFeed.getFooterViewsCount();
    }

    private View row(int position) {
        // Builds a fresh view with no view to reuse, so its listeners are the ones bound for that
        // position.
        return mFeed.getAdapter().getView(position, null, mFeed);
    }

    private void pull() {
        PullToRefreshLayout layout = (PullToRefreshLayout) mHome.findViewById(R.id.pulltorefreshlayout_recommend);
        long t = SystemClock.uptimeMillis();
        // Down at y 0, move to y 400, up at y 400, all at x 10: a 400-pixel downward drag that
        // starts the refresh.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            layout.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
        }
    }

    @Test
    public void pagesToTheEndAndRefreshes() throws Exception {
        StubServer.ensureStarted();
        openFeed();
        // The first page holds 18 cards; the second adds 7, making 25.
        Screens.await("the first page", () -> cards() == 18);
        final ListView promotions = (ListView) mHome.findViewById(R.id.promotion_header);
        Screens.await("the promotions", () -> promotions.getAdapter() != null && promotions.getAdapter().getCount() > 0);

        // The last adapter position is the footer; the same view is clicked again for the third
        // page.
        final View footer = row(mFeed.getAdapter().getCount() - 1);
        footer.performClick();
        Screens.await("the second page", () -> cards() == 25);
        assertStat("explore_screen:next_page");
        footer.performClick();
        final String noMore = mHome.getString(R.string.no_more);
        Screens.await("the end", () -> noMore.equals(((TextView) footer.findViewById(R.id.footer_text)).getText()));

        pull();
        Screens.await("the refreshed first page", () -> cards() == 18);
    }

    @Test
    public void aFailedFirstLoadToastsAndAPullRecovers() throws Exception {
        StubServer.ensureStarted().stop();
        try {
            openFeed();
            Screens.await("the error", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(mHome.getString(R.string.error_network_unavailable), ShadowToast.getTextOfLatestToast());
            // The failed load leaves the list with no adapter at all.
            assertNull(mFeed.getAdapter());
        } finally {
            StubServer.ensureStarted();
        }
        // The server is up again, so the pull loads the first page.
        pull();
        Screens.await("the first page", () -> cards() == 18);
    }

    @Test
    public void cardActions() throws Exception {
        StubServer.ensureStarted();
        Screens.settle(2000);
        Screens.signIn("bob", "bob12345");
        openFeed();
        Screens.await("the first page", () -> cards() == 18);
        // Searching from position 1 skips position 0; the story must be one not yet liked so a
        // like raises the count.
        int story = 1, doulist = 1;
        while (!(mFeed.getAdapter().getItem(story) instanceof RecommendStoryCard)
                || ((RecommendStoryCard) mFeed.getAdapter().getItem(story)).mStory.isLiked) story++;
        while (!(mFeed.getAdapter().getItem(doulist) instanceof RecommendDoulistCard)) doulist++;

        final TextView likes = (TextView) mHome.findViewById(R.id.drawer_user_likes_count);
        // The drawer's like count is expected to rise by one, e.g. "3" becomes "4".
        final String liked = String.valueOf(Integer.parseInt(likes.getText().toString()) + 1);
        row(story).findViewById(R.id.tv_card_like).performClick();
        Screens.await("the like on the profile", () -> liked.equals(likes.getText().toString()));
        assertStat("like");

        row(story).performClick();
        Intent open = started();
        assertEquals(ShowActivity.class.getName(), open.getComponent().getClassName());
        // A plain tap opens the story with "extra_data_1" false; the reply button opens it with
        // true.
        assertFalse(open.getBooleanExtra("extra_data_1", true));
        assertStat("tap_story");
        row(story).findViewById(R.id.tv_card_reply).performClick();
        assertEquals(true, started().getBooleanExtra("extra_data_1", false));
        row(story).findViewById(R.id.tv_card_doulist).performClick();
        assertEquals(AddToDoulistActivity.class.getName(), started().getComponent().getClassName());
        row(story).findViewById(R.id.iv_card_rec_avatar).performClick();
        assertEquals(UserActivity.class.getName(), started().getComponent().getClassName());
        row(doulist).performClick();
        open = started();
        assertEquals(DoulistActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(((RecommendDoulistCard) mFeed.getAdapter().getItem(doulist)).mDoulist.id,
                open.getStringExtra("extra_data_id"));
        assertStat("tap_doulist");

        DongxiApplication.getInstance().getAccountController().logout();
        // Signed out, a like starts LoginActivity instead.
        row(story).findViewById(R.id.tv_card_like).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    private Intent started() {
        return shadowOf(mHome).getNextStartedActivity();
    }
}
