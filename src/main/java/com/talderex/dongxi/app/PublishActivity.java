/*
 * Runs a three-step publish flow (URL entry, creation, error) inside one container by swapping
 * fragments chosen by integer index. Fragment-change events from the Otto bus drive most switches.
 * The activity is registered on the bus only between onStart and onStop, so events posted while it
 * is stopped do not reach it. setFragment keeps mCurrentIndex as the only record of which step is
 * showing, and it picks the slide direction by comparing the requested index with that record.
 * Back from the URL step leaves to home; back from any other step returns to a fresh URL step.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

import butterknife.ButterKnife;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.event.PublishFragmentChangedEvent;
import com.talderex.dongxi.fragment.publish.PublishCreateFragment;
import com.talderex.dongxi.fragment.publish.PublishErrorFragment;
import com.talderex.dongxi.fragment.publish.PublishUrlFragment;
import com.talderex.dongxi.model.Create;
import com.talderex.dongxi.utility.UIUtils;
import com.squareup.otto.Subscribe;

public class PublishActivity extends BaseActivity {
    private static String TAG = PublishActivity.class.getSimpleName();
    /**
     * The numeric order of these indices sets the animation direction in setFragment: a higher
     * index slides left, a lower one slides right.
     */
    public static final int PUBLISH_URL_INDEX = 0;
    public static final int PUBLISH_CREATE_INDEX = 1;
    public static final int PUBLISH_ERROR_INDEX = 2;

    private PublishUrlFragment mUrlFragment;
    private PublishCreateFragment mCreateFragment;
    private PublishErrorFragment mErrorFragment;

    /**
     * -1 means no step has been shown yet. Because it is below every index, the first switch takes
     * the left-push branch.
     */
    private int mCurrentIndex = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish);
        ButterKnife.inject(this);
        setActionBar();
    }

    @Override
    protected void onResume() {
        // Only a first start or the URL step leads here; a resumed create or error step stays as
        // it was. On the URL step the call changes nothing, because the existing fragment is
        // reused and setFragment ignores a matching index.
        if (mCurrentIndex == PUBLISH_URL_INDEX || mCurrentIndex == -1) {
            switchToUrlFragment(true);
        }
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        DongxiApplication.getInstance().getEventBus().register(this);
    }

    protected void onStop() {
        super.onStop();
        DongxiApplication.getInstance().getEventBus().unregister(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void setActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_actionbar_logo);
        setActionBarTitle(getString(R.string.title_activity_publish));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_publish, menu);
        return true;
    }

    /**
     * When isFromOutter is true, the fragment already held is reused. When it is false, a new one
     * is always built, and the flag is passed to it under "extra_data_from".
     */
    public void switchToUrlFragment(boolean isFromOutter) {
        if (mUrlFragment == null || !isFromOutter) {
            mUrlFragment = new PublishUrlFragment();
            Bundle args = new Bundle();
            args.putBoolean("extra_data_from", isFromOutter);
            mUrlFragment.setArguments(args);
        }
        setFragment(mUrlFragment, PUBLISH_URL_INDEX);
    }

    /**
     * A new fragment is built on every call and receives the Create model as a Parcelable along
     * with the loaded URL.
     */
    public void switchToCreateFragment(Create create, String loadedUrl) {
        mCreateFragment = new PublishCreateFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_data_0", create);
        args.putString("extra_data_url", loadedUrl);
        mCreateFragment.setArguments(args);
        setFragment(mCreateFragment, PUBLISH_CREATE_INDEX);
    }

    public void switchToErrorFragment(String errorContent) {
        mErrorFragment = new PublishErrorFragment();
        Bundle args = new Bundle();
        args.putString("extra_data_info", errorContent);
        mErrorFragment.setArguments(args);
        setFragment(mErrorFragment, PUBLISH_ERROR_INDEX);
    }

    /**
     * A request for the step already showing is ignored, so the fragment in the container stays as
     * it was.
     */
    private void setFragment(Fragment fragment, int index) {
        if (index != mCurrentIndex) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes whatever fragment currently occupies R.id.container before adding
            // this one.
            ft.replace(R.id.container, fragment, null);
            // For example, going from URL (0) to create (1) chooses the left-push pair, and going
            // from error (2) back to URL (0) chooses the right-push pair.
            if (index > mCurrentIndex) {
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
            // commitAllowingStateLoss lets a switch go through even after the instance state has
            // been saved, for example when an event arrives between onSaveInstanceState and
            // onStop. Such a change may not survive a restore.
            ft.commitAllowingStateLoss();
            // The index is recorded only once a transaction has been committed, so it always names
            // the step last put in the container.
            mCurrentIndex = index;
            // Rebuilds the options menu each time the step changes.
            invalidateOptionsMenu();
        }
    }

    @Subscribe
    public void onPublishFragmentChangeEvent(PublishFragmentChangedEvent event) {
        // Events that arrive while the activity is finishing, or null events, are dropped.
        if (isFinishing() || event == null) {
            return;
        }
        switch (event.getFragmentIndex()) {
        case PUBLISH_URL_INDEX:
            switchToUrlFragment(false);
            break;
        case PUBLISH_CREATE_INDEX:
            // The create step is entered only from the URL step. A create event received on the
            // error or create step is ignored.
            if (mCurrentIndex == PUBLISH_URL_INDEX) {
                switchToCreateFragment(event.getCreate(), event.getLoadedUrl());
            }
            break;
        case PUBLISH_ERROR_INDEX:
            // The event's error code string is handed to the error fragment as its info text.
            switchToErrorFragment(event.getErrorCode());
            break;
        // Unknown indices fall back to a freshly built URL fragment.
        default:
            switchToUrlFragment(false);
        }
    }

    @Override
    public void onBackPressed() {
        // From the URL step, back opens home and closes this activity. From create or error, it
        // returns to a new URL fragment.
        if (mCurrentIndex == PUBLISH_URL_INDEX) {
            UIUtils.showHome(this);
            finish();
        } else {
            switchToUrlFragment(false);
        }
    }

}
