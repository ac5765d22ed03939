/*
 * Shows a web page, taken from the "url" intent extra, in a WebView set up for JavaScript, DOM
 * storage, cookies and a tagged user agent. Two JavaScript bridges are registered on the page.
 * "saenong" is backed by AppInterface with the app_info preferences. "PayAppBridge" turns a
 * "close" message into the same back handling as the device back key. Back presses close the
 * activity on certain shop pages and otherwise walk the WebView history, and every finish plays an
 * exit animation.
 */
package com.welretor.saenong.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welretor.saenong.R;
import com.welretor.saenong.custom.MyWebChromeClient;
import com.welretor.saenong.custom.MyWebViewClient;
import com.welretor.saenong.interfaces.AppInterface;
import com.welretor.saenong.myapp.MyApplication;

public class WebViewActivity extends AppCompatActivity {
    @BindView(R.id.webView) public WebView m_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the push-left animation applies to the transition that
        // opens this activity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Log.d("dlog", "WebViewActivity:onCreate");
        // Binding must follow setContentView, since m_webView is looked up in the inflated layout;
        // every later line relies on it being set.
        ButterKnife.bind(this);

        Intent intent           = getIntent();
        String url              = intent.getStringExtra("url");

        // Page navigation and browser-chrome events go to the app's own client classes, each given
        // this activity.
        m_webView.setWebViewClient(new MyWebViewClient(this));
        m_webView.setWebChromeClient(new MyWebChromeClient(this));

        WebSettings settings    = m_webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);            // JavaScript localStorage Object 작동
        settings.setJavaScriptEnabled(true);            // JavaScript 작동
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        String exUserAgent      = settings.getUserAgentString();
        // Appends two tokens to the default agent so pages can tell they run inside this app; a
        // default agent X becomes "X APP_ANDROID WEBVIEW_SAENONG ", trailing space included.
        exUserAgent             += " APP_ANDROID";
        exUserAgent             += " WEBVIEW_SAENONG ";
        settings.setUserAgentString(exUserAgent);

        // https 페이지의 http 컨텐츠는 차단
        m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);           // H/W Acceleration 사용
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);          // http/https 혼용 차단
        CookieManager cookieManager = CookieManager.getInstance();                      // https/http 간 cookie 공유
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(m_webView, true);

        // Fixes text scaling at 100 percent.
        m_webView.getSettings().setTextZoom(100);                                 // precent 숫자만큼 글씨 크기 설정

        m_webView.loadUrl(url);

        SharedPreferences sPref = getSharedPreferences("app_info", MODE_PRIVATE);
        // Page scripts reach AppInterface under the global name saenong; it receives this activity
        // and the private app_info preferences.
        m_webView.addJavascriptInterface(new AppInterface(this, sPref), "saenong");
        // messageHandler
        m_webView.addJavascriptInterface(new WebViewInterface(), "PayAppBridge");
    }

    @Override
    public void onBackPressed() {
        Log.d("dlog", "web onBackPressed:" + m_webView.getUrl() + " " + m_webView.getOriginalUrl());
        // First rule: the page's original URL is compared, ignoring case, with the exact main,
        // order_complete and login addresses, and a match closes the activity even when history
        // exists.
        if (m_webView.getOriginalUrl() != null) {
            if (m_webView.getOriginalUrl().equalsIgnoreCase("https://www.shop.example/main")) {
                finish();
                return;
            } else if (m_webView.getOriginalUrl().equalsIgnoreCase("https://www.shop.example/order_complete")) {
                finish();
                return;
            } else if (m_webView.getOriginalUrl().equalsIgnoreCase("https://www.shop.example/login")) {
                finish();
                return;
            }
        }

        // Second rule: with history, the current URL is matched by substring, so any URL
        // containing the login, register_complete or order_complete address (for example with a
        // query string) also closes; anything else goes back one page.
        if(m_webView.canGoBack()) {
            if(m_webView.getUrl().contains("https://www.shop.example/login")) finish();
            else if(m_webView.getUrl().contains("https://www.shop.example/register_complete")) finish();
            else if(m_webView.getUrl().contains("https://www.shop.example/order_complete")) finish();
            else {
                Log.d("dlog", "onBackPressed: goBack");
                m_webView.goBack();
            }
        } else {
            Log.d("dlog", "onBackPressed: onBackPressed");
            // No history is left, so the default back handling applies.
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Must run right after super.finish so the end animation replaces the default exit
        // transition; every closing path in this class goes through here.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the normal dispatch, results are also passed to MyApplication's static handler.
        MyApplication.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bridge exposed to page scripts as PayAppBridge; only the exact message "close" has an
     * effect, and any other message is ignored.
     */
    public class WebViewInterface {
        @JavascriptInterface
        public void sendMsg(String msg) {
            if (msg.equals("close")) {
                // JavaScript bridge calls arrive on a WebView background thread, so the back
                // handling is posted to the WebView's UI thread before it touches the view or the
                // activity.
                m_webView.post(() -> {
                    onBackPressed();
                });
            }
        }
    }
}
