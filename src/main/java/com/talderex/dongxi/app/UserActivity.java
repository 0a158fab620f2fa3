/*
 * Shows a user's profile. onCreate reads the User from the intent, and only if one is present does
 * it set the action bar title from the user's name and place a UserFragment in the container.
 * Without a user it shows a toast and finishes, and the early return keeps the setup that reads
 * mUser from running.
 */
package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.R;
import com.talderex.dongxi.fragment.UserFragment;
import com.talderex.dongxi.model.User;
import com.talderex.dongxi.utility.Toaster;

public class UserActivity extends BaseActivity {
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_user);

        initUser();
        if (mUser == null) {
            return;
        }
        initActionBar();
        initFragment();
    }

    private void initUser() {
        Intent intent = getIntent();
        // The user arrives as the "extra_data_0" extra; a null value shows user_not_exists and
        // finishes.
        mUser = (User) intent.getExtras().get("extra_data_0");
        if (mUser == null) {
            Toaster.showShort(this, R.string.user_not_exists);
            finish();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The title is the user_profile_title format filled in with the user's name.
        setActionBarTitle(getString(R.string.user_profile_title, mUser.name));
        setActionBarIconVisible(false);
    }

    private void initFragment() {
        String tag = UserFragment.class.getName();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replacing under the class-name tag leaves a single UserFragment in the container.
        ft.replace(R.id.container, UserFragment.newInstance(mUser), tag);
        ft.commit();
    }

}
