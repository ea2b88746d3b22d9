/*
 * Click listener that forwards the clicked view to the pager's titleBarForRight handler.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class PagerReturnClickListener implements View.OnClickListener {
    final UITestPager pager;

    PagerReturnClickListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.titleBarForRight(v);
    }
}
