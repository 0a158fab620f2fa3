/*
 * Builds StoryListTwoColumnAdapter directly on three stories with ids 1 to 3, with no server
 * involved. Three stories make two rows. Row 1 shows story 3 on the left with the right container
 * hidden. Tapping the left container starts an activity carrying the story id.
 */
package com.talderex.dongxi.adapter.twocolumnlist;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.model.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two-column story list: row p shows stories 2p and 2p+1, a lone last story leaves the right
 * cell empty, and a tap opens the story.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoColumnListAdapterTest {

    @Test
    public void rowsHoldTwoStories() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Story> stories = new ArrayList<Story>();
        for (int i = 1; i <= 3; i++) {
            Story story = new Story();
            story.id = String.valueOf(i);
            story.title = "story " + i;
            stories.add(story);
        }
        StoryListTwoColumnAdapter adapter = new StoryListTwoColumnAdapter(activity, stories);
        // The story count halved and rounded up: three stories make two rows.
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(1, null, new ListView(activity));
        assertEquals("story 3", ((TextView) row.findViewById(R.id.tv_cardgrid_story_title_1)).getText().toString());
        // The right cell is made invisible, not removed, when the list runs out.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.container_2).getVisibility());

        row.findViewById(R.id.container_1).performClick();
        // The id was set as the string "3" but arrives as the int extra 3, so the adapter parses
        // it.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_data_id", 0));
    }
}
