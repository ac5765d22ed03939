/*
 * Shows the store's pages in a single WebView and sends links from deep links and launch extras on
 * to WebViewActivity. onCreate runs in a fixed order: start the market version check, publish this
 * instance in m_mainContent, bind the view, store the messaging token in the app_info preferences,
 * set up and load the WebView, register two JavaScript bridges, then inspect the launch intent.
 * The scheme path and the extras path each base64-decode a url value, add it to the site root and
 * open it half a second later. onBackPressed chooses between the close handler, reloading the main
 * page, going back in history, or doing nothing.
 */
package com.welretor.saenong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welretor.saenong.custom.BackPressCloseHandler;
import com.welretor.saenong.custom.GetMarketVersion;
import com.welretor.saenong.custom.MyWebChromeClient;
import com.welretor.saenong.custom.MyWebViewClient;
import com.welretor.saenong.interfaces.AppInterface;
import com.welretor.saenong.myapp.MyApplication;
import com.welretor.saenong.view.WebViewActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * This public static handle to the current instance is set in onCreate and cleared in
     * onDestroy.
     */
    public static Context m_mainContent;

    @BindView(R.id.webview)
    public WebView m_webView;


    /**
     * This receives the back press only when the current page is the main page.
     */
    private BackPressCloseHandler backPressCloseHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        GetMarketVersion getVersion = new GetMarketVersion(MainActivity.this);
        getVersion.execute();

        m_mainContent = MainActivity.this;

        // This must follow setContentView, because the binding looks up R.id.webview in the
        // inflated layout, and m_webView is null before this line.
        ButterKnife.bind(this);



        backPressCloseHandler = new BackPressCloseHandler(this);

        // The token callback writes to this same preferences object, and it is also handed to
        // AppInterface below, so both share the app_info store.
        final SharedPreferences sp = getSharedPreferences("app_info", MODE_PRIVATE);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // If fetching the token fails, the stored push_token is left as it was.
                        if (!task.isSuccessful()) {
                            Log.w("webapp", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d("webapp", "token received");



                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("push_token", token);
                        // apply writes asynchronously, and this callback can finish after the page
                        // has started loading.
                        editor.apply();
                    }
                });


        MyApplication.setBadgeCountInit(this, MainActivity.class.getName());
        MyApplication.checkPermissionPhone(this);


        m_webView.setWebViewClient(new MyWebViewClient(this));
        m_webView.setWebChromeClient(new MyWebChromeClient(this));

        WebSettings settings = m_webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true); // webview 자바스크립트 허용
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Markers are added to the end of the default user agent so the loaded pages can tell they
        // are running inside this app.
        settings.setUserAgentString(settings.getUserAgentString()+ " APP_ANDROID WEBVIEW_SAENONG ");

        m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        // HTTPS pages cannot load HTTP subresources; those requests are blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are switched on per WebView, which is why this call takes m_webView.
        cookieManager.setAcceptThirdPartyCookies(m_webView, true);

        // Fixing text zoom at 100 stops the system font size setting from scaling the page text.
        m_webView.getSettings().setTextZoom(100);
        m_webView.getSettings().setDefaultTextEncodingName("UTF-8");

        m_webView.loadUrl("https://www.shop.example/");

        // Page scripts reach these objects as window.saenong and window.PayAppBridge. Their
        // @JavascriptInterface methods run on a WebView background thread, not on the UI thread.
        m_webView.addJavascriptInterface(new AppInterface(this, sp), "saenong");
        m_webView.addJavascriptInterface(new WebViewInterface(), "PayAppBridge");



        Intent intent = getIntent();
        String action = intent.getAction();

        // Only VIEW intents carry a deep-link URI. Other launch actions skip to the extras check,
        // which runs in both cases.
        if(Intent.ACTION_VIEW.equals(action)){
            Uri scheme = intent.getData();
            if(scheme!=null){
                Log.d("webapp", "scheme:"+scheme.toString());
                // Only action=view is handled here. Its url query parameter holds a base64 path
                // relative to the site root.
                String action_type = scheme.getQueryParameter("action");

                if("view".equals(action_type)){
                    String data = scheme.getQueryParameter("url");

                    if(data != null && !"".equals(data))     {
                        try {
                            // The decoded bytes become a string in the platform default charset
                            // and are then added to the site root; for example, a value that
                            // decodes to item/5 opens the root followed by item/5.
                            String uri = new String(Base64.decode(data, Base64.DEFAULT));

                            Intent push_intent = new Intent(MainActivity.this, WebViewActivity.class);
                            push_intent.putExtra("url", "https://www.shop.example/"+uri);
                            final Handler subHandler = new Handler(Looper.getMainLooper());
                            // The start is posted on the main looper with a 500 ms delay, so
                            // onCreate returns before WebViewActivity opens.
                            subHandler.postDelayed(() -> startActivity(push_intent), 500);
                        } catch (IllegalArgumentException e) {
                            // base64 가 아닌 url 은 열지 않음
                        }
                    }

                    Log.d("webapp", "scheme:"+scheme.getScheme()+" "+scheme.getHost()+" "+"https://www.shop.example/");
                }
            }
        }

        // This runs on every launch, whether or not the intent is a VIEW intent. Only a non-empty
        // url extra leads anywhere, and it goes through the same decoding and delayed start as the
        // scheme path.
        Bundle bundle = intent.getExtras();
        if ( bundle != null) {
            String data = bundle.getString("url");
            Log.d("webapp", "push:"+data+":"+bundle.toString());
            if(data != null && !"".equals(data))     {
                try {
                    String uri = new String(Base64.decode(data, Base64.DEFAULT));
                    Log.d("webapp", "push url:"+uri);


                    Intent push_intent = new Intent(MainActivity.this, WebViewActivity.class);
                    push_intent.putExtra("url", "https://www.shop.example/"+uri);
                    final Handler subHandler = new Handler(Looper.getMainLooper());
                    subHandler.postDelayed(() -> startActivity(push_intent), 500);
                } catch (IllegalArgumentException e) {
                    // base64 가 아닌 url 은 열지 않음
                }
            }
        }
    }

    /**
     * Back never finishes the activity directly; only on the main page does the close handler
     * decide. On other pages it loads the main page, steps back in history, or does nothing when
     * there is no history. For example, if the current page was requested as the login URL and
     * then redirected, getOriginalUrl still equals the login URL, so the main page is loaded.
     */
    @Override
    public void onBackPressed() {
        // If the view is not bound yet, a back press does nothing.
        if(m_webView == null)
            return;

        // 메인인 경우
        String url = m_webView.getUrl();
        // Mapping null to an empty string lets the contains checks below run safely and fall
        // through to the history branches.
        if (url == null) url = ""; // 아직 로드된 페이지가 없는 경우

        // 이전 url
        String o_url = m_webView.getOriginalUrl();

        // This uses contains rather than equals, so the main URL with a query string or fragment
        // still counts as the main page.
        if (url.contains("https://www.shop.example/main")) {
            backPressCloseHandler.onBackPressed();
        } else {
            if (o_url != null) {
                // These checks need an exact match (case ignored), so an original URL with any
                // extra path or query falls through to the history branch.
                if (o_url.equalsIgnoreCase("https://www.shop.example/main")) {
                    // 이전 Url이 메인인 경우 -> 메인으로 이동
                    m_webView.loadUrl("https://www.shop.example/main");
                } else if (o_url.equalsIgnoreCase("https://www.shop.example/order_complete")) {
                    // 이전 Url 이 주문결과 팝업이였다면, -> 메인으로 이동
                    m_webView.loadUrl("https://www.shop.example/main");
                } else if (o_url.equalsIgnoreCase("https://www.shop.example/login")) {
                    // 이전 Url 이 로그인창 이였다면, -> 메인으로 이동
                    m_webView.loadUrl("https://www.shop.example/main");
                } else {
                    // 이전 Url이 있는 경우
                    if (m_webView.canGoBack()) {
                        // This is reached only when history exists. With no history, even the
                        // login and completion pages stay where they are.
                        if (url.contains("https://www.shop.example/login")) {
                            // 로그인창인 경우, -> 메인으로 이동
                            m_webView.loadUrl("https://www.shop.example/main");
                        } else if (url.contains("https://www.shop.example/register_complete")) {
                            // 회원가입 완료창인 경우. -> 메인으로 이동
                            m_webView.loadUrl("https://www.shop.example/main");
                        } else if (url.contains("https://www.shop.example/order_complete")) {
                            // 주문 완료창인 경우. -> 메인으로 이동
                            m_webView.loadUrl("https://www.shop.example/main");
                        } else {
                            // 그 외에 경우 -> 전페이지로 이동
                            Log.d("webapp", "onBackPressed: goBack");
                            m_webView.goBack();
                        }
                    } else {
                        // 이전 Url이 없는 경우 뒤로가기 버튼 동작 안함.
                    }
                }
            } else {
                // 이전 Url이 있는 경우
                if (m_webView.canGoBack()) {
                    // These are the same checks as in the branch above, reached here when
                    // getOriginalUrl returns null.
                    if (url.contains("https://www.shop.example/login")) {
                        // 로그인창인 경우, -> 메인으로 이동
                        m_webView.loadUrl("https://www.shop.example/main");
                    } else if (url.contains("https://www.shop.example/register_complete")) {
                        // 회원가입 완료창인 경우. -> 메인으로 이동
                        m_webView.loadUrl("https://www.shop.example/main");
                    } else if (url.contains("https://www.shop.example/order_complete")) {
                        // 주문 완료창인 경우. -> 메인으로 이동
                        m_webView.loadUrl("https://www.shop.example/main");
                    } else {
                        // 그 외에 경우 -> 전페이지로 이동
                        Log.d("webapp", "onBackPressed: goBack");
                        m_webView.goBack();
                    }
                } else {
                    // 이전 Url이 없는 경우 뒤로가기 버튼 동작 안함.
                }
            }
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
    protected void onDestroy() {
        // The static handle is cleared only if it still points to this instance, so a newer
        // instance that replaced it keeps its handle.
        if (m_mainContent == this) m_mainContent = null;
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to MyApplication, whatever its request code.
        MyApplication.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * This bridge object is exposed as PayAppBridge, and only the message close has any effect.
     */
    public class WebViewInterface  {
        @JavascriptInterface
        public void sendMsg(String msg) {
            if (msg.equals("close")) {
                // The bridge call arrives off the UI thread, so the back handling is posted to the
                // WebView's thread. A close message then acts exactly like a hardware back press.
                m_webView.post(MainActivity.this::onBackPressed);
            }
        }
    }

}
