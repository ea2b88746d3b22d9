/*
 * Posts an empty message with code 200 to the pager's handler, which it reaches through the popup
 * listener that scheduled it.
 */
package com.fenvatec.ksbao.ui;

import android.os.Message;

class SendMessageRunnable implements Runnable {
    final MorePopupClickListener listener;

    SendMessageRunnable(MorePopupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.pager.handler.sendMessage(
                Message.obtain(listener.pager.handler, 200));
    }
}
