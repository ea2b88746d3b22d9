package com.fenvatec.ksbao.ui;

import android.view.View;

class UITestPagerClosure6 implements View.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure6(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.titleBarForRight(v);
    }
}
