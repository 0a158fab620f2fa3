/*
 * Builds the about screen, fills the version line from the package manager's versionName, and logs
 * a view event once the screen is ready.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.StatUtils;

/**
 * The app's name, version and description.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.settings_about);

        // The default is not null, so the version text is still formatted and set when the package
        // lookup throws.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        StatUtils.analysisAboutView(this);
    }
}
