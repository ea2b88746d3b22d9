/*
 * Key listener that calls the pager's showMorePopup with the view when Back or Menu is pressed
 * down. It returns true for every key and action, so the view consumes all key events, including
 * key-up events and other keys.
 */
package com.fenvatec.ksbao.ui;

import android.view.KeyEvent;
import android.view.View;

class MorePopupKeyListener implements View.OnKeyListener {
    final UITestPager pager;

    MorePopupKeyListener(UITestPager pager) {
        this.pager = pager;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    pager.showMorePopup(v);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    pager.showMorePopup(v);
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
