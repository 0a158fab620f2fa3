// Stand-in for the in-house ad SDK (not in the project): there is no ad, so every fragment request fails.
package com.talderex.ad.core;

import android.content.Context;

import com.talderex.ad.model.DoubanAds;
import com.talderex.ad.view.AdBaseFragment;

public class DoubanAdManager {
    private static final int ERROR_NO_AD = 1;

    public interface FragmentCreateListener {
        void onSuccess(AdBaseFragment fragment, DoubanAds.DoubanAd doubanAd);

        void onFailed(int errorCode);
    }

    private static DoubanAdManager sInstance;

    public static synchronized DoubanAdManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DoubanAdManager();
        }
        return sInstance;
    }

    public void doCreateAdFragment(FragmentCreateListener listener) {
        listener.onFailed(ERROR_NO_AD);
    }

    public void onFinish() {
    }
}
