/*
 * Fills doulist cards for a grid by giving the base adapter the doulist card layout, a
 * DoulistViewHolder factory and a binder. The binder shows each doulist's suitable picture for the
 * context, its title, its item count and its follower count.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.content.Context;
import android.view.View;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Doulist;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoulistCardGridAdapter extends BaseCardGridAdapter<Doulist, DoulistViewHolder> {

    public DoulistCardGridAdapter(Context context, List<Doulist> dataCollection) {
        super(context, dataCollection);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cardgrid_doulist_layout;
    }

    @Override
    protected DoulistViewHolder createViewHolder(View view) {
        return new DoulistViewHolder(view);
    }

    @Override
    protected void initViewHolder(DoulistViewHolder holder, Doulist data) {
        ImageLoader.getInstance().displayImage(data.picture.getSuitablePicture(getContext()).url, holder.photo);
        holder.title.setText(data.title);
        // The counts go through String.valueOf because passing an int straight to setText would be
        // read as a string resource id.
        holder.itemCount.setText(String.valueOf(data.itemsCount));
        holder.subscribedCount.setText(String.valueOf(data.followsCount));
    }
}
