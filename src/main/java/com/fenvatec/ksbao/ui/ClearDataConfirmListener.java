/*
 * Wipes the app's local data and restarts it when a dialog button is clicked. It deletes and
 * clears the databases, then clears the internal cache and shared preferences. It then schedules
 * the start screen with an alarm, logs the user out, exits the activities and kills its own
 * process.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.util.DataCleanManager;

class ClearDataConfirmListener
  implements DialogInterface.OnClickListener
{
  private final Context context;

  ClearDataConfirmListener(Context context)
  {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    DataCleanManager.deleteDatabases(this.context);

    DataCleanManager.cleanDatabases(this.context);

    DataCleanManager.cleanInternalCache(this.context);

    DataCleanManager.cleanSharedPreference(this.context);

    // Schedule a restart shortly after the process is killed
    Intent intent = new Intent(this.context, UIKsbaoStart.class);
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
    // activity, so only this restart stays pending.
    PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
    // The alarm is held by the system, so it still fires after this process is killed below. RTC
    // uses wall-clock time and does not wake a sleeping device.
    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1200L, pendingIntent);

    AppContext.getAppContext().getComponent(UserController.class).logout();
    AppManager.getAppManager().AppExit(this.context);

    // Logout and exit must run before this, while the process is still alive; System.exit is
    // reached only if killProcess returns.
    android.os.Process.killProcess(android.os.Process.myPid());

    System.exit(0);
  }
}
