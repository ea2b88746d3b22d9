package com.fenvatec.ksbao.ui;

import android.view.View;

class UITestPagerClosure4 implements View.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure4(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.titleBarForTitle(v);
    }
}
