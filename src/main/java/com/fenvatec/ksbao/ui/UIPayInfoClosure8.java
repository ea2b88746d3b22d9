package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class UIPayInfoClosure8 implements DialogInterface.OnClickListener {
    final UIPayInfo activity;

    UIPayInfoClosure8(UIPayInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
