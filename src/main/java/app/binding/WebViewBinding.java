/*
 * Pairs two WebView instances, primary and secondary, fixed at construction as public final
 * fields.
 */
package app.binding;

import android.webkit.WebView;

public final class WebViewBinding {

  public final WebView primaryWebView;

  public final WebView secondaryWebView;

  public WebViewBinding(WebView primaryWebView, WebView secondaryWebView) {
    this.primaryWebView = primaryWebView;
    this.secondaryWebView = secondaryWebView;
  }
}
