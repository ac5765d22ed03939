/*
 * Robolectric tests that launch WebViewActivity with a page address in the "url" extra and check
 * how it sets up its WebView, which transitions it plays on opening and closing, and how the back
 * key and the bridge's messages choose between finishing the activity and going back in page
 * history. Each test builds its activity through open, so no activity or WebView state passes from
 * one check to the next.
 */
package com.welretor.saenong.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;

import com.welretor.saenong.R;
import com.welretor.saenong.interfaces.AppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Base address that each page path is appended to directly, so the page names the back-key
     * test relies on follow it with nothing in between.
     */
    private static final String SHOP = "https://www.shop.example/";

    private static WebViewActivity open(String url) {
        // The application context is enough to target the activity class, because Robolectric
        // builds and starts the activity itself from this intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        // setup() drives the activity through create, start and resume, so the WebView has already
        // been given the URL and the opening transition is recorded before the test inspects them.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void opensItsUrlSlidingInAndClosesSlidingOut() {
        WebViewActivity activity = open(SHOP + "main");
        ShadowWebView webView = shadowOf(activity.m_webView);
        assertEquals(SHOP + "main", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("saenong") instanceof AppInterface);
        assertTrue(webView.getJavascriptInterface("PayAppBridge") instanceof WebViewActivity.WebViewInterface);
        assertTrue(activity.m_webView.getSettings().getUserAgentString().endsWith(" APP_ANDROID WEBVIEW_SAENONG "));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.m_webView.getSettings().getMixedContentMode());
        ShadowActivity shadow = shadowOf(activity);
        // The shadow keeps only the last overridePendingTransition pair; here that is the slide-in
        // made while opening, and the same fields are read again after the close message.
        assertEquals(R.anim.push_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_left_out, shadow.getPendingTransitionExitAnimationResourceId());

        ((WebViewActivity.WebViewInterface) webView.getJavascriptInterface("PayAppBridge")).sendMsg("close");
        // The close message's effect only shows after the paused main looper runs its queued work,
        // so isFinishing and the closing transition are checked after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.end_enter, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.end_exit, shadow.getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backFinishesOnMainLoginAndOrderPagesElseGoesBack() {
        // For these pages back is expected to finish the activity even though the WebView reports
        // history to return to, including when a query string follows the page name.
        for (String page : new String[] {"main", "login", "register_complete?id=1"}) {
            WebViewActivity activity = open(SHOP + page);
            shadowOf(activity.m_webView).setCanGoBack(true);
            activity.onBackPressed();
            assertTrue(page, activity.isFinishing());
        }
        WebViewActivity activity = open(SHOP + "cart");
        ShadowWebView webView = shadowOf(activity.m_webView);
        // History is available, yet the "back" bridge message sent next is expected to make no
        // goBack call, unlike the back key further down.
        webView.setCanGoBack(true);
        ((WebViewActivity.WebViewInterface) webView.getJavascriptInterface("PayAppBridge")).sendMsg("back");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, webView.getGoBackInvocations());
        // On any other page, back with history navigates the WebView once and keeps the activity
        // open; once history is empty, back finishes it.
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
