/*
 * Supplies ad pages to a ViewPager, one AdPageFragment per profile, paired by position with the
 * placements array. getItem keeps the fragment made for each position in a cache and returns that
 * same instance on later requests, and setProfiles replaces the data and starts a new cache.
 * getItemPosition reports every page as gone, so a data change recreates all pages, and
 * destroyItem also removes each fragment through its own manager.
 */
package com.torrobex.sdk.adpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.torrobex.sdk.download.FragmentCache;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.session.AdSession;

import java.util.ArrayList;

public class AdPagerAdapter extends FragmentStatePagerAdapter {

    private ADProfile currentProfile = null;
    private ArrayList<ADProfile> profiles = null;
    private String[] placements = null;

    public int currentPosition = 0;
    private FragmentCache<Integer, Fragment> fragmentCache = new FragmentCache<Integer, Fragment>();

    public AdPagerAdapter(FragmentManager fragmentManager, AdSession adSession, ArrayList<ADProfile> profileList, String[] placementList) {
        super(fragmentManager);
        setProfiles(profileList);
        placements = placementList;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (fragmentCache.get(position) != null) {
            fragment = fragmentCache.get(position);
        } else {
            // placements must have at least as many entries as profiles, since both are read with
            // the same position.
            currentProfile = (ADProfile) profiles.get(position);

            AdPageFragment adFragment = new AdPageFragment();
            fragment = adFragment;
            // The position doubles as the fragment's index, which it later compares with the
            // session's current page.
            adFragment.initArguments(currentProfile, placements[position], position);

            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return this.profiles.size();
    }

    public void setProfiles(ArrayList<ADProfile> profileList) {
        if (profileList != null) {
            // The shallow copy keeps later changes to the caller's list from altering getCount;
            // the profile objects themselves are shared.
            this.profiles = (ArrayList<ADProfile>) profileList.clone();
        } else {
            this.profiles = new ArrayList<ADProfile>();
        }

        // A fresh cache keeps fragments built for the previous profiles from being returned for
        // the new ones.
        this.fragmentCache = new FragmentCache<Integer, Fragment>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        FragmentTransaction transaction = ((Fragment) object).getFragmentManager().beginTransaction();
        transaction.remove((Fragment) object);
        // Commits even if the host state has already been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    // forces pages to be recreated on data changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
