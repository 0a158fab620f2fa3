/*
 * Shows one ad creative as a page of a pager hosted by the splash activity. initArguments packs a
 * profile, placement, index and a generated key into the arguments bundle, and onCreateView reads
 * them back, registers a page callback with the session fetched in onAttach, and builds an
 * AdController whose events become tracking calls. The page layout is kept through a weak
 * reference and reused while it lives; attaching the ad to a new layout waits longer the further
 * this page is from the current one. Playback is started or paused only while this fragment's
 * index equals currentPage, which the session callback keeps up to date.
 */
package com.torrobex.sdk.adpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrobex.sdk.SplashAdActivity;
import com.torrobex.sdk.layout.DimensionConfig;
import com.torrobex.sdk.layout.ResourceLoader;
import com.torrobex.sdk.layout.AspectRatio;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.AdFormat;
import com.torrobex.sdk.playback.AdManager;
import com.torrobex.sdk.session.AdPage;
import com.torrobex.sdk.session.AdSession;
import com.torrobex.sdk.tracking.EventType;
import com.torrobex.sdk.ad.banner.AdController;
import com.torrobex.sdk.ui.ad.banner.AdControllerFactory;
import com.torrobex.sdk.ad.banner.AdControllerListener;

import java.lang.ref.WeakReference;

public class AdPageFragment extends Fragment {

    /**
     * Weak, so a layout the framework has let go of can be collected; onCreateView then builds a
     * fresh one.
     */
    private WeakReference<RelativeLayout> cachedLayout = null;
    protected AdController adController = null;

    protected Handler handler = null;
    protected DimensionConfig screenConfig = null;
    protected ResourceLoader resourceLoader = null;
    protected AspectRatio ratio = AspectRatio.RATIO_178;
    protected ADProfile profile = null;
    protected String placement = null;
    protected String adKey = null;
    protected int index = 0;
    protected int currentPage = 0;
    protected AdSession adSession = null;

