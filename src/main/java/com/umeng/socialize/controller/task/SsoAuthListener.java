/*
 * Wraps a caller's listener for single-sign-on authorization. Start, completion and cancel pass
 * straight through. An SSO error is logged and answered by starting web authorization for the same
 * platform through the owner.
 */
package com.umeng.socialize.controller.task;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

class SsoAuthListener implements UMAuthListener {
  private final Activity activity;
  private final UMAuthListener listener;
  
  final SocializeController owner;

  SsoAuthListener(SocializeController owner, UMAuthListener authListener, Activity activity) {
    this.owner = owner;
    this.listener = authListener;
    this.activity = activity;
  }

  @Override
  public void onStart(SHARE_MEDIA platform) {
    if (this.listener != null) {
      this.listener.onStart(platform);
    }

  }

  // SSO failed: retry the authorization the other way, reporting to the same listener
  @Override
  public void onError(SocializeException e, SHARE_MEDIA platform) {
    Log.e("com.umeng.socialize", "do auth by sso failed." + e.toString());
    Log.e(SocializeController.TAG, "", e);
    SsoFallbackListener fallbackListener = new SsoFallbackListener(this, this.listener);
    // The SSO error itself is never forwarded; the caller learns only the web flow's outcome,
    // through SsoFallbackListener.
    SocializeController.authorizeByWeb(this.owner, this.activity, platform, fallbackListener);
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
