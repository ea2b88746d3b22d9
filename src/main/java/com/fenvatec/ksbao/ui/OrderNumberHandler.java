/*
 * Handles the result of creating an order. It always dismisses the wait dialog first. On code 1 it
 * stores the returned id and opens the pay screen; on -1 it shows a try-later toast, and otherwise
 * it shows the message text.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.bean.OrderInfo;
import com.fenvatec.ksbao.common.UIHelper;

class OrderNumberHandler extends Handler
{
  final UINewKsbaoSub activity;
  private final OrderInfo orderInfo;

  OrderNumberHandler(UINewKsbaoSub activity, OrderInfo orderInfo)
  {
    this.activity = activity;
    this.orderInfo = orderInfo;
  }

  @Override
  public void handleMessage(Message message)
  {
    this.activity.waitDialog.dismiss();
    Intent intent = null;
    if (message.what == 1) {
      this.orderInfo.setId(message.obj.toString());
      // This reuses the activity's own intent, so any extras it already holds go to UIPayInfo
      // along with the order.
      intent = this.activity.getIntent();
      intent.setClass(this.activity, UIPayInfo.class);
      intent.putExtra("orderInfo", this.orderInfo);
      this.activity.startActivity(intent);
    } else if (message.what == -1) {
      UIHelper.toastMessage(this.activity, "操作过于频繁，请您稍后再试。");
    } else {
      UIHelper.toastMessage(this.activity.getContext(), (String)message.obj);
    }
  }
}
