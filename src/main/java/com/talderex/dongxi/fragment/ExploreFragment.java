/*
 * Shows a grid of primary categories fetched from the API, with a pull-to-refresh layout and an
 * empty view serving as the loading indicator. onCreateView binds views and wires refresh, and
 * onActivityCreated starts the first fetch. Each pull or refresh() call repeats that fetch. A
 * successful response replaces mCategoryList and builds a new adapter, and item clicks index into
 * that same list to open a category and record a stat.
 */
package com.talderex.dongxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnItemClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.cardgrid.ExploreCardGridAdapter;
import com.talderex.dongxi.model.Category;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.talderex.dongxi.view.EmptyView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ExploreFragment extends BaseFragment implements
        OnRefreshListener {
    @InjectView(R.id.pulltorefreshlayout_explore)
    PullToRefreshLayout mPullToRefreshLayout;
    @InjectView(R.id.empty)
    EmptyView mEmpty;
    @InjectView(R.id.container)
    GridView mGridView;

    /**
     * Set only by initGridView, so click positions from the grid index into the same data the
     * adapter shows.
     */
    private ArrayList<Category> mCategoryList;
    private ExploreCardGridAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_explore, container, false);
        // Injection has to come first because the pull-to-refresh setup uses mPullToRefreshLayout.
        ButterKnife.inject(this, view);
        // allChildrenArePullable lets a pull on any child, including the grid, start a refresh
        // that reaches onRefreshStarted.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
                .listener(this).setup(mPullToRefreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startGetCategory();
    }

    @OnItemClick(R.id.container)
    protected void onItemClick(AdapterView<?> parent, View view, int position,
                               long id) {
        // The click position indexes straight into the list the adapter was built from.
        Category category = mCategoryList.get(position);
        if (mCategoryList != null) {
            UIUtils.showCategoryDetail(getActivity(), category);
            if (category != null) {
                StatUtils
                        .analysisTapPrimaryCategory(getActivity(), category.id);
            }
        }
    }

    private void startGetCategory() {
        // The spinner stays until a response callback hides the empty view.
        mEmpty.showProgress();
        Response.Listener<ResultSet<Category>> listener = new Response.Listener<ResultSet<Category>>() {
            @Override
            public void onResponse(ResultSet<Category> result) {
                // A null result leaves the grid, refresh indicator and empty view as they were.
                if (result != null) {
                    ExploreFragment.this.initGridView(result.data);
                    mPullToRefreshLayout.setRefreshComplete();
                    mEmpty.hide();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The existing grid, if any, stays in place after an error.
                ErrorHandler.handleException(getActivity(), e);
                mPullToRefreshLayout.setRefreshComplete();
                mEmpty.hide();
            }
        };

        BaseApiRequest<ResultSet<Category>> request = ApiUtils
                .getPrimaryCategory(listener, errorListener);

        request.setTag(this);
        addRequest(request);
    }


    private void initGridView(ArrayList<Category> data) {
        // Each successful load replaces both the list and the adapter instead of updating the old
        // ones.
        this.mCategoryList = data;
        mAdapter = new ExploreCardGridAdapter(getActivity(), data);
        mGridView.setAdapter(mAdapter);
    }


    public void refresh() {
        // Shows the indicator so a refresh from code looks like a pull; both response callbacks
        // clear it.
        mPullToRefreshLayout.setRefreshing(true);
        startGetCategory();
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull runs the same path as refresh().
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
