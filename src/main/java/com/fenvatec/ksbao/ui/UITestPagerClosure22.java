package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class UITestPagerClosure22 implements DialogInterface.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure22(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
