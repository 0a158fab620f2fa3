/*
 * Drives the explore screens through Robolectric against the stub API server, polling the
 * asynchronous loads with Screens.await. The first test signs in, switches Home's pager to its
 * second page, clicks the first category in the grid, then follows the category's first hot
 * doulist. It checks the follow count on the category screen, which is still underneath, went up
 * by one. The second test starts the all-sub-categories screen and a sub-category's story feed
 * directly through UIUtils from a bare caller activity.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.HomePagerAdapter;
import com.talderex.dongxi.fragment.HomeFragment;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.openStarted;
import static com.talderex.dongxi.app.Screens.text;
import static org.junit.Assert.assertEquals;

/**
 * Explore: a category from Home's grid opens its hot stories and hot doulists (following one shows on the
 * category's screen when coming back); all its sub-categories and a sub-category's stories load.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @Test
    public void categoryShowsHotContentAndFollowsStayCurrent() throws Exception {
        StubServer.ensureStarted();
        Screens.signIn("dave", "dave1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment pager = (HomeFragment) home.getFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        // Page index 1 holds the category grid; idling the main looper lets that page's fragment
        // create its view before it is looked up.
        pager.mHomeViewPager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        final GridView grid = (GridView) ((HomePagerAdapter) pager.mHomeViewPager.getAdapter())
                .getFragment(1).getView().findViewById(R.id.container);
        await("the categories", () -> grid.getAdapter() != null);
        // Position 0 is the first category; the click runs the grid's item listener, which starts
        // the category screen that openStarted then builds.
        grid.performItemClick(null, 0, 0);

        final CategoryDetailActivity detail = openStarted(CategoryDetailActivity.class, home);
        final ListView stories = (ListView) detail.findViewById(R.id.lv_secondary_category);
        await("the hot stories", () -> stories.getAdapter().getCount() > 2);
        await("the hot doulists", () -> text(detail, R.id.tv_today_hot_doulist_title_1).equals("夏天穿搭"));
        // The label is read before following, e.g. "关注 12"; substring(3) drops the three
        // characters "关注 " so the expected text becomes "关注 13".
        String follows = text(detail, R.id.tv_today_hot_doulist_follow_count_1);

        detail.findViewById(R.id.layout_hot_doulsit_1).performClick();
        final DoulistActivity doulist = openStarted(DoulistActivity.class, detail);
        await("the doulist", () -> doulist.getDoulist() != null);
        doulist.findViewById(R.id.doulist_header_follow).performClick();
        await("the follow", () -> Boolean.TRUE.equals(doulist.getDoulist().isSubscribed));
        // The category screen was never rebuilt, so this passes only if it updated its own label
        // from the follow made on the doulist screen.
        assertEquals("关注 " + (Integer.parseInt(follows.substring(3)) + 1),
                text(detail, R.id.tv_today_hot_doulist_follow_count_1));
    }

    @Test
    public void allSubCategoriesAndACategoryFeedLoad() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        Category clothes = new Category();
        clothes.id = "1";
        clothes.name = "服饰";
        UIUtils.showAllSecondaryCategory(from, clothes);
        final ListView all = (ListView) openStarted(AllSecondaryCategoryActivity.class, from).findViewById(R.id.container);
        // Waits for exactly two rows, the count the stub server gives for category id "1".
        await("the sub-categories", () -> all.getAdapter() != null && all.getAdapter().getCount() == 2);

        Category shoes = new Category();
        shoes.id = "121";
        shoes.name = "运动鞋";
        UIUtils.showCategoryStoryFeed(from, shoes, "服饰");
        CategoryStoryFeedActivity feed = openStarted(CategoryStoryFeedActivity.class, from);
        // The title joins the parent name passed in and the sub-category's name with a hyphen.
        assertEquals("服饰-运动鞋", feed.getActionBar().getTitle().toString());
        final ListView stories = (ListView) feed.findViewById(R.id.lv_story_feed);
        await("the category's stories", () -> stories.getAdapter().getCount() > 1);
    }
}
