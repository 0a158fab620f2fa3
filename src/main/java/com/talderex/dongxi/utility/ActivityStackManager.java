package com.talderex.dongxi.utility;

import android.app.Activity;

import java.util.LinkedList;

/**
 * The app's open screens, oldest first; BaseActivity adds each on create and removes it on destroy.
 */
public class ActivityStackManager {

    /**
     * Static, so the list lives as long as the process. A screen stays listed until remove is
     * called for it.
     */
    private static final LinkedList<Activity> sActivities = new LinkedList<Activity>();

    public static void push(Activity activity) {
        // The same screen pushed twice is listed twice, and remove takes out only the first entry.
        sActivities.add(activity);
    }

    public static void remove(Activity activity) {
        sActivities.remove(activity);
    }

    public static boolean isEmpty() {
        return sActivities.isEmpty();
    }
}
