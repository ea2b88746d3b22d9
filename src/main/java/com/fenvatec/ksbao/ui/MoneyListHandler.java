/*
 * Handler that receives the result of a price-list lookup for the activity. On code 1 it stores
 * the list and picks the entry for the activity's dayType. It copies that entry's money and day
 * into orderInfo and then calls judgeHaveActivationCode_Wx. Code -4 carries an AppException shown
 * as a toast, and any other code carries a plain message. The wait dialog is closed in every case.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;

import java.util.List;
import java.util.Map;

class MoneyListHandler extends Handler
{
  final UINewKsbaoSub activity;

  MoneyListHandler(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message)
  {
    if (message.what == 1) {
      this.activity.listSelectPay = ((List)message.obj);
      // Pick the pay option matching the selected day type
      Map map = Integer.parseInt(this.activity.dayType) == 3 ? this.activity.listSelectPay.size() == 1 ? (Map)this.activity.listSelectPay.get(0) : (Map)this.activity.listSelectPay.get(1) : (Map)this.activity.listSelectPay.get(Integer.parseInt(this.activity.dayType) - 2);
      String dailyPay = (String)map.get("CompletedailyPay");
      String money = (String)map.get("Completemoney");
      String day = (String)map.get("Completeday");
      String time = (String)map.get("Completetime");
      this.activity.orderInfo.setMoney(money);
      this.activity.orderInfo.setDuration(day);
      this.activity.judgeHaveActivationCode_Wx();
    } else if (message.what == -4) {
      ((AppException)message.obj).makeToast(this.activity.getContext());
    } else {
      UIHelper.toastMessage(this.activity.getContext(), (String)message.obj);
    }
    // This runs after every branch, so an error result still clears the spinner.
    if ((this.activity.waitDialog != null) && (this.activity.waitDialog.isShowing()))
      this.activity.waitDialog.cancel();
  }
}
