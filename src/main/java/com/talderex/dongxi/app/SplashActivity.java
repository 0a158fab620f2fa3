/*
 * Runs the launch splash: it records launch statistics, tags the analytics channel, shows a
 * store-channel icon, and then hands off to an ad or straight to home. onCreate starts an
 * ad-fragment request whose listener stores the fragment, and posts mShowDoubanAdRunnable on
 * mHandler after SPLASH_TIME. That runnable either shows the ad and schedules mShowHomeRunnable
 * for the ad's duration, or goes home at once. The ad's close and redirect callbacks cancel the
 * scheduled home step and act themselves. mShowHomeRunnable picks welcome or home and finishes the
 * activity, and onPause drops queued steps once the activity is finishing.
 */
package com.talderex.dongxi.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talderex.ad.core.DoubanAdManager;
import com.talderex.ad.model.DoubanAds;
import com.talderex.ad.view.AdBaseFragment;
import com.talderex.ad.view.CommercialFragment;
import com.talderex.dongxi.DongxiApplication;
import com.talderex.dongxi.R;
import com.talderex.dongxi.controller.UpdateController;
import com.talderex.dongxi.utility.ActivityStackManager;
import com.talderex.dongxi.utility.DeviceUtils;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.dongxi.utility.UIUtils;
import com.torrobex.sdk.I2WAPI;
import com.torrobex.sdk.SplashAD;
import com.umeng.analytics.AnalyticsConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements Handler.Callback for the Handler made in onCreate; handleMessage consumes every
 * message without acting on it.
 */
public class SplashActivity extends FragmentActivity implements Handler.Callback {

    /**
     * Guard flags pairing the SDK's resume and pause notifications: each is set when its
     * notification fires and cleared by the opposite call, so onStart plus onResume report one
     * resume and onPause plus onStop report one pause.
     */
    private boolean mHasResume = false;
    private boolean mHasPause = false;

    private SplashAD mCrystalExpressAd = null;
    /**
     * Ad model delivered together with the fragment; its duration, when positive, sets how long
     * the ad stays before home.
     */
    private DoubanAds.DoubanAd mDoubanAd = null;

    /**
     * Created in onCreate with this activity as callback, then replaced in initAd by a plain
     * Handler; every later post and removal of the splash runnables goes through the replacement.
     */
    private Handler mHandler = null;

    private static final String TAG = SplashActivity.class.getName();

    @InjectView(R.id.channel_baidu_icon)ImageView mChannelBaiduIcon;
    @InjectView(R.id.channel_lenovo_icon)ImageView mChannelLenovoIcon;
    @InjectView(R.id.channel_360_icon)ImageView mChannel360Icon;
    @InjectView(R.id.channel_taobao_icon)ImageView mChannelTaobaoIcon;
    @InjectView(R.id.channel_meizu_icon)ImageView mChannelMeizuIcon;
    @InjectView(R.id.channel_yingyongbao_icon)ImageView mChannelYingyongbaoIcon;

    @InjectView(R.id.container)FrameLayout mContainer;

    /**
     * Store channel names compared with the package channel in onCreate; the first three all
     * select the same icon.
     */
    private static final String MKT_ANDROID = "Hiapk_Market";
    private static final String MKT_BAIDU = "Baidu_Market";
    private static final String MKT_91 = "91_market";
    private static final String MKT_360 = "360_Market";
    private static final String MKT_LENOVO = "Lenovo_Market";
    private static final String MKT_TAOBAO = "Taobao_Market";
    private static final String MKT_MEIZU = "Meizu_Market";
    private static final String MKT_YINGYONGBAO = "Yingyongbao_Market";

    static {
        // Cutoff instant in the GMT+8 zone; set() changes only year, month and day, so the time of
        // day is the clock time when the class was loaded.
        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT+0800"));
        calendar.set(2015, 0, 31);
        finishTime = calendar.getTime();
    }
    private static final Date finishTime;

    private static final int LOGO_SPLASH_TIME = 800;
    /**
     * In milliseconds: how long the splash waits for the ad fragment, and the default time an ad
     * stays when it gives no positive duration.
     */
    private static final int SPLASH_TIME = 2000;

    /**
     * Static, so it is shared by every instance; when false, onCreate goes home without inflating
     * the splash layout or starting the ad request.
     */
    private static boolean needSplash = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch is counted only when ActivityStackManager reports it is empty.
        if (ActivityStackManager.isEmpty()) {
            StatUtils.analysisAppLaunch(this);
        }

