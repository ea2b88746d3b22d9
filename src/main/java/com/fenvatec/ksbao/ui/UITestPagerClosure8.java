package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class UITestPagerClosure8 implements DialogInterface.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure8(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pager.doSubmit();
    }
}
