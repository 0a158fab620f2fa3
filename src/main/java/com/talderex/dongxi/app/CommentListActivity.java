/*
 * Lists all comments on a story and lets the user add one. The story and an optional first batch
 * of posts arrive in the intent, and further posts are fetched in pages of 18 through the
 * application's StoryController. The controller reports back through the PostOperatorInterface
 * methods once onResume has registered this activity. mPostList tracks every post loaded so far
 * and decides the next offset and whether the footer offers more. After a successful post the
 * first page is reloaded and the count rises, and finish hands the updated story back to the
 * caller.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.StoryCommentAdapter;
import com.talderex.dongxi.controller.StoryController;
import com.talderex.dongxi.model.Post;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.utility.DeviceUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.view.FooterView;

import java.util.ArrayList;
import java.util.List;

public class CommentListActivity extends BaseActivity implements StoryController.PostOperatorInterface {

    @InjectView(R.id.lv_comments) ListView mComments;
    @InjectView(R.id.tv_add_comment) EditText mContent;
    @InjectView(R.id.iv_send) View mSend;

    private Story mStory;
    private List<Post> mPostList;
    private StoryCommentAdapter mAdapter;
    private FooterView mFooterView;
    private View mMoreComment;
    private TextView mReplyCount;
    /**
     * True once a post has succeeded; finish then returns the story so the caller sees the new
     * count.
     */
    private boolean mIsUpdate;
    /**
     * Blocks a second send while one is in flight; cleared by postSuccess or postFailed.
     */
    private boolean mIsSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_list);
        ButterKnife.inject(this);
        initActionBar();
        initData();
        if (mStory == null) {
            return;
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that results of getComments and sendNewPost reach this
        // instance.
        DongxiApplication.getInstance().getStoryController().setPostOperatorInterface(this);
        if (mStory != null) {
            StatUtils.analysisPostView(this, mStory.id);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.all_comments);
        setActionBarIconVisible(false);
    }

    private void initData() {
        Intent intent = getIntent();
        mPostList = intent.getParcelableArrayListExtra("extra_data_0");
        mStory = intent.getParcelableExtra("extra_data_1");
        if (mStory == null) {
            finish();
        }
    }

    private void initView() {
        View headerView = getLayoutInflater().inflate(R.layout.view_comment_header, null);
        mReplyCount = (TextView) headerView.findViewById(R.id.tv_reply_count);
        mReplyCount.setText(String.valueOf(mStory.postsCount));
        mMoreComment = headerView.findViewById(R.id.tv_more_comments);
        mMoreComment.setVisibility(View.GONE);
        mComments.addHeaderView(headerView);
        mComments.addFooterView(getFooterView());
        // The adapter gets its own copy, so mPostList stays the record of loaded posts apart from
        // what the adapter holds.
        ArrayList<Post> initComments = new ArrayList<>();
        if (mPostList != null) {
            initComments.addAll(mPostList);
        }
        mAdapter = new StoryCommentAdapter(this, initComments);
        mComments.setAdapter(mAdapter);
        refreshFooterView();
    }

    protected FooterView getFooterView() {
        if (mFooterView == null) {
            mFooterView = new FooterView(this);
        }
        return mFooterView;
    }

    private void refreshFooterView() {
        // With no initial batch, fetch the first page if the story has any posts, otherwise show
        // the end. With a batch, compare its size to postsCount: 18 loaded of 40 offers more and
        // the next request starts at offset 18, while 40 of 40 shows the end.
        if (mPostList == null) {
            if (mStory.postsCount != 0) {
                refreshPost(mStory.id);
            } else {
                mFooterView.showText(R.string.no_more);
            }
        } else {
            if (mPostList.size() >= mStory.postsCount) {
                mFooterView.showText(R.string.no_more);
            } else {
                mFooterView.showText(R.string.get_more, new FooterView.CallBack() {
                    @Override
                    public void callBack() {
                        mFooterView.showProgress();
                        loadMorePost(mStory.id, mPostList.size(), 18);
                    }
                });

            }
        }
    }

    private void loadMorePost(String storyId, int start, int count) {
        DongxiApplication.getInstance().getStoryController().getComments(this, storyId, start, count, true);
    }

    private void refreshPost(String storyId) {
        DongxiApplication.getInstance().getStoryController().getComments(this, storyId, 0, 18, false);
    }

    @OnClick(R.id.iv_send)
    protected void sendPost() {
        if (TextUtils.isEmpty(mContent.getText().toString())) {
            Toaster.showShort(CommentListActivity.this, R.string.reply_cannot_be_empty);
        } else if (mIsSending) {
            Toaster.showShort(CommentListActivity.this, R.string.sending_now);
        } else {
            DongxiApplication.getInstance().getStoryController().sendNewPost(mStory.id, mContent.getText().toString(), mStory.ref);
            // mIsSending becomes true only when the account is logged in, so while logged out
            // later taps are not blocked.
            mIsSending = DongxiApplication.getInstance().getAccountController().isLogin();
            DeviceUtils.hideKeyboard(this, mContent);
            if (mStory != null) {
                StatUtils.analysisAddPost(this, mStory.id, "post_screen");
            }
        }
    }

    @Override
    public void postSuccess() {
        Toaster.showShort(this, R.string.reply_success);
        // Reloads from offset 0 rather than appending, so the list returns to its first page.
        refreshPost(mStory.id);
        mContent.setText("");
        // postsCount is raised locally instead of being fetched again, and refreshFooterView
        // compares against this value.
        mStory.postsCount++;
        mIsUpdate = true;
        mReplyCount.setText(String.valueOf(mStory.postsCount));
        mIsSending = false;
    }

    @Override
    public void postFailed() {
        Toaster.showShort(this, R.string.reply_failed);
        mIsSending = false;
    }

    @Override
    public void getPostComplete(ArrayList posts, boolean isLoadMore) {
        if (mPostList == null) {
            mPostList = new ArrayList<>();
        }
        // A refresh replaces the tracked posts and a load-more appends to them; the adapter
        // receives only the new batch with the same flag.
        if (!isLoadMore) {
            mPostList.clear();
        }
        mPostList.addAll(posts);

        mAdapter.setData(posts, isLoadMore);
        mAdapter.notifyDataSetChanged();
        refreshFooterView();
    }

    @Override
    public void finish() {
        // Set before super.finish so that the result reaches the caller; without a successful post
        // no result is set.
        if (mIsUpdate) {
            Intent data = new Intent();
            data.putExtra("extra_data_0", mStory);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
