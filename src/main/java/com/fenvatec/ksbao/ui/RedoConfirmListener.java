/*
 * Confirms redoing wrong answers: it calls the pager's wrongRedo and then notifies the topic
 * pager's adapter, so the pages refresh with the changed data.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class RedoConfirmListener implements DialogInterface.OnClickListener {
    final UITestPager.PagerClick click;

    RedoConfirmListener(UITestPager.PagerClick click) {
        this.click = click;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        click.pager.wrongRedo();
        click.pager.testPager.getAdapter().notifyDataSetChanged();
    }
}
