package com.talderex.dongxi.adapter;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.CommentListActivity;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The comment list: a next page is appended to the shown comments, a first page replaces them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryCommentAdapterTest {

    private static ArrayList<Post> posts(String... texts) {
        ArrayList<Post> list = new ArrayList<Post>();
        for (String text : texts) {
            Post post = new Post();
            post.text = text;
            list.add(post);
        }
        return list;
    }

    @Test
    public void pagesAppendAndFirstPageReplaces() {
        Story story = new Story();
        story.id = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("extra_data_1", story);
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_comments);
        StoryCommentAdapter adapter = (StoryCommentAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        activity.getPostComplete(posts("a", "b"), false);
        activity.getPostComplete(posts("c"), true);
        assertEquals(3, adapter.getCount());
        assertEquals("c", adapter.getItem(2).text);
        activity.getPostComplete(posts("d"), false);
        assertEquals(1, adapter.getCount());
    }
}
