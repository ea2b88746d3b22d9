/*
 * Handles the result message of adding a note on the pager's UI thread. On success it shows a
 * toast and copies the typed note into the displayed note text. It then swaps the editing layout
 * for the note display and stamps it with a friendly form of the current time. On crash or error
 * codes it toasts the failure, and for every code it dismisses any wait dialog afterwards.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

class AddNoteHandler extends Handler {
    final UITestPager pager;

    AddNoteHandler(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes: 1 is success, -4 carries an AppException, and -2 carries an error object whose
        // string is shown; other codes only close the wait dialog.
        switch (msg.what) {
            case 1:
                UIHelper.toastMessage(pager.getContext(),
                        "添加成功");
                pager.btnSave.setVisibility(View.VISIBLE);
                pager.lineayEditorNote.setVisibility(View.GONE);
                pager.tvNote.setText(pager.edtNote.getText().toString());
                pager.lineayEditorNote.setVisibility(View.GONE);
                pager.lineayEditor.setVisibility(View.VISIBLE);
                Time t = new Time("GMT+8");
                t.setToNow(); // 获取当前时间戳
                Date date = Calendar.getInstance().getTime();
                String dateStr = StringUtils.formatDate(date);
                pager.tvTime.setText("我自己            "
                        + StringUtils.friendlyTime(dateStr));
                break;
            case -4:
                // Crash
                ((AppException) msg.obj).makeToast(pager.getContext());
                break;
            case -2:
                // Error
                UIHelper.toastMessage(pager.getContext(),
                        msg.obj.toString());
                break;
            default:
                break;
        }
        if (pager.waitDialog != null) {
            pager.waitDialog.dismiss();
        }
    }
}
