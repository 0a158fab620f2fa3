package com.talderex.dongxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Category;

import java.util.List;

/**
 * Grid of hot second-level categories by name, followed by one trailing "all" cell; the host opens
 * the full category list for a tap at position size().
 */
public class SecondaryCategoryAdapter extends AllThirdCategoryAdapter {

    public SecondaryCategoryAdapter(Context context, List<Category> data) {
        super(context, data);
    }

    @Override
    public int getCount() {
        // One more than the categories, so a null or empty list shows only the "all" cell.
        return super.getCount() + 1;
    }

    /**
     * Null for the trailing "all" cell.
     */
    @Override
    public Category getItem(int position) {
        // super.getCount() is the real list size, so position size() is the "all" cell.
        return position < super.getCount() ? super.getItem(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled category cell can become the "all" cell, because only its text changes.
        if (getItem(position) != null) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            // Uses the parent's context, since the base class keeps its own context private.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_cell, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.category_name)).setText(R.string.category_all);
        return convertView;
    }
}
