package com.talderex.dongxi.app;

import android.app.Activity;
import android.widget.EditText;

import com.talderex.dongxi.DongxiApplication;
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
import static org.robolectric.Shadows.shadowOf;

/** The password login against the API server; a wrong password keeps the screen open. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login(String account, String password) {
        Activity from = Screens.caller();
        UIUtils.showLogin(from);
        LoginActivity login = Screens.openStarted(LoginActivity.class, from);
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    @Test
    public void signsInAndReturns() throws Exception {
        StubServer.ensureStarted();
        final LoginActivity wrong = login("bob", "nope");
        await("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertFalse(wrong.isFinishing());
        assertFalse(DongxiApplication.getInstance().getAccountController().isLogin());

        final LoginActivity right = login("bob", "bob12345");
        await("the login", right::isFinishing);
        assertEquals("bob", DongxiApplication.getInstance().getAccountController().getCurrentUser().name);
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }
}
