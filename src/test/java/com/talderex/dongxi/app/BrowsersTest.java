/*
 * Checks with Robolectric that each in-app browser screen started through UIUtils loads the URL it
 * was opened with. Each show call only records an Intent on the caller activity; Screens checks
 * that Intent's target class, builds that screen from it, and the looper is idled before the
 * WebView's shadow is read. The link browser is also checked for sending a show link to
 * ShowActivity and for destroying its WebView after it closes. The signup page is checked for
 * loading a script once the page finishes, and the recommended-apps page for answering the package
 * list through its bridge.
 */
package com.talderex.dongxi.app;

import android.app.Activity;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browsers load the page they are opened with: the link browser (which opens site story links in
 * the app), the general page, purchase, the e-mail signup (switched to its e-mail form), and the
 * recommended apps, which answer the page's package list through the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    /**
     * Idles the main looper first so work posted during setup, such as loading the page, has run
     * before the shadow is read; the cast expects the view with that id to be a WebView.
     */
    private static ShadowWebView web(Activity activity, int id) {
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) activity.findViewById(id));
    }

    @Test
    public void browsersLoadTheirPages() throws Exception {
        Activity from = Screens.caller();
        String story = StubServer.BASE + "/story/1";
        UIUtils.showWebBrowser(from, story, "t");
        ActivityController<BrowserActivity> screen = Screens.startedScreen(BrowserActivity.class, from);
        BrowserActivity browser = screen.get();
        ShadowWebView page = web(browser, R.id.web_container);
        assertEquals(story, page.getLastLoadedUrl());
        // The client is called directly with a null WebView; the show link must make the browser
        // start ShowActivity, which the next line takes from the started-activity queue.
        page.getWebViewClient().shouldOverrideUrlLoading(null, "http://dongxi.talderex.com/show/5/");
        assertEquals(ShowActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy(); // closed: its WebView goes once the zoom controls have timed out
        // A real sleep past the zoom controls timeout plus a 500 ms margin, then an idle, so the
        // delayed destroy can run before wasDestroyCalled is checked.
        Thread.sleep(ViewConfiguration.getZoomControlsTimeout() + 500);
        ShadowLooper.idleMainLooper();
        assertTrue(page.wasDestroyCalled());

        // Each openStarted takes the Intent that the caller recorded after the previous check, so
        // each show call must come right before its open.
        UIUtils.showWebBrowserGeneral(from, "t", StubServer.BASE + "/page/1");
        assertEquals(StubServer.BASE + "/page/1",
                web(Screens.openStarted(BrowserGeneralActivity.class, from), R.id.web_container).getLastLoadedUrl());
        UIUtils.showWebBrowserPurchase(from, StubServer.BASE + "/purchase/1", null);
        assertEquals(StubServer.BASE + "/purchase/1",
                web(Screens.openStarted(BrowserPurchaseActvitiy.class, from), R.id.web_container).getLastLoadedUrl());

        UIUtils.showWebBrowserEmailSignup(from, StubServer.BASE + "/account/signup", "t");
        page = web(Screens.openStarted(BrowserSignupActivity.class, from), R.id.web_container);
        assertEquals(StubServer.BASE + "/account/signup", page.getLastLoadedUrl());
        // Finishing the signup page makes it load a script that clicks the e-mail switch; the idle
        // lets any posted load run before the last URL is compared.
        page.getWebViewClient().onPageFinished(null, StubServer.BASE + "/account/signup");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:$('#switch-to-email').trigger('click')", page.getLastLoadedUrl());
    }

    @Test
    public void recommendedAppsAnswerThroughTheBridge() throws Exception {
        Activity from = Screens.caller();
        UIUtils.showAppRecommend(from);
        RecommendAppActivity apps = Screens.openStarted(RecommendAppActivity.class, from);
        ShadowWebView page = web(apps, R.id.webview_app_recommend);
        assertEquals(StubServer.BASE + "/app/android/dongxi", page.getLastLoadedUrl());
        // Unlike the signup case, the real WebView is passed here; once the page finishes, it must
        // ask the page's getPkg for its list through the bridge.
        page.getWebViewClient().onPageFinished((WebView) apps.findViewById(R.id.webview_app_recommend), page.getLastLoadedUrl());
        assertEquals("javascript:window.android.processPackage(getPkg())", page.getLastLoadedUrl());

        // The object registered under the name android is reached by reflection and made
        // accessible, so invoke works even if its class is not public.
        Object bridge = page.getJavascriptInterface("android");
        Method process = bridge.getClass().getMethod("processPackage", String.class);
        process.setAccessible(true);
        // A JSON list of two names: one not installed, then the test app's own package, which is.
        // The reply [false,true] keeps that order.
        process.invoke(bridge, "[\"com.example.none\",\"" + apps.getPackageName() + "\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setDownloadStatus([false,true])", page.getLastLoadedUrl());
    }
}
