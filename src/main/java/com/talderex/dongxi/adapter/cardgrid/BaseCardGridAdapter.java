package com.talderex.dongxi.adapter.cardgrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Grid of cards, one item per cell. Subclasses give the card layout, make its view holder and
 * bind an item to it. The list is held, not copied, so items the caller adds show after
 * notifyDataSetChanged.
 */
public abstract class BaseCardGridAdapter<T, VH> extends BaseAdapter {

    private Context mContext;
    private List<T> mData;

    public BaseCardGridAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    protected abstract int getLayoutId();

    protected abstract VH createViewHolder(View view);

    protected abstract void initViewHolder(VH holder, T data);

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // No null check: only positions below getCount are valid.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
            // The holder is made once per inflated view and kept in its tag.
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Unchecked cast: the tag always holds what createViewHolder made, since only this
            // method inflates these views.
            holder = (VH) convertView.getTag();
        }
        // Binds on every call, fresh or recycled, so initViewHolder must set every field.
        initViewHolder(holder, getItem(position));
        return convertView;
    }
}
