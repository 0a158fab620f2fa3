package com.talderex.dongxi.view;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import com.talderex.dongxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The search box starts a search with the trimmed text on the keyboard's search key, ignores a
 * blank query, and its clear button empties the text.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    @Test
    public void searchesAndClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchView view = new SearchView(activity, null);
        final List<String> calls = new ArrayList<String>();
        view.setSearchInteractListener(new SearchView.SearchInteractionListener() {
            public void onStartSearch(String q) { calls.add("search " + q); }
            public void onClearSearchText() { calls.add("clear"); }
            public void onClickSearchTextView(String s) { }
            public void onEditTextFocusDismiss() { }
            public void onEditTextGetFocus() { }
        });

        view.mSearchText.setText("   ");
        view.mSearchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        view.setSearchText(" lamp ");
        view.mSearchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        view.findViewById(R.id.search_clear).performClick();

        assertEquals("[search lamp, clear]", calls.toString());
        assertEquals("", view.mSearchText.getText().toString());
    }
}
