/*
 * Routes navigation in the app's WebViews. Network URLs stay in the WebView, while other schemes
 * launch apps, fall back to store pages, or drive the app's own saenong scheme. Behaviour depends
 * on which activity owns the client: inside a WebViewActivity some shop pages close the screen or
 * reload the main WebView, reached through the static MainActivity.m_mainContent. The saenong
 * scheme opens a new WebViewActivity from MainActivity but loads in place elsewhere. The
 * m_clearHistory flag links the close command to onPageFinished, which clears history after the
 * next page loads, flushes cookies and raises the keyboard on input pages.
 */
package com.welretor.saenong.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welretor.saenong.MainActivity;
import com.welretor.saenong.myapp.MyApplication;
import com.welretor.saenong.view.WebViewActivity;

import java.net.URISyntaxException;
import java.util.Objects;

public class MyWebViewClient extends WebViewClient {
    /**
     * Several paths cast this to Activity (the SSL dialog check, finish calls), so it must be an
     * Activity.
     */
    private final Context m_context;

    public MyWebViewClient(Context context) {
        super();
        m_context = context;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // SSL 인증서 오류는 요청을 취소하고 다이얼로그로 알림
        handler.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage("유효하지 않는 인증서 입니다.\n페이지를 열 수 없습니다.");
        builder.setPositiveButton("확인", null);

        final AlertDialog dialog = builder.create();
        if(!((Activity) m_context).isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http 나 https 로 시작되는 url은 웹뷰 내에서 load
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }

        Intent intent = MyApplication.parse(url);
        // When MyApplication.parse yields null, the URL is handed back to the WebView instead of
        // being launched.
        if (intent == null) {
            return false;
        }

        // Checks run in order: an installed app opens directly, then intent URLs are launched or
        // sent to the store, then store-only schemes are started. Anything else is consumed by the
        // final return true.
        if (MyApplication.appInstalledOrNot(url)) {
            // 앱이 설치되어 있으면 이동
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            m_context.startActivity(appIntent);
            return true;
        }
        else if (MyApplication.isIntent(url)) {
            if (MyApplication.isExistInfo(intent, view.getContext()) ||
                    MyApplication.isExistPackage(intent, view.getContext())) {
                // 2)식별자 규칙을 지킨 인텐트가 AndroidManifest에 등록이 되어있는지 확인하여 하나라도 있으면 이동
                // 3)기본엡(패키지명)이 설치되어 있으면 이동(앱 다운받도록 구글마켓 이동하지 않음)
                return MyApplication.start(intent, view.getContext());
            }
            else {
                // 4) 해당앱을 구글마켓에서 다운받도록 유도
                MyApplication.gotoMarket(intent, view.getContext());
            }
        } else if (MyApplication.isMarket(url)) { // 1)스펙에서 인텐트로만 구동가능한 앱들 구글마켓 이동(intent://, market://, ispmobile://...)
            return MyApplication.start(intent, view.getContext());
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // 네트워크 URL은 웹뷰에서 로드하고, 그 외 스킴은 앱 실행 또는 마켓 이동으로 처리
        Uri uri = request.getUrl();
        String url = uri.toString();
        String scheme = uri.getScheme();
        String host = uri.getHost();

        // A network URL always returns false, so the WebView loads it even after the side effects
        // below, including when the activity is finishing.
        if(URLUtil.isNetworkUrl(url)) { // http/https URL은 웹뷰 내에서 로드
            if (m_context instanceof WebViewActivity){

                // An exact match on the shop main page closes the secondary WebViewActivity, which
                // returns the user to the screen below it.
                if(url.equals("https://www.shop.example/main")) {
                    ((Activity)m_context).finish();
                }

                // Opening a detail page here resets the main activity's WebView to the main page.
                // The null checks cover the static reference being unset or its WebView not yet
                // created.
                if(url.contains("https://www.shop.example/food/food_detail")){
                    if(MainActivity.m_mainContent != null && ((MainActivity) MainActivity.m_mainContent).m_webView != null){
                        ((MainActivity) MainActivity.m_mainContent).m_webView.loadUrl("https://www.shop.example/main");
                    }
                }
                if(url.contains("https://www.shop.example/suggestion_detail")){
                    if(MainActivity.m_mainContent != null && ((MainActivity) MainActivity.m_mainContent).m_webView != null){
                        ((MainActivity) MainActivity.m_mainContent).m_webView.loadUrl("https://www.shop.example/main");
                    }
                }
            }

            return false;

        } else if (url.contains("intent:kakaolink")) { //카카오톡 공유하기
            String Intent_url = url.substring(7);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Intent_url));
            try
            {
                m_context.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                // 구글마켓으로 이동
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the store activity start from a non-activity context as well.
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setData(Uri.parse("market://details?id=" + "com.kakao.talk"));
                m_context.startActivity(marketIntent);
            }
            return true;

        } else if (url.contains("intent:storylink")) { //카카오스토리 공유하기
            String Intent_url = url.substring(7);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Intent_url));
            try
            {
                m_context.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                // 구글마켓으로 이동
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setData(Uri.parse("market://details?id=" + "com.kakao.story"));
                m_context.startActivity(marketIntent);
            }
            return true;

        } else if (scheme.startsWith("saenong")) { // 앱 전용 스킴 처리
            // getQueryParameter returns null when there is no url parameter, and the close branch
            // treats that like an empty value.
            String strUrl = uri.getQueryParameter("url");

            // In MainActivity only the mobile host is handled, by opening the target in a separate
            // WebViewActivity. Other hosts are consumed and nothing is loaded.
            if(m_context instanceof MainActivity)
            {
                if (host.equals("mobile")) {
                    Intent intent = new Intent(m_context, WebViewActivity.class);
                    intent.putExtra("url", strUrl);
                    m_context.startActivity(intent);
                }

            }
            else
            {
                if (host.equals("mobile")) {
                    view.loadUrl(strUrl);

                }
                else if(host.equals("close"))
                {
                    // A close command without a url steps back in history, or finishes the
                    // activity when there is none. With a url it loads that page and sets
                    // m_clearHistory, so Back cannot return to pages before it.
                    if(TextUtils.isEmpty(strUrl) == true)
                    {
                        if (view.canGoBack()) {
                            view.goBack();
                        }
                        else
                        {
                            ((Activity) m_context).finish();
                        }
                    }
                    else
                    {
                        m_clearHistory = true;
                        view.loadUrl(strUrl);
                    }
                }
            }


        } else if (!scheme.startsWith("error")) {
            // Any other non-error scheme is parsed as an intent URI and then rebuilt as a plain
            // ACTION_VIEW holding only its data URI. The return value then depends on whether an
            // activity accepts it.
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                Uri u = intent.getData();
                intent = new Intent(Intent.ACTION_VIEW, u);
                view.getContext().startActivity(intent);
                return true;
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
                return false;
            } catch (ActivityNotFoundException e) {

                // For these two payment schemes, a missing app leads straight to its store page.
                if(url.startsWith("ispmobile://")) { //이니시스 결제 금융 앱인 "ISP 결제" 처리를 위한 코드
                    Uri u = Uri.parse("market://details?id=kvp.jjy.MispAndroid320");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, u);
                    view.getContext().startActivity(intent2);
                    return true;

                } else if(url.startsWith("kftc-bankpay://")) { //이니시스 결제 금융 앱인 "뱅크페이" 처리를 위한 코드
                    Uri u = Uri.parse("market://details?id=com.kftc.bankpay.android");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, u);
                    view.getContext().startActivity(intent2);
                    return true;

                } else if (intent != null) {
                    String packageName = intent.getPackage();

                    // 인텐트에 패키지가 없으면 URL의 package= 항목에서 찾음
                    if(packageName == null)
                    {
                        String[] str_arr = url.split(";");
                        for(String _str : str_arr)
                        {
                            if (_str.startsWith("package=")) {
                                String temp_str[] = _str.split("=");
                                if(temp_str.length >= 2)
                                {
                                    packageName = temp_str[1];
                                }
                            }
                        }
                    }
                    Log.d("MyWebViewClient", "ActivityNotFoundException:"+packageName);

                    // With no package found, control falls through to return true, so the WebView
                    // loads nothing.
                    if (packageName != null) {
                        Uri u = Uri.parse("market://details?id=" + packageName);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, u);
                        view.getContext().startActivity(intent2);
                        return true;
                    }
                }
            }
        } else {
            // The error scheme does something only in MainActivity with the refresh host, where it
            // reloads the shop root. In every other case the URL is consumed.
            if(m_context instanceof MainActivity)
            {
                if(host.equals("refresh"))
                {
                    view.loadUrl("https://www.shop.example/");
                }
            }
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Set by the close command in shouldOverrideUrlLoading and read once in onPageFinished.
     */
    private boolean m_clearHistory;

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Flushes cookies from memory to storage, so the login state survives the process ending.
        CookieManager.getInstance().flush(); //쿠키 저장

        // The flag is reset before clearing, so only the page loaded by the close command wipes
        // the history.
        if(m_clearHistory) {
            m_clearHistory = false;
            view.clearHistory();
        }

        // Substring matches, so query strings or deeper paths under these pages also raise the
        // keyboard.
        if(view.getUrl().contains("https://www.shop.example/menu/search_view")	//메뉴 추가의 레시피 검색, 커뮤니티, 검색 등은 키보드 올라옴.
        || view.getUrl().contains("https://www.shop.example/auth_input")
        || view.getUrl().contains("https://www.shop.example/password_setting")
        || view.getUrl().contains("https://www.shop.example/password"))
        {

            // requireNonNull throws if the input method service is unavailable instead of failing
            // later on a null.
            InputMethodManager imm = Objects.requireNonNull((InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE));	//키보드 표시
            imm.showSoftInput(view, 0);
        }
    }


}
