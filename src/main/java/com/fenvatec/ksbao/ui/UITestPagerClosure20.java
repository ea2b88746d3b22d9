package com.fenvatec.ksbao.ui;

import android.view.View;

class UITestPagerClosure20 implements View.OnClickListener {
    final UITestPager pager;

    UITestPagerClosure20(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.edtNote.setText(pager.tvNote.getText().toString());
        pager.lineayEditor.setVisibility(View.GONE);
        pager.lineayEditorNote.setVisibility(View.VISIBLE);
    }
}
