/*
 * Tests the in-app web screen, which is opened with a url extra. The test reaches the
 * ShadowWebView of the YSWebView found under f5 and calls its WebViewClient and WebChromeClient by
 * hand. The first test checks the session cookie, the progress bar over a load and a reload, the
 * page title in the action bar, and the view under m2, which appears once a page finishes and
 * reloads it. The second checks how links are routed by scheme, full-screen video, and back
 * handling through the history. The third checks that an empty address closes the screen. A
 * StandInServer runs around each test.
 */
package com.bridevan.score.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

import app.base.AppInfo;
import app.core.ConfigManager;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.match.MatchDetailActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class YSWebviewActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static YSWebviewActivity open(String url) {
        return Robolectric.buildActivity(YSWebviewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    static YSWebView page(YSWebviewActivity activity) {
        // The page is found under f5 inside the activity's webView field, so webView holds the
        // YSWebView rather than being one itself.
        return activity.webView.findViewById(R.id.f5);
    }

    /**
     * Only getUrl differs between requests. Every request is a main-frame GET with a user gesture,
     * is not a redirect, and has null headers.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void aPageOpensWithTheSessionCookieItsProgressItsTitleAndARefreshButton() throws Exception {
        StandIn.login(server, "fan@example.com");
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).refreshConfig(); // the domains that get the cookie
        // StandIn.idle() lets the config refresh finish before open, because the cookie checked
        // right after open depends on that config.
        StandIn.idle();
        String url = server.baseUrl() + "/news/5001";
        YSWebviewActivity activity = open(url);
        YSWebView page = page(activity);
        ShadowWebView shadow = shadowOf(page);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The cookie read back for the page is only the first name=value part of AppInfo.cookie,
        // the text before the first ';'.
        assertEquals(AppInfo.cookie.split(";")[0], CookieManager.getInstance().getCookie(url));

        View refresh = activity.findViewById(R.id.m2);
        assertEquals(View.GONE, refresh.getVisibility());
        android.widget.ProgressBar progress = activity.webView.findViewById(R.id.b2);
        shadow.getWebViewClient().onPageStarted(page, url, null);
        shadow.getWebChromeClient().onProgressChanged(page, 100);
        // Two seconds of looper time let the bar's timed updates run out. After a full report of
        // 100 the bar reads 100 and has faded to alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, progress.getProgress());
        assertEquals(0f, progress.getAlpha(), 0.01f);
        shadow.getWebChromeClient().onReceivedTitle(page, "Metro Foxes beat Lakeside Comets 112-106");
        assertEquals("Metro Foxes beat Lakeside Comets 112-106", activity.actionBar.titleView.getText().toString());
        shadow.getWebViewClient().onPageFinished(page, url);
        // The view under m2 stays GONE until onPageFinished and then shows. One click on it calls
        // reload exactly once.
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        assertEquals(1, shadow.getReloadInvocations());
        // the reload's bar runs as the first load's did, and ends when the page reports it whole
        shadow.getWebViewClient().onPageStarted(page, url, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after onPageStarted, with no progress reported, the bar stands at 98 and
        // fully opaque. Only after onProgressChanged(100) does it reach 100 and fade to 0.
        assertEquals(98, progress.getProgress());
        assertEquals(1f, progress.getAlpha(), 0.01f);
        shadow.getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, progress.getProgress());
        assertEquals(0f, progress.getAlpha(), 0.01f);
    }

    @Test
    public void linksOpenInPlaceOrInTheAppAndBackWalksTheHistoryThenCloses() {
        YSWebviewActivity activity = open("https://example.com/terms");
        YSWebView page = page(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // An https link is handled in place: the call returns true and the web view loads that URL
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(page, request("https://example.com/privacy")));
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());
        // An osports match link opens inside the app: the last path segment becomes the id extra
        // of MatchDetailActivity.
        client.shouldOverrideUrlLoading(page, request("osports://match/5001"));
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("5001", match.getStringExtra("id"));
        // A mailto link starts no activity and leaves the last loaded URL unchanged. Its return
        // value is not checked.
        client.shouldOverrideUrlLoading(page, request("mailto:fan@example.com"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());

        // a video in full screen: no action bar, the screen stays on; back leaves the full screen first
        View video = new View(activity);
        shadowOf(page).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.GONE, activity.actionBar.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Back is sent straight to onKeyDown. While the custom view is up, back only leaves full
        // screen: the action bar returns and the video view is detached from its parent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.actionBar.getVisibility());
        assertEquals(null, video.getParent());

        // With two history entries and canGoBack true, the left action-bar button calls goBack and
        // the screen stays open. Once canGoBack is false, the same click finishes the activity.
        shadowOf(page).pushEntryToHistory("https://example.com/terms");
        shadowOf(page).pushEntryToHistory("https://example.com/privacy");
        shadowOf(page).setCanGoBack(true);
        activity.actionBar.leftButton.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page).setCanGoBack(false);
        activity.actionBar.leftButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAddressTheScreenCloses() {
        // An empty url extra makes the activity finish during setup.
        assertTrue(open("").isFinishing());
    }
}
