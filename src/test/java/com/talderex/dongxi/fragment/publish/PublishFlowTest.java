/*
 * Drives PublishActivity with an ACTION_SEND text Intent against the stub server, signed in or
 * out, and waits on its asynchronous steps with Screens.await, which polls for up to ten seconds
 * while idling the looper. One test reads the fetched title, edits it, keeps it across a stop and
 * restart, and publishes until the activity finishes and starts ShowActivity. Another destroys the
 * screen right after the publish click and still expects a StoryPublishedEvent on the app's event
 * bus. The last covers a link that ends on the error page and its retry back to
 * PublishUrlFragment, then the signed-out share that starts LoginActivity.
 */
package com.talderex.dongxi.fragment.publish;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.LoginActivity;
import com.talderex.dongxi.app.PublishActivity;
import com.talderex.dongxi.app.Screens;
import com.talderex.dongxi.app.ShowActivity;
import com.talderex.dongxi.event.StoryPublishedEvent;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link shared in from another app: parsed, fetched, pictures uploaded and published; or the error page and back. */
@RunWith(RobolectricTestRunner.class)
public class PublishFlowTest {

    /**
     * Starts the stub server if it is not yet running. When asked, it signs in before the screen
     * is built, so the screen sees that sign-in state at setup.
     */
    private static ActivityController<PublishActivity> share(String text, boolean signedIn) throws Exception {
        StubServer.ensureStarted();
        if (signedIn) {
            Screens.signIn("dave", "dave1234");
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(DongxiApplication.getInstance(), PublishActivity.class);
        return Robolectric.buildActivity(PublishActivity.class, intent).setup();
    }

    /**
     * Returns null while the container holds another fragment, so the await conditions can test
     * for the create page without a failing cast.
     */
    private static PublishCreateFragment createPage(Activity activity) {
        Object f = activity.getFragmentManager().findFragmentById(R.id.container);
        return f instanceof PublishCreateFragment ? (PublishCreateFragment) f : null;
    }

    @Test
    public void publishesASharedLink() throws Exception {
        ActivityController<PublishActivity> screen = share("好物 " + StubServer.BASE + "/item/1002 推荐", true);
        final PublishActivity activity = screen.get();
        // Waits until the create page is shown and no entry in loadedPicIds is an empty string,
        // which this wait treats as every picture being ready.
        Screens.await("the pictures", () -> createPage(activity) != null && !createPage(activity).loadedPicIds.contains(""));
        TextView title = (TextView) activity.findViewById(R.id.et_publish_create_title);
        assertEquals("便携蓝牙音箱", title.getText().toString());
        title.setText("我的音箱");
        screen.pause().stop().restart().resume(); // away and back: the typed title and the uploads stay
        ShadowLooper.idleMainLooper();
        // The same TextView reference is read again, so this holds only if the activity kept its
        // view and text across the restart.
        assertEquals("我的音箱", title.getText().toString());
        activity.findViewById(R.id.btn_publish_create_publish).performClick();
        // Finishing is the sign that the publish answer came back; the ShowActivity Intent it
        // started is then read from the shadow.
        Screens.await("the publish", activity::isFinishing);
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), story.getComponent().getClassName());
    }

    @Test
    public void publishAnsweredAfterLeavingIsStillAnnounced() throws Exception {
        ActivityController<PublishActivity> screen = share(StubServer.BASE + "/item/1003", true);
        final PublishActivity activity = screen.get();
        Screens.await("the pictures", () -> createPage(activity) != null && !createPage(activity).loadedPicIds.contains(""));
        // A one-element array lets the anonymous subscriber set a flag the test can read, since a
        // captured local must be effectively final.
        final boolean[] announced = {false};
        Object listener = new Object() {
            @Subscribe
            public void onStoryPublished(StoryPublishedEvent event) {
                announced[0] = true;
            }
        };
        // Registered before the click so an event posted any time after it is caught; it is
        // unregistered at the end so it does not stay on the shared bus.
        DongxiApplication.getInstance().getEventBus().register(listener);
        activity.findViewById(R.id.btn_publish_create_publish).performClick();
        screen.pause().stop().destroy(); // the user leaves before the answer
        Screens.await("the publish announced", () -> announced[0]);
        DongxiApplication.getInstance().getEventBus().unregister(listener);
    }

    @Test
    public void unsupportedLinkShowsTheErrorPageAndLoggedOutAsksForLogin() throws Exception {
        String link = StubServer.BASE + "/item/9";
        final PublishActivity activity = share(link, true).get();
        // The error info view exists only once the error page is shown, so its presence is the
        // wait condition; it must show the shared link.
        Screens.await("the error page", () -> activity.findViewById(R.id.tv_publish_error_info) != null);
        assertEquals(link, ((TextView) activity.findViewById(R.id.tv_publish_error_info)).getText().toString());
        activity.findViewById(R.id.btn_publish_error_retry).performClick(); // back to the link page
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof PublishUrlFragment);

        // Signs out on the shared account controller, and share is passed false, so the second
        // screen is built as a signed-out user.
        DongxiApplication.getInstance().getAccountController().logout();
        ActivityController<PublishActivity> out = share(link, false);
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(out.get()).getNextStartedActivity().getComponent().getClassName());
        out.pause().stop().restart().resume(); // back from the login screen: the link page again
        ShadowLooper.idleMainLooper();
        assertTrue(out.get().getFragmentManager().findFragmentById(R.id.container) instanceof PublishUrlFragment);
    }
}
