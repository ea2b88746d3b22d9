/*
 * Sits between an authorization flow and its callers. On each event it first updates the owner's
 * entity and the stored OAuth data, then forwards the same event to the primary listener and then
 * to each extra listener in array order. Error and cancel both set the platform's state to 0 and
 * remove its stored token and uid. A completion with a bundle sets the state to 1 and saves
 * whatever credentials the bundle holds; a null bundle sets the state to 0 but is still forwarded
 * as a completion.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;

class CombinedAuthListener implements UMAuthListener {
  private final Context context;
  private final UMAuthListener listener;
  /**
   * The extra listeners are called without null checks, so the array must not contain null
   * entries.
   */
  private final UMAuthListener[] listeners;
  
  final SocializeController owner;

  CombinedAuthListener(SocializeController owner, Context context, UMAuthListener listener, UMAuthListener[] listeners) {
    this.owner = owner;
    this.context = context;
    this.listener = listener;
    this.listeners = listeners;
  }

  @Override
  public void onError(SocializeException e, SHARE_MEDIA platform) {
    // Clears the entity's state and the stored credentials before any listener runs, so the
    // listeners see the reset state.
    owner.getUser().setOauthState(this.context, platform, 0);
    OauthHelper.removeToken(this.context, platform);
    OauthHelper.removeUid(this.context, platform);
    if (this.listener != null) {
      this.listener.onError(e, platform);
    }

    if (this.listeners != null) {
      UMAuthListener[] all = this.listeners;
      int count = all.length;

      for (int index = 0; index < count; ++index) {
        UMAuthListener auth = all[index];
        auth.onError(e, platform);
      }
    }

  }

  @Override
  public void onComplete(Bundle value, SHARE_MEDIA platform) {
    if (value != null) {
      owner.getUser().setOauthState(this.context, platform, 1);
      String uid = value.getString("uid");
      String access_key = value.getString("access_key");
      String access_secret = value.getString("access_secret");
      String expires_in = value.getString("expires_in");
      // A missing expiry falls back to the value stored on the entity and is written back into the
      // bundle, so storage and listeners get the same value.
      if (TextUtils.isEmpty(expires_in)) {
        expires_in = owner.getUser().getValue("expires_in");
        value.putString("expires_in", expires_in);
      }

      OauthHelper.saveExpiresIn(this.context, platform, expires_in);
      // The token pair is saved only when both key and secret are present; otherwise any
      // previously saved token stays in place.
      if (!TextUtils.isEmpty(access_key) && !TextUtils.isEmpty(access_secret)) {
        OauthHelper.saveAccessToken(this.context, platform, access_key, access_secret);
      }

      if (!TextUtils.isEmpty(uid)) {
        OauthHelper.saveUid(this.context, platform, uid);
      }
    } else {
      owner.getUser().setOauthState(this.context, platform, 0);
    }

    if (this.listener != null) {
      this.listener.onComplete(value, platform);
    }

    if (this.listeners != null) {
      UMAuthListener[] all = this.listeners;

      for (UMAuthListener auth : all) {
        auth.onComplete(value, platform);
      }
    }

  }

  @Override
  public void onCancel(SHARE_MEDIA platform) {
    owner.getUser().setOauthState(this.context, platform, 0);
    OauthHelper.removeToken(this.context, platform);
    OauthHelper.removeUid(this.context, platform);
    if (this.listener != null) {
      this.listener.onCancel(platform);
    }

    if (this.listeners != null) {
      UMAuthListener[] all = this.listeners;
      int count = all.length;

      for (int index = 0; index < count; ++index) {
        UMAuthListener auth = all[index];
        auth.onCancel(platform);
      }
    }

  }

  /**
   * Only forwards the event; no stored state changes until the flow ends.
   */
  @Override
  public void onStart(SHARE_MEDIA platform) {
    if (this.listener != null) {
      this.listener.onStart(platform);
    }

    if (this.listeners != null) {
      UMAuthListener[] all = this.listeners;
      int count = all.length;

      for (int index = 0; index < count; ++index) {
        UMAuthListener auth = all[index];
        auth.onStart(platform);
      }
    }

  }
}
