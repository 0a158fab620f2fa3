/*
 * Shows a parent category's second-level children, each listed with its own third-level children.
 * onCreate takes the parent from the intent, sets up the action bar and requests the parent's
 * children. Each non-leaf child is kept in a list and gets a second request for its own children,
 * whose answer is stored in a map under that child's id. Once the map holds as many entries as the
 * list, initList hides the empty view and gives both collections to the adapter. Every request is
 * tagged with the activity and passed to addRequest, and failures go to ErrorHandler.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.AllSecondaryCategoryAdapter;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllSecondaryCategoryActivity extends BaseActivity {

    @InjectView(R.id.container)
    ListView mListView;

    @InjectView(R.id.empty)
    EmptyView mEmptyView;

    private Category mParent;
    private AllSecondaryCategoryAdapter mAdapter;

    /**
     * Holds the non-leaf second-level categories in response order. It stays null until the first
     * response arrives, and its size is the count the map must reach.
     */
    private List<Category> mCategoryList;
    /**
     * Keyed by second-level category id; a repeated id replaces its entry instead of adding one.
     */
    private Map<String, List<Category>> mThirdCategoryList = new HashMap<String, List<Category>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_all_secondary_category);
        ButterKnife.inject(this);
        initData();
        // finish() in initData does not end onCreate, so this return keeps the action bar and
        // request code from reading a null parent.
        if (mParent == null) {
            return;
        }
        initActionBar();
        startGetAllChildrenCategory();
    }

    private void initData() {
        mParent = getIntent().getParcelableExtra("extra_data_0");
        if (mParent == null) {
            finish();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarTitle(mParent.name);
        setActionBarIconVisible(false);
    }

    private void startGetAllChildrenCategory() {
        Response.Listener<ResultSet<Category>> listener = new Response.Listener<ResultSet<Category>>() {
            @Override
            public void onResponse(ResultSet<Category> resultSet) {
                if (resultSet != null) {
                    mCategoryList = new ArrayList<Category>();
                    // Leaf children get neither a row nor a request. With children A (leaf), B and
                    // C, the list becomes [B, C] and two further requests start.
                    for (Category c : resultSet.data) {
                        if (!c.isLeaf) {
                            mCategoryList.add(c);
                            startGetAllThirdChildrenCategory(c.id);
                        }
                    }
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleException(AllSecondaryCategoryActivity.this, error);
            }
        };

        BaseApiRequest<ResultSet<Category>> req = ApiUtils.getAllChildrenCategory(mParent.id,
                listener, errorListener);
        // Using the activity as the tag groups these requests under it, as Volley's cancelAll(tag)
        // expects.
        req.setTag(this);
        addRequest(req);
    }

    private void startGetAllThirdChildrenCategory(final String id) {
        Response.Listener<ResultSet<Category>> listener = new Response.Listener<ResultSet<Category>>() {
            @Override
            public void onResponse(ResultSet<Category> resultSet) {
                // A null result, a null id or an error response adds nothing to the map, so the
                // count stays short and initList is not reached. The same holds when no child is
                // non-leaf.
                if (resultSet != null && id != null) {
                    mThirdCategoryList.put(id, resultSet.data);
                    // Show the list once every secondary category has its children loaded
                    if (mThirdCategoryList.size() == mCategoryList.size()) {
                        initList();
                    }
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handleException(AllSecondaryCategoryActivity.this, error);
            }
        };

        BaseApiRequest<ResultSet<Category>> req = ApiUtils.getAllChildrenCategory(id, listener,
                errorListener);
        req.setTag(this);
        addRequest(req);

    }

    private void initList() {
        mEmptyView.setVisibility(View.GONE);
        mAdapter = new AllSecondaryCategoryAdapter(this, mCategoryList, mThirdCategoryList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to StatUtils on every resume, not only the first.
        StatUtils.analysisAllSecondaryCategoryView(this);
    }
}
