package com.talderex.dongxi.fragment.publish;

import android.app.Activity;
import android.widget.TextView;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.app.PublishActivity;
import com.talderex.dongxi.event.PublishFragmentChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A link that could not be fetched shows the error page with the link; its button goes back to
 * the link page.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishErrorFragmentTest {

    @Test
    public void errorPageShowsLinkAndGoesBack() {
        Activity activity = Robolectric.buildActivity(PublishActivity.class).setup().get();
        DongxiApplication.getInstance().getEventBus().post(new PublishFragmentChangedEvent(
                PublishActivity.PUBLISH_ERROR_INDEX, "http://shop.example/item/1"));
        ShadowLooper.idleMainLooper();
        assertEquals("http://shop.example/item/1",
                ((TextView) activity.findViewById(R.id.tv_publish_error_info)).getText().toString());

        activity.findViewById(R.id.btn_publish_error_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof PublishUrlFragment);
    }
}
