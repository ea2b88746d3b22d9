package com.fenvatec.ksbao.ui;

import android.content.DialogInterface;

class UINewKsbaoSubClosure8
  implements DialogInterface.OnClickListener
{
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
