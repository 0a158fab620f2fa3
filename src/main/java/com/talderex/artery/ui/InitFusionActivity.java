/*
 * Forwards its launching intent to ArteryManager.start and finishes at once, so its layout shows
 * only briefly.
 */
package com.talderex.artery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.artery.R;
import com.talderex.artery.service.ArteryManager;
import com.talderex.artery.utils.LogUtils;

public class InitFusionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.artery_main);

        // This copy of the package-name extra is only logged; start receives getIntent() itself.
        Intent intent = new Intent();
        intent.putExtra("extra_package_name",
                getIntent().getStringExtra("extra_package_name"));

        LogUtils.d("artery1", intent);
        ArteryManager.start(InitFusionActivity.this, getIntent());

        finish();
    }
}
