/*
 * Holds one promotion with the image and title views of a full-width row, which the constructor
 * looks up once. displayImage passes them to the base class's bind, which loads the image, sets
 * the title and makes a tap open the promotion's target.
 */
package com.talderex.dongxi.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Promotion;

/**
 * A promotion that takes a whole row (promotion_card_layout).
 */
public class OneItemPromotionViewHolder extends PromotionViewHolder {

    private Promotion mPromotion;
    private ImageView mImage;
    private TextView mTitle;

    public OneItemPromotionViewHolder(Context context, View view, Promotion promotion) {
        super(context);
        mPromotion = promotion;
        // These ids must exist in the row layout passed in, because bind uses both views without
        // checking them.
        mImage = (ImageView) view.findViewById(R.id.iv_promotion_image);
        mTitle = (TextView) view.findViewById(R.id.tv_promotion_title);
    }

    @Override
    public void displayImage() {
        bind(mPromotion, mImage, mTitle);
    }
}
