/*
 * Dialog key listener that consumes the initial back-key press, so a dialog using it is not closed
 * by back.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyBlockListener implements DialogInterface.OnKeyListener
{
  final UINewKsbaoSub activity;

  BackKeyBlockListener(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  /**
   * Returning true consumes the event; repeated presses and all other keys return false and get
   * default handling.
   */
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Swallow the first press of the back key
    return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0);
  }
}
