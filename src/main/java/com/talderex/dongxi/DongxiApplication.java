package com.talderex.dongxi;

import android.app.Application;
import android.net.Uri;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;
import com.talderex.dongxi.controller.AccountController;
import com.talderex.dongxi.controller.ArteryController;
import com.talderex.dongxi.controller.NotificationController;
import com.talderex.dongxi.controller.OneTimeStateController;
import com.talderex.dongxi.controller.StoryController;
import com.talderex.dongxi.utility.PreferenceUtils;
import com.talderex.dongxi.utility.StatUtils;
import com.talderex.push.internal.api.Api;
import com.talderex.volley.toolbox.GsonHelper;
import com.talderex.volley.toolbox.OkVolley;
import com.talderex.volley.toolbox.Session;
import com.talderex.volley.toolbox.SessionManager;

/**
 * The app: sets up the HTTP queue, the image loader, statistics and the hosts from the settings in
 * res/values/config.xml, and holds the event bus, the controllers and the app's Gson.
 */
public class DongxiApplication extends Application {

    public static final String TAG = "Dongxi";

    /**
     * Sent with every OkVolley request and given to the push Api client.
     */
    private static final String API_KEY = "YOUR_CLIENT_ID";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static DongxiApplication sInstance;
    private static Api sApi;

    private Gson mGson;
    private Bus mEventBus;
    private Tracker mTracker;
    private AccountController mAccountController;
    private StoryController mStoryController;
    private NotificationController mNotificationController;
    private OneTimeStateController mOneTimeStateController;
    private ArteryController mArteryController;

    public static DongxiApplication getInstance() {
        return sInstance;
    }

    /**
     * The blocking API client on the api_host setting.
     */
    public static Api getApi() {
        return sApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for everything created below.
        sInstance = this;
        // The toolbox's Gson (fields marked @Expose), taken before requests add their adapters to it.
        mGson = GsonHelper.getInstance();
        mEventBus = new Bus();

        // The HTTP queue is set up before the controllers that send requests.
        OkVolley.getInstance().init(this).setApiKey(API_KEY);
        sApi = createApi(getString(R.string.api_host));

        // Every display call caches images in memory and on disk unless it passes other options.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
        StatUtils.init(this);
        mTracker = GoogleAnalytics.getInstance(this).getTracker(GA_TRACKING_ID);

        mAccountController = new AccountController(this);
        // Only the account controller is registered on the bus here.
        mEventBus.register(mAccountController);
        mStoryController = new StoryController(this);
        mNotificationController = new NotificationController(this);
        mOneTimeStateController = new OneTimeStateController(this);
        mArteryController = new ArteryController(this);
        // Artery is registered at start only while notifications are enabled.
        if (PreferenceUtils.getIsNotificationEnabled()) {
            mArteryController.registerArtery();
        }
    }

    /**
     * The host setting carries its scheme (plain http for the server on this machine), which the
     * client's own url(path) would always make https.
     */
    private Api createApi(String apiHost) {
        // The authority keeps any port; a value without a scheme parses with no authority, so host
        // would be null.
        Uri uri = Uri.parse(apiHost);
        final String host = uri.getAuthority();
        // Only an exact "https" scheme turns https on; anything else gives plain http.
        final boolean https = "https".equals(uri.getScheme());
        return new Api(this, host, API_KEY) {
            @Override
            public String url(String path) {
                // Calls the three-argument url with the setting's own scheme rather than always
                // using https.
                return url(host, path, https);
            }
        };
    }

    public Bus getEventBus() {
        return mEventBus;
    }

    public Gson getGson() {
        return mGson;
    }

    public Tracker getTracker() {
        return mTracker;
    }

    /**
     * Stored as the current session; OkVolley takes its access token from there.
     */
    public void setSession(Session session) {
        // Saved before it is made current.
        SessionManager.getInstance().put(this, session);
        // Marks this user's session as current, which getSession then returns.
        SessionManager.getInstance().setCurrentUserId(this, session.userId);
    }

    /**
     * The current stored session, or null when nobody is signed in (logout clears the store).
     */
    public Session getSession() {
        return SessionManager.getInstance().getCurrent(this);
    }

    public AccountController getAccountController() {
        return mAccountController;
    }

    public StoryController getStoryController() {
        return mStoryController;
    }

    public NotificationController getNotificationController() {
        return mNotificationController;
    }

    public OneTimeStateController getOneTimeStateController() {
        return mOneTimeStateController;
    }

    public ArteryController getArteryController() {
        return mArteryController;
    }
}
