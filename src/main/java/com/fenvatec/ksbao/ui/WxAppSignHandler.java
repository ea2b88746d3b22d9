/*
 * On code 1, puts the returned sign into the activity's req and sends req through the activity's
 * api; any other code shows a failure toast.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class WxAppSignHandler extends Handler
{
  final UINewKsbaoSub activity;

  WxAppSignHandler(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    if (message.what == 1) {
      String sign = message.obj.toString();
      this.activity.req.sign = sign;
      this.activity.api.sendReq(this.activity.req);
    } else {
      Toast.makeText(this.activity.getApplicationContext(), "获取appSign失败！", Toast.LENGTH_SHORT).show();
    }
  }
}
