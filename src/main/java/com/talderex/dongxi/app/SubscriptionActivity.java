/*
 * Shows the doulists a user subscribes to. onCreate inflates the layout, binds the views, sets up
 * the action bar and reads the user id from the intent, then requests the list through ApiUtils
 * and registers it with addRequest. A response fills the list adapter or shows empty text, and an
 * error is reported and closes the screen. Tapping a row opens that doulist.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.SubscriptionAdapter;
import com.talderex.dongxi.model.Doulist;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.LogUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;

import java.util.List;

public class SubscriptionActivity extends BaseActivity {

    private long mUserId;
    private List<Doulist> mData;

    @InjectView(R.id.empty) EmptyView mEmpty;
    @InjectView(R.id.subscription_list) ListView mSubscriptionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_subscription);
        ButterKnife.inject(this);

        initActionBar();
        initUser();

        initSubscriptionList();
    }

    /**
     * Reads the id from the "extra_data_id" extra; with no extras getExtras() returns null and
     * getLong throws NullPointerException, and a missing key yields 0, so both cases show
     * user_not_exists and finish.
     */
    private void initUser() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        try {
            mUserId = extras.getLong("extra_data_id");
            if (mUserId == 0) {
                Toaster.showShort(this, R.string.user_not_exists);
                finish();
            }
        } catch (NullPointerException e) {
            Toaster.showShort(this, R.string.user_not_exists);
            finish();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
    }

    /**
     * Requests all of the user's doulists in one call, showing progress in the empty view until
     * the response arrives.
     */
    private void initSubscriptionList() {
        mEmpty.showProgress();

        // load the whole list in a single page
        int pageSize = 3000;
        int page = 0;
        Request request = ApiUtils.getSubscription(mUserId, page, pageSize,
                new Response.Listener<ResultSet<Doulist>>() {
                    @Override
                    public void onResponse(ResultSet<Doulist> response) {
                        // The response list is kept in mData and also backs the adapter, so list
                        // positions index straight into it.
                        mData = response.data;
                        if (mData.size() > 0) {
                            SubscriptionAdapter adapter = new SubscriptionAdapter(SubscriptionActivity.this, mData);
                            mSubscriptionList.setAdapter(adapter);
                            mEmpty.setVisibility(View.GONE);
                        } else {
                            mEmpty.showText(R.string.user_profile_such_list_so_empty_wow);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any request error is reported through ErrorHandler and closes the
                        // screen.
                        ErrorHandler.handleException(SubscriptionActivity.this, volleyError);
                        finish();
                    }
                });
        addRequest(request);
    }

    @OnItemClick(R.id.subscription_list)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes mData; the doulist id is a string parsed to int, and a null
        // entry is only logged.
        Doulist doulist = mData.get(position);
        if (doulist != null) {
             UIUtils.showDoulist(this, Integer.parseInt(doulist.id));
        } else {
            LogUtils.e(getClass().getName(), position + " not found");
        }
    }
}
