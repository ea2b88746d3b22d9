/*
 * Handles the choice made on the update library's dialog for a mandatory update. Choice 5 logs the
 * user out and exits the app at once. Any other choice shows a toast and a non-cancelable alert;
 * the alert's only button dismisses it, logs out and exits.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.update.UmengDialogButtonListener;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.controller.UserController;

class ForcedUpdateButtonListener
  implements UmengDialogButtonListener
{
  final UINewKsbaoSub activity;

  ForcedUpdateButtonListener(UINewKsbaoSub activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(int which)
  {
    // Although default comes before case 5 in the source, a value of 5 still goes to case 5. The
    // break stops default from falling through into it.
    switch (which) {
    default:
      Toast.makeText(this.activity.getApplicationContext(), "程序必须升级", Toast.LENGTH_SHORT).show();
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setMessage("版本有严重bug必须升级使用");
      builder.setTitle("提示");
      // setCancelable(false) stops back presses and outside taps from cancelling the alert, and
      // the activity's keylistener also sees its key events.
      builder.setOnKeyListener(this.activity.keylistener).setCancelable(false);

      builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int button)
        {
          dialog.dismiss();
          AppContext.getAppContext().getComponent(UserController.class).logout();
          AppManager.getAppManager().AppExit(activity.context);
        }
      });
      builder.show();
      break;
    case 5:
      AppContext.getAppContext().getComponent(UserController.class).logout();
      AppManager.getAppManager().AppExit(this.activity.context);
    }
  }
}
