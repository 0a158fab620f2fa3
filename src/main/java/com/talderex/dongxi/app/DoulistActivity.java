/*
 * Shows a doulist by id in two steps. loadDoulist fetches its details; on success it builds the
 * adapter, header and menu, then starts loadStories at offset 0. Stories arrive PAGE_SIZE at a
 * time into mStories, which the adapter reads directly. After each page, refreshFooter decides
 * whether to offer loading more. Ownership decides which form of adapter is used and whether the
 * follow button shows. Following or unfollowing replaces mDoulist with the server's reply and
 * posts a SubscriptionChangedEvent.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.twocolumnlist.StoryListTwoColumnAdapter;
import com.talderex.dongxi.event.SubscriptionChangedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.toolbox.AdvancedShareActionProvider;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.ShareUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;
import com.talderex.dongxi.view.FooterView;

import java.util.ArrayList;

/**
 * One doulist, loaded by the String id in "extra_data_id": its header, its stories two to a row
 * (removable when the doulist is the user's own), follow and unfollow, and share.
 */
public class DoulistActivity extends BaseActivity {
    /**
     * An intent with this action came from a notification, and the tap is logged along with the
     * doulist id.
     */
    public static final String ACTION_NOTIFICATION = "com.talderex.intent.dongxi.doulist.notification";
    /**
     * Size of each story page, and also the end test: a page shorter than this means there are no
     * more stories.
     */
    private static final int PAGE_SIZE = 20;

    private String mDoulistId;
    private Doulist mDoulist;
    /**
     * The adapter is built on this same list, so appending here and calling notifyDataSetChanged
     * shows the new stories.
     */
    private ArrayList<Story> mStories = new ArrayList<Story>();
    private StoryListTwoColumnAdapter mAdapter;
    private AdvancedShareActionProvider mShareActionProvider;
    /**
     * True while a story page request is pending. Both the success and the error listener clear
     * it.
     */
    private boolean mIsLoading;

