package com.talderex.dongxi.toolbox;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * An in-app share entry (an SDK share) shown before the system's share targets.
 */
public class ShareTarget {

    public final CharSequence title;
    public final Drawable icon;
    public final MenuItem.OnMenuItemClickListener listener;

    /**
     * The title and icon become the menu entry as given; the listener handles its tap.
     */
    public ShareTarget(CharSequence title, Drawable icon, MenuItem.OnMenuItemClickListener listener) {
        this.title = title;
        this.icon = icon;
        this.listener = listener;
    }
}
