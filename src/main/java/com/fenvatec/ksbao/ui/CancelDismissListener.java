/*
 * Negative-button handler for the confirmation dialog that TrialSubmitListener builds; it only
 * dismisses the dialog and leaves the exam open.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
    final TrialSubmitListener listener;

    CancelDismissListener(TrialSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
