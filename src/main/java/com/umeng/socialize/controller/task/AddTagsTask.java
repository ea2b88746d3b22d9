/*
 * Runs ActionController.addTags off the calling thread as a SocializeAsyncTask. onPreExecute
 * notifies the listener, doInBackground performs the request, and the completion step reports any
 * non-200 status to the owning controller before it hands the response, its status and the owner's
 * entity to the listener.
 */
package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;

class AddTagsTask extends SocializeAsyncTask {
  private final Context context;
  private final String[] keywords;
  private final MulStatusListener listener;
  private final SHARE_MEDIA platform;
  private final ActionController helper;
  private final ShareTarget target;
  
  final SocializeController owner;

  AddTagsTask(SocializeController owner, MulStatusListener listener, ActionController helper, Context context, ShareTarget target, String[] keywords, SHARE_MEDIA platform) {
    this.owner = owner;
    this.listener = listener;
    this.helper = helper;
    this.context = context;
    this.target = target;
    this.keywords = keywords;
    this.platform = platform;
  }

  @Override
  protected void onPostExecute(Object result) {
    this.handleResult((ShareResponse)result);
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

  protected ShareResponse runRequest() {
    return this.helper.addTags(this.context, this.target, this.keywords);
  }

  /**
   * The result is never null here, because addTags always builds a ShareResponse, even for invalid
   * input or a missing reply.
   */
  protected void handleResult(ShareResponse result) {
    super.onPostExecute(result);
    if (200 != result.getStatus()) {
      // The failure is reported with the platform given to the constructor, not with the target's
      // media.
      SocializeController.reportFailure(owner, this.context, this.platform, result.getStatus());
    }

    if (this.listener != null) {
      this.listener.onComplete(result, result.getStatus(), owner.entity);
    }

  }
}
