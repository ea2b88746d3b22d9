/*
 * Loads followers for the given platforms in the background for the owner's entity. It notifies
 * the listener before the request, then hands the reply's status and data map to the listener.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.net.FollowersResponse;

import java.util.Map;

class MemberListTask extends SocializeAsyncTask {
  private final Context context;
  private final UMDataListener listener;
  private final ActionController helper;
  private final SHARE_MEDIA[] platforms;
  
  final SocializeController owner;

  MemberListTask(SocializeController owner, UMDataListener listener, ActionController helper, Context context, SHARE_MEDIA[] platforms) {
    this.owner = owner;
    this.listener = listener;
    this.helper = helper;
    this.context = context;
    this.platforms = platforms;
  }

  @Override
  protected void onPostExecute(Object result) {
    this.handleResult((FollowersResponse)result);
  }

  @Override
  protected Object doInBackground() {
    return this.runRequest();
  }

  @Override
  protected void onPreExecute() {
    if (this.listener != null) {
      this.listener.onStart();
    }

  }

  protected FollowersResponse runRequest() {
    // The entity is read from the owner when the background work runs, not when the task is built.
    return this.helper.getFollowers(this.context, owner.getUser(), this.platforms);
  }

  /**
   * No response maps to status -102 and a null map.
   */
  protected void handleResult(FollowersResponse result) {
    Map<String, Object> data = result != null?result.data:null;
    int status = result != null ? result.status : -102;

    if (this.listener != null) {
      this.listener.onComplete(status, data);
    }

  }
}
