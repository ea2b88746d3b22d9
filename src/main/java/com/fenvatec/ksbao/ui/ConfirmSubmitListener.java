/*
 * Positive-button handler for the same confirmation dialog: it submits the paper through the
 * owning listener's pager, even with unanswered topics.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class ConfirmSubmitListener implements DialogInterface.OnClickListener {
    final TrialSubmitListener listener;

    ConfirmSubmitListener(TrialSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.pager.doSubmit();
    }
}
