package com.umeng.socialize.controller.task;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SocializeMedia;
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
  public void onStart(SocializeMedia platform) {
    if (this.listener != null) {
      this.listener.onStart(platform);
    }

  }

  // SSO failed: retry the authorization the other way, reporting to the same listener
  @Override
  public void onError(SocializeException e, SocializeMedia platform) {
    Log.e("com.umeng.socialize", "do auth by sso failed." + e.toString());
    Log.e(SocializeController.TAG, "", e);
    SsoFallbackListener fallbackListener = new SsoFallbackListener(this, this.listener);
    SocializeController.authorizeByWeb(this.owner, this.activity, platform, fallbackListener);
  }

  @Override
  public void onComplete(Bundle value, SocializeMedia platform) {
    if (this.listener != null) {
      this.listener.onComplete(value, platform);
    }

  }

  @Override
  public void onCancel(SocializeMedia platform) {
    if (this.listener != null) {
      this.listener.onCancel(platform);
    }

  }
}
