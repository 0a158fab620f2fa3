/*
 * Inflates the search layout and wires the text field and clear button to callbacks for one
 * listener, which may be unset, so each callback checks it for null first. The search key or Enter
 * starts a search with the current text, focus changes report gained or lost focus, tapping the
 * field reports its text, and the clear button empties the field before reporting the clear. The
 * clear button's visibility follows the text length.
 */
package com.talderex.dongxi.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.dongxi.R;

/**
 * Search box: a text field and a clear button. It reports searches, clears, taps and focus
 * changes to its SearchInteractionListener.
 */
public class SearchView extends LinearLayout {

    public interface SearchInteractionListener {
        void onStartSearch(String queryString);

        void onClearSearchText();

        void onClickSearchTextView(String searchText);

        void onEditTextFocusDismiss();

        void onEditTextGetFocus();
    }

    /**
     * Public so callers can reach the field directly; changes made through it still run the
     * listeners set here.
     */
    public EditText mSearchText;
    private View mClear;
    private SearchInteractionListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this layout must come before the lookups, which search this view's
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        mSearchText = (EditText) findViewById(R.id.search_text);
        mClear = findViewById(R.id.search_clear);
        initListeners();
    }

    private void initListeners() {
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's search action or a hardware Enter press counts; checking
                // ACTION_DOWN means the key's release does not search a second time.
                boolean isSearch = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
                // Returning false lets the field handle any other editor action itself.
                if (!isSearch) return false;
                if (mListener != null) {
                    mListener.onStartSearch(mSearchText.getText().toString());
                }
                // Consumed even with no listener set.
                return true;
            }
        });
        mSearchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener == null) return;
                if (hasFocus) {
                    mListener.onEditTextGetFocus();
                } else {
                    mListener.onEditTextFocusDismiss();
                }
            }
        });
        mSearchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickSearchTextView(mSearchText.getText().toString());
                }
            }
        });
        // The clear button shows only while there is text to clear.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setText from setSearchText and the clear button,
                // so the button hides as soon as the field empties.
                mClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying first means the text watcher has already hidden the button when the
                // listener is told.
                mSearchText.setText("");
                if (mListener != null) {
                    mListener.onClearSearchText();
                }
            }
        });
    }

    public void setSearchInteractListener(SearchInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Puts the text in the field with the cursor at its end.
     */
    public void setSearchText(String text) {
        mSearchText.setText(text);
        // A null text leaves the field empty and the cursor is not moved.
        if (text != null) {
            mSearchText.setSelection(text.length());
        }
    }

    public void hideInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the call only has effect while the field is attached
        // to a window.
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }
}
