/*
 * Saves the note typed for its topic. If the text is not blank after trimming spaces, it hands the
 * view and topic to the pager's addNote. Otherwise it shows a short toast that the note cannot be
 * empty and passes nothing on.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;
import android.widget.Toast;

import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.util.StringUtils;

class SaveNoteClickListener implements View.OnClickListener {
    final UITestPager pager;
    private final Topic topic;

    SaveNoteClickListener(UITestPager pager, Topic topic) {
        this.pager = pager;
        this.topic = topic;
    }

    @Override
    public void onClick(View v) {
        String note = pager.edtNote.getText().toString();
        if (!StringUtils.trimSpace(note).equals("")) {
            this.pager.addNote(v, topic);
        } else {
            Toast.makeText(pager.getApplicationContext(), "笔记内容不能为空",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
