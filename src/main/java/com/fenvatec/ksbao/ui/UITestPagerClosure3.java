package com.fenvatec.ksbao.ui;

import android.os.Message;

class UITestPagerClosure3 implements Runnable {
    final UITestPager pager;
    long time;

    UITestPagerClosure3(UITestPager pager) {
        this.pager = pager;
        time = 0;
    }

    @Override
    public void run() {

        time++;
        String min = String.valueOf((int) (time / 60));
        String sec = String.valueOf((int) (time % 60));
        String timeStr = Helpers(min) + ":" + Helpers(sec);
        Message message = Message.obtain();
        message.what = 100;
        message.obj = timeStr;
        pager.handler.sendMessage(message);
    }

    public String Helpers(String time) {
        if (time.length() == 1) {
            return "0" + time;
        } else {
            return time;
        }

    }
}
