/*
 * Lays out promotions as rows of a list. Layouts 0 and 2 fill a row each, and layout 1 promotions
 * pair up, two to a row. getCount sums these row fractions and truncates the total. getView maps a
 * row position back to the index of its first promotion using the same running sum. It then builds
 * a one-item or two-item holder, which loads its images. A layout 1 row shows the promotion found
 * and the one after it in mData, so the order of mData decides the pairs.
 */
package com.talderex.dongxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.viewholder.OneItemPromotionViewHolder;
import com.talderex.dongxi.adapter.viewholder.PromotionViewHolder;
import com.talderex.dongxi.adapter.viewholder.TwoItemPromotionViewHolder;
import com.talderex.dongxi.model.Promotion;

import java.util.List;

public class PromotionGridAdapter extends BaseAdapter {

    private List<Promotion> mData;
    private Context mContext;
    private final int RANDOM_STRING_LENGTH = 6;

    public PromotionGridAdapter(Context context, List<Promotion> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // Example: layouts 0, 1, 1, 2 give 1 + 0.5 + 0.5 + 1 = 3 rows. A lone trailing layout 1
        // adds 0.5, which the cast drops, so layouts 0, 1 give 1 row.
        float totalLines = 0f;
        for (Promotion promotion : mData) {
            totalLines += calculatePosition(promotion);
        }
        return (int) totalLines;
    }

    // Layouts 0 and 2 take a whole row, layout 1 takes half a row.
    private float calculatePosition(Promotion promotion) {
        float lines = 0f;
        // Any other layout value adds no rows.
        switch (promotion.layout) {
            case 0:
                lines = 1f;
                break;
            case 1:
                lines = 0.5f;
                break;
            case 2:
                lines = 1f;
                break;
        }
        return lines;
    }

    @Override
    public Object getItem(int position) {
        // The row position itself serves as both item and id, because one row may cover two
        // promotions.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromotionViewHolder holder = null;
        // Each row is built afresh, as a holder keeps the promotions it was first built with.
        convertView = null;
        if (convertView == null) {

            // Finds the first promotion at which the running row total, truncated and reduced by
            // 1, equals position. realPosition is then that index, or one less for a half-row
            // promotion, which closes a pair. If nothing matches, it stays 0.
            int realPosition = 0;
            float lines = 0;
            for (int i = 0; i < mData.size(); i++) {
                Promotion promotion = mData.get(i);
                lines += calculatePosition(promotion);
                // With layouts 0, 1, 1, 2, position 0 matches at i = 0 (total 1). Position 1
                // matches at i = 2 (total 2, layout 1, so realPosition is 1). Position 2 matches
                // at i = 3 (total 3).
                if (((int) lines) - 1 == position) {
                    if (promotion.layout != 1) {
                        realPosition = i;
                    } else {
                        realPosition = i - 1;
                    }
                    break;
                }
            }

            Promotion promotion = mData.get(realPosition);
            switch (promotion.layout) {
                case 0:
                case 2:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_card_layout, null);
                    holder = new OneItemPromotionViewHolder(mContext, convertView, promotion);
                    convertView.setTag(holder);
                    break;
                case 1:
                    // The promotion right after realPosition fills the second half of the row.
                    Promotion promotion2 = mData.get(realPosition + 1);
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_card_layout_two_item, null);
                    holder = new TwoItemPromotionViewHolder(mContext, convertView, promotion, promotion2);
                    convertView.setTag(holder);
                    break;
                default:
                    return null;
            }
        } else {
            holder = (PromotionViewHolder) convertView.getTag();
        }
        // Images load on every getView call, since each call builds a new holder.
        holder.displayImage();
        return convertView;
    }

}
