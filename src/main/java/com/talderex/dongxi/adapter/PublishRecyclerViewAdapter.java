/*
 * Backs a RecyclerView strip of picture paths that has one selected position and a loading overlay
 * for each position. pics, currentSelectedPicPos and isLoaded are read on each bind. The setters
 * and setIsLoaded change them and call notifyDataSetChanged, so every bound item is redrawn. A tap
 * on an image makes that image the selection. The constructor and setPics keep isLoaded at least
 * as long as pics, and each new entry stays false until setIsLoaded marks it.
 */
package com.talderex.dongxi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublishRecyclerViewAdapter extends RecyclerView.Adapter<PublishRecyclerViewAdapter.ViewHolder> {
    private List<String> pics;
    private List<String> signatures;
    private int currentSelectedPicPos;
    private Activity activity;
    /**
     * Runs parallel to pics by index. A true entry hides the loading overlay for that position.
     */
    private List<Boolean> isLoaded;

    public List<String> getPics() {
        return pics;
    }

    /**
     * Replaces the list and grows isLoaded with false entries so every new position has one; it
     * never shrinks.
     */
    public void setPics(List<String> pics) {
        this.pics = pics;
        while (isLoaded.size() < pics.size()) {
            isLoaded.add(false);
        }
        notifyDataSetChanged();
    }

    public List<String> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<String> signatures) {
        this.signatures = signatures;
        notifyDataSetChanged();
    }

    public int getCurrentSelectedPicPos() {
        return currentSelectedPicPos;
    }

    /**
     * The value is not checked against the list size; an out-of-range value matches no position,
     * so no item is highlighted.
     */
    public void setCurrentSelectedPicPos(int currentSelectedPicPos) {
        this.currentSelectedPicPos = currentSelectedPicPos;
        notifyDataSetChanged();
    }

    public PublishRecyclerViewAdapter(Activity activity, List<String> pics, List<String> signatures, int currentSelectedPicPos) {
        this.activity = activity;
        this.pics = pics;
        this.signatures = signatures;
        this.currentSelectedPicPos = currentSelectedPicPos;
        // Starts with one false entry per picture, so every item shows its loading overlay until
        // setIsLoaded is called for it.
        isLoaded = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) {
            isLoaded.add(false);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false takes layout params from the RecyclerView without
        // attaching the view, because RecyclerView attaches it itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.view_publish_create_pictures_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both states are set every time, because a recycled holder may carry the other one.
        if (currentSelectedPicPos == position) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.color.green);
        } else {
            holder.selectedView.setVisibility(View.GONE);
            holder.background.setBackgroundResource(R.color.white);
        }
        // Each bind starts a load of this position's path into the holder's ImageView.
        ImageLoader.getInstance().displayImage(pics.get(position).toString(), holder.imageView);

        // The listener captures the position at bind time. After notifyDataSetChanged every item
        // is bound again, so each captured value is refreshed.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position != currentSelectedPicPos) {
                    currentSelectedPicPos = position;
                    notifyDataSetChanged();
                }
            }
        });

        // The visibility checks only skip setting a value that is already in place.
        if (isLoaded.get(position)) {
            if (holder.loading.getVisibility() == View.VISIBLE)
                holder.loading.setVisibility(View.GONE);
        } else {
            if (holder.loading.getVisibility() == View.GONE)
                holder.loading.setVisibility(View.VISIBLE);
        }
    }

    public void setIsLoaded(int position, boolean isPicLoaded) {
        // Only positions below the list size are updated. Any other position is ignored, and
        // nothing is redrawn.
        if (!(isLoaded.size() < 0 || position >= isLoaded.size())) {
            isLoaded.set(position, isPicLoaded);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from pics alone, even when isLoaded is longer.
        return pics.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.iv_publish_create_pictures_item)
        public ImageView imageView;
        @InjectView(R.id.rl_publish_create_pictures_item_selected)
        public RelativeLayout selectedView;
        @InjectView(R.id.rl_publish_create_pictures_item_background)
        public RelativeLayout background;
        @InjectView(R.id.rv_publish_create_load)
        public RelativeLayout loading;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
