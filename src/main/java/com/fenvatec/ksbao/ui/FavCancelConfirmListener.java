/*
 * Positive button of the unfavourite dialog. It clears the favourite for question aid through the
 * controller, toasts success, then marks the list as changed and reloads the current page.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.os.SystemClock;

import com.fenvatec.ksbao.common.UIHelper;

class FavCancelConfirmListener implements DialogInterface.OnClickListener {
    final UIWrongRedoTestList activity;
    private final int aid;

    FavCancelConfirmListener(UIWrongRedoTestList activity, int aid) {
        this.activity = activity;
        this.aid = aid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.controller.setTopicFav(false, aid);
        UIHelper.toastMessage(activity.getContext(), "收藏取消成功");
        // SystemClock.sleep blocks the calling thread for 500 ms before the reload starts.
        SystemClock.sleep(500);
        activity.isRemoved = true;
        activity.getTestsList();
    }
}
