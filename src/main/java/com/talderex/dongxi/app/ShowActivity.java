package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.StoryImagePageAdapter;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.toolbox.AdvancedShareActionProvider;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.BroadcastUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.ShareUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;

/**
 * One story: its pictures, text, price and author, with like, comments, add to doulist, buy and
 * share. The story comes whole in "extra_data_0", or is loaded by "extra_data_id" (with
 * "extra_data_story_ref"); "extra_data_1" opens the comments once the story is there.
 */
public class ShowActivity extends BaseActivity implements View.OnClickListener {
    public static final String ACTION_NOTIFICATION = "com.talderex.intent.dongxi.show.notification";
    private static final int REQUEST_COMMENTS = 1;
    private static final int REQUEST_ADD_TO_DOULIST = 0;

    private Story mStory;
    private boolean mShowReply;
    private AdvancedShareActionProvider mShareActionProvider;

    private EmptyView mEmpty;
    private View mContent;
    private ViewPager mPictures;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mText;
    private TextView mAuthor;
    private TextView mLike;
    private TextView mComments;
    private TextView mAddToDoulist;
    private View mBuy;

    /**
     * Another story opened from a list closes this one, so stories do not pile up.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.story);

        mEmpty = (EmptyView) findViewById(R.id.empty);
        mContent = findViewById(R.id.show_content);
        mPictures = (ViewPager) findViewById(R.id.show_pictures);
        mTitle = (TextView) findViewById(R.id.show_title);
        mPrice = (TextView) findViewById(R.id.show_price);
        mText = (TextView) findViewById(R.id.show_text);
        mAuthor = (TextView) findViewById(R.id.show_author);
        mLike = (TextView) findViewById(R.id.show_like);
        mComments = (TextView) findViewById(R.id.show_comments);
        mAddToDoulist = (TextView) findViewById(R.id.show_add_to_doulist);
        mBuy = findViewById(R.id.show_buy);
        mLike.setOnClickListener(this);
        mComments.setOnClickListener(this);
        mAddToDoulist.setOnClickListener(this);
        mBuy.setOnClickListener(this);
        initPictureTap();

        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                new IntentFilter(BroadcastUtils.ACTION_FINISH_SHOW));

        Intent intent = getIntent();
        mShowReply = intent.getBooleanExtra("extra_data_1", false);
        mStory = intent.getParcelableExtra("extra_data_0");
        int id = intent.getIntExtra("extra_data_id", 0);
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            StatUtils.analysisTapNotification(this, String.valueOf(id),
                    intent.getStringExtra("extra_ref_notice_type"), "notification");
        }
        if (mStory != null) {
            onStoryLoaded();
        } else if (id > 0) {
            loadStory(String.valueOf(id));
        } else {
            Toaster.showShort(this, R.string.error_story_not_exist);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    /**
     * The changed story is kept for the feed, which refreshes its card from it on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mStory != null) {
            PreferenceUtils.saveMaintainStory(this, mStory);
        }
    }

    public Story getStory() {
        return mStory;
    }

    private void loadStory(String id) {
        mContent.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.showProgress();
        Response.Listener<Story> listener = new Response.Listener<Story>() {
            @Override
            public void onResponse(Story story) {
                if (story == null) {
                    mEmpty.showText(R.string.error_story_not_exist);
                    return;
                }
                mStory = story;
                // The list's ref travels with the story into likes and stats.
                if (TextUtils.isEmpty(story.ref)) {
                    story.ref = getIntent().getStringExtra("extra_data_story_ref");
                }
                onStoryLoaded();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEmpty.showText(R.string.error_story_not_exist);
                ErrorHandler.handleException(ShowActivity.this, error);
            }
        };
        BaseApiRequest<Story> request = ApiUtils.getStory(id, listener, errorListener);
        addRequest(request.setTag(this));
    }

    private void onStoryLoaded() {
        mEmpty.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        StatUtils.analysisStoryView(this, mStory.id);
        if (mStory.pictures != null && !mStory.pictures.isEmpty()) {
            mPictures.setAdapter(new StoryImagePageAdapter(this, getFragmentManager(), mStory.pictures));
        } else {
            mPictures.setVisibility(View.GONE);
        }
        mBuy.setVisibility(TextUtils.isEmpty(mStory.purchaseUrl) ? View.GONE : View.VISIBLE);
        refreshView();
        invalidateOptionsMenu();
        if (mShowReply) {
            mShowReply = false;
            showComments();
        }
    }

    private void refreshView() {
        mTitle.setText(mStory.title);
        mPrice.setText(mStory.price);
        mText.setText(mStory.text);
        mAuthor.setText(mStory.author != null ? mStory.author.name : "");
        mLike.setText(getString(mStory.isLiked ? R.string.show_liked : R.string.like) + " " + mStory.likesCount);
        mComments.setText(getString(R.string.reply) + " " + mStory.postsCount);
        mAddToDoulist.setText(getString(R.string.add_to_doulist) + " " + mStory.collectsCount);
    }

    /**
     * A tap on the pictures, as opposed to a swipe, opens the full-screen preview at that picture.
     */
    private void initPictureTap() {
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mStory != null) {
                    UIUtils.showImagePreview(ShowActivity.this, mStory, mPictures.getCurrentItem());
                }
                return true;
            }
        });
        mPictures.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mStory == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.show_comments) {
            StatUtils.analysisTapPost(this, mStory.id);
            showComments();
        } else if (id == R.id.show_buy) {
            StatUtils.analysisTapBuy(this, mStory.id, mStory.ref, StatUtils.PAGE_STORY);
            UIUtils.showWebBrowserPurchase(this, mStory.purchaseUrl, null);
        } else if (!DongxiApplication.getInstance().getAccountController().isLogin()) {
            UIUtils.showLogin(this);
        } else if (id == R.id.show_like) {
            if (mStory.isLiked) {
                mStory.unlike(this);
                StatUtils.analysisUnlike(this, mStory.id, mStory.ref, StatUtils.PAGE_STORY);
            } else {
                mStory.like(this);
                StatUtils.analysisLike(this, mStory.id, mStory.ref, StatUtils.PAGE_STORY);
            }
            refreshView();
        } else if (id == R.id.show_add_to_doulist) {
            StatUtils.analysisTapAddToDoulist(this, mStory.id, StatUtils.PAGE_STORY);
            UIUtils.showAddToDoulistForResult(this, mStory);
        }
    }

    private void showComments() {
        UIUtils.showAllCommentsForResult(this, null, mStory, REQUEST_COMMENTS);
    }

    /**
     * Comments and add-to-doulist both hand back the changed story under "extra_data_0".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null
                && (requestCode == REQUEST_COMMENTS || requestCode == REQUEST_ADD_TO_DOULIST)) {
            Story story = data.getParcelableExtra("extra_data_0");
            if (story != null) {
                mStory = story;
                refreshView();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        mShareActionProvider = (AdvancedShareActionProvider) menu.findItem(R.id.menu_share).getActionProvider();
        if (mStory != null) {
            String thumb = mStory.pictures != null ? mStory.getPictureUrl(this) : null;
            ShareUtils.updateShareIntent(this, mShareActionProvider, mStory.title, mStory.text, mStory.url, thumb);
        }
        return true;
    }
}
