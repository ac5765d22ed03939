/*
 * Runs as a single test. It builds the start intent from system properties and advances the main
 * looper by 500 ms so delayed starts fire. It then prints the loaded URL, both bridge classes, the
 * stored push token and what the screen asked to start.
 */
package com.welretor.saenong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The app's start under Robolectric: launches MainActivity from its launcher intent, a deep link
 * (-Dstart.uri=...) or a push (-Dstart.push=<base64 path>) and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        if (System.getProperty("start.uri") != null) {
            // A deep link replaces the launcher intent completely, so a push value set next goes
            // onto the view intent.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.uri")));
        }
        if (System.getProperty("start.push") != null) {
            intent.putExtra("url", System.getProperty("start.push"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 500 ms is the same wait the MainActivity tests use before link and push targets appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ShadowWebView webView = shadowOf(activity.m_webView);
        System.out.println("screen      : " + activity.getClass().getName());
        System.out.println("url loaded  : " + webView.getLastLoadedUrl());
        // getClass on a missing bridge throws NullPointerException, so the run fails if either
        // bridge is absent.
        System.out.println("bridges     : saenong=" + webView.getJavascriptInterface("saenong").getClass().getName()
                + ", PayAppBridge=" + webView.getJavascriptInterface("PayAppBridge").getClass().getName());
        System.out.println("push token  : " + activity.getSharedPreferences("app_info", 0).getString("push_token", null));
        // Remains nothing when no screen with a component was started.
        String started = "nothing";
        // Drains every started intent. An intent with no component is treated as a permission
        // request and its permission-name extra is printed; if that extra is absent, String.join
        // throws.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("asked for   : " + String.join(", ",
                        next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            } else {
                // A later screen overwrites an earlier one, so only the last one started is
                // reported.
                started = next.getComponent().getClassName() + " url=" + next.getStringExtra("url");
            }
        }
        System.out.println("started next: " + started);
    }
}
