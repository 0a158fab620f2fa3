/*
 * Binds two promotions side by side in one row. The constructor finds a left and a right image and
 * title by their _1 and _2 ids. displayImage then runs the base class's bind once for each side,
 * so each half loads its own image and opens its own target when tapped.
 */
package com.talderex.dongxi.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.model.Promotion;

/**
 * Two half-row promotions side by side (promotion_card_layout_two_item).
 */
public class TwoItemPromotionViewHolder extends PromotionViewHolder {

    private Promotion mLeft;
    private Promotion mRight;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private TextView mLeftTitle;
    private TextView mRightTitle;

    public TwoItemPromotionViewHolder(Context context, View view, Promotion left, Promotion right) {
        super(context);
        mLeft = left;
        mRight = right;
        mLeftImage = (ImageView) view.findViewById(R.id.iv_promotion_image_1);
        mRightImage = (ImageView) view.findViewById(R.id.iv_promotion_image_2);
        mLeftTitle = (TextView) view.findViewById(R.id.tv_promotion_title_1);
        mRightTitle = (TextView) view.findViewById(R.id.tv_promotion_title_2);
    }

    @Override
    public void displayImage() {
        // The two binds do not depend on each other: each sets its own click listener, which
        // captures only its own promotion.
        bind(mLeft, mLeftImage, mLeftTitle);
        bind(mRight, mRightImage, mRightTitle);
    }
}
