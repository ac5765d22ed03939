/*
 * Tests how the WebView clients of MainActivity and WebViewActivity route URLs. Shop pages stay in
 * the WebView, saenong links open, reload or close windows, app schemes and intent links launch
 * other apps or their store pages, and error links reload. It also checks that SSL errors are
 * cancelled and reported in a dialog, and that some pages raise the keyboard. Each test starts
 * both screens, with WebViewActivity on the cart page. Some tests call the request overload
 * through go, others call the string overload directly.
 */
package com.welretor.saenong.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welretor.saenong.MainActivity;
import com.welretor.saenong.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {
    private static final String SHOP = "https://www.shop.example/";
    private MainActivity main;
    private WebViewActivity web;
    private ShadowApplication app;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // WebViewActivity takes its first page from the url extra.
        web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", SHOP + "cart")).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops intents started at launch, so next() sees only what the links start.
        app.clearNextStartedActivities();
    }

    // the client called as the WebView calls it (API 24+)
    private static boolean go(WebView view, String url) {
        // Every proxy method returns the parsed Uri, so only getUrl gives a meaningful answer. A
        // boolean method such as isForMainFrame would throw when its result is unboxed.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    private String next() {
        Intent intent = app.getNextStartedActivity();
        // Consumes the next started intent and returns its data string, or null when nothing was
        // started.
        return intent == null ? null : intent.getDataString();
    }

    // an app on the device that opens links of this scheme
    private void install(String scheme) {
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Main");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // addActivityIfNotPresent lets the same scheme be installed twice without adding a
        // duplicate activity.
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is required because implicit startActivity intents match only filters
        // that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void linksStayInTheWebViewOrOpenTheAppOrTheShopPage() {
        // An https shop URL is not overridden, so the WebView loads it itself.
        assertFalse(go(main.m_webView, SHOP + "cart"));
        assertTrue(go(main.m_webView, "saenong://mobile?url=" + SHOP + "event"));
        Intent opened = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SHOP + "event", opened.getStringExtra("url"));
        // From a sub window, the same link loads in place and starts nothing.
        assertTrue(go(web.m_webView, "saenong://mobile?url=" + SHOP + "event"));
        assertEquals(SHOP + "event", shadowOf(web.m_webView).getLastLoadedUrl());
        assertNull(next());

        main.m_webView.loadUrl(SHOP + "cart");
        assertTrue(go(main.m_webView, "error://refresh"));
        assertEquals(SHOP, shadowOf(main.m_webView).getLastLoadedUrl());

        // With the intent: prefix, the rest of the link is launched as its own URI.
        assertTrue(go(main.m_webView, "intent:kakaolink://send?id=1"));
        assertEquals("kakaolink://send?id=1", next());
        // Other non-http schemes are launched unchanged.
        assertTrue(go(main.m_webView, "supertoss://pay?id=1"));
        assertEquals("supertoss://pay?id=1", next());

        WebViewClient client = shadowOf(main.m_webView).getWebViewClient();
        // The string overload leaves shop pages to the WebView in the same way.
        assertFalse(client.shouldOverrideUrlLoading(main.m_webView, SHOP + "cart"));
        assertTrue(client.shouldOverrideUrlLoading(main.m_webView, "intent://pay#Intent;scheme=supertoss;package=com.toss;end"));
        assertEquals("market://details?id=com.toss", next());
    }

    @Test
    public void missingAppsAreOpenedInTheStore() {
        // checkActivities makes starting an unresolvable intent throw ActivityNotFoundException,
        // as on a device without the target app.
        app.checkActivities(true);
        // Only a store handler is installed, so store links resolve and the app links do not.
        install("market");
        // Each link is paired with the package whose store page must open when nothing handles the
        // link.
        String[][] cases = {
                {"intent:kakaolink://send?id=1", "com.kakao.talk"},
                {"intent:storylink://posting?id=1", "com.kakao.story"},
                {"ispmobile://pay?id=1", "kvp.jjy.MispAndroid320"},
                {"kftc-bankpay://pay?id=1", "com.kftc.bankpay.android"},
                {"intent://pay#Intent;scheme=supertoss;package=com.toss;end", "com.toss"}};
        for (String[] link : cases) {
            assertTrue(go(main.m_webView, link[0]));
            assertEquals("market://details?id=" + link[1], next());
        }
        // When this scheme has no handler, the link is consumed but no store page opens.
        assertTrue(go(main.m_webView, "supertoss://pay?id=1"));
        assertNull(next());
    }

    @Test
    public void olderWebViewsRouteThroughTheApplicationHelpers() {
        app.checkActivities(true);
        install("supertoss");
        WebViewClient client = shadowOf(main.m_webView).getWebViewClient();
        // An intent: link with no target is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(main.m_webView, "intent:#Intent;S.x=1"));
        // A scheme with an installed handler is launched directly.
        assertTrue(client.shouldOverrideUrlLoading(main.m_webView, "supertoss://pay?id=1"));
        assertEquals("supertoss://pay?id=1", next());
        assertTrue(client.shouldOverrideUrlLoading(main.m_webView, "intent://pay#Intent;scheme=supertoss;end"));
        assertEquals("supertoss://pay", next());
        // With a package named but no handler for the tosspay scheme, the link is left to the
        // WebView.
        assertFalse(client.shouldOverrideUrlLoading(main.m_webView, "intent://pay#Intent;scheme=tosspay;package=app.supertoss;end"));
        // Without a package, the unresolvable link is consumed and nothing starts, not even a
        // store page.
        assertTrue(client.shouldOverrideUrlLoading(main.m_webView, "intent://pay#Intent;scheme=tosspay;end"));
        assertNull(next());
    }

    @Test
    public void shopPagesInASubWindowActOnTheMainWindow() {
        // A food detail page in a sub window sends the main window to the main page, while the sub
        // window keeps the link itself.
        assertFalse(go(web.m_webView, SHOP + "food/food_detail?id=1"));
        assertEquals(SHOP + "main", shadowOf(main.m_webView).getLastLoadedUrl());
        main.m_webView.loadUrl(SHOP + "cart");
        // Suggestion detail pages in a sub window have the same effect on the main window.
        assertFalse(go(web.m_webView, SHOP + "suggestion_detail?id=1"));
        assertEquals(SHOP + "main", shadowOf(main.m_webView).getLastLoadedUrl());
        main.m_webView.loadUrl(SHOP + "cart");
        // In the main window itself, the same detail page is simply loaded and the main window's
        // last load stays cart.
        assertFalse(go(main.m_webView, SHOP + "food/food_detail?id=1"));
        assertTrue(go(web.m_webView, "error://refresh"));
        assertEquals(SHOP + "cart", shadowOf(main.m_webView).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // Reaching the main page in a sub window closes that window.
        assertFalse(go(web.m_webView, SHOP + "main"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void closeGoesBackLoadsItsUrlAndForgetsTheHistoryOnceOrFinishes() {
        ShadowWebView view = shadowOf(web.m_webView);
        // Makes later loadUrl calls fire the client's page-started and page-finished callbacks.
        view.performSuccessfulPageLoadClientCallbacks();
        view.pushEntryToHistory(SHOP + "a");
        view.pushEntryToHistory(SHOP + "b");
        assertTrue(go(web.m_webView, "saenong://close"));
        assertEquals(1, view.getGoBackInvocations());

        view.pushEntryToHistory(SHOP + "b");
        // With a url, close loads that url instead of going back.
        assertTrue(go(web.m_webView, "saenong://close?url=" + SHOP + "mypage"));
        assertEquals(SHOP + "mypage", view.getLastLoadedUrl());
        // History is still present right after the load and is cleared only when the posted work
        // runs, so the clearing happens after the load.
        assertTrue(web.m_webView.canGoBack());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.m_webView.canGoBack());

        view.pushEntryToHistory(SHOP + "a");
        view.pushEntryToHistory(SHOP + "b");
        web.m_webView.loadUrl(SHOP + "c");
        shadowOf(Looper.getMainLooper()).idle();
        // A later plain load keeps its history, so the clearing happens once and does not repeat.
        assertTrue(web.m_webView.canGoBack());

        // In the main window, close is consumed but does not finish MainActivity.
        assertTrue(go(main.m_webView, "saenong://close"));
        assertFalse(main.isFinishing());
        web.m_webView.clearHistory();
        assertFalse(web.isFinishing());
        // Without history, close finishes the sub window.
        assertTrue(go(web.m_webView, "saenong://close"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void sslErrorIsCancelledAndShownAndInputPagesShowTheKeyboard() {
        WebViewClient client = shadowOf(web.m_webView).getWebViewClient();
        SslErrorHandler handler = new SslErrorHandler();
        // The client cancels the handler instead of proceeding and shows an alert.
        client.onReceivedSslError(web.m_webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the alert does not proceed afterwards.
        assertFalse(shadowOf(handler).wasProceedCalled());
        web.finish();
        client.onReceivedSslError(web.m_webView, new SslErrorHandler(), null);
        // Once the activity is finishing, a new SSL error shows no new dialog, so the latest
        // dialog is still the first one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Makes loads fire client callbacks, so any page-finished logic runs.
        shadowOf(main.m_webView).performSuccessfulPageLoadClientCallbacks();
        InputMethodManager keyboard = main.getSystemService(InputMethodManager.class);
        main.m_webView.loadUrl(SHOP + "cart");
        shadowOf(Looper.getMainLooper()).idle();
        // The cart page leaves the soft keyboard hidden.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        main.m_webView.loadUrl(SHOP + "password_setting");
        shadowOf(Looper.getMainLooper()).idle();
        // The password setting page raises the keyboard once its load has finished.
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }
}
