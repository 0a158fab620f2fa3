package com.talderex.dongxi.app;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talderex.dongxi.BaseActivity;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.StorageController;
import com.talderex.dongxi.controller.UpdateController;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.Toaster;
import com.talderex.dongxi.utility.UIUtils;

/**
 * The app settings PreferenceUtils keeps (low-quality pictures, notifications), the about,
 * feedback and recommended-apps screens, the update check, clearing the cache, and log out for a
 * signed-in user.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private UpdateController mUpdateController;
    private View mLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setActionBarIconVisible(false);
        setActionBarTitle(R.string.settings_title);

        CheckBox lowQuality = (CheckBox) findViewById(R.id.settings_low_quality_pic);
        lowQuality.setChecked(PreferenceUtils.getIsLowQualityPictureEnabled());
        lowQuality.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.changeLowQualityPictureEnabled(SettingsActivity.this, isChecked);
            }
        });
        CheckBox notification = (CheckBox) findViewById(R.id.settings_notification);
        notification.setChecked(PreferenceUtils.getIsNotificationEnabled());
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setIsNotificationEnabled(SettingsActivity.this, isChecked);
            }
        });
        findViewById(R.id.settings_about).setOnClickListener(this);
        findViewById(R.id.settings_feedback).setOnClickListener(this);
        findViewById(R.id.settings_check_update).setOnClickListener(this);
        findViewById(R.id.settings_recommend_apps).setOnClickListener(this);
        findViewById(R.id.settings_clear_cache).setOnClickListener(this);
        mLogout = findViewById(R.id.settings_logout);
        mLogout.setOnClickListener(this);
        mUpdateController = new UpdateController(this);
        StatUtils.analysisSettingsView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isLogin = DongxiApplication.getInstance().getAccountController().isLogin();
        mLogout.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_about) {
            UIUtils.showAbout(this);
        } else if (id == R.id.settings_feedback) {
            UIUtils.showFeedbackActivity(this);
        } else if (id == R.id.settings_check_update) {
            mUpdateController.checkUpdate(true);
        } else if (id == R.id.settings_recommend_apps) {
            UIUtils.showAppRecommend(this);
        } else if (id == R.id.settings_clear_cache) {
            new StorageController(this).clearApplicationCache();
            Toaster.showShort(this, R.string.settings_cache_cleared);
        } else if (id == R.id.settings_logout) {
            UIUtils.createConfirmDialog(this, R.string.settings_logout_confirm, R.string.settings_cancel,
                    R.string.settings_logout, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    }).show();
        }
    }

    private void logout() {
        DongxiApplication.getInstance().getAccountController().logout();
        StatUtils.analysisLogout(this);
        mLogout.setVisibility(View.GONE);
    }
}
