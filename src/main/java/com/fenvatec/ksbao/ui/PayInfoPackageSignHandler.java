/*
 * Handles the package signature for a WeChat prepay order. It closes the wait dialog if it is
 * showing, adds the signature to the activity's package parameters and builds XML from them. It
 * then starts GetPrepayIdTask; on failure it shows a toast.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.apache.http.message.BasicNameValuePair;

class PayInfoPackageSignHandler extends Handler {
    final UIPayInfo activity;

    PayInfoPackageSignHandler(UIPayInfo activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if ((this.activity.waitDialog != null) && (this.activity.waitDialog.isShowing()))
            this.activity.waitDialog.dismiss();
        if (message.what == 1) {
            this.activity.WXSign = message.obj.toString();
            // The sign pair is appended to the end of packageParams before toXml serializes the
            // whole list.
            this.activity.packageParams.add(new BasicNameValuePair("sign", this.activity.WXSign));
            String xml = this.activity.toXml(this.activity.packageParams);
            try {
                // The XML is encoded to bytes in the default charset, then reread as ISO8859-1,
                // one char per byte, into productArgs. If this throws, the prepay task is not
                // started.
                this.activity.productArgs = new String(xml.toString().getBytes(), "ISO8859-1");
                this.activity.new GetPrepayIdTask().execute(new Void[0]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this.activity.getApplicationContext(), "获取预支付订单的sign失败!", Toast.LENGTH_SHORT).show();
        }
    }
}
