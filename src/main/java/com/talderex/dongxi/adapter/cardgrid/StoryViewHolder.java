/*
 * Holds the photo, title, text and price views of one story card. The constructor injects them
 * from the given view so StoryCardGridAdapter can fill them directly.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;

class StoryViewHolder {

    @InjectView(R.id.iv_cardgrid_story_photo)
    ImageView photo;

    @InjectView(R.id.tv_cardgrid_story_title)
    TextView title;
    @InjectView(R.id.tv_cardgrid_story_text)
    TextView text;
    @InjectView(R.id.tv_cardgrid_story_price)
    TextView price;

    public StoryViewHolder(View view) {
        super();
        ButterKnife.inject(this, view);
    }
}
