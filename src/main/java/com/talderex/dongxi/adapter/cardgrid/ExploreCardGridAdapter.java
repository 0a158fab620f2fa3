/*
 * Binds category cards for a grid by supplying the explore card layout and building an
 * ExploreViewHolder for each card view. Each category's picture is used directly as the image URL,
 * and its name becomes the title.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.content.Context;
import android.view.View;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Category;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExploreCardGridAdapter extends BaseCardGridAdapter<Category, ExploreViewHolder> {

    public ExploreCardGridAdapter(Context context, List<Category> dataCollection) {
        super(context, dataCollection);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cardgrid_explore_layout;
    }

    @Override
    protected ExploreViewHolder createViewHolder(View view) {
        return new ExploreViewHolder(view);
    }

    @Override
    protected void initViewHolder(ExploreViewHolder holder, Category data) {
        // The picture value is passed straight to ImageLoader, unlike the doulist and story cards,
        // which pick a picture suited to the context.
        ImageLoader.getInstance().displayImage(data.picture, holder.photo);
        holder.title.setText(data.name);
    }
}
