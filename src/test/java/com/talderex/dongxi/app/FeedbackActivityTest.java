/*
 * Covers the feedback screen against the stub server: an empty send is refused and leaves the
 * screen open, a real one finishes it, and with the server stopped a send toasts the network error
 * while the text and the send button stay usable.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.EditText;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback is sent to the API server; an empty one is not, and one that fails can be sent again. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsTheFeedback() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        UIUtils.showFeedbackActivity(from);
        final FeedbackActivity feedback = Screens.openStarted(FeedbackActivity.class, from);
        feedback.findViewById(R.id.feedback_send).performClick();
        // With no content the send is refused, so the screen must not be finishing.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("图片加载有点慢");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Finishing is the only sign the server accepted the feedback.
        await("the feedback to be sent", feedback::isFinishing);
    }

    @Test
    public void aNetworkErrorKeepsTheFeedbackToSendAgain() throws Exception {
        // ensureStarted then stop leaves no server listening, so the send fails with a network
        // error; the finally block restarts it for the other tests.
        StubServer.ensureStarted().stop();
        try {
            Activity from = Screens.caller();
            UIUtils.showFeedbackActivity(from);
            FeedbackActivity feedback = Screens.openStarted(FeedbackActivity.class, from);
            ((EditText) feedback.findViewById(R.id.feedback_content)).setText("图片加载有点慢");
            feedback.findViewById(R.id.feedback_send).performClick();
            await("the error", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(feedback.getString(R.string.error_network_unavailable), ShadowToast.getTextOfLatestToast());
            // The button is enabled again so the kept text can be sent once more.
            assertTrue(feedback.findViewById(R.id.feedback_send).isEnabled());
            assertFalse(feedback.isFinishing());
        } finally {
            StubServer.ensureStarted();
        }
    }
}
