package com.talderex.volley.toolbox;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Sessions are kept per user and restored with every field; removing one leaves the others.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private static Session session(long id, String token) {
        Session s = new Session();
        s.userId = id;
        s.accessToken = token;
        s.refreshToken = "r" + token;
        s.expiresIn = 3600;
        return s;
    }

    @Test
    public void keepsRestoresAndRemovesSessions() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager manager = SessionManager.getInstance();
        Session first = session(1, "a");
        manager.put(context, first);
        manager.put(context, session(2, "b"));
        manager.put(context, session(2, "c"));
        manager.setCurrentUserId(context, 2L);

        Session current = manager.getCurrent(context);
        assertEquals("c", current.accessToken);
        assertEquals("rc", current.refreshToken);
        assertEquals(3600, current.expiresIn);
        assertEquals(first.create, manager.get(context, 1).create);
        assertEquals(2, manager.getAll(context).size());

        manager.remove(context, 2);
        assertNull(manager.getCurrent(context));
        assertEquals(1, manager.getAll(context).size());
        manager.clear(context);
        assertNull(manager.get(context, 1));
    }
}