    // pending task that attaches the ad to the page layout
    private DelayedShow pendingShow = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.handler = new Handler();
            this.screenConfig = DimensionConfig.getInstance(activity);
            this.resourceLoader = ResourceLoader.getInstance(activity);
            this.ratio = this.screenConfig.getAspectRatio();
            // Any failure in this block, such as a host that is not a SplashAdActivity, leaves
            // adSession null, and the fields set before the failing step keep their values.
            adSession = ((MultiOfferController) ((SplashAdActivity) activity).getImpl()).getAdSession();
        } catch (Exception e) {
            // ignore
        }
    }

    public void initArguments(ADProfile profile, String placement, int index) {
        // ad key from placement, time and index
        String adKey = String.format("%s_%d_%d", placement, System.currentTimeMillis(), index);
        Bundle args = new Bundle();
        args.putParcelable("profile", profile);
        args.putString("placement", placement);
        args.putString("adkey", adKey);
        args.putInt("index", index);
        setArguments(args);
    }

    /**
     * Built at most once per fragment; requires profile, placement and index to be set by
     * readArguments first.
     */
    private void ensureAdController() {
        if (this.adController == null) {
            adController = AdControllerFactory.forType(profile.getCreativeType()).create(getActivity(), AdFormat.MULTIOFFER, profile, new AdControllerListener.EventListener() {
                @Override
                public void onStart() {
                    // Each controller event is forwarded to trackEvent with the matching event
                    // type; stop, show and hide send nothing.
                    trackEvent(EventType.IMPRESSION);
                }

                @Override
                public void onStop() {
                    // do nothing
                }

                @Override
                public void onClick() {
                    trackEvent(EventType.CLICK);
                }

                @Override
                public void onMute() {
                    trackEvent(EventType.MUTE);
                }

                @Override
                public void onUnmute() {
                    trackEvent(EventType.UNMUTE);
                }

                @Override
                public void onReplay() {
                    trackEvent(EventType.REPLAY);
                }

                @Override
                public void onShow() {
                    // ignore
                }

                @Override
                public void onHide() {
                    // ignore
                }

                @Override
                public void onDismiss() {
                    if (adSession != null) {
                        adSession.dismiss();
                    }
                }
            });
            adController.setPlacement(placement);
            // Positions are one-based: index 0 is reported as position 1.
            adController.setPosition(index + 1);
        }
    }

    /**
     * Registered with the session in readArguments; its methods are the only place currentPage
     * changes after creation.
     */
    private AdPage callback = new AdPage() {
        @Override
        public void onPageScrolled(int position) {
            // resume playback of the current page
            if (position == 0 && currentPage == index && adController != null) {
                adController.play();
                adController.show();
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public boolean onLeave() {
            // onLeave, onClose and onHidden all pause and hide the controller; the first two then
            // return false.
            if (adController != null) {
                adController.pause();
                adController.hide();
            }
            return false;
        }

        @Override
        public boolean onClose() {
            if (adController != null) {
                adController.pause();
                adController.hide();
            }
            return false;
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onHidden() {
            if (adController != null) {
                adController.pause();
                adController.hide();
            }
        }
    };

    /**
     * Registers the page callback even when the arguments are incomplete, but creates the
     * controller only when profile, placement and key are all present. onCreateView continues
     * whether this returns true or false.
     */
    private boolean readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            try {
                profile = (ADProfile) args.getParcelable("profile");
                placement = args.getString("placement");
                adKey = args.getString("adkey");
                index = args.getInt("index");

                if (adSession != null) {
                    adSession.registerPage(index, callback);
                    // Taken from the session so the delay in onCreateView is measured from the
                    // page shown now.
                    currentPage = adSession.getCurrentPage();
                }

                if (profile != null && placement != null && adKey != null) {
                    ensureAdController();
                    return true;
                }
            } catch (Exception e) {
                // ignore this error and return false instead
            }
        }
        return false;
    }

    private RelativeLayout createLayout() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Same side margin on both edges, taken from the screen configuration.
        params.leftMargin = screenConfig.getSize(DimensionConfig.Metric.SO_BD_SIDE_MG);
        params.rightMargin = screenConfig.getSize(DimensionConfig.Metric.SO_BD_SIDE_MG);

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(params);
        return layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();

        RelativeLayout layout = null;

        // The layout is rebuilt when none was cached or when the cached one has been collected.
        if (cachedLayout == null) {
            layout = null;
        } else {
            layout = cachedLayout.get();
        }

        if (layout == null) {
            layout = createLayout();

            // avoid using several DelayedShow tasks to show on UI
            if (pendingShow != null) {
                // Only one attach task may be pending per fragment, so a task from an earlier
                // layout is cancelled before a new one is posted.
                handler.removeCallbacks(pendingShow);
            }

            pendingShow = new DelayedShow(layout);

            if (currentPage != index) {
                // Half a second per page of distance: with currentPage 1 and index 3 the ad is
                // attached after 1000 ms, while the current page attaches at once.
                long delay = Math.abs(currentPage - index) * 500L;
                handler.postDelayed(pendingShow, delay);
            } else {
                showAd(layout);
            }

            cachedLayout = new WeakReference<RelativeLayout>(layout);

        } else {
            ViewParent parent = layout.getParent();
            // A reused layout may still sit in its old container, and Android refuses to add a
            // view that already has a parent.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(layout);
            }
        }
        return layout;
    }

    /**
     * The mask is added after the ad so that it is drawn above the ad content.
     */
    private void showAd(RelativeLayout layout) {
        if (adController != null) {
            try {
                adController.attach(layout);
                addMask(layout);
            } catch (Exception e) {
            }
        }
    }

    class DelayedShow implements Runnable {

        private RelativeLayout layout = null;

        public DelayedShow(RelativeLayout layout) {
            this.layout = layout;
        }

        @Override
        public void run() {
            // Skips the attach when the fragment is no longer attached to an activity by the time
            // the delay ends.
            if (getActivity() != null && layout != null) {
                showAd(layout);
            }
        }
    }

    private boolean isWideRatio() {
        return (ratio == AspectRatio.RATIO_167 || ratio == AspectRatio.RATIO_178);
    }

    private void addMask(RelativeLayout layout) {

        RelativeLayout.LayoutParams maskParam = new RelativeLayout.LayoutParams(screenConfig.getSize(DimensionConfig.Metric.MO_BD_W), screenConfig.getSize(DimensionConfig.Metric.MO_BD_H));
        maskParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Drawable maskDraw = null;
        // Wide ratios pin the mask to the bottom with the bottom drawable; other ratios keep it at
        // the top and use the general mask.
        if (isWideRatio()) {
            maskParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            maskDraw = resourceLoader.getDrawable("mask_bottom_.9.png");
        } else {
            maskDraw = resourceLoader.getDrawable("bg_mask.9.png");
        }

        ImageView maskImg = new ImageView(getActivity());
        maskImg.setScaleType(ImageView.ScaleType.FIT_XY);
        maskImg.setLayoutParams(maskParam);
        maskImg.setImageDrawable(maskDraw);
        layout.addView(maskImg);
    }

    private void trackEvent(EventType type) {
        // Nothing is sent before readArguments has loaded a profile.
        if (profile != null) {
            AdManager.getInstance((Context) this.getActivity()).trackEvent(
                    profile.getAdId(), index + 1, placement, adKey, "*", type, profile.getEventValue("*", type));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The controller is null when the arguments were incomplete.
        if (currentPage == index && adController != null) {
            adController.play();
            adController.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses only when this is the current page, matching the condition in onResume.
        if (index == currentPage && adController != null) {
            adController.pause();
            adController.hide();
        }
    }
}
