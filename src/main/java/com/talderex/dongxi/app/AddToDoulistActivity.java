/*
 * Lets the signed-in user put a story into one of their doulists, or into a new doulist made from
 * the title field. The list comes from AccountController's cache when one exists; otherwise a
 * single request fetches up to DOULIST_COUNT doulists. showDoulists rebuilds mDoulists and copies
 * its titles into the adapter, so row positions and list indexes stay aligned. Creating a doulist
 * leads straight into addToDoulist. Both network paths share one ProgressDialog and one error
 * listener.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.event.DoulistChangedEvent;
import com.talderex.dongxi.event.DoulistCreatedEvent;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.model.Story;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the Story in "extra_data_0" to one of the user's doulists, or to a new one made here. The
 * last doulist picked comes first. On success the story, with its collect count raised, goes back
 * as RESULT_OK under "extra_data_0".
 */
public class AddToDoulistActivity extends BaseActivity {
    /**
     * Maximum number of doulists asked for in the single request. The list has no paging, so
     * doulists beyond this count are not offered.
     */
    private static final int DOULIST_COUNT = 100;

    private Story mStory;
    private User mUser;
    /**
     * Kept in the same order as the adapter rows, so a clicked position indexes straight into it.
     * The field is final, so only its contents are replaced.
     */
    private final List<Doulist> mDoulists = new ArrayList<Doulist>();
    private ArrayAdapter<String> mAdapter;
    private ProgressDialog mProgressDialog;

