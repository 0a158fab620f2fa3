/*
 * Holds the four views of one doulist card, bound by ButterKnife from their ids at construction,
 * so the adapter can set data without repeated view lookups.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;

class DoulistViewHolder {

    @InjectView(R.id.iv_cardgrid_doulist_photo)
    ImageView photo;
    @InjectView(R.id.tv_cardgrid_doulist_title)
    TextView title;
    @InjectView(R.id.tv_cardgrid_doulist_item_count)
    TextView itemCount;
    @InjectView(R.id.tv_cardgrid_doulist_subscribed_count)
    TextView subscribedCount;

    /**
     * The given view must contain all four ids, since each field is injected as a required view.
     */
    public DoulistViewHolder(View view) {
        super();
        ButterKnife.inject(this, view);
    }
}
