package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SocializeMedia;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;

class AddTagsTask extends SocializeAsyncTask {
  private final Context context;
  private final String[] keywords;
  private final MulStatusListener listener;
  private final SocializeMedia platform;
  private final ActionController helper;
  private final ShareTarget target;
  
  final SocializeController owner;

  AddTagsTask(SocializeController this$0, MulStatusListener listener, ActionController helper2, Context context2, ShareTarget target2, String[] keywords2, SocializeMedia platform2) {
    this.owner = this$0;
    this.listener = listener;
    this.helper = helper2;
    this.context = context2;
    this.target = target2;
    this.keywords = keywords2;
    this.platform = platform2;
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

  protected void handleResult(ShareResponse result) {
    super.onPostExecute(result);
    if (200 != result.getStatus()) {
      SocializeController.reportFailure(owner, this.context, this.platform, result.getStatus());
    }

    if (this.listener != null) {
      this.listener.onComplete(result, result.getStatus(), owner.entity);
    }

  }
}