    private EmptyView mEmpty;
    private ListView mListView;
    private FooterView mFooterView;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mInfo;
    private Button mFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doulist);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.doulist_title);

        mEmpty = (EmptyView) findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.doulist_stories);
        // The header and footer are attached here, before loadDoulist's reply sets the adapter. On
        // older Android versions a ListView accepts headers only before setAdapter.
        View header = getLayoutInflater().inflate(R.layout.view_doulist_header, null);
        mTitle = (TextView) header.findViewById(R.id.doulist_header_title);
        mDescription = (TextView) header.findViewById(R.id.doulist_header_desc);
        mInfo = (TextView) header.findViewById(R.id.doulist_header_info);
        mFollow = (Button) header.findViewById(R.id.doulist_header_follow);
        mFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        mListView.addHeaderView(header);
        mFooterView = new FooterView(this);
        mListView.addFooterView(mFooterView);

        Intent intent = getIntent();
        mDoulistId = intent.getStringExtra("extra_data_id");
        // A missing or empty id closes the screen before any request is made.
        if (TextUtils.isEmpty(mDoulistId)) {
            Toaster.showShort(this, R.string.doulist_not_exist);
            finish();
            return;
        }
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            StatUtils.analysisTapNotification(this, mDoulistId,
                    intent.getStringExtra("extra_ref_notice_type"), "notification");
        }
        StatUtils.analysisDoulistView(this);
        loadDoulist();
    }

    public Doulist getDoulist() {
        return mDoulist;
    }

    private void loadDoulist() {
        // The list stays hidden and the empty view shows progress until the doulist details
        // arrive.
        mListView.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.showProgress();
        Response.Listener<Doulist> listener = new Response.Listener<Doulist>() {
            @Override
            public void onResponse(Doulist doulist) {
                // With a null doulist, the "not exist" text stays and no stories are requested.
                if (doulist == null) {
                    mEmpty.showText(R.string.doulist_not_exist);
                    return;
                }
                mDoulist = doulist;
                mEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                boolean isOwn = DongxiApplication.getInstance().getAccountController().isCurrentUser(doulist.owner);
                // The four-argument adapter form, which takes true and the doulist id, is used
                // only when the current user owns the doulist.
                mAdapter = isOwn ? new StoryListTwoColumnAdapter(DoulistActivity.this, mStories, true, mDoulistId)
                        : new StoryListTwoColumnAdapter(DoulistActivity.this, mStories);
                mListView.setAdapter(mAdapter);
                mFollow.setVisibility(isOwn ? View.GONE : View.VISIBLE);
                refreshHeader();
                invalidateOptionsMenu();
                // Stories are requested only after mAdapter exists, because loadStories' listener
                // calls mAdapter.notifyDataSetChanged.
                loadStories(0);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEmpty.showText(R.string.doulist_not_exist);
                ErrorHandler.handleException(DoulistActivity.this, error);
            }
        };
        addRequest(ApiUtils.getDoulist(mDoulistId, listener, errorListener).setTag(this));
    }

    private void loadStories(int start) {
        mIsLoading = true;
        mFooterView.showProgress();
        Response.Listener<ResultSet<Story>> listener = new Response.Listener<ResultSet<Story>>() {
            @Override
            public void onResponse(ResultSet<Story> result) {
                mIsLoading = false;
                if (result != null && result.data != null) {
                    mStories.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                }
                // The footer is refreshed even when the result or its data is null.
                refreshFooter(result);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                ErrorHandler.handleException(DoulistActivity.this, error);
                // A null result falls through to the else branch of refreshFooter, so the "get
                // more" link appears again and the user can retry.
                refreshFooter(null);
            }
        };
        addRequest(ApiUtils.getDoulistItem(mDoulistId, start, PAGE_SIZE, listener, errorListener).setTag(this));
    }

    private void refreshFooter(ResultSet<Story> result) {
        // Checks whether the end has been reached. With total 45, pages of 20, 20 and 5 arrive;
        // the last page is shorter than 20, so the footer shows "no more". With total 40, the
        // second page is full but 40 >= 40, which also ends the list.
        if (result != null && (result.data == null || result.data.size() < PAGE_SIZE
                || mStories.size() >= result.total)) {
            // The text depends on whether any story was loaded at all.
            mFooterView.showText(mStories.isEmpty() ? R.string.is_empty : R.string.no_more);
        } else {
            mFooterView.showText(R.string.get_more, new FooterView.CallBack() {
                @Override
                public void callBack() {
                    // A tap while a page is loading does nothing. The next page starts at the
                    // current count; for example, after 20 stories it starts at offset 20.
                    if (!mIsLoading) {
                        loadStories(mStories.size());
                    }
                }
            });
        }
    }

    private void refreshHeader() {
        setActionBarTitle(mDoulist.title);
        mTitle.setText(mDoulist.title);
        mDescription.setText(mDoulist.description);
        // When the owner is null, an empty string fills the name slot.
        mInfo.setText(getString(R.string.doulist_header_info, mDoulist.owner != null ? mDoulist.owner.name : "",
                mDoulist.itemsCount, mDoulist.followsCount));
        // isSubscribed is a Boolean, and null counts as not subscribed.
        boolean subscribed = mDoulist.isSubscribed != null && mDoulist.isSubscribed;
        mFollow.setText(subscribed ? R.string.unfollow : R.string.follow);
    }

    private void toggleFollow() {
        User user = DongxiApplication.getInstance().getAccountController().getCurrentUser();
        if (user == null) {
            UIUtils.showLogin(this);
            return;
        }
        // The state is captured at tap time to choose between subscribe and unsubscribe.
        final boolean subscribed = mDoulist.isSubscribed != null && mDoulist.isSubscribed;
        // The button stays disabled until a reply or an error comes back, so each toggle sends
        // only one request.
        mFollow.setEnabled(false);
        Response.Listener<Doulist> listener = new Response.Listener<Doulist>() {
            @Override
            public void onResponse(Doulist doulist) {
                mFollow.setEnabled(true);
                // The server's doulist replaces the local one, so the header's follow state and
                // counts come from the reply. A null reply leaves the header as it was.
                if (doulist != null) {
                    mDoulist = doulist;
                    refreshHeader();
                    DongxiApplication.getInstance().getEventBus().post(new SubscriptionChangedEvent(doulist));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFollow.setEnabled(true);
                ErrorHandler.handleException(DoulistActivity.this, error);
            }
        };
        Request<?> request;
        if (subscribed) {
            // The user id is sent as a string.
            request = ApiUtils.unsubscribeDoulist(mDoulist.id, user.id.toString(), listener, errorListener);
            StatUtils.analysisTapUnfollowDoulist(this, mDoulist.id);
        } else {
            request = ApiUtils.subscribeDoulist(mDoulist.id, user.id.toString(), listener, errorListener);
            StatUtils.analysisTapFollowDoulist(this, mDoulist.id);
        }
        addRequest(request.setTag(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        mShareActionProvider = (AdvancedShareActionProvider) menu.findItem(R.id.menu_share).getActionProvider();
        if (mDoulist != null) {
            // When the doulist has a picture, a thumbnail suited to this context is used;
            // otherwise the share has no thumbnail.
            String thumb = mDoulist.picture != null ? mDoulist.picture.getSuitablePicture(this).url : null;
            ShareUtils.updateShareIntent(this, mShareActionProvider, mDoulist.title, mDoulist.description,
                    mDoulist.url, thumb);
        }
        return true;
    }
}
