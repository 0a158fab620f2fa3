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
 * Grid of hot second-level categories by name, followed by one trailing "all" cell; the host opens
 * the full category list for a tap at position size().
 */
public class SecondaryCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Category> mData;

    public SecondaryCategoryAdapter(Context context, List<Category> data) {
        mContext = context;
        mData = data;
    }

    private int getCategoryCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getCount() {
        return getCategoryCount() + 1;
    }

    /**
     * Null for the trailing "all" cell.
     */
    @Override
    public Category getItem(int position) {
        return position < getCategoryCount() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_category_cell, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.category_name);
        Category category = getItem(position);
        if (category != null) {
            name.setText(category.name);
        } else {
            name.setText(R.string.category_all);
        }
        return convertView;
    }
}
