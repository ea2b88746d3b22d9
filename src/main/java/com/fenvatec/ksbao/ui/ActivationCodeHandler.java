/*
 * Receives the result of an activation-code request for a UIPayInfo screen. It first closes the
 * wait dialog. On success it stores the code in the order and opens UIPaySuccess; otherwise it
 * toasts the message text.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.common.UIHelper;

class ActivationCodeHandler extends Handler {
    final UIPayInfo activity;

    ActivationCodeHandler(UIPayInfo activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        this.activity.waitDialog.dismiss();
        if (message.what == 1) {
            // The code is stored before the order is attached to the intent, so UIPaySuccess
            // receives it.
            this.activity.orderInfo.setActivationCode(message.obj.toString());
            Intent intent = new Intent(this.activity, UIPaySuccess.class);
            intent.putExtra("orderInfo", this.activity.orderInfo);
            this.activity.startActivity(intent);
            return;
        }
        if (message.what == -1) {
            UIHelper.toastMessage(this.activity.getContext(), (String) message.obj);
            return;
        }
        UIHelper.toastMessage(this.activity.getContext(), (String) message.obj);
    }
}
