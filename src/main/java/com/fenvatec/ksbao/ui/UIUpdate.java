/*
 * Drives the software and question-bank update screen: onCreate shows a wait dialog and asks
 * UpdateController to check for updates, and every result comes back as a Message whose `what`
 * code selects a branch of handleMessage. When updates exist the user confirms them in a dialog
 * (with an extra prompt off Wi-Fi), doDownload hands them to the controller, and progress and
 * speed messages drive the progress bar, text views and a status-bar notification. Once downloads
 * finish, processUpdate closes this screen and applies each file on a background task while
 * UISubjectCenter shows its own dialog. The field isDownSuccess records whether downloading has
 * finished, which decides whether the back-key stop dialog may cancel downloads.
 */
package com.fenvatec.ksbao.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.DownloadInfo;
import com.fenvatec.ksbao.bean.UpdateInfo;
import com.fenvatec.ksbao.bean.UpdateList;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.UpdateController;
import com.fenvatec.ksbao.service.UpdateService;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;
import com.fenvatec.ksbao.util.Benchmark;
import com.fenvatec.ksbao.util.FileUtils;
import com.fenvatec.ksbao.util.StringUtils;
import com.fenvatec.ksbao.util.TaskUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 软件及题库更新界面
 */
public class UIUpdate extends BaseActivity {
    static final String TAG = UIUpdate.class.getName();

    /**
     * Receives the controller's messages for this activity; they arrive in handleMessage below.
     */
    private Handler handler = new IncomingHandler(this);

    ProgressDialog waitDialog;
    UpdateController controller;

    private ProgressBar updateProbar;
    private TextView downloadSizeView;
    private TextView downloadPercentView;
    private TextView downloadTimeView;
    private TextView downloadSpeedView;

    private double downloadPercent;

    /**
     * Created in initNotification when the total size arrives and then reused by noticeManager;
     * the notification, manager and intent are null before that.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    private PendingIntent contentIntent;
    private UINoticePemt uiNoticePemt;
    /**
     * True from the download-complete message until the result is handled, so the stop dialog
     * cannot abort the update while files are being applied.
     */
    boolean isDownSuccess;

