/*
 * Each call builds a new Toast and shows it at once; nothing is kept, so rapid calls queue toasts
 * one after another.
 */
package com.talderex.dongxi.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts from a string or a string resource.
 */
public class Toaster {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int overload uses Toast.makeText's resource form, which looks the string up from the
     * context.
     */
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
