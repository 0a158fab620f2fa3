/*
 * Drives a full-screen, swipeable pager of ad offers inside a host FragmentActivity and forwards
 * that activity's lifecycle calls to it. Profiles and placements come from a saved Bundle or from
 * the launch intent, and buildLayout wires them into an AdPagerAdapter, a page indicator and a
 * close button. Each page registers an AdPage through the AdSession callback, keyed by page index,
 * and the controller uses that map to pause, resume and notify pages as the settled page changes.
 * A handler task moves forward one page every three seconds, and every close path goes through
 * closeActivity.
 */
package com.torrobex.sdk.adpager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.SplashViewPager;
import com.torrobex.sdk.download.TouchFeedback;
import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.layout.DimensionConfig.ConfigKey;
import com.torrobex.sdk.layout.LayoutBase.AspectRatio;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.page.AdPage;
import com.torrobex.sdk.page.AdSession;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.playback.AdVideoPlayer;
import com.torrobex.sdk.cache.AdCloser;
import com.torrobex.sdk.view.PageIndicator;

import java.util.ArrayList;

public class MultiOfferController implements SplashAdActivity.IAdActivity {

    /**
     * Bound to the looper of the thread that constructs the controller; it runs autoAdvanceTask.
     */
    private Handler handler = new Handler();
    private Surface surface = null;
    private ImageButton skipButton = null;
    private ImageButton closeButton = null;
    private SplashViewPager pager;
    private PageIndicator indicator;
    private AdVideoPlayer sdkSettings = null;
    /**
     * Set by restoreState and consumed by the first onStart, so a restored controller does not
     * schedule auto-advance on that start.
     */
    private boolean restored = false;
    /**
     * Guards closeActivity so AdCloser.close runs at most once, however many close paths fire.
     */
    private boolean closing = false;
    /**
     * True when there is no header and the close button sits in the root layout over the pager;
     * only then is it hidden while the pager scrolls.
     */
    private boolean closeInRoot = false;
    private AdCloser closer = null;
    /**
     * The page treated as playing; it changes only when a swipe settles, unlike currentIndex,
     * which follows onPageSelected at once.
     */
    private int activeIndex = 0;
    private String[] placements = null;
    /**
     * Keyed by page index; a second registration under the same index replaces the first listener.
     */
    private SparseArray<AdPage> pageListeners = new SparseArray<AdPage>();
    private AdSession pageCallback = new AdSession() {

        @Override
        public void onCloseRequested() {
            // activity is null after onDestroy, so a late close request from a page does nothing.
            if (activity != null) {
                closeActivity();
            }
        }

        @Override
        public void registerPage(int pageIndex, AdPage listener) {
            pageListeners.put(pageIndex, listener);
        }

        @Override
        public void onPageReady() {
        }

        @Override
        public void pauseAutoAdvance() {
            // Lets a page stop the three-second auto-advance timer.
            cancelAutoAdvance();
        }

        @Override
        public int getActiveIndex() {
            return activeIndex;
        }
    };

    private FragmentActivity activity = null;
    private ViewGroup rootLayout;
    private int currentIndex = 0;
    private AdPagerAdapter adapter;
    private ArrayList<ADProfile> profiles;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // May run ahead of activeIndex during a swipe; onPageScrollStateChanged reconciles the
            // two once scrolling is idle.
            currentIndex = position;
            indicator.setSelectedIndex(currentIndex);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is the idle state. Example: a swipe from page 0 to 1 sets currentIndex to 1
            // in onPageSelected, then on idle page 0 is paused and activeIndex, the adapter and
            // every page move to 1.
            if (state == 0 && activeIndex != currentIndex) {
                if (pageListeners.get(activeIndex) != null) {
                    pageListeners.get(activeIndex).pause();
                }

                adapter.activeIndex = currentIndex;
                activeIndex = currentIndex;
                int size = pageListeners.size();
                for (int i = 0; i < size; ++i) {
                    AdPage l = pageListeners.get(i);
                    // Each page's exception is swallowed so one failing page does not stop the
                    // others being notified.
                    try {
                        l.onActiveIndexChanged(activeIndex);
                    } catch (Exception e) {
                    }
                }
            }

            // The floating close button is hidden during drags and settling and shown again once
            // idle.
            if (closeInRoot) {
                if (state == 0)
                    closeButton.setVisibility(View.VISIBLE);
                else
                    closeButton.setVisibility(View.GONE);
            }

