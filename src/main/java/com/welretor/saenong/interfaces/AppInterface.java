/*
 * Lets page JavaScript read the stored push token from the given preferences. When no token is
 * saved, it gets an empty string.
 */
package com.welretor.saenong.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class AppInterface { // 웹페이지의 saenong 브릿지
    private final SharedPreferences m_sp;

    public AppInterface(Context context, SharedPreferences sp) {
        m_sp = sp;
    }

    @JavascriptInterface
    public String getPushToken() {
        return m_sp.getString("push_token", "");
    }
}
