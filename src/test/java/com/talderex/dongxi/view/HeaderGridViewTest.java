/*
 * Checks a two-column HeaderGridView with one header and three string items. It covers the wrapped
 * adapter's count and disabled cells, the laid-out header width and first-item position, and the
 * count after the header is removed.
 */
package com.talderex.dongxi.view;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A header takes a whole grid row, so items start after headers x columns cells (the offset the
 * profile grid's clicks use), and it can be removed again.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderGridViewTest {

    @Test
    public void headerTakesWholeRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderGridView grid = new HeaderGridView(activity, null);
        // With two columns the header takes two adapter positions: the header itself at 0 and a
        // disabled filler cell at 1, so the items start at 2.
        grid.setNumColumns(2);
        TextView header = new TextView(activity);
        header.setText("header");
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));

        ListAdapter adapter = grid.getAdapter();
        // 1 header × 2 columns + 3 items = 5 positions.
        assertEquals(5, adapter.getCount());
        // Position 1 is the filler beside the header; position 2 is item "a", the first enabled
        // cell.
        assertFalse(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(2));
        // getHeaderViewCount() * 2 = 1 × 2 = 2, the offset of the first item when there are two
        // columns.
        assertEquals("a", adapter.getItem(grid.getHeaderViewCount() * 2));

        // Exact specs of 400×800 fix the grid's size, so child widths and tops can be compared
        // with known numbers.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 800);
        // Child 0 is the header, stretched across both columns to the grid's full 400 px.
        assertEquals(400, grid.getChildAt(0).getWidth());
        // Child 2 is the first item, which must sit in the row below the header.
        assertTrue(grid.getChildAt(2).getTop() >= header.getHeight());

        grid.removeHeaderView(header);
        // Without the header the adapter holds only the three items and no filler.
        assertEquals(3, grid.getAdapter().getCount());
    }
}