    @Override
    public void handleMessage(Message msg) {
        // Positive codes report progress or results and negative codes report failures; failures,
        // "no update", unknown codes and finished updates all pop this activity.
        switch (msg.what) {
            case 1001: {
                // 有更新时
                UpdateList updateList = (UpdateList) msg.obj;
                // Marks the current subject as having pending updates and stores the list before
                // the dialog is shown.
                getContext().getSession().getSubject().setExistUpdate(true);
                getContext().getSession().getSubject().setUpdateList(updateList);
                showUpdateDialog(updateList);
                // 继续执行下一分支：关闭等待框并初始化进度
            }
            case 100: {
                // 总大小
                waitDialog.cancel();

                Log.i(TAG, "总大小 ：" + msg.arg1);
                Log.i(TAG, "已经完成大小 ：" + msg.arg2);

                // In the 1001 fall-through, arg1 and arg2 of the update-list message are used here
                // as well.
                updateProbar.setMax(msg.arg1);
                updateProbar.setProgress(msg.arg2);

                // Converts bytes to megabytes; 5,242,880 bytes gives 5.0, which is then formatted
                // with the pattern ".##".
                double total = (double) msg.arg1 / 1024 / 1024;
                total = StringUtils.decimalFormat(total, ".##");

                downloadSizeView.setText("大小 " + total + " M");
                // The notification is created here, so the speed and completion messages that call
                // noticeManager depend on this branch having run first.
                initNotification("正在下载 " + total + "Mb 0%");
                break;
            }
            case 1000: {
                // 无更新
                waitDialog.cancel();

                getContext().getSession().getSubject().setExistUpdate(false);
                UIHelper.showMsgWithSure(this, "已经是最新版本", null);
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
            }
            case -100:// 下载信息获取失败
                waitDialog.cancel();

                UIHelper.toastMessage(getContext(), "获取下载信息失败，请检查网络后重试。");
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
            case -4: {
                AppException exception = (AppException) msg.obj;
                exception.makeToast(getContext());
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
            }
            case -2: {
                String message = (String) msg.obj;
                UIHelper.toastMessage(getContext(), message);
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
            }
            case 110:// 速度
                downloadSpeedView.setText("速度 " + msg.arg1 + " k/s");
                if (msg.arg1 > 0) {
                    // Remaining bytes are the bar's max minus its progress, because the max was
                    // set to the total size in bytes.
                    int totalSize = updateProbar.getMax() - updateProbar.getProgress();

                    // Remaining bytes are converted to KB and divided by the speed in k/s, with
                    // integer division; for example 3,145,728 bytes at 100 k/s gives 3072 / 100 =
                    // 30 seconds.
                    int time = totalSize / 1024 / msg.arg1;
                    // Above one minute the time is shown in whole minutes, truncated; for example
                    // 12,582,912 bytes at 100 k/s gives 122 seconds, shown as 2 minutes.
                    if (time > 60) {
                        downloadTimeView.setText("还需约 " + (time / 60) + " 分钟");
                    } else {
                        downloadTimeView.setText("还需约 " + time + " 秒");
                    }
                }
                noticeManager("正在下载  " + downloadPercent + " %");

                break;
            case 120: {// 进度
                // arg1 is a byte increment, not an absolute position, so the bar accumulates the
                // chunks as they arrive.
                this.updateProbar.incrementProgressBy(msg.arg1);
                // For example, progress 2,621,440 of a max of 5,242,880 gives 50.0, which is shown
                // as "已下载 50.0 %" and reused by the speed branch for the notification text.
                downloadPercent = (double) this.updateProbar.getProgress() / this.updateProbar.getMax() * 100;
                downloadPercent = StringUtils.decimalFormat(downloadPercent, ".##");
                String currPercent = downloadPercent + " %";
                this.downloadPercentView.setText("已下载 " + currPercent);
                break;
            }
            case 130: {
                // Set before processUpdate so that the back-key stop dialog no longer cancels
                // downloads or pops the screen while updates are applied.
                isDownSuccess = true;
                processUpdate((List<DownloadInfo>) msg.obj);
                noticeManager("已下载成功，正在处理更新数据……");
                break;
            }
            case 140: {
                AppException exception = (AppException) msg.obj;
                exception.makeToast(getContext());
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
            }
            case 10000: {
                // 更新处理结果
                this.isDownSuccess = false;
                waitDialog.dismiss();
                if (msg.arg1 == 1) {
                    UIHelper.toastMessage(getContext(), "更新成功");
                    // Only a successful update clears the app caches.
                    getContext().clearAllCache(false);
                } else {
                    UIHelper.toastMessage(getContext(), "更新失败，请稍后重试");
                }
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
            }
            default:
                // 未知错误
                UIHelper.toastMessage(getContext(), "未知错误");
                AppManager.getAppManager().popActivity(UIUpdate.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class's onCreate already sees this flag as false.
        customTitleSupported = false;
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, because Android rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_update_dialog);
        controller = getContext().getComponent(UpdateController.class);
        updateProbar = (ProgressBar) findViewById(R.id.update_progress_bar);
        downloadSizeView = (TextView) findViewById(R.id.download_size);
        downloadPercentView = (TextView) findViewById(R.id.download_percent);
        downloadTimeView = (TextView) findViewById(R.id.download_time);
        downloadSpeedView = (TextView) findViewById(R.id.download_speed);
        // Runs after all views are bound, because the reply messages update these views.
        initDownload();
        System.out.println("UIUpdate onCreate...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes notification id 1, the id that noticeManager posts under.
        noticeClose();
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // Releases the controller and service components that this screen obtained.
        getContext().uninstComponent(UpdateController.class);
        getContext().uninstComponent(UpdateService.class);
        System.out.println("UIUpdate onDestroy...");
    }

    private void initDownload() {
        // The dialog must exist before checkUpdate, because the reply branches (1001/100, 1000,
        // -100) cancel it.
        waitDialog = UIHelper.makeDialog(this, "获取更新信息", "请等待……", null);
        isDownSuccess = false;
        controller.checkUpdate(handler);
    }

    private void showUpdateDialog(final UpdateList list) {

        // 如果有更新，UIUpadte第一次。
        if (UIHelper.isTopActivity(getClass()))
            ;
        else {
            System.out.println("更新页面第8个");
            // 1秒后再判断是否更新第8个
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (UIHelper.isTopActivity(getClass()))
                        ;
                }
            }, 1000);// 1秒
        }

