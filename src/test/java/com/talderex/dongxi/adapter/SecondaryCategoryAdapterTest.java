/*
 * Opens CategoryDetailActivity for category id 1 against the stub server and waits for the grid's
 * adapter, which appears once the sub-categories load. The extra last cell must show the
 * category_all string, and clicking it starts AllSecondaryCategoryActivity; clicking position 0
 * starts CategoryStoryFeedActivity.
 */
package com.talderex.dongxi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.AllSecondaryCategoryActivity;
import com.talderex.dongxi.app.CategoryDetailActivity;
import com.talderex.dongxi.app.CategoryStoryFeedActivity;
import com.talderex.dongxi.app.Screens;
import com.talderex.dongxi.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A category's hot sub-categories end with an "all" cell that opens the full list; a category
 * cell opens its story feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryCategoryAdapterTest {

    @Test
    public void lastCellOpensAllCategories() throws Exception {
        StubServer.ensureStarted();
        Category category = new Category();
        category.id = "1";
        category.name = "clothes";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("extra_data_0", category);
        Activity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.card_grid_view);
        Screens.await("the sub-categories", () -> grid.getAdapter() != null);
        // The all cell sits after the sub-categories, so with n of them the count is n + 1 and the
        // cell's position is n.
        int all = grid.getAdapter().getCount() - 1;
        assertEquals(activity.getString(R.string.category_all),
                ((TextView) grid.getAdapter().getView(all, null, grid)).getText().toString());

        // A null view is enough, since only the activity the click listener starts is checked.
        grid.performItemClick(null, all, all);
        assertEquals(AllSecondaryCategoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity pops each intent it returns, so this check sees only the intent
        // from the second click.
        grid.performItemClick(null, 0, 0);
        assertEquals(CategoryStoryFeedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