            // Every state change, settled or not, reaches every registered page.
            int size = pageListeners.size();
            for (int i = 0; i < size; ++i) {
                AdPage l = pageListeners.get(i);
                try {
                    l.onScrollStateChanged(state);
                } catch (Exception e) {
                }
            }
        }
    };

    public MultiOfferController(FragmentActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // "created" marks a bundle written here; profiles and placements are saved only when
        // present, so onCreate falls back to the intent otherwise.
        b.putBoolean("created", true);
        b.putInt("active_index", activeIndex);
        if (profiles != null) {
            b.putParcelableArrayList("profiles", profiles);
            b.putStringArray("placements", placements);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("created")) {
                restored = true;
                activeIndex = savedInstanceState.getInt("active_index");
                profiles = savedInstanceState.getParcelableArrayList("profiles");
                placements = savedInstanceState.getStringArray("placements");
                currentIndex = activeIndex;
            }

            // Empties the bundle after reading, so any later reader of this same Bundle object
            // finds none of these entries.
            savedInstanceState.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, which buildLayout does at
        // the end of onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        closer = new AdCloser();

        restoreState(savedInstanceState);

        sdkSettings = AdManager.getInstance((Context) activity).getVideoPlayer();

        // Without a restore, the launch intent must carry extras with PROFILES, since buildLayout
        // calls profiles.size().
        if (profiles == null) {
            Bundle bundle = activity.getIntent().getExtras();
            profiles = bundle.getParcelableArrayList("PROFILES");
            placements = bundle.getStringArray("PLACEMENTS");
        }

        buildLayout(DimensionConfig.getInstance(activity), ResourceLoader.getInstance(activity));
    }

    @Override
    public void onBackPressed() {
        // The active page may consume the back press; if it declines or throws, the activity
        // closes.
        if (pageListeners.get(activeIndex) != null) {
            try {
                if (pageListeners.get(activeIndex).handleBackPressed()) {
                    return;
                }
            } catch (Exception e) {
            }
        }

        closeActivity();
    }

    @Override
    public void onStart() {
        // Only the first onStart after a restore skips scheduling; each later start schedules
        // auto-advance again.
        if (restored)
            restored = false;
        else {
            scheduleAutoAdvance();
        }

        if (pageListeners.get(activeIndex) != null) {
            pageListeners.get(activeIndex).resume();
        }
    }

    @Override
    public void onPause() {
        if (pageListeners.get(activeIndex) != null) {
            pageListeners.get(activeIndex).pause();
        }

        I2WAPI.onActivityPause(activity.getApplicationContext());

        // Records the time against the active page's placement, so placements needs an entry at
        // activeIndex.
        AdManager
                .getInstance((Context) activity
                        ).recordPlacementTime(placements[activeIndex], System.currentTimeMillis());
    }

    @Override
    public void onStop() {
        cancelAutoAdvance();
    }

    @Override
    public void onResume() {
        I2WAPI.onActivityResume(activity.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // After this, onCloseRequested ignores requests.
        activity = null;
    }

    private void buildLayout(DimensionConfig config, ResourceLoader loader) {
        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setPadding(0, 0, 0, 0);
        rootLayout.setLayoutParams(params);

        // Built first because where the close button goes, and how the pager is placed, depend on
        // whether a header exists.
        ViewGroup header = buildTopBar(config, loader);

        // This params object stays attached to closeButton, so rules and margins added after the
        // branch below still apply to it.
        params = new RelativeLayout.LayoutParams(config.getValue(ConfigKey.MO_CLZ_BTN_SZ),
                config.getValue(ConfigKey.MO_CLZ_BTN_SZ));
        closeButton = new ImageButton(activity);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setLayoutParams(params);
        closeButton.setImageDrawable(loader.loadDrawable("btn_close_nm.png"));
        closeButton.setOnTouchListener(TouchFeedback.createListener(
                loader.loadDrawable("btn_close_at.png"), loader.loadDrawable("btn_close_nm.png")));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (pageListeners != null && pageListeners.get(activeIndex) != null) {
                    try {
                        if (pageListeners.get(activeIndex).handleCloseClicked()) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

                closeActivity();
            }
        });

        // With a header the button is centred vertically at its right edge; without one, margins
        // pin it to the top right of the root.
        if (header != null) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            header.addView(closeButton);
        } else {
            params.topMargin = config.getValue(ConfigKey.MO_TITLE_MG_T);
            params.rightMargin = config.getValue(ConfigKey.MO_BD_SIDE_MG);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                config.getValue(ConfigKey.MO_PAGE_IDX_H));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = config.getValue(ConfigKey.MO_BD_SIDE_MG);
        params.rightMargin = config.getValue(ConfigKey.MO_BD_SIDE_MG);

        RelativeLayout pageIndexContainer = new RelativeLayout(activity);
        pageIndexContainer.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                config.getValue(ConfigKey.MO_PAGE_IDX_ICON_SZ));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        indicator = new PageIndicator(activity);
        indicator.setLayoutParams(params);
        indicator.setup(profiles.size(), loader, config);
        pageIndexContainer.addView(indicator);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                config.getValue(ConfigKey.MO_BD_H));
        // 1281 is the id buildTopBar gives the header, so the pager stacks below it; without a
        // header it uses the title top margin instead.
        if (header == null)
            params.topMargin = config.getValue(ConfigKey.MO_TITLE_MG_T);
        else
            params.addRule(RelativeLayout.BELOW, 1281);

        pager = new SplashViewPager(activity, pageCallback);
        pager.setId(1282);
        pager.setLayoutParams(params);

        adapter = new AdPagerAdapter(activity.getSupportFragmentManager(), pageCallback, profiles,
                placements);
        // Starts at activeIndex, which holds the restored value after a restore.
        adapter.activeIndex = activeIndex;
        pager.setAdapter(adapter);
        pager.setCurrentItem(activeIndex, false);
        // Keeps up to two pages on each side of the current one created.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(pageChangeListener);
        // Resized to the adapter's count after setup sized it from profiles, then marks the
        // restored or starting page.
        indicator.resetSelection(adapter.getCount());
        indicator.setSelectedIndex(currentIndex);

        if (header != null)
            rootLayout.addView(header);

        rootLayout.addView(pager);

        // Added after the pager so the button draws above it.
        if (header == null) {
            closeInRoot = true;
            rootLayout.addView(closeButton);
        }

        rootLayout.addView(pageIndexContainer);

        activity.setContentView(rootLayout);

    }

    private ViewGroup buildTopBar(DimensionConfig config, ResourceLoader loader) {
        RelativeLayout.LayoutParams params;
        RelativeLayout topbar = null;

        AspectRatio ratio = config.getAspectRatio();
        // A null header makes buildLayout put the close button in the root and switch closeInRoot
        // on.
        if (ratio == AspectRatio.RATIO_16 || ratio == AspectRatio.RATIO_15)
            return null;

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                config.getValue(ConfigKey.MO_TITLE_H));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = config.getValue(ConfigKey.MO_BD_SIDE_MG);
        params.rightMargin = config.getValue(ConfigKey.MO_BD_SIDE_MG);
        params.topMargin = config.getValue(ConfigKey.MO_TITLE_MG_T);

        topbar = new RelativeLayout(activity);
        // Referenced by the pager's BELOW rule in buildLayout.
        topbar.setId(1281);
        topbar.setLayoutParams(params);

        if (ratio == AspectRatio.RATIO_167)
            topbar.setBackgroundDrawable(loader.loadDrawable("topbar167.png"));
        else
            topbar.setBackgroundDrawable(loader.loadDrawable("topbar178.png"));

        params = new RelativeLayout.LayoutParams(config.getValue(ConfigKey.MO_BD_W),
                config.getValue(ConfigKey.MO_TITLE_H));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView imageView = new ImageView(activity);
        imageView.setImageDrawable(loader.loadDrawable("mask_top_.9.png"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);
        topbar.addView(imageView);

        return topbar;
    }

    @Override
    public void closeActivity() {
        if (!closing) {
            closing = true;

            // Passes the first profile and first placement, or null for either when its list is
            // missing or empty.
            closer.close(activity, SplashAD.ActivityType.MULTI_OFFER, (profiles != null && profiles.size() > 0)
                    ? profiles.get(0) : null, (placements != null && placements.length > 0)
                            ? placements[0] : null);
        }
    }

    public AdSession getPageCallback() {
        return pageCallback;
    }

    private Runnable autoAdvanceTask = new Runnable() {

        @Override
        public void run() {
            // Stops without rescheduling on the last page or when the active placement is limited,
            // so auto-advance ends until onStart schedules it again. Example: with 3 pages it
            // moves 0 to 1 after 3 s, 1 to 2 after 6 s, then stops because 2 equals count − 1.
            if (pager != null
                    && adapter != null
                    && adapter.getCount() != 0
                    && activeIndex != adapter.getCount() - 1
                    && !(ADProfile.limiter.isLimited(profiles.get(activeIndex).getPlacementId()))) {

                pager.setSwipeSpeed(250);
                // activeIndex itself updates only when the scroll settles, well before the next
                // run three seconds later.
                pager.setCurrentItem(activeIndex + 1, true);
                scheduleAutoAdvance();
            }
        }
    };

    private void scheduleAutoAdvance() {
        if (handler != null) {
            // Removing first leaves at most one pending run, so repeated scheduling never stacks
            // advances.
            handler.removeCallbacks(autoAdvanceTask);
            handler.postDelayed(autoAdvanceTask, 3000);
        }
    }

    private void cancelAutoAdvance() {
        if (handler != null)
            handler.removeCallbacks(autoAdvanceTask);
    }
}
