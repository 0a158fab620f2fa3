package com.talderex.dongxi.utility;

import android.content.Context;

/**
 * Screen helper; the one caller only makes it.
 */
public class ScreenUtils {

    /**
     * The context is not kept, and making an instance has no effect.
     */
    public ScreenUtils(Context context) {
    }
}