        // The title is "软件更新" as soon as any URL does not end in ".zip", and stays "题库更新" only if
        // all do; [a.zip, b.apk] gives software, and an empty list leaves the title empty.
        String title = "";
        for (UpdateInfo updateInfo : list.getList()) {
            if (!updateInfo.getUrl().endsWith(".zip")) {
                title = "软件更新";
                break;
            } else {
                title = "题库更新";
            }
        }

        AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
        updateDialog.setTitle(title);
        StringBuffer stringBufferMsg = new StringBuffer("更新内容：");
        int index = 0;
        // Builds numbered lines such as "更新内容：\n  1.content\n  2.content".
        for (UpdateInfo updateInfo : list.getList()) {
            // 显示更新内容
            stringBufferMsg.append("\n  ").append(++index).append(".");
            stringBufferMsg.append(updateInfo.getContent());
        }
        updateDialog.setMessage(stringBufferMsg.toString());
        updateDialog.setPositiveButton("开始更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 开始下载
                UIHelper.toastMessage(getContext(), list.getList().size() + "个更新");

                // On any non-Wi-Fi network the download starts only if the "gprs_on" property
                // equals "true", ignoring case; otherwise noWifi asks for confirmation.
                if (getContext().getNetworkType() != ConnectivityManager.TYPE_WIFI) {// 其它网路情况
                    String gprsOn = getContext().getProperty("gprs_on");
                    if (gprsOn == null || !gprsOn.equalsIgnoreCase("true")) {
                        dialog.dismiss();
                        noWifi(list);
                        return;
                    }
                }
                doDownload(list);

            }
        });
        updateDialog.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppManager.getAppManager().popActivity(UIUpdate.class);
            }
        });
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppManager.getAppManager().popActivity(UIUpdate.class);
            }
        });
        updateDialog.show();
    }

    /**
     * Confirms a download over mobile data: "继续" starts it, while cancelling or dismissing the
     * dialog closes the screen.
     */
    public void noWifi(final UpdateList list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.alert_no_wifi);
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDownload(list);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppManager.getAppManager().popActivity(UIUpdate.class);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppManager.getAppManager().popActivity(UIUpdate.class);
            }
        });
        builder.show();
    }

    public void doDownload(UpdateList list) {
        // 开始下载
        final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
        for (UpdateInfo updateInfo : list.getList()) {
            // Each update becomes one DownloadInfo carrying its URL, its target path and the
            // UpdateInfo itself, which processUpdate later reads to decide how to apply the file.
            downloadList.add(new DownloadInfo(updateInfo.getUrl(), updateInfo.getDownloadPath(), updateInfo));
        }
        controller.download(downloadList, handler);
        // 设置返回结果
        setResult(RESULT_OK, new Intent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key; BACK opens the stop dialog only on its first press,
        // so a held key does not stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                showStopDialog();
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void showStopDialog() {
        AlertDialog.Builder stopDialog = new AlertDialog.Builder(this);
        stopDialog.setTitle("中止下载");
        stopDialog.setMessage("你确定要退出吗？");
        stopDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // After downloads finish, confirming does nothing except closing the dialog, so
                // applying the update cannot be interrupted from here.
                if (!isDownSuccess) {
                    controller.stopAllDownload();
                    AppManager.getAppManager().popActivity(UIUpdate.class);
                }
            }
        });
        stopDialog.setNegativeButton(R.string.cancel, null);
        stopDialog.setCancelable(false);
        stopDialog.show();
    }

    private void initNotification(String msg) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        // 图标显示在系统栏
        notification = new Notification(R.drawable.icon, // app的icon
                getString(R.string.app_name), when);

        Intent intent = new Intent(getBaseContext(), UIUpdate.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Tapping the notification reopens UIUpdate through request code 1, as a new task if
        // needed.
        contentIntent = PendingIntent.getActivity(UIUpdate.this, 1, intent, 0);
        notification.setLatestEventInfo(UIUpdate.this, getString(R.string.app_name), msg, contentIntent);
    }

    /**
     * Requires initNotification to have run, because notification and notificationManager are null
     * until then.
     */
    private void noticeManager(String msg) {
        notification.setLatestEventInfo(UIUpdate.this, getString(R.string.app_name), msg, contentIntent);
        notificationManager.notify(1, notification);
    }

    private void noticeClose() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    private void processUpdate(final List<DownloadInfo> list) {
        // Closes this screen before processing and shows progress on UISubjectCenter instead; the
        // UI calls below and in the task act on that activity.
        AppManager.getAppManager().popActivity(UIUpdate.class);
        final UISubjectCenter activity = (UISubjectCenter) AppManager.getAppManager().getActivity(UISubjectCenter.class);
        activity.showUpdateDialog();

        // Applies the update on a TaskUtil task so that file and database work stays off the UI
        // thread.
        TaskUtil.submit(new Runnable() {

            @Override
            public void run() {
                Benchmark.start("proccessUpdate");
                boolean success = true;
                try {
                    for (DownloadInfo d : list) {
                        try {
                            UpdateInfo info = d.getUpdateInfo();
                            System.out.println("Update Thread: " + info.getDownloadPath());
                            // The type selects the handler: 1 incremental database, 3 images, 4
                            // APK install, 6 full database zip; other types are skipped without
                            // error.
                            switch (info.getType()) {
                                case 1:
                                    // 增量更新数据库
                                    controller.executeUpdate(info.getDownloadPath());
                                    break;
                                case 3:
                                    // 更新图片
                                    FileUtils.dealIncrementImage(getContext(), info);
                                    break;
                                case 4:
                                    // APK安装包
                                    FileUtils.dealInstallApk(getContext(), info.getDownloadPath());
                                    break;
                                case 6:
                                    // 全量更新数据库
                                    FileUtils.dealAllDBZip(info, getContext());
                                    break;
                            }
                        } catch (Exception e) {
                            // Deletes the failed file and rethrows, which stops the remaining
                            // items and reaches the outer failure branch.
                            FileUtils.deleteFile(d.getFilePath());
                            Log.e(TAG, "更新处理失败！删除：" + d.getFilePath(), e);
                            throw e;
                        }
                    }
                    // 处理完成，删除下载的文件
                    for (DownloadInfo d : list) {
                        // Downloaded files are deleted only after every item succeeds; type 4
                        // files are kept for the APK installer.
                        if (d.getUpdateInfo().getType() != 4) {//不是安装包时，删除zip文件
                            FileUtils.deleteFile(d.getFilePath());
                        }
                    }
                    System.out.println("更新处理成功...");
                } catch (Exception e) {
                    Log.e(TAG, "更新处理失败！！", e);
                    isDownSuccess = false;
                    waitDialog.dismiss();
                    UIHelper.toastMessage(getContext(), "更新失败，请重新下载！");
                    activity.closeUpdateDialog();
                    success = false;
                }
                if (success) {
                    UIHelper.toastMessage(getContext(), "更新成功");
                    getContext().getSession().getSubject().setExistUpdate(false);
                    getContext().clearAllCache(false);
                } else {
                    UIHelper.toastMessage(getContext(), "更新失败，请稍后重试");
                }
                // The three-second pause comes before resetDb and before closing the
                // UISubjectCenter dialog.
                SystemClock.sleep(3000);
                controller.resetDb();
                activity.closeUpdateDialog();
                Benchmark.end("proccessUpdate");
            }

        });

    }
}
