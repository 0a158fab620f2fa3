/*
 * Opens the signed-in user's own profile against the stub API server and switches between its
 * tabs. Each tab loads into the same grid, so the test watches for a new adapter whose last item
 * has the tab's type. A published-story event must refresh the created tab. The subscriptions
 * screen is then opened, a doulist is unfollowed, and its row is opened.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.event.StoryPublishedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.HeaderGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.openStarted;
import static com.talderex.dongxi.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** One's own profile: its doulist, created and liked tabs from the API server, and the followed doulists. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void ownProfileTabsAndSubscriptions() throws Exception {
        StubServer.ensureStarted();
        Screens.signIn("alice", "alice123");
        // The test waits until the account controller holds the user's doulists before opening the
        // profile.
        await("alice's doulists", () -> DongxiApplication.getInstance().getAccountController().getUserDoulist() != null);
        Activity from = Screens.caller();
        User alice = new User();
        alice.id = 1L;
        alice.name = "alice";
        UIUtils.showUser(from, alice);
        final UserActivity user = openStarted(UserActivity.class, from);
        final HeaderGridView grid = (HeaderGridView) user.findViewById(R.id.user_subject_list_gridview);
        // The profile counts as ready once the name is shown and the grid's last item is a
        // Doulist.
        await("the doulists", () -> last(grid) instanceof Doulist && text(user, R.id.user_profile_name).equals("alice"));

        ListAdapter shown = grid.getAdapter();
        // The created tab is tapped twice. Each tap must install a new adapter that ends in a
        // Story and must leave exactly two header views.
        for (int i = 0; i < 2; i++) {
            final ListAdapter before = shown;
            user.findViewById(R.id.user_subject_created_story_button).performClick();
            await("the created stories", () -> grid.getAdapter() != before && last(grid) instanceof Story);
            assertEquals("a publish header after tap " + i, 2, grid.getHeaderViewCount());
            shown = grid.getAdapter();
        }
        final ListAdapter published = shown;
        // Posting a publish event on the bus must make the screen reload its created stories, seen
        // as a fresh adapter ending in a Story.
        DongxiApplication.getInstance().getEventBus().post(new StoryPublishedEvent(new Story()));
        await("created stories after publishing", () -> grid.getAdapter() != published && last(grid) instanceof Story);
        final ListAdapter created = grid.getAdapter();
        // The liked tab must also replace the adapter with one ending in a Story.
        user.findViewById(R.id.user_subject_liked_story_button).performClick();
        await("the liked stories", () -> grid.getAdapter() != created && last(grid) instanceof Story);

        user.findViewById(R.id.user_subject_subscribe_button).performClick();
        SubscriptionActivity subscriptions = openStarted(SubscriptionActivity.class, user);
        final ListView list = (ListView) subscriptions.findViewById(R.id.subscription_list);
        await("the followed doulists", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first row's view is built through the adapter so its follow button can be clicked;
        // the first doulist must then read as not subscribed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.subscription_item_button).performClick();
        await("the unfollow", () -> !((Doulist) list.getAdapter().getItem(0)).isSubscribed);
        // A click on row 0 must open that doulist's screen.
        list.performItemClick(null, 0, 0);
        assertNotNull(openStarted(DoulistActivity.class, subscriptions));
    }

    /**
     * Returns the grid's last adapter item, or null while no adapter is set, so the awaits above
     * can poll before the first load.
     */
    private static Object last(HeaderGridView grid) {
        return grid.getAdapter() == null ? null : grid.getAdapter().getItem(grid.getAdapter().getCount() - 1);
    }
}
