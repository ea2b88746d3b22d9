package com.umeng.socialize.controller.task;

import android.content.Context;

import com.umeng.socialize.bean.ShareResponse;
import com.umeng.socialize.bean.ShareTarget;
import com.umeng.socialize.bean.SocializeMedia;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;

class MulStatusTask extends BaseTask {
  private final Context context;
  private final String[] keywords;
  private final MulStatusListener listener;
  private final SocializeMedia platform;
  private final RequestHelper helper;
  private final ShareTarget target;
  
  final SocializeController owner;

  MulStatusTask(SocializeController this$0, MulStatusListener listener, RequestHelper helper2, Context context2, ShareTarget target2, String[] keywords2, SocializeMedia platform2) {
    this.owner = this$0;
    this.listener = listener;
    this.helper = helper2;
    this.context = context2;
    this.target = target2;
    this.keywords = keywords2;
    this.platform = platform2;
  }

  @Override
  protected void onResult(Object result) {
    this.handleResult((ShareResponse)result);
  }

  @Override
  protected Object runInBackground() {
    return this.runRequest();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (this.listener != null) {
      this.listener.onStart();
    }

  }

  protected ShareResponse runRequest() {
    return this.helper.addTags(this.context, this.target, this.keywords);
  }

  protected void handleResult(ShareResponse result) {
    super.onResult(result);
    if (200 != result.getStatusCode()) {
      SocializeController.access$1800(owner, this.context, this.platform, result.getStatusCode());
    }

    if (this.listener != null) {
      this.listener.onComplete(result, result.getStatusCode(), owner.entity);
    }

  }
}
