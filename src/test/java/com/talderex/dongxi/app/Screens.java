package com.talderex.dongxi.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talderex.dongxi.DongxiApplication;
import com.android.volley.VolleyError;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.model.User;
import com.talderex.volley.toolbox.Session;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: waiting on the API server, signing in, opening the screen just started. */
public final class Screens {

    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            settle(20);
        }
    }

    /**
     * Idles the main looper for the given time. Robolectric keeps one instance of a manifest receiver, so the CHECK
     * the push SDK's receiver sends to its own app while it handles the app's START is finished twice (Android makes
     * a new instance): idle on past it.
     */
    public static void settle(long ms) {
        try {
            ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        } catch (IllegalStateException e) {
            if (!"Broadcast already finished".equals(e.getMessage())) {
                throw e;
            }
            settle(ms);
        }
    }

    public static void signIn(String name, String password) throws Exception {
        final AccountController account = DongxiApplication.getInstance().getAccountController();
        account.login(name, password, new AccountController.OnSuccessListener() {
            public void onSuccess(Session session, User user) {
            }
        }, new AccountController.OnErrorListener() {
            public void onError(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        await("sign-in of " + name, new Callable<Boolean>() {
            public Boolean call() {
                return account.isLogin();
            }
        });
    }

    /** A screen to start others from. */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the activity the given screen last started. */
    static <T extends Activity> T openStarted(Class<T> type, Activity from) {
        return startedScreen(type, from).get();
    }

    /** The same, with its controller, for a test that closes it. */
    static <T extends Activity> ActivityController<T> startedScreen(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
