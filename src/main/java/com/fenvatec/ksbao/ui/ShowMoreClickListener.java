/*
 * Click listener that opens the pager's more-options popup and passes it the clicked view.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class ShowMoreClickListener implements View.OnClickListener {
    final UITestPager pager;

    ShowMoreClickListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.showMorePopup(v);
    }
}
