/*
 * Loads promotions from the API and shows them in two list views. The constructor inflates
 * view_promotion, binds its views and queues a request immediately. refresh queues another request
 * only when isLoading shows none in flight. On a response, SeparatePromotions sorts items by their
 * layout value: 0 goes to the header list, 1 goes to the grid container, and any other value is
 * dropped. Each request is tagged with this view in the shared queue.
 */
package com.talderex.dongxi.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.R;
import com.talderex.dongxi.adapter.PromotionGridAdapter;
import com.talderex.dongxi.adapter.PromotionHeaderListAdapter;
import com.talderex.dongxi.model.Promotion;
import com.talderex.dongxi.model.ResultSet;
import com.talderex.dongxi.toolbox.BaseApiRequest;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.DeviceUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.volley.toolbox.OkVolley;

import java.util.ArrayList;
import java.util.List;

public class PromotionView extends RelativeLayout {
    private Activity mActivity;
    private View mView;

    @InjectView(R.id.container) RegularListView mContainer;
    @InjectView(R.id.promotion_header) ListView headerListView;

    /**
     * Replaced on each SeparatePromotions call; these initial empty lists exist only until the
     * first response arrives.
     */
    private List<Promotion> mOneItemPromotionList = new ArrayList<Promotion>();
    private List<Promotion> mTwoItemPromotionList = new ArrayList<Promotion>();
    private List<Promotion> mPromotionList;
    private PromotionGridAdapter mPromotionAdapter;
    private PromotionHeaderListAdapter headerListAdapter;
    /**
     * Set to true when startLoadPromotion queues a request, and cleared when that request succeeds
     * or fails.
     */
    private boolean isLoading;

    public PromotionView(Activity context) {
        super(context);

        mActivity = context;

        init();
    }

    /**
     * Has no effect while a load is still in progress.
     */
    public void refresh() {
        if (!isLoading) {
            ShowPromotion();
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.view_promotion, this, false);

        ButterKnife.inject(this, mView);

        setBackgroundColor(getResources().getColor(R.color.transparent));

        // Added immediately because this view is built in code, not inflated from XML, so no
        // onFinishInflate step adds it.
        addView(mView);

        ShowPromotion();
    }

    void ShowPromotion() {
        startLoadPromotion();
    }

    /**
     * Compares the channel reported by DeviceUtils with a fixed channel name.
     */
    boolean IsXiaoMiChannel() {
        String packageChannel = DeviceUtils.getPackageChannel(mActivity);
        return packageChannel.equals("Xiaomi_Market");
    }

    private void startLoadPromotion() {
        isLoading = true;
        Response.Listener<ResultSet<Promotion>> responseListener = new Response.Listener<ResultSet<Promotion>>() {
            @Override
            public void onResponse(ResultSet<Promotion> response) {
                // Every response replaces the whole list, and new adapters are created each time
                // rather than existing ones being updated.
                mPromotionList = response.data;
                SeparatePromotions();
                headerListAdapter = new PromotionHeaderListAdapter(mActivity, mOneItemPromotionList);
                headerListView.setAdapter(headerListAdapter);
                mPromotionAdapter = new PromotionGridAdapter(mActivity, mTwoItemPromotionList);
                mContainer.setAdapter(mPromotionAdapter);
                isLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are passed to ErrorHandler with the Activity, and the flag is cleared so
                // a later refresh can retry.
                ErrorHandler.handleException(mActivity, error);
                isLoading = false;
            }
        };

        BaseApiRequest<ResultSet<Promotion>> request = ApiUtils.getPromotionRequest(responseListener, errorListener);
        // Tagging with this view lets the queue cancel this view's pending requests together by
        // tag.
        OkVolley.getInstance().getRequestQueue().add(request.setTag(this));
    }

    /**
     * Alternative loader for a channel-specific promotion request. It falls back to
     * startLoadPromotion when the response is null, its count is 0, or the request fails.
     */
    private void startLoadXiaoMiPromotion() {
        isLoading = true;
        Response.Listener<ResultSet<Promotion>> responseListener = new Response.Listener<ResultSet<Promotion>>() {
            @Override
            public void onResponse(ResultSet<Promotion> response) {
                // if data is null or zero filled, load the standard promotion
                if (response == null || response.count == 0) {
                    startLoadPromotion();
                    return;
                }

                mPromotionList = response.data;
                // Layout values are assigned by list size, overriding what the server sent. With 3
                // items, the first goes to the header (0) and the other two to the grid (1); with
                // 4 items, all four go to the grid.
                switch (mPromotionList.size()) {
                    case 3:
                        mPromotionList.get(0).layout = 0;
                        mPromotionList.get(1).layout = 1;
                        mPromotionList.get(2).layout = 1;
                        break;
                    case 4:
                        mPromotionList.get(0).layout = 1;
                        mPromotionList.get(1).layout = 1;
                        mPromotionList.get(2).layout = 1;
                        mPromotionList.get(3).layout = 1;
                        break;
                    // Any other size hides the grid container and returns before any adapter is
                    // set.
                    default:
                        // if data is invalid, hide this view
                        mContainer.setVisibility(View.GONE);
                        return;
                }
                SeparatePromotions();
                headerListAdapter = new PromotionHeaderListAdapter(mActivity, mOneItemPromotionList);
                headerListView.setAdapter(headerListAdapter);
                mPromotionAdapter = new PromotionGridAdapter(mActivity, mTwoItemPromotionList);
                mContainer.setAdapter(mPromotionAdapter);
                isLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // if xiaomi market load promotion error, load the standard promotion
                startLoadPromotion();
            }
        };

        BaseApiRequest<ResultSet<Promotion>> request = ApiUtils.getXiaoMiPromotionRequest(responseListener, errorListener);
        OkVolley.getInstance().getRequestQueue().add(request.setTag(this));
    }

    /**
     * Builds fresh lists on every call, so items from earlier responses do not pile up. For
     * example, layouts 0, 1, 1 give one header item and two grid items, while an item with layout
     * 2 lands in neither list.
     */
    private void SeparatePromotions() {
        mOneItemPromotionList = new ArrayList<Promotion>();
        mTwoItemPromotionList = new ArrayList<Promotion>();
        for (Promotion _promotion : mPromotionList) {
            switch (_promotion.layout) {
                case 0:
                    mOneItemPromotionList.add(_promotion);
                    break;
                case 1:
                    mTwoItemPromotionList.add(_promotion);
                    break;
                default:
                    break;
            }
        }
    }
}
