/*
 * Callback that ignores the status and response it is given and always shows the upgrade-required
 * toast.
 */
package com.fenvatec.ksbao.ui;

import android.widget.Toast;

import com.umeng.update.k;
import com.umeng.update.o;

class ForcedUpdateListener
  implements k
{
  final UINewKsbaoSub activity;

  ForcedUpdateListener(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  @Override
  public void onUpdateReturned(int status, o response)
  {
    Toast.makeText(this.activity.getApplicationContext(), "程序必须升级", Toast.LENGTH_SHORT).show();
  }
}
