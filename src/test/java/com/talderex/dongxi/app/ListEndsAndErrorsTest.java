/*
 * Checks list paging and not-found states against the stub server: a comment list pages until its
 * footer shows no more, a category's hot stories end on their first page, and unknown story and
 * doulist ids put their not-exist message in the empty view.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static com.talderex.dongxi.app.Screens.openStarted;
import static com.talderex.dongxi.app.Screens.text;

/** Lists offer more until the server has no more; unknown stories and doulists say so. */
@RunWith(RobolectricTestRunner.class)
public class ListEndsAndErrorsTest {
    /**
     * Rebuilt before each test as the screen other screens are started from.
     */
    private Activity mFrom;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mFrom = Screens.caller();
    }

    @Test
    public void listsPageUntilTheEnd() throws Exception {
        Story story = new Story();
        story.id = "1";
        // The story claims two posts while one is shown, so the comment list offers more at first;
        // the 1 is the request code.
        story.postsCount = 2;
        ArrayList<Post> shown = new ArrayList<Post>();
        shown.add(new Post());
        UIUtils.showAllCommentsForResult(mFrom, shown, story, 1);
        final CommentListActivity comments = openStarted(CommentListActivity.class, mFrom);
        final String more = comments.getString(R.string.get_more), end = comments.getString(R.string.no_more);
        await("more comments offered", () -> text(comments, R.id.footer_text).equals(more));
        ((View) comments.findViewById(R.id.footer_text).getParent().getParent()).performClick();
        final ListView list = (ListView) comments.findViewById(R.id.lv_comments);
        // After the next page the adapter holds 4 rows and the footer reads no more.
        await("the next page", () -> list.getAdapter().getCount() == 4 && text(comments, R.id.footer_text).equals(end));

        Category food = new Category();
        food.id = "4";
        food.name = "美食";
        final CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                        .putExtra("extra_data_0", food)).setup().get();
        // Category "4"'s hot stories fit in one page, so the footer reads no more without a click.
        await("the end of the hot stories", () -> text(detail, R.id.footer_text).equals(end));
    }

    @Test
    public void unknownStoryAndDoulistSaySo() throws Exception {
        // Id 999 is not known to the stub server.
        UIUtils.showStory(mFrom, 999, false);
        final ShowActivity show = openStarted(ShowActivity.class, mFrom);
        await("no story", () -> text(show, R.id.empty_text).equals(show.getString(R.string.error_story_not_exist)));
        UIUtils.showDoulist(mFrom, 999);
        final DoulistActivity doulist = openStarted(DoulistActivity.class, mFrom);
        await("no doulist", () -> text(doulist, R.id.empty_text).equals(doulist.getString(R.string.doulist_not_exist)));
    }
}
