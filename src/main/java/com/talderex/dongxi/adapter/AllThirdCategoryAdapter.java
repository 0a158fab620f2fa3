/*
 * Binds a list of Category items to grid cells showing each name, reusing a recycled cell when the
 * grid passes one. SecondaryCategoryAdapter overrides getCount, getItem and getView to add a
 * trailing cell.
 */
package com.talderex.dongxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Category;

import java.util.List;

/**
 * Grid of the third-level categories of one second-level category, by name. A null list shows no
 * cells.
 */
public class AllThirdCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Category> mData;

    public AllThirdCategoryAdapter(Context context, List<Category> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells and getItem is never reached.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Category getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the cell takes its layout
            // params from the grid.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_category_cell, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.category_name)).setText(getItem(position).name);
        return convertView;
    }
}
