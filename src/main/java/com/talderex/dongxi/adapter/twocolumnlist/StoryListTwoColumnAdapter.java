/*
 * Shows stories in a list whose rows each hold two cards, taking stories 2p and 2p+1 for row p.
 * getView builds a holder from parallel id arrays, where index 0 is the left card and 1 the right,
 * and refreshView fills each card. Tapping a card opens the story and records a tap event, chosen
 * by the host activity type. When built for the user's own doulist, each card shows its title
 * background. The edit icon opens a popup, and tapping it removes the story through an API call. A
 * successful response drops the story from the data, posts a removal event and asks for the
 * account's doulists again.
 */
package com.talderex.dongxi.adapter.twocolumnlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.CategoryDetailActivity;
import com.talderex.dongxi.app.CategoryStoryFeedActivity;
import com.talderex.dongxi.app.DoulistActivity;
import com.talderex.dongxi.app.SearchActivity;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.event.DoulistStoryRemovedEvent;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.BroadcastUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Each static id array has exactly two entries, one per column, matching the fixed loop bound of 2
 * in getView.
 */
@SuppressWarnings("unchecked")
public class StoryListTwoColumnAdapter extends TwoColumnListAdapter<Story> {
    public static String TAG = StoryListTwoColumnAdapter.class.getSimpleName();

    public static final int[] containerIds = new int[] {
        R.id.container_1,
        R.id.container_2
    };
    public static final int[] photoIds = new int[] {
        R.id.iv_cardgrid_story_photo_1,
        R.id.iv_cardgrid_story_photo_2
    };

    public static final int[] titleIds = new int[] {
        R.id.tv_cardgrid_story_title_1,
        R.id.tv_cardgrid_story_title_2
    };
    
    public static final int[] priceId = new int[]{
        R.id.tv_cardgrid_story_price_1,
        R.id.tv_cardgrid_story_price_2
    };

    public static final int[] textId = new int[]{
        R.id.tv_cardgrid_story_text_1,
        R.id.tv_cardgrid_story_text_2
    };
    
    public static final int[] titlebgId = new int[]{
    	R.id.rl_cardgrid_story_title_bg_1,
    	R.id.rl_cardgrid_story_title_bg_2
    };
    
    public static final int[] editImgId = new int[]{
    	R.id.iv_cardgrid_story_edit_1,
    	R.id.iv_cardgrid_story_edit_2
    };
    
    private ProgressDialog mProgressDialog;
    /**
     * Chooses between VISIBLE and GONE for every card's title background in refreshView.
     */
    private boolean IsFromOwnDoulist = false;
    /**
     * Used as the doulist id in the remove request; only the four-argument constructor sets it.
     */
    private String mDoulistId = "";
    private boolean IsAnyOptionViewVisiable = false;
    /**
     * Replaced by a one-element list holding the story on each remove tap, and posted inside
     * DoulistStoryRemovedEvent when the removal succeeds.
     */
    List<Story> removedStories=new ArrayList<Story>();
    /**
     * Set only by the three-argument constructor; its id is logged as the source when the host is
     * a ShowActivity.
     */
    public Story mSourceStore;

    public StoryListTwoColumnAdapter(Context context, List<Story> data) {
        super(context, data);
        IsFromOwnDoulist = false;
    }
    public StoryListTwoColumnAdapter(Context context, List<Story> data,Story source) {
        super(context, data);
        mSourceStore = source;
        IsFromOwnDoulist = false;
    }

    /**
     * Use this constructor for a doulist the user owns, so that the remove request gets a doulist
     * id.
     */
    public StoryListTwoColumnAdapter(Context context, List<Story> data, boolean IsFromOwnDoulist, String doulistId) {
        super(context, data);
        this.IsFromOwnDoulist = IsFromOwnDoulist;
        mDoulistId = doulistId;
    }
    
