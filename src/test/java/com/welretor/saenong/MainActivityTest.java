/*
 * Robolectric tests of the app's main screen. They cover what the screen loads and configures at
 * start, how the push token reaches the page, and how deep links and push extras open a second
 * screen after a delay. They also cover how back presses move between pages or close the app, and
 * how a file chosen for the page is handed back. The helpers build the launcher intent, drive the
 * activity through its full lifecycle, and advance the main looper by 500 ms to see what was
 * started later.
 */
package com.welretor.saenong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebSettings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welretor.saenong.interfaces.AppInterface;
import com.welretor.saenong.myapp.MyApplication;
import com.welretor.saenong.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The home address the main WebView loads. Other pages are built by appending a path to it.
     */
    private static final String SHOP = "https://www.shop.example/";

    /**
     * Uses the launcher intent that the manifest declares, the same one the system uses for the
     * app icon.
     */
    private static Intent launch() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    /**
     * setup runs create, start, resume and the visible step, so all onCreate work has finished
     * before a test inspects the screen.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // what MainActivity has started once 500 ms have passed (null if nothing)
    private static Intent startedLater(Intent intent) {
        // Grants READ_PHONE_STATE before the activity starts, so each run begins with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowActivity activity = shadowOf(start(intent));
        // The check that nothing has started yet shows that the target screen comes from delayed
        // work, not from onCreate.
        assertNull(activity.peekNextStartedActivity());
        // idleFor runs main-looper tasks that fall due within 500 ms of the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Unlike the peek above, getNextStartedActivity also removes the intent it returns.
        return activity.getNextStartedActivity();
    }

    private static void assertOpens(String url, Intent started) {
        // The second screen is WebViewActivity, and it receives the page address in the url extra.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
    }

    @Test
    public void startLoadsHomePageWithBridgesResetsBadgeAndAsksPhonePermission() {
        MainActivity activity = start(launch());

        ShadowWebView webView = shadowOf(activity.m_webView);
        // At start the page loaded is the bare home address.
        assertEquals("https://www.shop.example/", webView.getLastLoadedUrl());
        // Two JavaScript bridges are registered: saenong, backed by AppInterface, and
        // PayAppBridge, backed by MainActivity.WebViewInterface.
        assertTrue(webView.getJavascriptInterface("saenong") instanceof AppInterface);
        assertTrue(webView.getJavascriptInterface("PayAppBridge") instanceof MainActivity.WebViewInterface);
        WebSettings settings = activity.m_webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // Mixed content is never allowed, so an https page cannot load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // The user agent keeps the default string and appends the app markers. The surrounding
        // spaces are part of what is checked.
        assertTrue(settings.getUserAgentString().endsWith(" APP_ANDROID WEBVIEW_SAENONG "));

        // The first broadcast sent is a badge-count update that sets the count to 0 for
        // MainActivity.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The default of -1 makes a missing extra fail the test instead of passing as 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(BuildConfig.APPLICATION_ID, badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // Only the last permission request is inspected. It must include READ_PHONE_STATE but may
        // also ask for other permissions.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void pushTokenIsKeptAndReadByThePage() {
        MainActivity activity = start(launch());
        // The test reads the token from FirebaseMessaging itself and expects the activity to have
        // stored and exposed that same value.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token is kept in the app_info preferences under push_token.
        assertEquals(token, activity.getSharedPreferences("app_info", 0).getString("push_token", null));
        AppInterface bridge = (AppInterface) shadowOf(activity.m_webView).getJavascriptInterface("saenong");
        // The saenong bridge hands the same stored token to the page.
        assertEquals(token, bridge.getPushToken());
    }

    @Test
    public void deepLinkOpensItsPathHalfASecondLater() {
        // The deep link's url parameter carries the same encoded value as the push test. The
        // expected page is the home address plus menu/list, opened in WebViewActivity after the
        // delay.
        assertOpens(SHOP + "menu/list",
                startedLater(new Intent(Intent.ACTION_VIEW, Uri.parse("saenong://open?action=view&url=bWVudS9saXN0"))));
    }

    @Test
    public void pushOpensItsPathHalfASecondLater() {
        // A launcher intent with the encoded url extra takes the same path as the deep link.
        assertOpens(SHOP + "menu/list", startedLater(launch().putExtra("url", "bWVudS9saXN0")));
    }

    @Test
    public void linksWithoutAPathOpenNothing() {
        // An empty url parameter opens nothing.
        assertNull(startedLater(new Intent(Intent.ACTION_VIEW, Uri.parse("saenong://open?action=view&url="))));
        // Only action=view opens a page; with action=list the same valid value is ignored.
        assertNull(startedLater(new Intent(Intent.ACTION_VIEW, Uri.parse("saenong://open?action=list&url=bWVudS9saXN0"))));
        // An empty push extra opens nothing.
        assertNull(startedLater(launch().putExtra("url", "")));
        // The push path is read only from the url extra, so the same value under another name is
        // ignored.
        assertNull(startedLater(launch().putExtra("other", "bWVudS9saXN0")));
        // A plain path is rejected in both links and push extras, so only the encoded form opens a
        // page.
        assertNull(startedLater(new Intent(Intent.ACTION_VIEW, Uri.parse("saenong://open?action=view&url=menu/list"))));
        assertNull(startedLater(launch().putExtra("url", "menu/list")));
    }

    @Test
    public void backTwiceOnTheMainPageClosesTheAppAndTheBridgeCloseIsABack() {
        MainActivity activity = start(launch());
        // Puts the WebView on the main page, where back asks for confirmation before closing.
        activity.m_webView.loadUrl(SHOP + "main");
        MainActivity.WebViewInterface bridge =
                (MainActivity.WebViewInterface) shadowOf(activity.m_webView).getJavascriptInterface("PayAppBridge");
        // The bridge's open message shows no toast.
        bridge.sendMsg("open");
        shadowOf(Looper.getMainLooper()).idle();
        // The posted work has run and the toast count is still 0, so open has no visible effect
        // here.
        assertEquals(0, ShadowToast.shownToastCount());

        // On the main page, the bridge's close message acts like a first back press: it shows the
        // exit toast and does not finish yet.
        bridge.sendMsg("close");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second back press after the toast finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backElsewhereGoesToMainOrBack() {
        MainActivity activity = start(launch());
        ShadowWebView webView = shadowOf(activity.m_webView);
        // After login, order completion or registration completion, back loads the main page
        // instead of going back in history.
        for (String page : new String[] {"login", "order_complete", "register_complete?id=1"}) {
            // setCanGoBack(true) makes history available, which shows that loading the main page
            // wins over history on these pages.
            webView.setCanGoBack(true);
            activity.m_webView.loadUrl(SHOP + page);
            activity.onBackPressed();
            assertEquals(SHOP + "main", webView.getLastLoadedUrl());
        }
        // On any other page with history, back calls goBack exactly once.
        activity.m_webView.loadUrl(SHOP + "cart");
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        // With no history, back does nothing: no goBack and no new load.
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals(SHOP + "cart", webView.getLastLoadedUrl());

        // With no current url, back neither loads a page, shows a toast nor finishes.
        activity.m_webView.loadUrl(null);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        // No toast appeared in any of these cases, so the exit prompt belongs to the main page
        // alone.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileChosenOnThePageIsHandedBackOnce() {
        MainActivity activity = start(launch());
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
        // A minimal FileChooserParams whose createIntent returns a known intent. Intent does not
        // override equals, so the assertion below compares by identity.
        FileChooserParams params = new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return chooser; }
        };
        WebChromeClient page = shadowOf(activity.m_webView).getWebChromeClient();
        // The chooser is opened twice. The first callback is answered with null at once and only
        // the second stays pending.
        page.onShowFileChooser(activity.m_webView, first::add, params);
        page.onShowFileChooser(activity.m_webView, second::add, params);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The chooser is started under FILE_CHOOSER_REQUEST, the code that later results must
        // carry to reach the page.
        assertEquals(MyApplication.FILE_CHOOSER_REQUEST, request.requestCode);
        assertEquals(chooser, request.intent);
        assertEquals(1, first.size());
        assertNull(first.get(0));

        Uri file = Uri.parse("content://media/1");
        Intent result = new Intent().setData(file);
        // A result under a different request code is ignored and does not reach the pending
        // callback.
        shadow.callOnActivityResult(MyApplication.PERMISSION_PHONE_REQUEST, Activity.RESULT_OK, result);
        assertTrue(second.isEmpty());
        shadow.callOnActivityResult(MyApplication.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, result);
        // The second identical result is dropped, so the pending callback fires exactly once.
        shadow.callOnActivityResult(MyApplication.FILE_CHOOSER_REQUEST, Activity.RESULT_OK, result);
        assertEquals(1, second.size());
        // The chosen file arrives as a one-element array built from the result's data.
        assertArrayEquals(new Uri[] {file}, second.get(0));

        page.onShowFileChooser(activity.m_webView, first::add, params);
        // A cancel answers the pending callback with null, which WebView needs before the page can
        // open the chooser again.
        shadow.callOnActivityResult(MyApplication.FILE_CHOOSER_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(2, first.size());
        assertNull(first.get(1));
    }
}
