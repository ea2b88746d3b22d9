/*
 * Static helpers shared by the app's screens: they build alert and progress dialogs, show one
 * reused toast, size a ListView to its items, build the home-grid and user-menu entries, compute
 * page counts, and check login, network, SD card and free-subject state. Several methods reach
 * running screens through AppManager, either the current activity or the live UISubjectCenter.
 * Several also read session data from the AppContext singleton. Dialog helpers return as soon as
 * show() is called; the button listeners do the follow-up work later, such as starting UILogin,
 * UIActivation or Wi-Fi settings, or exiting the app. Two static fields hold shared state: the
 * single toast and the last no-network alert.
 */
package com.fenvatec.ksbao.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppConfig;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.SubjectCenterInfo;
import com.fenvatec.ksbao.controller.UserController;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.UIActivation;
import com.fenvatec.ksbao.ui.UILogin;
import com.fenvatec.ksbao.ui.UISubjectCenter;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.StringUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIHelper {

    public final static String TAG = UIHelper.class.getName();

    /**
     * Single toast shared by every toastMessage overload; it is created with the first caller's
     * context, and later calls only replace its text, so a new message replaces the one on screen
     * instead of queuing behind it.
     */
    private static Toast toast;
    /**
     * Last dialog shown by hasNetworkWithDailog, kept so a repeated call can cancel it and only
     * one no-network alert stays open.
     */
    private static AlertDialog networkAlert;

    /**
     * 免费使用的科目代码
     */
    private static String[] FreeToUse = new String[]{"CJ_YHCY",
            "QT_GWY_FLJC",
            "QT_GWY_GAJC",
            "QT_GWY_GGJC",
            "QT_GWY_SL",
            "QT_GWY_SYDW_ZYZS",
            "QT_GWY_XZZY",
            "QT_JZ",

    };

    /**
     * 是否是最上一层的Activity
     */
    public static boolean isTopActivity(Class classname) {
        // Obtains ActivityManager through the activity that AppManager reports as current.
        ActivityManager am = (ActivityManager) AppManager
                .getAppManager().currentActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested; getRunningTasks is called again for each
        // use rather than kept in a local.
        if (am.getRunningTasks(1) != null && !am.getRunningTasks(1).isEmpty()) {
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            // When UISubjectCategory is on top, the task's root activity is tested instead.
            // Example: root UISubjectCenter with UISubjectCategory on top makes
            // isTopActivity(UISubjectCenter.class) return true.
            if (cn.getClassName().equalsIgnoreCase("com.fenvatec.ksbao.ui.UISubjectCategory")) {
                cn = am.getRunningTasks(1).get(0).baseActivity;
            }
            // Case-insensitive comparison against the canonical class name; for anonymous or local
            // classes getCanonicalName returns null and the test is false.
            if (cn.getClassName().equalsIgnoreCase(classname.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 错误反馈
     */
    public static void sendAppCrashReport(final Context context,
                                          final String crashReport, Throwable error) {

        // Shows a crash dialog in which both buttons clear the disk cache and exit the app; only
        // the submit button also posts the report. The message shows error.toString() passed
        // through StringUtils.getExceptionString, while crashReport is the text that gets sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_error);
        builder.setMessage(StringUtils.getExceptionString(error.toString()));
        builder.setPositiveButton(R.string.submit_report,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        AppContext ac = AppContext.getAppContext();
                        // The POST runs on a new thread because Android forbids network calls on
                        // the main thread; the handler starts the thread and goes straight on to
                        // clearing the cache and exiting.
                        new Thread() {
                            @Override
                            public void run() {
                                // 发送错误报告到服务器
                                DefaultHttpClient client = HttpFactory.createHttpClient();
                                HttpPost post = new HttpPost(ApiUtils.formatUrl(context, R.string.post_log));
                                post.addHeader("Content-Type", "text/json");
                                post.addHeader("Client-Type", "android");
                                try {
                                    JSONObject json = new JSONObject();
                                    // Session subject and user are read inside the try, so a
                                    // missing session value, like a JSON or HTTP failure, is only
                                    // logged and no report is sent.
                                    json.put("AppEName", ac.getSession().getSubject().getSubname());
                                    json.put("AppVersion", ac.getAppVersionName());
                                    json.put("UserName", ac.getSession().getUser().getUsername());
                                    json.put("Content", crashReport);
                                    StringEntity paramsEntity = new StringEntity(json.toString(), "UTF-8");
                                    post.setEntity(paramsEntity);
                                    // The response is not read, so the result of the upload has no
                                    // effect on the app.
                                    client.execute(post);
                                } catch (Exception e) {
                                    Log.e("Send error.", "发送错误", e);
                                }
                            }
                        }.start();
                        // Both buttons end with this same clear-cache-then-AppExit pair.
                        DiskCacheUtil.clearCache(ac);
                        AppManager.getAppManager().AppExit(context);

                    }
                });
        builder.setNegativeButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DiskCacheUtil.clearCache(AppContext.getAppContext());
                        AppManager.getAppManager().AppExit(context);
                    }
                });
        // Not cancelable: back cannot dismiss it, so the user must choose one of the two exit
        // paths.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 更新激活状态
     */
    public static void updateActivation() {
        // Looks up the UISubjectCenter instance still held by AppManager and asks it to reload the
        // active subject; does nothing if that screen is not in the stack.
        UISubjectCenter activity = (UISubjectCenter) AppManager.getAppManager().getActivity(UISubjectCenter.class);
        if (activity != null) {
            activity.getActiveSubject();
        }
    }

    /**
     * 关闭首页的菜单
     */
    public static void closeHomeMenu() {
        // Same lookup as updateActivation; asks the live UISubjectCenter to show its content, or
        // does nothing if it is absent.
        UISubjectCenter activity = (UISubjectCenter) AppManager.getAppManager().getActivity(UISubjectCenter.class);
        if (activity != null) {
            activity.showContent();
        }
    }

    /**
     * 退出程序对话框
     */
    public static void appExitDialog(final Context cont) {
        // The confirm button logs out through the UserController component before AppExit, so the
        // session is ended together with the app; cancel only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(cont);
        alert.setIcon(android.R.drawable.ic_dialog_info);//默认图标
        alert.setTitle(R.string.app_alert);
        alert.setMessage(R.string.app_exit_alert);
        alert.setPositiveButton(R.string.sure, // 退出按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        AppContext ac = AppContext.getAppContext();
                        UserController userController = ac.getComponent(UserController.class);
                        userController.logout();
                        AppManager.getAppManager().AppExit(cont);

                    }
                });
        alert.setNegativeButton(R.string.cancel, // 取消按钮
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alert.show();
    }


    /**
     * 判断当前网络是否可用并弹出带有设置按钮的对话框
     *
     * @return true：可用；false：不可用
     */
    public static boolean hasNetworkWithDailog(final Context context) {
        // Connectivity is read from the application object, so the context must belong to an app
        // whose Application class is AppContext, or the cast throws ClassCastException.
        boolean hasNetwork = ((AppContext) context.getApplicationContext()).isNetworkConnected();
        if (!hasNetwork) {
            // Any earlier no-network alert is cancelled first, so repeated checks don't stack
            // dialogs.
            if (networkAlert != null) networkAlert.cancel();
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.alert_title);
            alert.setMessage("网络无法连接，请检查网络配置。");
            alert.setPositiveButton("设置网络",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system Wi-Fi settings screen from the given context.
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        }
                    });
            alert.setNegativeButton(R.string.cancel, null);
            networkAlert = alert.create();
            networkAlert.show();
        }
        // Returns at once with the status read before the dialog; the user's choice never changes
        // the result.
        return hasNetwork;
    }

    /**
     * 判断SD是否存在
     */
    public static boolean checkSDCardWithDailog(final Context context) {

        // The dialog is shown only when no SD card is mounted, and setCancelable(false) below
        // keeps back from dismissing it.
        if (!AppConfig.isExsitSDCard()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.alert_title);
            alert.setMessage("该功能需要SD卡加载后才能使用，请插入SD卡");
            alert.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checks again on confirm, since the card may be inserted or removed
                            // while the dialog is open; the toast appears only if the card is
                            // still missing.
                            if (!AppConfig.isExsitSDCard()) {
                                UIHelper.toastMessage(context, "您的SD卡已经移除，请插入SD卡后操作");
                            }
                            dialog.dismiss();
                        }
                    });
            alert.setNegativeButton("返回",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The back choice starts UISubjectCenter from this context rather than
                            // finishing the current screen.
                            context.startActivity(new Intent(context, UISubjectCenter.class));
                            dialog.dismiss();
                        }
                    });
            alert.setCancelable(false);
            alert.show();
        }
        // Queries the card again rather than reusing the first result; the dialog has not been
        // answered yet, so this matches the first check unless the card state changed in between.
        return AppConfig.isExsitSDCard();
    }

    /**
     * 判断是否登录成功并弹出提示框
     *
     * @return true：成功；false：失败
     */
    public static boolean checkLoginWithDailog(final Context context) {
        // Login state comes from the session on AppContext; when logged out, a dialog offers
        // UILogin and the method returns false without waiting for the choice.
        boolean isLogin = ((AppContext) context.getApplicationContext()).getSession().isLogin();
        if (!isLogin) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.alert_title);
            alert.setMessage("该功能需要登录后才能使用，请登录");
            alert.setPositiveButton(R.string.login,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, UILogin.class);
                            context.startActivity(intent);
                        }
                    });
            alert.setNegativeButton(R.string.cancel, null);
            alert.show();
        }
        return isLogin;
    }

    /**
     * The positive free-trial button runs the caller's listener; the negative recharge button uses
     * an ActivationClickListener built from the activity.
     */
    public static void showNotActivate(final Activity activity, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_title);
        alert.setMessage("试用版只能显示少量试题，如想显示全部试题，请立即充值。");
        alert.setPositiveButton("免费试用",
                listener);
        alert.setNegativeButton("立即充值",
                new ActivationClickListener(activity));
        alert.show();
    }


    /**
     * 充值的提示
     */
    public static void showPayDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
        // The positive button is labelled cancel and runs the caller's listener; the negative
        // recharge button opens UIActivation from the activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_title);
        alert.setMessage("试用版不能使用该功能，如想使用此功能，请立即充值。感谢您的使用！");
        alert.setPositiveButton("取消",
                listener);
        alert.setNegativeButton("立即充值",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 激活
                        Intent mIntent = new Intent();
                        mIntent.setClass(activity, UIActivation.class);
                        activity.startActivity(mIntent);
                    }
                });
        alert.show();
    }

    /**
     * 弹出带确定按钮的提示框
     */
    public static void showMsgWithSure(final Activity activity, String msg, final DialogInterface.OnClickListener listener) {
        // Single-button notice with the confirm action placed on the negative slot; a null
        // listener just dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_title);
        alert.setMessage(msg);
        alert.setNegativeButton(R.string.sure, listener);
        alert.show();
    }

    public static ProgressDialog makeDialog(Activity mActivity, String msg, DialogInterface.OnCancelListener listener) {
        // Uses the alert_title string as the title and delegates to the four-argument overload.
        return makeDialog(mActivity, mActivity.getString(R.string.alert_title), msg, listener);
    }

    public static ProgressDialog makeDialog(Activity mActivity, String title, String msg, DialogInterface.OnCancelListener listener) {
        // Creates and shows an indeterminate progress dialog in one step; back cancels it and
        // calls listener, while a touch outside does nothing. Every wait-dialog helper below is
        // this call with a preset title and a fixed or given message.
        ProgressDialog dialog = ProgressDialog.show(mActivity, title, msg, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    /**
     * 自定义提示信息的等待框
     */
    public static ProgressDialog theCustomDialog(Activity mActivity, String msg, DialogInterface.OnCancelListener listener) {
        return makeDialog(mActivity, "请稍等", msg, listener);
    }

    /**
     * 保存时的等待框
     */
    public static ProgressDialog setUPDialog(Activity mActivity, DialogInterface.OnCancelListener listener) {
        return makeDialog(mActivity, "请稍等", "正在保存....", listener);
    }


    /**
     * 显示进度滚动条
     */
    public static ProgressDialog showWaitDialog(Activity mActivity, DialogInterface.OnCancelListener listener) {
        return makeDialog(mActivity, "请稍等", "正在加载....", listener);
    }

    /**
     * 修改时的等待框
     */
    public static ProgressDialog shoWmodificationDialog(Activity mActivity, DialogInterface.OnCancelListener listener) {
        return makeDialog(mActivity, "请稍等", "正在修改....", listener);
    }

    /**
     * 提交信息时的等待框
     */
    public static ProgressDialog showWaitDialogInsert(Activity mActivity, DialogInterface.OnCancelListener listener) {
        return makeDialog(mActivity, "请稍等", "正在提交信息", listener);
    }


    /**
     * Reuses the shared toast: the first call creates it with short duration, and later calls only
     * swap its text and show it again.
     */
    public static void toastMessage(Context cont, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Same as the CharSequence overload but takes a string resource id, which setText(int)
     * resolves through the toast's own context.
     */
    public static void toastMessage(Context cont, int msg) {
        if (toast == null) {
            toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * duration only takes effect when this call creates the toast; an existing toast keeps the
     * duration it was made with, so toastMessage(ctx, "x", Toast.LENGTH_LONG) after a short toast
     * still shows short.
     */
    public static void toastMessage(Context cont, CharSequence msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(cont, msg, duration);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Sets the ListView's height to the sum of all item heights plus dividers, so the list can sit
     * fully expanded inside a scrolling parent; it needs existing layout params and returns early
     * without an adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Every item view is created fresh, with no recycled view passed in, so the cost grows
            // with the item count.
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED, letting each item take its natural height
            // regardless of the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items, hence the count minus one. Example: three items of 40px
        // with a 2px divider give 120 + 2*2 = 124.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Builds the thirteen home-grid entries in display order; each entry's id is the string
     * resource id of its label, so callers can switch on the same R.string constants. A new list
     * is built on every call.
     */
    public static List<SubjectCenterInfo> getSubjectCenterInfo(AppContext ac) {
        List<SubjectCenterInfo> list = new ArrayList<SubjectCenterInfo>();

        SubjectCenterInfo e1 = new SubjectCenterInfo();
        e1.setId(R.string.home_chapter_exercises);
        e1.setName(ac.getString(R.string.home_chapter_exercises));
        e1.setIcon(R.drawable.canon_section_exercise);
        list.add(e1);

        SubjectCenterInfo e2 = new SubjectCenterInfo();
        e2.setId(R.string.home_simulation_exam);
        e2.setName(ac.getString(R.string.home_simulation_exam));
        e2.setIcon(R.drawable.canon_simulate_exam);
        list.add(e2);

        SubjectCenterInfo e3 = new SubjectCenterInfo();
        e3.setId(R.string.home_exam_guide);
        e3.setName(ac.getString(R.string.home_exam_guide));
        e3.setIcon(R.drawable.canon_examgride);
        list.add(e3);

        SubjectCenterInfo e4 = new SubjectCenterInfo();
        e4.setId(R.string.home_random_exercises);
        e4.setName(ac.getString(R.string.home_random_exercises));
        e4.setIcon(R.drawable.canon_random_exercise);
        list.add(e4);

        SubjectCenterInfo e5 = new SubjectCenterInfo();
        e5.setId(R.string.home_my_favorites);
        e5.setName(ac.getString(R.string.home_my_favorites));
        e5.setIcon(R.drawable.canon_myfav);
        list.add(e5);

        SubjectCenterInfo e6 = new SubjectCenterInfo();
        e6.setId(R.string.home_my_note);
        e6.setName(ac.getString(R.string.home_my_note));
        e6.setIcon(R.drawable.canon_my_note);
        list.add(e6);

        SubjectCenterInfo e7 = new SubjectCenterInfo();
        e7.setId(R.string.home_wrong_redo);
        e7.setName(ac.getString(R.string.home_wrong_redo));
        e7.setIcon(R.drawable.canon_errorredo);
        list.add(e7);

        SubjectCenterInfo e8 = new SubjectCenterInfo();
        e8.setId(R.string.home_learning_record);
        e8.setName(ac.getString(R.string.home_learning_record));
        e8.setIcon(R.drawable.canon_learning_records);
        list.add(e8);

        SubjectCenterInfo e9 = new SubjectCenterInfo();
        e9.setId(R.string.home_find_test);
        e9.setName(ac.getString(R.string.home_find_test));
        e9.setIcon(R.drawable.canon_findtest);
        list.add(e9);

        SubjectCenterInfo e10 = new SubjectCenterInfo();
        e10.setId(R.string.home_test_top);
        e10.setName(ac.getString(R.string.home_test_top));
        e10.setIcon(R.drawable.canon_test_chart);
        list.add(e10);

        SubjectCenterInfo e11 = new SubjectCenterInfo();
        e11.setId(R.string.home_statis_analysis);
        e11.setName(ac.getString(R.string.home_statis_analysis));
        e11.setIcon(R.drawable.canon_analy);
        list.add(e11);

        SubjectCenterInfo e12 = new SubjectCenterInfo();
        e12.setId(R.string.home_activation);
        e12.setName(ac.getString(R.string.home_activation));
        e12.setIcon(R.drawable.canon_activation);
        list.add(e12);

        SubjectCenterInfo e13 = new SubjectCenterInfo();
        e13.setId(R.string.home_test_information);
        e13.setName(ac.getString(R.string.home_test_information));
        e13.setIcon(R.drawable.canon_examgride);
        list.add(e13);
        return list;
    }

    public static List<Map<String, Object>> getUserMenuData(AppContext ac) {
        // The menu list is built once, then served from AppContext's memory cache under this key,
        // so later calls return the cached list instead of rebuilding it.
        List<Map<String, Object>> gridData = (List<Map<String, Object>>) ac.getMemCache("getUserMenuData");

        if (gridData == null) {
            gridData = new ArrayList<Map<String, Object>>();

            // The choose-subject entry is left out when classification_type is "3", giving ten
            // entries in that case and eleven otherwise.
            if (!ac.getString(R.string.classification_type).equals("3")) {
                Map<String, Object> map0 = new HashMap<String, Object>();
                map0.put("id", R.string.umenu_choose_subject);
                map0.put("image", R.drawable.bg_rc_choose_subject);
                map0.put("name", ac.getString(R.string.umenu_choose_subject));
                gridData.add(map0);
            }

            Map<String, Object> m0 = new HashMap<String, Object>();
            m0.put("id", R.string.umenu_setting);
            m0.put("image", R.drawable.bg_rc_software_settings);
            m0.put("name", ac.getString(R.string.umenu_setting));
            gridData.add(m0);

            Map<String, Object> m1 = new HashMap<String, Object>();
            m1.put("id", R.string.umenu_feedback);
            m1.put("image", R.drawable.bg_rc_feedback);
            m1.put("name", ac.getString(R.string.umenu_feedback));
            gridData.add(m1);

            Map<String, Object> m2 = new HashMap<String, Object>();
            m2.put("id", R.string.umenu_prepaid_phone_records);
            m2.put("image", R.drawable.btn_prepaid_records);
            m2.put("name", ac.getString(R.string.umenu_prepaid_phone_records));
            gridData.add(m2);

            Map<String, Object> m3 = new HashMap<String, Object>();
            m3.put("id", R.string.umenu_above);
            m3.put("image", R.drawable.bg_rc_software);
            m3.put("name", ac.getString(R.string.umenu_above));
            gridData.add(m3);

            Map<String, Object> m4 = new HashMap<String, Object>();
            m4.put("id", R.string.umenu_help);
            m4.put("image", R.drawable.bg_rc_help);
            m4.put("name", ac.getString(R.string.umenu_help));
            gridData.add(m4);

            Map<String, Object> m5 = new HashMap<String, Object>();
            m5.put("id", R.string.umenu_share);
            m5.put("image", R.drawable.bg_rc_share);
            m5.put("name", ac.getString(R.string.umenu_share));
            gridData.add(m5);

            Map<String, Object> m7 = new HashMap<String, Object>();
            m7.put("id", R.string.umenu_the_countdown);
            m7.put("image", R.drawable.bg_the_countdown);
            // Only the countdown entry carries a countdown key, and it starts at -1 here.
            m7.put("countdown", -1);
            m7.put("name", ac.getString(R.string.umenu_the_countdown));
            gridData.add(m7);

            Map<String, Object> m8 = new HashMap<String, Object>();
            m8.put("id", R.string.umenu_to_newversion);
            m8.put("image", R.drawable.bg_to_newversion);
            m8.put("name", ac.getString(R.string.umenu_to_newversion));
            gridData.add(m8);

            Map<String, Object> m9 = new HashMap<String, Object>();
            m9.put("id", R.string.umenu_check_update);
            m9.put("image", R.drawable.bg_rc_software);
            m9.put("name", ac.getString(R.string.umenu_check_update));
            gridData.add(m9);

            Map<String, Object> m10 = new HashMap<String, Object>();
            m10.put("id", R.string.umenu_flow_count);
            m10.put("image", R.drawable.rc_software);
            m10.put("name", ac.getString(R.string.umenu_flow_count));
            gridData.add(m10);
            ac.setMemCache("getUserMenuData", gridData, false);
        }
        return gridData;
    }

    /**
     * 计算分页下标
     */
    public static int LastPage(String totalRecord, int numberPage) {
        // Strips the count wording first, so text like "共 25 题" parses as 25. A null or empty
        // result yields 0, and non-numeric text throws NumberFormatException. numberPage must not
        // be zero.
        totalRecord = totalRecord == null ? null : filterCountString(totalRecord);
        int LastPage = 0;
        if (totalRecord != null && !totalRecord.equalsIgnoreCase("")) {
            // Rounds up: 25 records at 10 per page gives 3, 20 gives 2, and anything below one
            // full page, including "0", gives 1.
            if ((Integer.parseInt(totalRecord) / numberPage) == 0)
                LastPage = 1;
            else if ((Integer.parseInt(totalRecord) % numberPage) == 0) {
                LastPage = Integer.parseInt(totalRecord) / numberPage;
            } else
                LastPage = Integer.parseInt(totalRecord) / numberPage + 1;
        }
        return LastPage;
    }

    /**
     * 计算分页下标
     */
    public static int LastPageint(int record, int numberPage) {
        int LastPage = 0;
        // Same rounding for an int count, except that 0 records gives 0 pages rather than 1: 25 at
        // 10 per page gives 3, and 5 gives 1.
        if (record != 0) {
            if ((record / numberPage) == 0) LastPage = 1;
            else if ((record % numberPage) == 0) {
                LastPage = record / numberPage;
            } else LastPage = record / numberPage + 1;
        }
        return LastPage;
    }

    /**
     * 去掉字符串中的“共”、“题”和空格
     */
    public static String filterCountString(String sString) {
        // Removes every occurrence of the three characters; a null argument throws
        // NullPointerException, which LastPage avoids by checking first.
        sString = sString.replace("共", "");
        sString = sString.replace("题", "");
        sString = sString.replace(" ", "");
        return sString;
    }

    /**
     * 当前科目是否免费使用
     */
    public static boolean freeToUse() {
        boolean flag = false;
        // Exact, case-sensitive match of the session subject's name against FreeToUse; the loop
        // stops at the first hit and a null name throws NullPointerException.
        String subname = AppContext.getAppContext().getSession().getSubject().getSubname();
        for (int i = 0; i < FreeToUse.length; i++) {
            if (subname.equals(FreeToUse[i])) {
                flag = true;
                break;
            }
        }
        return flag;

    }

    public static void dismissWaitDialog(ProgressDialog dialog) {
        // Null-safe: a dialog that is null or already hidden is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void hideWaitDialog(Activity activity, ProgressDialog dialog) {
        dismissWaitDialog(dialog);
    }

    /**
     * 提示后关闭当前界面
     */
    public static void showExitDialog(final Activity activity, int msgId) {
        // Non-cancelable message whose only button finishes the given activity, so the user cannot
        // stay on this screen after seeing it.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_title);
        alert.setMessage(msgId);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        alert.show();
    }

}
