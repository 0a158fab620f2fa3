/*
 * Tests login and registration against the stub server. The login helper starts LoginActivity from
 * a fresh caller, fills both fields and submits, so each call works on a new screen. A wrong
 * password leaves the screen open and no one signed in; the right one finishes it with RESULT_OK
 * and stores a session a new AccountController reads back. Registration first fails with a wrong
 * code, then succeeds with the code the stub server stored for the phone.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logins against the API server: password (a wrong one keeps the screen open, the session outlives a
 * restart), and register by mobile code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the screen without waiting, so the caller awaits the outcome it expects.
     */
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
        // Any toast counts as the refusal, after which the screen must stay open with no one
        // signed in.
        await("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertFalse(wrong.isFinishing());
        assertFalse(DongxiApplication.getInstance().getAccountController().isLogin());

        final LoginActivity right = login("bob", "bob12345");
        await("the login", right::isFinishing);
        assertEquals("bob", DongxiApplication.getInstance().getAccountController().getCurrentUser().name);
        // RESULT_OK tells the screen that asked for the login it worked.
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        // a restart builds the account from what was stored
        assertEquals("bob", new AccountController(DongxiApplication.getInstance()).getCurrentUser().name);
        // Bob's user id on the stub server is 2.
        assertEquals(2, DongxiApplication.getInstance().getSession().userId);
    }

    @Test
    public void registersByMobileCode() throws Exception {
        StubServer.ensureStarted();
        final LoginActivity login = login("", "");
        // Empty fields are refused at once with login_empty, before anything is sent.
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        // The register menu item opens a dialog, read back as the latest alert dialog.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.login_register));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.register_phone)).setText("13800138000");
        ((EditText) dialog.findViewById(R.id.register_name)).setText("erin");
        ((EditText) dialog.findViewById(R.id.register_password)).setText("erin1234");
        ((EditText) dialog.findViewById(R.id.register_code)).setText("x");
        // "x" is not a code the server sent, so registering is refused with register_failed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String failed = login.getString(R.string.register_failed);
        await("the refusal", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

        login.onOptionsItemSelected(new RoboMenuItem(R.id.login_register));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.register_phone)).setText("13800138000");
        dialog.findViewById(R.id.register_send_code).performClick();
        // The stub server's store keeps the SMS code sent to each phone; it is polled until the
        // code appears.
        await("the code", () -> StubServer.ensureStarted().store().smsFor("13800138000") != null);
        ((EditText) dialog.findViewById(R.id.register_code)).setText(StubServer.ensureStarted().store().smsFor("13800138000"));
        ((EditText) dialog.findViewById(R.id.register_name)).setText("erin");
        ((EditText) dialog.findViewById(R.id.register_password)).setText("erin1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful registration signs the new user in and finishes the screen.
        await("the login", login::isFinishing);
        assertEquals("erin", DongxiApplication.getInstance().getAccountController().getCurrentUser().name);
    }
}
