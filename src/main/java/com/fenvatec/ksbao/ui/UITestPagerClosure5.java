package com.fenvatec.ksbao.ui;

import android.view.View;

class UITestPagerClosure5 implements View.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure5(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.showMorePopup(v);
    }
}
