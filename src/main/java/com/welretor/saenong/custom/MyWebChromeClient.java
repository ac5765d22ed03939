/*
 * Sends a web page's file-input request to the system chooser. It stores the page's callback in
 * MyApplication's static field and starts the chooser for a result, which
 * MyApplication.onActivityResult later delivers. The context must be an Activity, because it is
 * cast to one.
 */
package com.welretor.saenong.custom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welretor.saenong.myapp.MyApplication;

public class MyWebChromeClient extends WebChromeClient {
    private final Context m_context;

    public MyWebChromeClient(Context context) {
        super();
        m_context = context;
    }

    // 웹페이지의 파일 선택 -> 결과는 MyApplication.onActivityResult 에서 전달
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback left over from an earlier request gets null first, so that page is not left
        // waiting.
        if (MyApplication.m_filePathCallback != null) {
            MyApplication.m_filePathCallback.onReceiveValue(null);
        }
        MyApplication.m_filePathCallback = filePathCallback;
        ((Activity) m_context).startActivityForResult(fileChooserParams.createIntent(), MyApplication.FILE_CHOOSER_REQUEST);
        return true;
    }
}
