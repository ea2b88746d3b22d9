/*
 * Dialog button handler that submits the paper right away through the pager, with no further
 * check.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class ForceSubmitListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    ForceSubmitListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pager.doSubmit();
    }
}
