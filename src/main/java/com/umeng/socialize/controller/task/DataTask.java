/*
 * Fetches one target's platform user in the background through ActionController.getPlatformUser.
 * It notifies the listener before the request, then passes the reply's status and data to the
 * listener.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.net.PlatformUserResponse;

class DataTask extends SocializeAsyncTask {
  private final Context context;
  private final UMDataListener listener;
  private final ActionController helper;
  private final ShareTarget target;
  
  final SocializeController owner;

  DataTask(SocializeController owner, UMDataListener listener, ActionController helper, Context context, ShareTarget target) {
    this.owner = owner;
    this.listener = listener;
    this.helper = helper;
    this.context = context;
    this.target = target;
  }

  @Override
  protected void onPostExecute(Object result) {
    this.handleResult((PlatformUserResponse)result);
  }

  @Override
  protected Object doInBackground() {
    return this.runRequest();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (this.listener != null) {
      this.listener.onStart();
    }

  }

  protected PlatformUserResponse runRequest() {
    return this.helper.getPlatformUser(this.context, this.target);
  }

  /**
   * A null response is reported as status -103 with null data, so a listener that is set is called
   * exactly once.
   */
  protected void handleResult(PlatformUserResponse result) {
    super.onPostExecute(result);
    if (this.listener != null) {
      if (result != null) {
        this.listener.onComplete(result.status, result.data);
      } else {
        this.listener.onComplete(-103,  null);
      }
    }

  }
}