    private EmptyView mEmpty;
    private EditText mNewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_doulist);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.add_to_doulist_title);

        mStory = getIntent().getParcelableExtra("extra_data_0");
        mUser = getAccountController().getCurrentUser();
        // The story is checked before the user, so a missing story closes the screen with its own
        // message instead of sending the user to login.
        if (mStory == null) {
            Toaster.showShort(this, R.string.error_story_not_exist);
            finish();
            return;
        }
        // With no signed-in user there are no doulists to choose from, so the login screen opens
        // and this one closes.
        if (mUser == null) {
            UIUtils.showLogin(this);
            finish();
            return;
        }
        StatUtils.analysisAddToDoulistView(this, mStory.id);

        mEmpty = (EmptyView) findViewById(R.id.empty);
        mNewTitle = (EditText) findViewById(R.id.add_to_doulist_new_title);
        ListView listView = (ListView) findViewById(R.id.add_to_doulist_list);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position lines up directly with the index
                // in mDoulists.
                addToDoulist(mDoulists.get(position));
            }
        });
        findViewById(R.id.add_to_doulist_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDoulist();
            }
        });

        ArrayList<Doulist> cached = getAccountController().getUserDoulist();
        // Null means the cache was never filled and a fetch is needed. An empty cached list is
        // shown as it is and is not fetched again.
        if (cached != null) {
            showDoulists(cached);
        } else {
            loadDoulists();
        }
    }

    private AccountController getAccountController() {
        return DongxiApplication.getInstance().getAccountController();
    }

    private void loadDoulists() {
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.showProgress();
        Response.Listener<ResultSet<Doulist>> listener = new Response.Listener<ResultSet<Doulist>>() {
            @Override
            public void onResponse(ResultSet<Doulist> result) {
                // A null result or null data becomes an empty list, which makes showDoulists show
                // the "none" text.
                showDoulists(result != null && result.data != null ? result.data : new ArrayList<Doulist>());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEmpty.showText(R.string.add_to_doulist_none);
                ErrorHandler.handleException(AddToDoulistActivity.this, error);
            }
        };
        // Asks for the user's doulists from offset 0, up to DOULIST_COUNT of them, in one page.
        addRequest(ApiUtils.getUserDoulist(mUser.id, 0, DOULIST_COUNT, listener, errorListener).setTag(this));
    }

    private void showDoulists(List<Doulist> doulists) {
        mDoulists.clear();
        String lastId = PreferenceUtils.getLastSelectDoulist(this);
        for (Doulist doulist : doulists) {
            // The last-picked doulist is inserted at the front and the others keep their order.
            // For example, with "b" saved and doulists [a, b, c], the result is [b, a, c].
            if (TextUtils.equals(lastId, doulist.id)) {
                mDoulists.add(0, doulist);
            } else {
                mDoulists.add(doulist);
            }
        }
        // The adapter is refilled only after the reordering, so row i shows mDoulists.get(i).
        mAdapter.clear();
        for (Doulist doulist : mDoulists) {
            mAdapter.add(doulist.title);
        }
        if (mDoulists.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            mEmpty.showText(R.string.add_to_doulist_none);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    private void createDoulist() {
        String title = mNewTitle.getText().toString().trim();
        // The title is trimmed first, so a title of only spaces counts as empty and no request is
        // sent.
        if (TextUtils.isEmpty(title)) {
            Toaster.showShort(this, R.string.add_to_doulist_title_empty);
            return;
        }
        showProgress();
        Response.Listener<Doulist> listener = new Response.Listener<Doulist>() {
            @Override
            public void onResponse(Doulist doulist) {
                // A null reply only closes the dialog; nothing is added and the screen stays open.
                if (doulist == null) {
                    dismissProgress();
                    return;
                }
                // The cache is updated and the creation event posted before the add request, so
                // other screens see the new doulist even if adding the story then fails.
                getAccountController().updateUserDoulist(doulist);
                DongxiApplication.getInstance().getEventBus().post(new DoulistCreatedEvent(mUser, doulist));
                // addToDoulist calls showProgress again, which reuses the dialog that already
                // exists.
                addToDoulist(doulist);
            }
        };
        // The new doulist gets an empty description. A failure goes to the shared error listener,
        // which closes the dialog.
        addRequest(ApiUtils.createDoulist(title, "", listener, mErrorListener).setTag(this));
    }

    private void addToDoulist(final Doulist doulist) {
        showProgress();
        // The tap is logged before the request, so it is counted even when the request fails.
        StatUtils.analysisTapAddToDoulist(this, mStory.id, StatUtils.PAGE_ADD_TO_DOULIST);
        Response.Listener<Doulist> listener = new Response.Listener<Doulist>() {
            @Override
            public void onResponse(Doulist response) {
                dismissProgress();
                // When the reply is empty, the doulist that was tapped stands in for it, so
                // changed.id is always read from a non-null object.
                Doulist changed = response != null ? response : doulist;
                PreferenceUtils.setLastSelectDoulist(AddToDoulistActivity.this, changed.id);
                StatUtils.analysisAddToDoulist(AddToDoulistActivity.this, mStory.id, mStory.ref,
                        StatUtils.PAGE_ADD_TO_DOULIST, changed.id);
                DongxiApplication.getInstance().getEventBus().post(new DoulistChangedEvent(mUser, changed));
                Toaster.showShort(AddToDoulistActivity.this, R.string.add_to_doulist_success);
                // The collect count is raised by one here rather than read back from the server.
                // The story is then saved and returned to the caller with the new count.
                mStory.collectsCount++;
                PreferenceUtils.saveMaintainStory(AddToDoulistActivity.this, mStory);
                Intent data = new Intent();
                data.putExtra("extra_data_0", mStory);
                setResult(RESULT_OK, data);
                finish();
            }
        };
        addRequest(ApiUtils.addDoulistItem(doulist.id, mStory.id, listener, mErrorListener).setTag(this));
    }

    /**
     * Shared by the create and add requests: it closes the dialog and reports the error, and
     * leaves the screen open so the user can try again.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissProgress();
            ErrorHandler.handleException(AddToDoulistActivity.this, error);
        }
    };

    /**
     * The dialog is created on first use and reused by every later request.
     */
    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.doulist_please_wait));
        }
        mProgressDialog.show();
    }

    private void dismissProgress() {
        // The checks let this run when no dialog was ever shown, for example from onDestroy.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes away, so it does not outlive its window.
        dismissProgress();
        super.onDestroy();
    }
}
