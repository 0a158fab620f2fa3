/*
 * Collects feedback text and an optional contact and posts them in one API request. The send
 * button is disabled while the request runs. On success a toast shows and the screen closes; on
 * failure the button is enabled again and the error is reported, so a second send cannot start
 * while one is pending.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.ApiUtils;
import com.talderex.dongxi.utility.ErrorHandler;
import com.talderex.dongxi.utility.Toaster;

import org.json.JSONObject;

/**
 * Sends the user's feedback, with an optional contact, to the API; closes once it is sent.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText mContent;
    private EditText mContact;
    private View mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.settings_feedback);

        mContent = (EditText) findViewById(R.id.feedback_content);
        mContact = (EditText) findViewById(R.id.feedback_contact);
        mSend = findViewById(R.id.feedback_send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = mContent.getText().toString().trim();
        // The content is trimmed first, so text made only of spaces is rejected before any
        // request.
        if (TextUtils.isEmpty(content)) {
            Toaster.showShort(this, R.string.feedback_empty);
            return;
        }
        mSend.setEnabled(false);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toaster.showShort(FeedbackActivity.this, R.string.feedback_success);
                // The reply body is not read; any successful response counts as sent.
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSend.setEnabled(true);
                ErrorHandler.handleException(FeedbackActivity.this, error);
            }
        };
        // The contact is trimmed and sent even when empty, because it is optional.
        String contact = mContact.getText().toString().trim();
        addRequest(ApiUtils.sendFeedback(content, contact, listener, errorListener).setTag(this));
    }
}
