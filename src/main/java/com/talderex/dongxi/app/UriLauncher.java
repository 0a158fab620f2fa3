/*
 * Routes an incoming URI to a story when InternalUriUtils finds a story id, else to a doulist when
 * it finds a doulist id, else to home, and finishes in every branch so this activity does not stay
 * on the back stack. Ids come back as strings and are parsed as int.
 */
package com.talderex.dongxi.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talderex.dongxi.utility.InternalUriUtils;
import com.talderex.dongxi.utility.UIUtils;

public class UriLauncher extends ILaunchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        String id = InternalUriUtils.getStoryId(data);
        if (id != null) {
            UIUtils.showStory(this, Integer.parseInt(id), false);
            finish();
        } else {
            id = InternalUriUtils.getDoulistId(data);
            if (id != null) {
                UIUtils.showDoulist(this, Integer.parseInt(id));
                finish();
            } else {
                UIUtils.showHome(this);
                finish();
            }
        }
    }

}
