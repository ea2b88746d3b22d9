package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class ConfirmSubmitListener implements DialogInterface.OnClickListener {
    final UITestPagerClosure15 listener;

    ConfirmSubmitListener(UITestPagerClosure15 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.pager.doSubmit();
    }
}