    /**
     * Each array has two slots, indexed by column, filled once per inflated row.
     */
    static class ViewHolder {
        View[] container;
        ImageView[] photo;
        TextView[] title;
        TextView[] price;
        TextView[] text;
        RelativeLayout[]  story_title_bg;
        ImageView[] story_edit;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_story_list_twocolumn_item, null);
            holder.container = new View[2];
            holder.photo = new ImageView[2];
            holder.title = new TextView[2];
            holder.price = new TextView[2];
            holder.text = new TextView[2];
            holder.story_title_bg = new RelativeLayout[2];
            holder.story_edit = new ImageView[2];
            
            // Looks up each column's views by the same index into the id arrays, so all arrays
            // must stay in column order.
            for (int i = 0; i < 2; i++) {
                holder.container[i] = convertView.findViewById(containerIds[i]);
                holder.photo[i] = (ImageView) convertView.findViewById(photoIds[i]);
                holder.title[i] = (TextView) convertView.findViewById(titleIds[i]);
                holder.price[i] = (TextView) convertView.findViewById(priceId[i]);
                holder.text[i] = (TextView) convertView.findViewById(textId[i]);
                holder.story_edit[i] = (ImageView) convertView.findViewById(editImgId[i]);
                holder.story_title_bg[i] = (RelativeLayout) convertView.findViewById(titlebgId[i]);
            }
           
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        refreshView(position, holder);
        return convertView;
    }

    private void refreshView(int position, ViewHolder holder) {
        // i walks the two data indexes of the row while j picks the column; for row 3, i runs over
        // 6 and 7 with j over 0 and 1.
        for (int i = position * 2, j = 0; i < (position + 1) * 2; i++, j++) {
            // An index past the data, or null data, hides that card in the else branch below.
            if ((mData != null) && (i < mData.size())) {
                final Story story = mData.get(i);
                // A null story stops the whole bind, so any later card in this row keeps what the
                // recycled view last showed.
                if (story == null) return;
                // Only the first picture's medium URL is used; with no pictures the ImageView is
                // left as it was.
                if (story.pictures != null && story.pictures.size() != 0) {
                    ImageLoader.getInstance().displayImage(story.pictures.get(0).medium.url, holder.photo[j]);
                }
                holder.container[j].setVisibility(View.VISIBLE);
                holder.title[j].setText(story.title);
                holder.text[j].setText(story.text);
                holder.price[j].setText(story.price);
                
                // Rebound on each refresh so a recycled card opens the story now at this index.
                holder.container[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (story != null) {
                            // The story id is parsed to an int, so a non-numeric id throws before
                            // the broadcast and the tap event.
                            UIUtils.showStory(mContext, Integer.parseInt(story.id), story.ref, false);
                            BroadcastUtils.sendFinishShowBroadcast(mContext);
                            // The first matching host type decides the event. A category host with
                            // a null category logs nothing.
                            if (mContext instanceof CategoryStoryFeedActivity) {
                                Category category = ((CategoryStoryFeedActivity) mContext).getCategory();
                                if (category != null) {
                                    StatUtils.analysisTapCategoryStory(mContext, story.id, story.ref, category.id);
                                }
                            } else if (mContext instanceof CategoryDetailActivity) {
                                Category category = ((CategoryDetailActivity) mContext).getCategory();
                                if (category != null) {
                                    StatUtils.analysisTapCategoryStory(mContext, story.id, story.ref, category.id);
                                }
                            } else if (mContext instanceof DoulistActivity) {
                                Doulist doulist = ((DoulistActivity) mContext).getDoulist();
                                if (doulist != null) {
                                    StatUtils.analysisTapStory(mContext, story.id, story.ref, "doulist_screen", doulist.id);
                                }
                            }
                            else if (mContext instanceof ShowActivity) {
                                if (story != null) {
                                    // A ShowActivity host logs the source story's id from
                                    // mSourceStore.
                                    StatUtils.analysisTapStoryFromStory(mContext, story.id, story.ref, "story_screen", mSourceStore.id);
                                }
                            }
                            else if (mContext instanceof SearchActivity) {
                                StatUtils.analysisTapStory(mContext, story.id, story.ref, "search_screen");
                            } else {
                                StatUtils.analysisTapStory(mContext, story.id, story.ref);
                            }
                        }
                    }
                });
              
                // The title background is shown only for the user's own doulist.
                if (IsFromOwnDoulist) {
                    holder.story_title_bg[j].setVisibility(View.VISIBLE);
                }
                else {
                    holder.story_title_bg[j].setVisibility(View.GONE);
                }
                // The edit listener is attached whatever IsFromOwnDoulist is; only the title
                // background's visibility depends on it.
                holder.story_edit[j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        final PopupWindow popup = new PopupWindow(mContext);
                        View layout = LayoutInflater.from(mContext).inflate(R.layout.view_doulist_story_delete, null);
                        popup.setContentView(layout);
                        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popup.setOutsideTouchable(true);
                        popup.setFocusable(true);
                        // A background drawable is what lets an outside touch dismiss a
                        // PopupWindow, together with the outside-touchable and focusable flags.
                        popup.setBackgroundDrawable(new BitmapDrawable());
                        // getWidth returns the WRAP_CONTENT value of -2 set above, so with a 40 px
                        // anchor x_off is -2 - 88 = -90, moving the popup left of the icon.
                        int x_off = popup.getWidth() - (int) (v.getWidth() * 2.2);
                        int y_off = 0;
                        popup.showAsDropDown(v, x_off, y_off);
                        
                       
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 // Starts the request before removedStories is filled; the
                                 // response listener reads the field only later, when the response
                                 // is delivered.
                                 startRemoveStoryFromDoulist(story);
                                 removedStories = new ArrayList<Story>();
                                 removedStories.add(story);
                                 if (popup != null && popup.isShowing()) {
                                     popup.dismiss();
                                 }
                                 // Refreshes immediately; the story only leaves mData in the
                                 // success listener, which refreshes again.
                                 notifyDataSetChanged();
                            }       
                        });
                    }
                });
             
                
            } else {
                // Empty cells stay INVISIBLE so the row keeps two equal columns.
                holder.container[j].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Creates the dialog on first use and reuses it, so both response callbacks dismiss the same
     * instance.
     */
    private void ShowProgressingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(DongxiApplication.getInstance().getString(R.string.doulist_please_wait));
        }
        mProgressDialog.show();
    }
    
    /**
     * The remove request needs mContext to be a BaseActivity to queue it and an Activity for the
     * toast and error handling.
     */
    private void startRemoveStoryFromDoulist(final Story mStory) {
        Response.Listener<Doulist> listener = new Response.Listener<Doulist>() {
            @Override
            public void onResponse(Doulist doulist) {
                // A null Doulist response does nothing here, so the progress dialog stays showing.
                if (doulist != null) {
                    Toaster.showShort((Activity)(mContext), R.string.doulist_item_removed);
                    DongxiApplication.getInstance().getEventBus().post(new DoulistStoryRemovedEvent(removedStories));
                    // List.remove(Object) drops the first element equal to the story, so it relies
                    // on Story's equals.
                    mData.remove(mStory);
                    // Asks the account controller to fetch the doulists again after the removal.
                    DongxiApplication.getInstance().getAccountController().startGetDoulist();
                    mProgressDialog.dismiss();
                    notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is dismissed and the story stays in mData.
                mProgressDialog.dismiss();
                ErrorHandler.handleException((Activity) mContext, error);
            }
        };
        // The dialog is shown before the request is queued, so either callback has a showing
        // dialog to dismiss.
        ShowProgressingDialog();
        BaseApiRequest<Doulist> request = ApiUtils.removeDoulistItem(mDoulistId, mStory.id, listener, errorListener);
        // Tagging with the adapter lets the request be found by tag in the queue, for example by
        // Volley's cancelAll(tag).
        request.setTag(this);
        ((BaseActivity) mContext).addRequest(request);
    }
}
