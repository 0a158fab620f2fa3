/*
 * Shows one promotion card per list entry, each bound through a OneItemPromotionViewHolder that
 * then loads the card's images. A recycled view is reused when one is offered, but its holder is
 * rebuilt on each call.
 */
package com.talderex.dongxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.viewholder.OneItemPromotionViewHolder;
import com.talderex.dongxi.model.Promotion;

import java.util.List;

public class PromotionHeaderListAdapter extends BaseAdapter {

    List<Promotion> promotionList;
    Context mContext;

    public PromotionHeaderListAdapter(Context context, List<Promotion> promotionList) {
        mContext = context;
        this.promotionList = promotionList;
    }

    @Override
    public int getCount() {
        // Count and item lookups read the list reference given to the constructor.
        return promotionList.size();
    }

    @Override
    public Promotion getItem(int position) {
        return promotionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OneItemPromotionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_card_layout, null);
        }
        // The promotion is fixed when the holder is created, so a recycled view, too, gets a new
        // holder for the promotion at its current position.
        holder = new OneItemPromotionViewHolder(mContext, convertView, promotionList.get(position));
        // Each bind replaces the view's tag with the new holder.
        convertView.setTag(holder);
        holder.displayImage();
        return convertView;
    }
}
