/*
 * Dialog button handler that only dismisses the dialog it belongs to; it does not touch the stored
 * pager.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class CopyDialogCloseListener implements DialogInterface.OnClickListener {
    final UITestPager pager;

    CopyDialogCloseListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
