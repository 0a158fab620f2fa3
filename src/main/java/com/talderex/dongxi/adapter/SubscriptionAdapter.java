/*
 * Backs a list of doulists in which each row shows a picture, a title, a footer with item count
 * and update date, and a follow/unfollow button. getView recycles row views through a ViewHolder
 * stored in the view's tag, and update rebinds a holder to the row's doulist and position. A
 * button tap sends a subscribe or unsubscribe request for the current user, and on success the
 * returned doulist is posted as a SubscriptionChangedEvent on the shared bus. Each holder attached
 * to a window receives that event, and a holder showing the same doulist id stores the new copy in
 * the adapter's list and refreshes its button.
 */
package com.talderex.dongxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.event.SubscriptionChangedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.view.IconTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter {

    private BaseActivity mActivity;

    /**
     * Shared by reference with the caller and written back by holders on subscription changes.
     * getCount treats null as empty.
     */
    private List<Doulist> mData;


    public SubscriptionAdapter(BaseActivity activity, List<Doulist> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the doulist when
        // the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Doulist doulist = mData.get(position);
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and a new holder
        // is stored in its tag. Otherwise the tag's holder is reused and rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.subscription_item, null);
            holder = new ViewHolder(convertView, mActivity);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding on every call is required because a recycled holder still shows the previous
        // row's doulist and position.
        holder.update(doulist, position);
        return convertView;
    }

    class ViewHolder {

        @InjectView(R.id.subscription_item_image)
        ImageView mImage;

        @InjectView(R.id.subscription_item_title)
        TextView mTitle;

        @InjectView(R.id.subscription_item_button)
        IconTextView mButton;

        @InjectView(R.id.subscription_item_footer)
        TextView mFooter;

        /**
         * The doulist this holder shows. onClick reads it to choose between subscribe and
         * unsubscribe, and matching events replace it.
         */
        private Doulist mDoulist;



        /**
         * Stays -1 until update runs, so the event handler writes into mData only once a real
         * position is known.
         */
        private int mPosition = -1;

        private BaseActivity mActivity;

        private Bus mEventBus;

        public ViewHolder(View itemView, BaseActivity activity) {
            ButterKnife.inject(this, itemView);
            mActivity = activity;
            mEventBus = DongxiApplication.getInstance().getEventBus();
            // Each holder is registered on the bus while its row is attached to a window, so
            // attached holders receive SubscriptionChangedEvent.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    mEventBus.register(ViewHolder.this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Unregistering here means the bus stops delivering to this holder once its
                    // row leaves the window.
                    mEventBus.unregister(ViewHolder.this);
                }
            });
        }

        @OnClick(R.id.subscription_item_button)
        void onClick() {
            // Without a current user the tap does nothing.
            final User currentUser = DongxiApplication.getInstance().getAccountController().getCurrentUser();
            if (currentUser != null) {
                // Disables the button and shows a spinner until onResponse or onErrorResponse
                // restores it, so further taps are not delivered while the request is pending.
                setButtonIsLoading();

                final Response.Listener<Doulist> listener = new Response.Listener<Doulist>() {
                    @Override
                    public void onResponse(Doulist doulist) {
                        // Otto posts synchronously, so every attached holder for this doulist,
                        // including this one, replaces its copy before setButtonIsLoaded redraws
                        // the icon from mDoulist.
                        mEventBus.post(new SubscriptionChangedEvent(doulist));
                        mButton.setEnabled(true);
                        setButtonIsLoaded();

                        if (mDoulist.isSubscribed) {
                            StatUtils.analysisTapUnfollowDoulist(mActivity, doulist.id);
                        } else {
                            StatUtils.analysisTapFollowDoulist(mActivity, doulist.id);
                        }
                    }
                };

                final Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the error goes to ErrorHandler, and the button is restored
                        // with the icon for the unchanged mDoulist.
                        ErrorHandler.handleException(mActivity, error);
                        setButtonIsLoaded();
                    }
                };

                final Request request;
                // The current state chooses the call: a subscribed doulist is unsubscribed,
                // otherwise it is subscribed. Both calls take the doulist id and the user id as a
                // string.
                if (mDoulist.isSubscribed) {
                    request = ApiUtils.unsubscribeDoulist(mDoulist.id, currentUser.id.toString(),
                            listener, errorListener);
                } else {
                    request = ApiUtils.subscribeDoulist(mDoulist.id, currentUser.id.toString(),
                            listener, errorListener);
                }

                // Volley's setTag returns the request itself, so it is tagged with the activity
                // and handed to the activity's addRequest in one expression.
                mActivity.addRequest(request.setTag(mActivity));
            }
        }

        /**
         * Rebinding resets the button to the doulist's current state, loads its suitable picture
         * with the second argument true, and fills the title and footer.
         */
        public void update(Doulist doulist, int position) {
            mDoulist = doulist;
            mPosition = position;
            updateSubscriptionIcon(mDoulist);

            ImageLoader.getInstance().displayImage(doulist.picture.getSuitablePicture(mActivity, true).url, mImage);

            mTitle.setText(doulist.title);
            // The footer resource is a format string filled with the item count first and the
            // update date second.
            mFooter.setText(String.format(getFooterText(),
                    doulist.itemsCount, doulist.getUpdateDate()));
        }

        private String getFooterText() {
            return mActivity.getString(R.string.subscription_item_footer);
        }

        private void setButtonIsLoading() {
            mButton.setEnabled(false);
            mButton.setIcon(R.drawable.spinner_inner_holo);
        }

        /**
         * Re-enables the button and redraws its text, icon and background from mDoulist, which an
         * event may have replaced in the meantime.
         */
        private void setButtonIsLoaded() {
            mButton.setEnabled(true);
            updateSubscriptionIcon(mDoulist);
        }

        @Subscribe
        public void onSubscriptionChanged(SubscriptionChangedEvent e) {
            Doulist doulist = e.getDoulist();
            if (doulist != null && mDoulist != null && doulist.id.equals(mDoulist.id)) {
                mDoulist = doulist;
                if (mPosition != -1) {
                    mData.set(mPosition, doulist);
                }
                updateSubscriptionIcon(mDoulist);
            }
        }

        /**
         * A subscribed doulist gets the unfollow text with a check icon on gray; otherwise it gets
         * the follow text with an add icon on red. The text is white in both cases.
         */
        private void updateSubscriptionIcon(Doulist doulist) {

            if (doulist.isSubscribed) {
                mButton.setText(R.string.unfollow);
                mButton.setIcon(R.drawable.check_button);
                mButton.setBackgroundResource(R.drawable.button_gray);
            } else {
                mButton.setText(R.string.follow);
                mButton.setIcon(R.drawable.ic_add);
                mButton.setBackgroundResource(R.drawable.button_red);
            }
            mButton.setTextColor(mActivity.getResources().getColor(R.color.white));
        }
    }

}
