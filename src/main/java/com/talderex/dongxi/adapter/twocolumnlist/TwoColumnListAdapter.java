package com.talderex.dongxi.adapter.twocolumnlist;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List whose rows each show two items: row p holds the items at 2p and 2p+1, so the last row may
 * hold one. Subclasses build the rows in getView. The list is held, not copied.
 */
public abstract class TwoColumnListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;

    public TwoColumnListAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // Rounds up: 5 items make 3 rows, and the last row holds one.
        return mData == null ? 0 : (mData.size() + 1) / 2;
    }

    /**
     * Takes an item index, not a row position.
     */
    @Override
    public T getItem(int i) {
        // No null check; valid indexes are below mData.size(), not getCount().
        return mData.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
