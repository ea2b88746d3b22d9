/*
 * Completes a WeChat pay request once its app signature arrives. On what == 1 the signature is
 * written into the PayReq given at construction and sent through the activity's api; otherwise a
 * short failure toast appears.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;

class PayInfoAppSignHandler extends Handler {
    final UIPayInfo activity;
    private final PayReq req;

    PayInfoAppSignHandler(UIPayInfo activity, PayReq req) {
        this.activity = activity;
        this.req = req;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            String sign = message.obj.toString();
            this.req.sign = sign;
            this.activity.api.sendReq(this.req);
        } else {
            Toast toast = Toast.makeText(this.activity.getApplicationContext(), "获取appSign失败！", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
