/*
 * Shows picked picture paths in a list with one selected entry. The selected entry is green with
 * its overlay visible, and the others are white. currentSelected starts at 0 and changes only when
 * an item's background is tapped, which redraws every row through notifyDataSetChanged. Images
 * load through the shared ImageLoader from each path string.
 */
package com.talderex.dongxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PublishCreatePicturesAdapter extends BaseAdapter {
	
	List<String> mPicsList;
	Activity activity;
	int currentSelected = 0;
	
	public PublishCreatePicturesAdapter(Activity activity, List<String> mPicsList) {
		this.activity = activity;
		this.mPicsList = mPicsList;
	}

	@Override
	public int getCount() {
		return mPicsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Views are inflated only once. A reused convertView keeps its holder in the tag and
			// is rebound to the new position below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.view_publish_create_pictures_item, null);
			viewHolder = new ViewHolder(activity, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
			
			// An empty path cancels any pending load on this reused ImageView and clears it. A
			// recycled row then neither keeps nor later receives the previous position's picture.
			if (!TextUtils.isEmpty(mPicsList.get(position))) {
				viewHolder.displayImage(mPicsList.get(position));
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.picture);
				viewHolder.picture.setImageDrawable(null);
			}
			
			// Both branches set visibility and colour, because a recycled view may carry the other
			// state.
			if (currentSelected == position) {
				viewHolder.selected.setVisibility(View.VISIBLE);
				viewHolder.background.setBackgroundColor(Color.GREEN);
			} else {
				viewHolder.selected.setVisibility(View.GONE);
				viewHolder.background.setBackgroundColor(Color.WHITE);
			}
			
			// A new listener is set on each bind so that it captures this call's position. A tap
			// on the row that is already selected does nothing.
			viewHolder.background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentSelected != position) {
						currentSelected = position;
						notifyDataSetChanged();
					}
				}
			});
		return convertView;
	}
	
	
	class ViewHolder {
		
		@InjectView(R.id.iv_publish_create_pictures_item) ImageView picture;
		@InjectView(R.id.rl_publish_create_pictures_item_selected) RelativeLayout selected;
		@InjectView(R.id.rl_publish_create_pictures_item_background) RelativeLayout background;
		
		public ViewHolder(Context context, View view) {
			ButterKnife.inject(this, view);
		}
		
		/**
		 * The ImageLoader singleton ties the load to this ImageView.
		 */
		private void displayImage(String path) {
			ImageLoader.getInstance().displayImage(path, picture);
		}
		
	}

}
