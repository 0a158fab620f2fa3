/*
 * Tests search from Home against the stub server. A keyword entered in the search view and
 * submitted with the IME search action must fill the first results fragment with stories and name
 * one doulist on the second tab. The keyword is then kept in the search history, a history row
 * puts it back in the box, and another row clears the history. The second test checks a search
 * still works after the screen is recreated.
 */
package com.talderex.dongxi.app;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.db.SearchHistoryDB;
import com.talderex.dongxi.fragment.SearchShowFragment;
import com.talderex.dongxi.fragment.SearchShowFragment;
import com.talderex.dongxi.view.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from Home: stories and doulists found on the API server, the keyword kept in the history, a
 * history row searching again, and the history cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchesKeepsHistoryAndClearsIt() throws Exception {
        StubServer.ensureStarted();
        // Clears the history table so the row count below is known.
        SearchHistoryDB.get(RuntimeEnvironment.getApplication()).delete(null, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        final SearchActivity search = Screens.openStarted(SearchActivity.class, home);
        SearchView box = (SearchView) search.findViewById(R.id.search_view);

        box.setSearchText("鞋");
        // The IME search action submits the keyword.
        box.mSearchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final SearchShowFragment found = (SearchShowFragment) search.searchResultFragments.get(0);
        // The first fragment lists the stories; the second tab's title counts the doulists found.
        await("the stories and doulists found", () -> found.mSearchResult != null && found.mSearchResult.getAdapter().getCount() > 1
                && search.searchPagerAdapter.getPageTitle(1).toString().equals("豆列 (1)"));

        final ListView history = (ListView) search.findViewById(R.id.lv_search_history);
        // With the box empty and focused the history shows; with one keyword stored it has three
        // rows, row 1 being the keyword and row 2 clearing the history.
        box.setSearchText("");
        search.onEditTextGetFocus();
        assertEquals(3, history.getAdapter().getCount());
        history.getAdapter().getView(1, null, history).performClick();
        assertEquals("鞋", box.mSearchText.getText().toString());
        history.getAdapter().getView(2, null, history).performClick();
        assertTrue(SearchHistoryDB.get(search).isEmpty());
    }

    @Test
    public void searchesAfterTheScreenIsRecreated() throws Exception {
        StubServer.ensureStarted();
        // Recreating before searching checks the fragments and fields used below are rebuilt with
        // the new instance.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup().recreate();
        final SearchActivity search = screen.get();
        SearchView box = (SearchView) search.findViewById(R.id.search_view);
        box.setSearchText("鞋");
        box.mSearchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final SearchShowFragment found = (SearchShowFragment) search.searchResultFragments.get(0);
        await("the stories found", () -> found.mSearchResult != null && found.mSearchResult.getAdapter().getCount() > 1);
    }
}
