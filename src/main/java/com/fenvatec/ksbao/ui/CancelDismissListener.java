package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
    final UITestPagerClosure15 listener;

    CancelDismissListener(UITestPagerClosure15 listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
