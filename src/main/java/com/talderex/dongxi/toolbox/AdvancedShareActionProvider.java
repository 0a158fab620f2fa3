/*
 * Builds the share submenu afresh each time it opens, from state set beforehand: first the in-app
 * targets, then the activities that resolve the share intent. Matching activities are split into
 * those from custom packages and the rest, and each group keeps the order the package manager
 * returned. Removed packages are dropped. One counter numbers every entry, so the display limit
 * counts the in-app targets too. Once the limit is reached, a single "more" entry that opens the
 * system chooser replaces the remaining apps.
 */
package com.talderex.dongxi.toolbox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.talderex.dongxi.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A share menu: the in-app targets first, then the apps that take the share intent (custom
 * packages ahead of the rest, removed packages left out), the first few shown and the others behind
 * a "more" entry that opens the system chooser.
 */
public class AdvancedShareActionProvider extends ActionProvider {

    private final Context mContext;
    private final List<ShareTarget> mShareTargets = new ArrayList<ShareTarget>();
    private final Set<String> mRemovedPackages = new HashSet<String>();
    private final List<String> mCustomPackages = new ArrayList<String>();
    /**
     * Number of entries shown before "more", counting the in-app targets. For example, with 2
     * in-app targets, the default 4 and 5 matching apps, 2 apps are listed and "more" becomes the
     * fifth entry.
     */
    private int mDefaultLength = 4;
    private Intent mShareIntent;

    public AdvancedShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public void removePackage(String packageName) {
        mRemovedPackages.add(packageName);
    }

    public void addShareTarget(ShareTarget target) {
        mShareTargets.add(target);
    }

    /**
     * Keeps each package once. Within the custom group, the order comes from the query result, not
     * from the order in which packages were added here.
     */
    public void addCustomPackage(String packageName) {
        if (!mCustomPackages.contains(packageName)) {
            mCustomPackages.add(packageName);
        }
    }

    public void setDefaultLength(int length) {
        mDefaultLength = length;
    }

    public void setShareIntent(Intent intent) {
        mShareIntent = intent;
    }

    /**
     * The title as subject and "title url" as text of the share intent, for the system targets.
     */
    public void setRawShareText(Activity activity, String title, String url) {
        // Does nothing until setShareIntent has been called. The extras go onto the same intent
        // object the menu items later send.
        if (mShareIntent != null) {
            mShareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            mShareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        }
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first because the menu is rebuilt on every open and would otherwise pile up
        // duplicate entries.
        subMenu.clear();
        int count = 0;
        for (ShareTarget target : mShareTargets) {
            subMenu.add(0, count, count, target.title).setIcon(target.icon)
                    .setOnMenuItemClickListener(target.listener);
            count++;
        }
        // Without a share intent, only the in-app targets appear.
        if (mShareIntent == null) {
            return;
        }
        final PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
        List<ResolveInfo> others = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(mShareIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!mRemovedPackages.contains(packageName)) {
                (mCustomPackages.contains(packageName) ? apps : others).add(info);
            }
        }
        apps.addAll(others);
        for (final ResolveInfo info : apps) {
            // "more" is added only while an app is still left, so it never shows when everything
            // fits. It replaces the first app when the in-app targets alone already reach the
            // limit.
            if (count >= mDefaultLength) {
                subMenu.add(0, count, count, R.string.share_more)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                Intent chooser = Intent.createChooser(mShareIntent, null);
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(chooser);
                                return true;
                            }
                        });
                return;
            }
            subMenu.add(0, count, count, info.loadLabel(pm)).setIcon(info.loadIcon(pm))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The component is set on a copy, so the shared intent stays
                            // unaddressed for the chooser and for the other entries. NEW_TASK lets
                            // the start work from a non-Activity context.
                            Intent intent = new Intent(mShareIntent);
                            intent.setComponent(new ComponentName(info.activityInfo.packageName,
                                    info.activityInfo.name));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            return true;
                        }
                    });
            count++;
        }
    }
}
