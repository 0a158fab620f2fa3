/*
 * Builds PromotionHeaderListAdapter on four promotions that differ only in targetKind, all with
 * targetId 5. It clicks each banner image and records which activity, if any, the click started.
 * Kind 3090 opens ShowActivity with id 5, 3093 opens DoulistActivity, and 3108 opens
 * BrowserWebPageActivity, while kind 1 starts nothing.
 */
package com.talderex.dongxi.adapter.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.PromotionHeaderListAdapter;
import com.talderex.dongxi.app.BrowserWebPageActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.model.Promotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped promotion banner opens its target by kind: story, doulist or web page.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionViewHolderTest {

    @Test
    public void bannerOpensTargetByKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Promotion> promotions = new ArrayList<Promotion>();
        for (int kind : new int[] {3090, 3093, 3108, 1}) {
            Promotion promotion = new Promotion();
            promotion.targetKind = kind;
            promotion.targetId = 5;
            promotions.add(promotion);
        }
        PromotionHeaderListAdapter adapter = new PromotionHeaderListAdapter(activity, promotions);
        ListView list = new ListView(activity);
        String[] opened = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each row is built fresh with no recycled view, so each click runs the listener bound
            // to that row's promotion.
            adapter.getView(i, null, list).findViewById(R.id.iv_promotion_image).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity pops what it returns and gives null when nothing was started,
            // as for kind 1, so each pass sees only its own click.
            opened[i] = next == null ? null : next.getComponent().getClassName();
            if (i == 0) assertEquals(5, next.getIntExtra("extra_data_id", 0));
        }
        assertEquals(ShowActivity.class.getName(), opened[0]);
        assertEquals(DoulistActivity.class.getName(), opened[1]);
        assertEquals(BrowserWebPageActivity.class.getName(), opened[2]);
        assertNull(opened[3]);
    }
}
