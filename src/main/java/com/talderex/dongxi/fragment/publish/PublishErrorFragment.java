/*
 * Builds the error page of the publishing flow from the fm_publish_error layout, showing the text
 * passed in as the "extra_data_info" argument. The retry button posts a page-change event instead
 * of switching pages itself, so the change is left to whichever bus subscriber handles
 * PublishFragmentChangedEvent.
 */
package com.talderex.dongxi.fragment.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talderex.dongxi.BaseFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.PublishActivity;
import com.talderex.dongxi.event.PublishFragmentChangedEvent;

/**
 * Shown when a link could not be fetched: it shows the link (argument "extra_data_info") and a
 * button that goes back to the link page.
 */
public class PublishErrorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_publish_error, container, false);
        TextView info = (TextView) root.findViewById(R.id.tv_publish_error_info);
        // Requires the fragment to have been given an arguments Bundle.
        info.setText(getArguments().getString("extra_data_info"));
        root.findViewById(R.id.btn_publish_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PUBLISH_URL_INDEX selects the link-entry page to go back to.
                DongxiApplication.getInstance().getEventBus().post(
                        new PublishFragmentChangedEvent(PublishActivity.PUBLISH_URL_INDEX));
            }
        });
        return root;
    }
}
