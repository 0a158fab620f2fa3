/*
 * Checks that QQHelper.Login, called when the shared QQHelper instance already holds an access
 * token and open id, reports an outcome to its listener before it returns.
 */
package com.talderex.dongxi.utility;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

/** QQ sign-in asked for again while the earlier QQ session is still valid. */
@RunWith(RobolectricTestRunner.class)
public class QQHelperTest {

    @Test
    public void loginWithAnEarlierSessionStillAnswers() {
        QQHelper qq = QQHelper.getInstance();
        qq.getTecent().setAccessToken("token", "7776000");
        qq.getTecent().setOpenId("openid");
        // A one-element array lets the anonymous listener record which of its three methods ran.
        final String[] answer = {null};
        qq.Login(Robolectric.buildActivity(Activity.class).get(), new QQHelper.RequestListener() {
            @Override
            public void onSuccess() {
                answer[0] = "success";
            }

            @Override
            public void onError() {
                answer[0] = "error";
            }

            @Override
            public void onCancel() {
                answer[0] = "cancel";
            }
        });
        // Only checks that some callback ran during the call itself; which one ran is not
        // asserted.
        assertNotNull(answer[0]);
    }
}