        // Tags analytics with the Umeng channel from DeviceUtils; the value is read a second time
        // for the log line.
        AnalyticsConfig.setChannel(DeviceUtils.getUmengChannel(this));
        Log.i("Channel", "umeng channel is = " + DeviceUtils.getUmengChannel(this));

        if (!needSplash) {
            UIUtils.showHome(this);
        } else {
            mHandler = new Handler(this);
            PreferenceUtils.setFirstAnonymousFeedbackTag(this, true);

            setContentView(R.layout.act_splash);

            // Fills the @InjectView fields through the generated injector; it has to follow
            // setContentView because the views are looked up in the inflated layout.
            ButterKnife.inject(this);
            Date now = new Date();

            // The icon is shown only while now is at or before finishTime; after that every
            // channel icon keeps its layout default.
            if (finishTime.getTime() >= now.getTime()) {
                boolean isBaiduUnion = false;
                String channel;
                channel = DeviceUtils.getPackageChannel(this);
                // Three market names share one icon; the branches are exclusive, so at most one
                // icon is set, and a channel that matches none sets nothing.
                isBaiduUnion = channel.equals(SplashActivity.MKT_ANDROID) ||
                        channel.equals(SplashActivity.MKT_BAIDU) ||
                        channel.equals(SplashActivity.MKT_91);
                boolean is360 = channel.equals(SplashActivity.MKT_360);
                boolean isLenovo = channel.equals(SplashActivity.MKT_LENOVO);
                boolean isTaobao = channel.equals(SplashActivity.MKT_TAOBAO);
                boolean isMeizu = channel.equals(SplashActivity.MKT_MEIZU);
                boolean isYingyongbao = channel.equals(SplashActivity.MKT_YINGYONGBAO);
                if (isBaiduUnion) {
                    mChannelBaiduIcon.setImageResource(R.drawable.chl_baidu_union);
                } else if (is360) {
                    mChannel360Icon.setImageResource(R.drawable.chl_360);
                } else if (isLenovo) {
                    mChannelLenovoIcon.setImageResource(R.drawable.chl_lenovo);
                } else if (isTaobao) {
                    mChannelTaobaoIcon.setImageResource(R.drawable.chl_taobao);
                } else if (isMeizu) {
                    mChannelMeizuIcon.setImageResource(R.drawable.chl_meizu);
                } else if (isYingyongbao) {
                    mChannelYingyongbaoIcon.setImageResource(R.drawable.chl_yingyongbao);
                }
            }

            // Stats get the current user's id only when an account is logged in.
            if (DongxiApplication.getInstance().getAccountController().isLogin()) {
                StatUtils.initWithInfo(this,
                        DongxiApplication.getInstance().getAccountController().getCurrentUser().id);
            }


            // The I2WAPI SDK is initialised here in onCreate, before onStart and onResume reach
            // resumeApp and report a resume to it.
            initCrystallExpressBasic();
            initAd();
        }
    }

    private void initCrystallExpressBasic() {
        I2WAPI.init(this, true);
    }

    /**
     * Starts the ad-fragment request and, independently, the SPLASH_TIME timer; whatever the
     * listener has stored when the timer fires decides between the ad and home. Example: a
     * fragment delivered at 1.5 s is shown at 2 s, while one delivered at 2.5 s comes too late
     * because the runnable has already gone home.
     */
    private void initAd() {
        DoubanAdManager singletonInstance = DoubanAdManager.getInstance(SplashActivity.this);
        singletonInstance.doCreateAdFragment(new DoubanAdManager.FragmentCreateListener() {
            @Override
            public void onSuccess(AdBaseFragment fragment, DoubanAds.DoubanAd doubanAd) {
                // The container is made visible for a delivered ad and hidden on failure; the null
                // checks keep a callback from touching an unbound view.
                if(mContainer != null) {
                    mContainer.setVisibility(View.VISIBLE);
                }
                mAdFragment = fragment;
                mDoubanAd = doubanAd;
                // Only a CommercialFragment gets the white corner mark.
                if (mAdFragment instanceof CommercialFragment) {
                    ((CommercialFragment)mAdFragment).setCornerMark(Color.WHITE);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                // A failure is only reported and hides the container; navigation still comes from
                // the timer finding no fragment.
                StatUtils.analysisAdLoadFailure(SplashActivity.this, errorCode);
                if(mContainer != null) {
                    mContainer.setVisibility(View.GONE);
                }
            }
        });
        // This plain Handler replaces the one from onCreate, so the removals in onPause and the ad
        // callbacks act on the Handler the runnables were posted to.
        mHandler = new Handler();
        mHandler.postDelayed(mShowDoubanAdRunnable, SPLASH_TIME);
    }

    /**
     * Both onStart and onResume call resumeApp; the flag there lets only the first of them reach
     * the SDK.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeApp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeApp();
    }

    /**
     * Tells the ad manager to finish and always drops the logo step, but drops the ad and home
     * steps only when finishing, so an ordinary pause leaves them queued on mHandler.
     */
    @Override
    protected void onPause() {
        DoubanAdManager singletonInstance = DoubanAdManager.getInstance(this);
        singletonInstance.onFinish();
        super.onPause();
        mHandler.removeCallbacks(mShowLogoRunnable);
        // Once the splash has gone on, the queued ad step must not navigate a second time.
        if (isFinishing()) {
            mHandler.removeCallbacks(mShowDoubanAdRunnable);
            mHandler.removeCallbacks(mShowHomeRunnable);
        }
        pauseApp();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseApp();
    }

    /**
     * Worked order: onStart sets mHasResume and reports once; onResume finds it set and only
     * clears mHasPause; onPause then reports a pause and clears mHasResume, so the next onStart or
     * onResume reports again.
     */
    private void resumeApp() {
        if (!mHasResume) {
            mHasResume = true;
            I2WAPI.onActivityResume(this);
        }

        mHasPause = false;
    }

    /**
     * Mirror of resumeApp for onPause and onStop: only the first of the two reaches the SDK.
     */
    private void pauseApp() {
        if (!mHasPause) {
            mHasPause = true;
            I2WAPI.onActivityPause(this);
        }

        mHasResume = false;
    }

    /**
     * Back moves on to the home or welcome screen through the posted home step instead of leaving.
     */
    @Override
    public void onBackPressed() {
        showMain();
    }

    /**
     * Final step of the splash: when the first-login preference is set it shows the welcome
     * screen, saves the tag so later launches skip it and records a first launch, otherwise it
     * shows home. finish() removes the splash so back does not return to it.
     */
    private Runnable mShowHomeRunnable = new Runnable() {
        @Override
        public void run() {
            if (PreferenceUtils.getFirstLoginTag(SplashActivity.this)) {
                UIUtils.showWelcome(SplashActivity.this);
                PreferenceUtils.saveFirstLoginTag(SplashActivity.this);
                StatUtils.analysisAppFirstLaunch(SplashActivity.this);
            } else {
                UIUtils.showHome(SplashActivity.this);
            }
            finish();
        }
    };

    private Runnable mShowLogoRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCrystalExpressAd == null) {
                mCrystalExpressAd = I2WAPI.requesSingleOfferAD(SplashActivity.this, "OPEN_SPLASH");

                if (mCrystalExpressAd != null) {
                    mCrystalExpressAd.setListener(new SplashAD.SplashAdListener() {

                        @Override
                        public void onLoaded() {
                            mCrystalExpressAd.show(R.anim.damping_in, R.anim.damping_out);
                        }

                        @Override
                        public void onLoadFailed() {
                            showMain();
                        }

                        @Override
                        public void onClosed() {
                            showMain();
                        }
                    });
                } else {
                    showMain();
                }
            }
        }
    };

    private AdBaseFragment mAdFragment;

    /**
     * Runs SPLASH_TIME after initAd. With a stored fragment and the activity not finishing it
     * shows the ad and schedules home; otherwise it goes home at once.
     */
    private Runnable mShowDoubanAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdFragment != null && !isFinishing()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, mAdFragment, "ad");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Committing while allowing state loss keeps the commit from failing if state was
                // already saved; executePendingTransactions applies the replace right away, before
                // the listener is attached and the timer starts.
                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
                mAdFragment.setFragmentListener(new AdBaseFragment.FragmentListener() {
                    // Closing the ad cancels the timed home step and goes home now.
                    @Override
                    public void onClose(DoubanAds.DoubanAd doubanAd) {
                        try {
                            mHandler.removeCallbacks(mShowHomeRunnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showMain();
                    }

                    // An image tap with a non-empty redirect URL cancels the timer, goes home
                    // synchronously and then opens the URL in the in-app browser; with no URL
                    // nothing happens and the timer keeps running.
                    @Override
                    public void onRedirectImg(DoubanAds.DoubanAd doubanAd) {
                        if (doubanAd != null) {
                            String redirectUrl = null;
                            if (!TextUtils.isEmpty(doubanAd.redirectUrl)) {
                                try {
                                    mHandler.removeCallbacks(mShowHomeRunnable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Home is started before the browser is started, so the browser
                                // opens on top and home is underneath when it closes.
                                mShowHomeRunnable.run();
                                redirectUrl = doubanAd.redirectUrl;
                                try {
                                    UIUtils.showWebBrowserGeneral(SplashActivity.this, getString(R.string.app_name), redirectUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A button tap cancels the timed home step before handleRedirectBtn acts on
                    // the ad; a null ad leaves the timer running.
                    @Override
                    public void onRedirectBtn(DoubanAds.DoubanAd doubanAd) {
                        if (doubanAd != null) {
                            try {
                                mHandler.removeCallbacks(mShowHomeRunnable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handleRedirectBtn(doubanAd);
                        }
                    }
                });

                // Example: an ad duration of 5000 keeps the ad for 5000 ms; a duration of 0 or
                // below, or no ad model, falls back to SPLASH_TIME, 2000 ms.
                int duration = SPLASH_TIME;
                if (mDoubanAd != null && mDoubanAd.duration > 0) {
                    duration = mDoubanAd.duration;
                }
                mHandler.postDelayed(mShowHomeRunnable, duration);

            } else {
                showMain();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posts the home step on a new Handler bound to the calling thread's looper instead of running
     * it inline, so it runs after the current callback returns; removals on mHandler do not touch
     * this post.
     */
    private void showMain() {
        Handler handler = new Handler();
        handler.post(mShowHomeRunnable);
    }

    @Override
    public boolean handleMessage(Message msg) {

        return true;
    }

    /**
     * For "open_screen" ads that name a package, a missing package opens the button URL and an
     * installed one is opened through its redirect URL, or its launcher activity when that URL is
     * empty. Other types open appRedirectUrl. An empty field along any path makes that path do
     * nothing.
     */
    private void handleRedirectBtn(DoubanAds.DoubanAd doubanAd) {
        if (TextUtils.equals(doubanAd.type, "open_screen")) {
            if (doubanAd.appInfo != null && !TextUtils.isEmpty(doubanAd.appInfo.pkgName)) {
                if(!appIsInstall(this, doubanAd.appInfo.pkgName)) {
                    // go to download app
                    if (doubanAd.openScreenInfo != null && !TextUtils.isEmpty(doubanAd.openScreenInfo.buttonUrl)) {
                        handleExternalUrl(doubanAd.openScreenInfo.buttonUrl);
                    }
                }  else {
                    // load app directly;
                    if (!TextUtils.isEmpty(doubanAd.appInfo.redirectUrl)) {
                        startExternalActivity(doubanAd.appInfo.redirectUrl);
                    } else {
                        startPackageActivity(doubanAd.appInfo.pkgName);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(doubanAd.appRedirectUrl)) {
                handleExternalUrl(doubanAd.appRedirectUrl);
            }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in a new task; a parse or launch failure, such as no activity
     * handling the URI, is printed and ignored.
     */
    private void startExternalActivity(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unescapes &amp; before matching. A URL that matches the package pattern and passes
     * isDoubanAppPackageUri goes to the updater, any other web URL opens in the in-app browser,
     * and anything else is ignored; exceptions are printed and swallowed.
     */
    private void handleExternalUrl(String url) {
        try {
            if (url != null) {
                url = url.replace("&amp;", "&");
            } else {
                finish();
            }
            // app package links (.apk) are handed to the updater
            final String PATTERN_URL_DOUBANAPP = "https?://(.*)douban.com/doubanapp(.*)(.apk)";
            Uri packageUri = Uri.parse(url);
            // Both checks must pass: the regex looks only at the text, while isDoubanAppPackageUri
            // checks the parsed scheme, host and path.
            if(url.matches(PATTERN_URL_DOUBANAPP) && isDoubanAppPackageUri(packageUri)) {
                UpdateController.doUpdatePackage(this, packageUri);
            } else if (Patterns.WEB_URL.matcher(url).matches()) {
                UIUtils.showWebBrowserGeneral(this, getString(R.string.app_name), url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for http or https, a host that equals the app's domain or ends in a dot followed
     * by it (compared in lower case), and a path starting with /doubanapp. Example: a host that
     * merely ends with the domain text, with no dot before it, fails, and so does any other
     * scheme.
     */
    private static boolean isDoubanAppPackageUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (!host.equals("talderex.com") && !host.endsWith(".talderex.com")) {
            return false;
        }
        return path.startsWith("/doubanapp");
    }

    /**
     * Looks the package up; NameNotFoundException means it is not installed and leaves the result
     * false. The parameter holds a package name.
     */
    private boolean appIsInstall(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(path, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return app_installed;
    }

    /**
     * A package with no launch intent is not started.
     */
    private void startPackageActivity(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
