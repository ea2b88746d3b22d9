package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class UITestPagerClosure14 implements DialogInterface.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure14(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
