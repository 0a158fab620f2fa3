package com.talderex.dongxi;

import android.app.Fragment;

import com.android.volley.Request;
import com.talderex.dongxi.toolbox.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: the requests a fragment sends are cancelled when it is destroyed.
 */
public class BaseFragment extends Fragment {

    private final List<Request<?>> mRequests = new ArrayList<Request<?>>();

    @Override
    public void onDestroy() {
        // Requests live until the fragment itself is destroyed, not just its view.
        for (Request<?> request : mRequests) {
            request.cancel();
        }
        mRequests.clear();
        super.onDestroy();
    }

    public void addRequest(Request<?> request) {
        mRequests.add(request);
        RequestManager.getInstance().addRequest(request);
    }
}
