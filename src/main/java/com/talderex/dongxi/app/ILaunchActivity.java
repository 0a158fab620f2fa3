package com.talderex.dongxi.app;

import android.app.Activity;

/**
 * Base of the screens that only route an outside start (a link) into the app and finish.
 */
public abstract class ILaunchActivity extends Activity {
}
