/*
 * Holds the photo and title views of one explore card, injected from the given view at
 * construction.
 */
package com.talderex.dongxi.adapter.cardgrid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;

class ExploreViewHolder {

    @InjectView(R.id.image)
    ImageView photo;
    @InjectView(R.id.title)
    TextView title;

    public ExploreViewHolder(View view) {
        super();
        ButterKnife.inject(this, view);
    }
}
