/*
 * Connects MainActivity.m_webView to the R.id.webview view in the activity's layout, and sets it
 * back to null when unbound.
 */
package com.welretor.saenong;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // This uses the activity's decor view as the root, so setContentView must have run first or
    // the required-view lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.m_webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'm_webView'", WebView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_webView = null;
  }
}
