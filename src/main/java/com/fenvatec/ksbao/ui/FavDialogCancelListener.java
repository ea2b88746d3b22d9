/*
 * Negative button of the unfavourite dialog: it only dismisses the dialog and leaves the favourite
 * in place.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class FavDialogCancelListener implements DialogInterface.OnClickListener {
    final UIWrongRedoTestList activity;

    FavDialogCancelListener(UIWrongRedoTestList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
