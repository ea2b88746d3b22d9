/*
 * Puts the existing note into edit mode: it preloads the editor with the displayed note text,
 * hides the note display and shows the editor.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class EditNoteClickListener implements View.OnClickListener {
    final UITestPager pager;

    EditNoteClickListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.edtNote.setText(pager.tvNote.getText().toString());
        pager.lineayEditor.setVisibility(View.GONE);
        pager.lineayEditorNote.setVisibility(View.VISIBLE);
    }
}
