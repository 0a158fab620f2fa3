package com.talderex.dongxi;

import com.talderex.volley.toolbox.OkVolley;

import java.lang.reflect.Field;

/**
 * The app as the tests run it: each test gets a new request queue. Robolectric drops the main looper's pending
 * messages when a test ends, so a reply still on its way is never delivered, and the old queue would then hold back
 * every later GET of the same path.
 */
public class TestDongxiApplication extends DongxiApplication {

    @Override
    public void onCreate() {
        try {
            // Instance is the private static singleton, reached by reflection. If it is renamed,
            // every test fails here with IllegalStateException.
            Field instance = OkVolley.class.getDeclaredField("Instance");
            instance.setAccessible(true);
            OkVolley old = (OkVolley) instance.get(null);
            if (old != null) {
                // The old queue is stopped before it is dropped, so it cannot hold back requests
                // in the new one.
                old.getRequestQueue().stop();
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // super.onCreate runs after the reset.
        super.onCreate();
    }
}
