package com.talderex.dongxi.app;

import android.app.Activity;
import android.webkit.WebView;

import com.talderex.dongxi.R;
import com.talderex.dongxi.utility.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.talderex.dongxi.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A shared web page is fetched by id from the API server and loaded under its title. */
@RunWith(RobolectricTestRunner.class)
public class BrowserWebPageActivityTest {

    @Test
    public void loadsThePage() throws Exception {
        StubServer.ensureStarted();
        Activity from = Screens.caller();
        UIUtils.showWebBrowserWebPageForShare(from, 1);
        final BrowserWebPageActivity browser = Screens.openStarted(BrowserWebPageActivity.class, from);
        await("the web page", () -> browser.getWebPage() != null);

        assertEquals("东西指南", browser.getActionBar().getTitle().toString());
        WebView web = (WebView) browser.findViewById(R.id.web_container);
        assertEquals(StubServer.BASE + "/page/1", shadowOf(web).getLastLoadedUrl());
    }
}
