package com.fenvatec.ksbao.ui;

import android.view.View;

class UITestPagerClosure18 implements View.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure18(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.btnAddNote.setVisibility(View.GONE);
        pager.lineayEditorNote.setVisibility(View.VISIBLE);
    }
}
