/*
 * A dialog button listener that only closes the dialog it was clicked in; the UIPayInfo it holds
 * is not used.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final UIPayInfo activity;

    DismissClickListener(UIPayInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
