/*
 * Reacts to the order-creation result for UIPayInfo. On success it picks the payment route from
 * the isClientPay and isClientPayForWx flags. On failure it shows the message in a confirm dialog
 * (what == -1) or in a toast.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.core.Session;

class OrderCreatedHandler extends Handler {
    final UIPayInfo activity;

    OrderCreatedHandler(UIPayInfo activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.waitDialog.dismiss();
        if (message.what == 1) {
            this.activity.waitDialog.dismiss();
            // Client pay without WeChat: payment continues in the app through mobilePay().
            if ((this.activity.isClientPay) && (!this.activity.isClientPayForWx)) {
                this.activity.mobilePay();
            }
            // Neither flag set: UIWapPay opens with the order, started for a result under request
            // code 10000.
            if ((!this.activity.isClientPay) && (!this.activity.isClientPayForWx)) {
                Intent intent = new Intent(this.activity, UIWapPay.class);
                intent.putExtra("orderInfo", this.activity.orderInfo);
                this.activity.startActivityForResult(intent, 10000);
            }
            // WeChat only: the order is stored in the shared Session before
            // judgeHaveActivationCode_Wx() runs. When both flags are true, no branch runs.
            if ((!this.activity.isClientPay) && (this.activity.isClientPayForWx)) {
                Session.getSession().put("orderInfo", this.activity.orderInfo);
                this.activity.judgeHaveActivationCode_Wx();
            }
            return;
        }
        if (message.what == -1) {
            UIHelper.showMsgWithSure(this.activity, (String) message.obj, null);
            return;
        }
        UIHelper.toastMessage(this.activity.getContext(), (String) message.obj);
    }
}
