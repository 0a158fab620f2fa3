/*
 * Binds story cards for a grid by supplying the story card layout, a StoryViewHolder factory and a
 * binder. The binder loads the story's picture URL for the context and sets the title, text and
 * price.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.content.Context;
import android.view.View;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Story;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoryCardGridAdapter extends BaseCardGridAdapter<Story, StoryViewHolder> {

    public StoryCardGridAdapter(Context context, List<Story> dataCollection) {
        super(context, dataCollection);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cardgrid_story_layout;
    }

    @Override
    protected StoryViewHolder createViewHolder(View view) {
        return new StoryViewHolder(view);
    }

    @Override
    protected void initViewHolder(StoryViewHolder holder, Story data) {
        // The story itself chooses the picture URL from the context, so the grid never touches
        // picture sets directly.
        ImageLoader.getInstance().displayImage(data.getPictureUrl(getContext()), holder.photo);
        holder.title.setText(data.title);
        holder.text.setText(data.text);
        holder.price.setText(data.price);
    }
}
