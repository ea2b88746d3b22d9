/*
 * Web view client for the activity's page. It loads every link inside the same view and records
 * the last URL that does not point at a sharing site in shareTempUrl. When a page finishes, it
 * sets landscape for video pages and portrait otherwise, and it closes the activity's loading
 * dialog.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShareUrlWebViewClient extends WebViewClient
{
  final UINewKsbaoSub activity;

  ShareUrlWebViewClient(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Remember the last page that is not a social sharing site
    if ((-1 == url.indexOf("qq.com/")) && (-1 == url.indexOf("weibo.com")) && (-1 == url.indexOf("sina.com")) && (-1 == url.indexOf("weibo.cn")))
      this.activity.shareTempUrl = url;
    // Loading here and returning true keeps navigation inside this view instead of handing it to
    // another app.
    view.loadUrl(url);
    return true;
  }

  public boolean onJsAlert(WebView view, String url, String message, JsResult result)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    builder.setTitle("对话框").setMessage(message).setPositiveButton("确定", null);

    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);

        return true;
      }
    });

    builder.setCancelable(false);

    builder.create().show();

    result.confirm();
    return true;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    // A null current URL goes to the portrait branch.
    if (view != null) {
      String currentUrl = view.getUrl();

      // Video pages are shown in landscape, everything else in portrait
      if ((currentUrl != null) && (currentUrl.contains("video.html?"))) {
        // This calls the page's setVideoState function with 0 before the orientation is switched.
        view.loadUrl("javascript:setVideoState(" + 0 + ")");
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      else {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
    // This is outside the null check, so the loading dialog is closed after every finished page.
    if ((this.activity.dialog != null) && (this.activity.dialog.isShowing()))
      this.activity.dialog.dismiss();
  }
}
