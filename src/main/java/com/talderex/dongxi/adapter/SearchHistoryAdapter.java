/*
 * Lists search history keywords from a cursor, one row per record. Every row uses the click
 * listener passed to the constructor. bindView puts the keyword in both the text view and the
 * row's tag, so the listener can read which keyword was tapped from the view it receives.
 */
package com.talderex.dongxi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.talderex.dongxi.R;

public class SearchHistoryAdapter extends CursorAdapter {

    private View.OnClickListener mSearchHistoryOnClickListener;

    public SearchHistoryAdapter(Context context, Cursor c, View.OnClickListener onClickListner) {
        super(context, c);
        mSearchHistoryOnClickListener = onClickListner;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
        view.setOnClickListener(mSearchHistoryOnClickListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The keyword is read from column index 1 of the current row, so the cursor's query must
        // return it as the second column.
        String keyword = cursor.getString(1);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(keyword);
        view.setTag(keyword);
    }

}
