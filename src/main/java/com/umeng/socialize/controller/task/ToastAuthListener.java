/*
 * Shows a long toast when authorization fails, and passes every event unchanged to the wrapped
 * listener.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

class ToastAuthListener implements UMAuthListener {
  private final Context context;
  private final UMAuthListener listener;
  final SocializeController owner;

  ToastAuthListener(SocializeController owner, UMAuthListener authListener, Context context) {
    this.owner = owner;
    this.listener = authListener;
    this.context = context;
  }

  @Override
  public void onStart(SHARE_MEDIA platform) {
    if (this.listener != null) {
      this.listener.onStart(platform);
    }

  }

  @Override
  public void onError(SocializeException e, SHARE_MEDIA platform) {
    Toast.makeText(this.context, "授权失败,请重试！", Toast.LENGTH_LONG).show();
    if (this.listener != null) {
      this.listener.onError(e, platform);
    }

  }

  @Override
  public void onComplete(Bundle value, SHARE_MEDIA platform) {
    // A completion without a uid, including a null bundle, triggers the failure toast, yet it is
    // still forwarded to the listener as a completion.
    String uid = value != null ? value.getString("uid") : null;
    if (TextUtils.isEmpty(uid)) {
      Toast.makeText(this.context, "授权失败,请重试！", Toast.LENGTH_LONG).show();
    }

    if (this.listener != null) {
      this.listener.onComplete(value, platform);
    }

  }

  @Override
  public void onCancel(SHARE_MEDIA platform) {
    if (this.listener != null) {
      this.listener.onCancel(platform);
    }

  }
}
