/*
 * Receives the outcome of the web authorization started after an SSO failure, and forwards error,
 * completion and cancel to the caller's original listener.
 */
package com.umeng.socialize.controller.task;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

class SsoFallbackListener implements UMAuthListener {
  private final UMAuthListener listener;
  final SsoAuthListener parent;

  SsoFallbackListener(SsoAuthListener parent, UMAuthListener listener) {
    this.parent = parent;
    this.listener = listener;
  }

  /**
   * Start is not forwarded, so the caller hears nothing from the web retry until it ends.
   */
  @Override
  public void onStart(SHARE_MEDIA platform) {
  }

  @Override
  public void onError(SocializeException e, SHARE_MEDIA platform) {
    if (this.listener != null) {
      this.listener.onError(e, platform);
    }

  }

  @Override
  public void onComplete(Bundle value, SHARE_MEDIA platform) {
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
