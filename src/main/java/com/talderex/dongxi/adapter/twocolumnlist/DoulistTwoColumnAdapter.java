/*
 * Shows doulists in a list whose rows each hold two cards side by side. Row position p shows data
 * items 2p and 2p+1. getView inflates or reuses a row and its holder, then refreshView fills each
 * card with picture, title, item count and follower count. Index-to-item lookup goes through
 * getItem, which gives null past the end of the data; a null item hides its card. Tapping a card
 * opens that doulist, sends the finish-show broadcast and records a tap event, and the event
 * depends on which activity hosts the adapter.
 */
package com.talderex.dongxi.adapter.twocolumnlist;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.app.CategoryDetailActivity;
import com.talderex.dongxi.app.CategoryStoryFeedActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.SearchActivity;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.utility.BroadcastUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoulistTwoColumnAdapter extends TwoColumnListAdapter<Doulist> {

    public static final String TAG = DoulistTwoColumnAdapter.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    private boolean IsAnyOptionViewVisiable = false;

    public DoulistTwoColumnAdapter(Context context, List<Doulist> data) {
        super(context, data);
    }

    /**
     * Reuses the holder stored in the row's tag, so views are looked up only when a row is first
     * inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoulistViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so any layout params on the item root are not applied by
            // this call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_doulist_twocolumn_item, null);
            holder = new DoulistViewHolder(convertView);
            // Storing the holder in the tag is what lets the else branch below recover it when the
            // row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (DoulistViewHolder) convertView.getTag();
        }
        refreshView(position, holder);
        return convertView;
    }

    @Override
    public Doulist getItem(int i) {
        // Only the upper bound is checked. With 5 items, row 2 asks for index 5, gets null, and
        // its right card is hidden.
        return i >= mData.size() ? null : mData.get(i);
    }

    private void refreshView(final int position, final DoulistViewHolder holder) {
		// Row position maps to two consecutive data indexes; row 3 shows items 6 and 7.
		final int left_position = position * 2;
        final int right_position = position * 2 + 1;
        
		final Doulist left_Doulist = getItem(left_position);
        if (left_Doulist == null) {
            // INVISIBLE rather than GONE keeps the empty card's space, so the lone left card keeps
            // its column width.
            holder.left_frame.setVisibility(View.INVISIBLE);
        } else {
            // getSuitablePicture chooses a picture variant using the context, and its URL is
            // loaded asynchronously into the left ImageView.
            ImageLoader.getInstance().displayImage(
                    left_Doulist.picture.getSuitablePicture(mContext).url,
                    holder.left_photo);
            holder.left_title.setText(left_Doulist.title);
            holder.left_frame.setVisibility(View.VISIBLE);
            holder.left_itemCount.setText(String.valueOf(left_Doulist.itemsCount));
            holder.left_subscribedCount.setText(String.valueOf(left_Doulist.followsCount));
            
            // A new listener is set on every bind because recycled rows would otherwise keep the
            // click target of a previously shown doulist.
            holder.left_frame.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                if (left_Doulist != null) {
	                    // The doulist id is stored as a string and is parsed here; a non-numeric
	                    // id throws NumberFormatException before anything is recorded.
	                    UIUtils.showDoulist(mContext, Integer.parseInt(left_Doulist.id));
	                    BroadcastUtils.sendFinishShowBroadcast(mContext);
	                    // The first matching host type decides which tap event is recorded. A
	                    // category host whose category is null records nothing.
	                    if (mContext instanceof CategoryStoryFeedActivity) {
                            Category category = ((CategoryStoryFeedActivity) mContext).getCategory();
                            if (category != null) {
                                StatUtils.analysisTapCategoryStory(mContext, left_Doulist.id, left_Doulist.ref, category.id);
                            }
                        } else if (mContext instanceof CategoryDetailActivity) {
                            Category category = ((CategoryDetailActivity) mContext).getCategory();
                            if (category != null) {
                                StatUtils.analysisTapCategoryStory(mContext, left_Doulist.id, left_Doulist.ref, category.id);
                            }
                        } else if (mContext instanceof DoulistActivity) {
                            Doulist doulist = ((DoulistActivity) mContext).getDoulist();
                            if (doulist != null) {
                                // Inside a doulist screen, the event also carries the id of the
                                // doulist being viewed.
                                StatUtils.analysisTapStory(mContext, left_Doulist.id, left_Doulist.ref, "doulist_screen", doulist.id);
                            }
                        }
	                    else if (mContext instanceof ShowActivity) {
                            if (left_Doulist != null) {
                                // From a show screen, the tapped doulist's id is passed both as
                                // the item and as the source.
                                StatUtils.analysisTapStoryFromStory(mContext, left_Doulist.id, left_Doulist.ref, "story_screen", left_Doulist.id);
                            }
                        }
                        else if (mContext instanceof SearchActivity) {
                            StatUtils.analysisTapStory(mContext, left_Doulist.id, left_Doulist.ref, "search_screen");
                        } else {
                            // Any other host records a plain tap with only id and ref.
                            StatUtils.analysisTapStory(mContext, left_Doulist.id, left_Doulist.ref);
                        }
	                }
				}
			});

			// The right card is read and filled only inside the branch where the left item exists.
			final Doulist right_Doulist = getItem(right_position);
            if (right_Doulist == null) {
                holder.right_frame.setVisibility(View.INVISIBLE);
            } else {
                // Same steps as the left card, applied to index 2p+1 and the "_2" views.
                ImageLoader.getInstance().displayImage(
                        right_Doulist.picture.getSuitablePicture(mContext).url,
                        holder.right_photo);
                holder.right_title.setText(right_Doulist.title);
                holder.right_frame.setVisibility(View.VISIBLE);
                holder.right_itemCount.setText(String.valueOf(right_Doulist.itemsCount));
                holder.right_subscribedCount.setText(String.valueOf(right_Doulist.followsCount));
                
                holder.right_frame.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    	                if (right_Doulist != null) {
    	                    // Opens the right doulist, with the same integer parse of the id as
    	                    // the left card.
    	                    UIUtils.showDoulist(mContext, Integer.parseInt(right_Doulist.id));
    	                    BroadcastUtils.sendFinishShowBroadcast(mContext);
    	                    // This host-type chain matches the left card's chain, except that it
    	                    // records the right doulist's id and ref.
    	                    if (mContext instanceof CategoryStoryFeedActivity) {
                                Category category = ((CategoryStoryFeedActivity) mContext).getCategory();
                                if (category != null) {
                                    StatUtils.analysisTapCategoryStory(mContext, right_Doulist.id, right_Doulist.ref, category.id);
                                }
                            } else if (mContext instanceof CategoryDetailActivity) {
                                Category category = ((CategoryDetailActivity) mContext).getCategory();
                                if (category != null) {
                                    StatUtils.analysisTapCategoryStory(mContext, right_Doulist.id, right_Doulist.ref, category.id);
                                }
                            } else if (mContext instanceof DoulistActivity) {
                                Doulist doulist = ((DoulistActivity) mContext).getDoulist();
                                if (doulist != null) {
                                    StatUtils.analysisTapStory(mContext, right_Doulist.id, right_Doulist.ref, "doulist_screen", doulist.id);
                                }
                            }
    	                    else if (mContext instanceof ShowActivity) {
                                if (left_Doulist != null) {
                                    StatUtils.analysisTapStoryFromStory(mContext, right_Doulist.id, right_Doulist.ref, "story_screen", right_Doulist.id);
                                }
                            }
                            else if (mContext instanceof SearchActivity) {
                                StatUtils.analysisTapStory(mContext, right_Doulist.id, right_Doulist.ref, "search_screen");
                            } else {
                                StatUtils.analysisTapStory(mContext, right_Doulist.id, right_Doulist.ref);
                            }
    	                }
    				}
    			});
            }
        }
    }

    /**
     * Field names must match the ones the injector assigns; they are package-private so the
     * injector in the same package can set them.
     */
    class DoulistViewHolder {
        @InjectView(R.id.container_1) FrameLayout left_frame;
        @InjectView(R.id.iv_cardgrid_doulist_photo_1) ImageView left_photo;
        @InjectView(R.id.tv_cardgrid_doulist_title_1) TextView left_title;
        @InjectView(R.id.tv_cardgrid_doulist_item_count_1) TextView left_itemCount;
        @InjectView(R.id.tv_cardgrid_doulist_subscribed_count_1) TextView left_subscribedCount;
        
        @InjectView(R.id.container_2) FrameLayout right_frame;
        @InjectView(R.id.iv_cardgrid_doulist_photo_2) ImageView right_photo;
        @InjectView(R.id.tv_cardgrid_doulist_title_2) TextView right_title;
        @InjectView(R.id.tv_cardgrid_doulist_item_count_2) TextView right_itemCount;
        @InjectView(R.id.tv_cardgrid_doulist_subscribed_count_2) TextView right_subscribedCount;

        public DoulistViewHolder(final View view) {
            // Binds all ten fields at once from the row view; a missing id fails here, at holder
            // creation.
            ButterKnife.inject(this, view);
        }
    }

}
