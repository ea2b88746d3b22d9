/*
 * Launch screen that loads saved settings into the session and then routes to the guide, the
 * new-style home or the old-style subject screens. onCreate chooses a path in initLogo and then
 * starts the statistics and crash-report services. A return launch already set to the "new"
 * version fills the session and opens UINewKsbaoSub at once. Any other launch shows the splash
 * layout, checks on a background task whether the API host names resolve, and calls redirectTo
 * after two seconds. The "firsk_start" and "version" properties, read and written through
 * getContext(), decide the route.
 */
package com.fenvatec.ksbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.bean.User;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.util.ApiUtils;
import com.fenvatec.ksbao.util.TaskUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 启动界面
 *
 */
public class UIKsbaoStart extends BaseActivity {

    /**
     * Log tag for failures starting the statistics service.
     */
    String mtaTag = "MTA";
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customTitleSupported = false;
        initLogo();

        try {
            // A failure to start the statistics service is only logged, so the launch continues
            // either way.
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.1.0");
        } catch (MtaSDkException e) {
            // MTA初始化失败
            Log.e(mtaTag, "MTA start failed.");
            e.printStackTrace();
        }
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void initLogo() {
        boolean isFirst = getContext().containsProperty("firsk_start");
        String version = getContext().getProperty("version");

        // The quick path needs all three: the first-start marker present, a stored version, and
        // that version equal to "new". The splash is skipped, and this activity is not finished
        // here.
        if (version != null && isFirst && version.equals("new")) {
            this.initStart();
            this.toNew();
        } else {
            View view = View.inflate(this, R.layout.ui_new_ksbao_start, null);
            setContentView(view);

            // Opacity stays at 1.0 from start to end, so nothing fades; the 2000 ms animation
            // serves as a splash timer whose end calls redirectTo.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
            alphaAnimation.setDuration(2000);
            view.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Host lookups block, so they run off the main thread. isDomain becomes true
                    // only when both names resolve, and false if either lookup throws
                    // UnknownHostException; redirectTo does not wait for this task.
                    TaskUtil.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InetAddress apiAddress = InetAddress
                                        .getByName("api-host.example");
                                InetAddress updateAddress = InetAddress.getByName("update-host.example");
                                Log.i(TAG, "\u57df\u540dApi\u89e3\u6790\u57df\u540d\u6210\u529f\uff1a" + apiAddress.getHostAddress());
                                Log.i(TAG, "\u57df\u540dUpdateApi\u89e3\u6790\u57df\u540d\u6210\u529f\uff1a" + updateAddress.getHostAddress());
                                ApiUtils.isDomain = true;
                            } catch (UnknownHostException e) {
                                ApiUtils.isDomain = false;
                                Log.e(TAG, "解析域名失败", e);
                            }

                        }
                    });
                    initStart();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    redirectTo();

                }
            });
        }

    }

    private void toNew() {
        Intent intent = new Intent();
        // The User arrives under "msg" but is forwarded under "msgobj", with the stored subject
        // name as "appename".
        intent.putExtra("msgobj", this.getIntent().getSerializableExtra("msg"));
        intent.putExtra("appename", getContext().getProperty("subject_ename"));
        intent.setClass(UIKsbaoStart.this, UINewKsbaoSub.class);
        startActivity(intent);
    }

    final void initStart() {
        // 显示图标加载课程信息
        if (getContext().containsProperty("subject_ename")) {
            // Copies the saved subject fields into a new Subject in the session; without a
            // subject_ename property the session subject is left as it was.
            Subject subject = new Subject();
            subject.setName(getContext().getProperty("subject_name"));
            subject.setSubname(getContext().getProperty("subject_ename"));
            subject.setExtra(getContext().getProperty("cate_ename"));
            getContext().getSession().setSubject(subject);
        }

        // 初始化用户信息
        if (getContext().containsProperty("auto_login")
                && (getContext().getProperty("auto_login").equals("true"))) {
            // The check is case-sensitive, so only the exact text "true" restores the saved
            // username, password and flags; a missing remb_pwd counts as false.
            User user = new User();
            user.setUsername(getContext().getProperty("username"));
            user.setPassword(getContext().getProperty("password"));
            String setting = getContext().getProperty("remb_pwd");
            user.setRembPwd(setting == null ? false : setting.equalsIgnoreCase("true"));
            setting = getContext().getProperty("auto_login");
            user.setAutoLogin(setting != null ? setting.equalsIgnoreCase("true") : false);
            getContext().getSession().setUser(user);
        }

    }

    final void redirectTo() {
        Intent intent = new Intent();
        // Presence alone counts: once the first launch stores "false" under firsk_start,
        // containsProperty returns true on every later launch. With no stored version the app
        // records "new" and opens UINewKsbaoSub. "new" also forwards the user and subject name.
        // "old" leaves through toOld, which starts the next screen and finishes on its own, hence
        // the return.
        if (getContext().containsProperty("firsk_start")) {
            String version = getContext().getProperty("version");
            if (version == null) {
                AppContext.getAppContext().setProperty("version", "new");
                intent.setClass(UIKsbaoStart.this, UINewKsbaoSub.class);
            } else if (version.equals("new")) {
                intent.putExtra("msgobj", this.getIntent().getSerializableExtra("msg"));
                intent.putExtra("appename", getContext().getProperty("subject_ename"));
                intent.setClass(UIKsbaoStart.this, UINewKsbaoSub.class);
            } else if(version.equals("old")){
                toOld();
                return;
            }
        } else {
            // First launch: go to UIFirstStart and store the marker so the next launch takes the
            // branch above.
            intent.setClass(UIKsbaoStart.this, UIFirstStart.class);
            getContext().setProperty("firsk_start", "false");
        }
        startActivity(intent);
        finish();
    }

    private void toOld() {
        // Routes like the guide's start button: a stored subject_ename goes to UISubjectCenter,
        // classification type "3" builds the Subject from string resources, and anything else goes
        // to UISubjectCategory. The User from "msg" is passed on, and this screen finishes.
        User user = (User) this.getIntent().getSerializableExtra("msg");
        Intent intent = new Intent();
        if (getContext().containsProperty("subject_ename")) {
            AppContext.getAppContext().getSession()
                    .setSubject(getContext().getSession().getSubject());
            intent.setClass(this, UISubjectCenter.class);
        } else {
            if(getString(R.string.classification_type).equals("3")){
                Subject subject = new Subject();
                subject.setName(getString(R.string.subject_sname));
                subject.setSubname(getString(R.string.subject_ename));
                subject.setExtra(getString(R.string.series_ename));
                AppContext.getAppContext().getSession().setSubject(subject);
                intent.setClass(this, UISubjectCenter.class);
            } else {
                intent.setClass(this, UISubjectCategory.class);
            }
        }
        intent.putExtra("msg", user);
        this.startActivity(intent);
        this.finish();
    }

}
