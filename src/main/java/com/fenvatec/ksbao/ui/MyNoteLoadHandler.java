/*
 * Handles the result of loading the user's note for a topic. Code 1 with a note shows its content
 * and friendly time in the note display and hides the add button. Code 1 with null only reveals
 * the note section. Codes -4 and -2 toast the failure, and every message ends by dismissing any
 * wait dialog.
 */
package com.fenvatec.ksbao.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.Note;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.util.StringUtils;

class MyNoteLoadHandler extends Handler {
    final UITestPager pager;

    MyNoteLoadHandler(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Note note = (Note) msg.obj;
                if (note == null) {
                    pager.lineayNote.setVisibility(View.VISIBLE);
                } else {
                    pager.btnAddNote.setVisibility(View.GONE);
                    pager.lineayEditor.setVisibility(View.VISIBLE);
                    pager.tvNote.setText(note.getContent());
                    pager.tvTime.setText("我自己            "
                            + StringUtils.friendlyTime(note.getTime()));
                }
                break;
            case -4:
                // Crash
                ((AppException) msg.obj).makeToast(pager.getContext());
                break;
            // This error toast uses the base context, while the crash branch above uses
            // getContext().
            case -2:
                // Error
                UIHelper.toastMessage(pager.getBaseContext(),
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
