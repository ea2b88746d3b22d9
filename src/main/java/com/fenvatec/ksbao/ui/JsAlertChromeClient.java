/*
 * Chrome client whose onJsAlert passes every alert straight to WebChromeClient's default handling,
 * so alerts behave as if there were no override.
 */
package com.fenvatec.ksbao.ui;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsAlertChromeClient extends WebChromeClient
{
  final UINewKsbaoSub activity;

  JsAlertChromeClient(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    return super.onJsAlert(view, url, message, result);
  }
}
