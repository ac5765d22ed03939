/*
 * Binds the activity's m_webView field to the view with id webView and clears it again on unbind.
 * The one-argument constructor searches the window's decor view. unbind may run only once; a
 * second call throws IllegalStateException.
 */
package com.welretor.saenong.view;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welretor.saenong.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.m_webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'm_webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_webView = null;
  }
}
