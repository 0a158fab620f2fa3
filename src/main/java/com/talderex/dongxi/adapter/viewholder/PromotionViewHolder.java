package com.talderex.dongxi.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.dongxi.model.Promotion;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Views of one promotion row. Each promotion shows its image, and a tap opens its target: a
 * story, a doulist or a web page, by target kind (the same kind codes as push messages).
 */
public abstract class PromotionViewHolder {

    /**
     * These are the values openTarget compares with Promotion.targetKind. A kind not listed here
     * makes a tap on the image do nothing.
     */
    public static final int TARGET_KIND_STORY = 3090;
    public static final int TARGET_KIND_DOULIST = 3093;
    public static final int TARGET_KIND_WEBPAGE = 3108;

    protected Context mContext;

    public PromotionViewHolder(Context context) {
        mContext = context;
    }

    public abstract void displayImage();

    /**
     * Shows the promotion's image and title and makes a tap on the image open the target.
     */
    protected void bind(final Promotion promotion, ImageView imageView, TextView titleView) {
        ImageLoader.getInstance().displayImage(promotion.imageUrl, imageView);
        titleView.setText(promotion.title);
        // The listener captures this promotion, so binding the same view again to another
        // promotion replaces the earlier target.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget(mContext, promotion);
            }
        });
    }

    /**
     * Unknown kinds do nothing.
     */
    private static void openTarget(Context context, Promotion promotion) {
        switch (promotion.targetKind) {
            case TARGET_KIND_STORY:
                UIUtils.showStory(context, promotion.targetId, promotion.ref, false);
                break;
            case TARGET_KIND_DOULIST:
                UIUtils.showDoulist(context, promotion.targetId);
                // Only doulist taps are reported here. The id is sent to stats as a string.
                StatUtils.analysisTapPromoteDoulist(context, String.valueOf(promotion.targetId), promotion.ref);
                break;
            case TARGET_KIND_WEBPAGE:
                UIUtils.showWebBrowserWebPageForShare(context, promotion.targetId);
                break;
            default:
                break;
        }
    }
}
