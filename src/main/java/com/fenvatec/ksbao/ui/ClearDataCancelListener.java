/*
 * Dialog click listener whose handler does nothing for any button.
 */
package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class ClearDataCancelListener
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
