/*
 * Holds static helpers shared by the app's activities. It keeps the application context set in
 * onCreate and passes file-chooser results to the callback that MyWebChromeClient stores. It also
 * offers URL and intent checks for deciding whether a link can open an installed app or should go
 * to its market page. appInstalledOrNot depends on onCreate having run, because it reads the saved
 * context.
 */
package com.welretor.saenong.myapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.URISyntaxException;

public class MyApplication extends Application {

    /**
     * onActivityResult matches this code, so it must equal the one MyWebChromeClient passes when
     * it starts the chooser.
     */
    public static final int FILE_CHOOSER_REQUEST = 100;
    /**
     * Passed with the phone-state permission request so its answer can be told apart in the
     * permission result callback.
     */
    public static final int PERMISSION_PHONE_REQUEST = 101;

    private static Context m_appContext;

    // 파일 선택 결과를 받을 웹페이지 콜백 (MyWebChromeClient 에서 설정)
    public static ValueCallback<Uri[]> m_filePathCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        m_appContext = this;
    }

    // 런처 아이콘 뱃지 카운트 초기화
    public static void setBadgeCountInit(Context context, String className) {
        // The broadcast carries count 0 with this package and the given launcher class, so a
        // launcher that handles this action clears the badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
    }

    // 전화 권한이 없으면 요청
    public static void checkPermissionPhone(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE_REQUEST);
        }
    }

    // 파일 선택 결과를 웹페이지로 전달
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with any other request code, or one that arrives with no page callback waiting,
        // is ignored.
        if (requestCode != FILE_CHOOSER_REQUEST || m_filePathCallback == null) {
            return;
        }
        // A cancelled pick, or an OK result without data, gives null, which tells the page no file
        // was chosen.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        m_filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Clearing the field marks the request as answered, so a later result is not delivered to
        // the same callback twice.
        m_filePathCallback = null;
    }

    public static Intent parse(String url) {
        try {
            // Parses an intent: URI into an Intent. A malformed URI gives null, so callers must
            // check for it.
            return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    // url 스킴을 처리하는 앱이 설치되어 있는지
    public static boolean appInstalledOrNot(String url) {
        // Resolves an ACTION_VIEW intent for the URL using the application context stored in
        // onCreate.
        return isExistInfo(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), m_appContext);
    }

    public static boolean isIntent(String url) {
        return url.startsWith("intent:");
    }

    public static boolean isMarket(String url) {
        return url.startsWith("market://");
    }

    // 인텐트를 받을 액티비티가 등록되어 있는지
    public static boolean isExistInfo(Intent intent, Context context) {
        // A null result means no activity can handle the intent.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    // 인텐트의 패키지(기본앱)가 설치되어 있는지
    public static boolean isExistPackage(Intent intent, Context context) {
        // An intent without an explicit package can't be checked, so it counts as not installed.
        if (intent.getPackage() == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // that becomes false.
            context.getPackageManager().getPackageInfo(intent.getPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean start(Intent intent, Context context) {
        try {
            // Returns false instead of throwing when no activity handles the intent, so callers
            // can fall back, for example to gotoMarket.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // 구글마켓의 해당 앱 페이지로 이동
    public static void gotoMarket(Intent intent, Context context) {
        // Without a target package there is no market page to open, so nothing happens.
        if (intent.getPackage() == null) {
            return;
        }
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));
        context.startActivity(marketIntent);
    }
}
