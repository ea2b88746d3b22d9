/*
 * Click listener that forwards the clicked view to the pager's titleBarForTitle handler.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class PagerTitleClickListener implements View.OnClickListener {
    final UITestPager pager;

    PagerTitleClickListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.titleBarForTitle(v);
    }
}
