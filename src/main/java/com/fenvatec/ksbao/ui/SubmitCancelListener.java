/*
 * Cancel button of a submit dialog: it only dismisses the dialog, so the paper is not submitted.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class SubmitCancelListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    SubmitCancelListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
