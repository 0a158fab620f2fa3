package com.talderex.dongxi.adapter;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The hot-category grid ends with one "all" cell after the categories.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryCategoryAdapterTest {

    @Test
    public void endsWithAllCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Category shoes = new Category();
        shoes.name = "shoes";
        SecondaryCategoryAdapter adapter = new SecondaryCategoryAdapter(activity, Arrays.asList(shoes));
        GridView grid = new GridView(activity);

        assertEquals(2, adapter.getCount());
        assertEquals("shoes", ((TextView) adapter.getView(0, null, grid)).getText().toString());
        assertNull(adapter.getItem(1));
        assertEquals(activity.getString(R.string.category_all),
                ((TextView) adapter.getView(1, null, grid)).getText().toString());
        assertEquals(1, new SecondaryCategoryAdapter(activity, null).getCount());
    }
}
