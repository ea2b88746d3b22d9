/*
 * Opens the note editor on click: hides the pager's add-note button and shows its note-editing
 * layout in its place.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class AddNoteClickListener implements View.OnClickListener {
    final UITestPager pager;

    AddNoteClickListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.btnAddNote.setVisibility(View.GONE);
        pager.lineayEditorNote.setVisibility(View.VISIBLE);
    }
}
