// Stand-in for the in-house ad SDK (not in the project): the fragment an ad is shown in.
package com.talderex.ad.view;

import android.support.v4.app.Fragment;

import com.talderex.ad.model.DoubanAds;

public class AdBaseFragment extends Fragment {
    public interface FragmentListener {
        void onClose(DoubanAds.DoubanAd doubanAd);

        void onRedirectImg(DoubanAds.DoubanAd doubanAd);

        void onRedirectBtn(DoubanAds.DoubanAd doubanAd);
    }

    public void setFragmentListener(FragmentListener listener) {
    }
}
