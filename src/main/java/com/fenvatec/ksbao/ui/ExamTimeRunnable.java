/*
 * Counts elapsed exam seconds, one per run, and posts the time as an mm:ss string with message
 * code 100 to the pager's handler.
 */
package com.fenvatec.ksbao.ui;

import android.os.Message;

class ExamTimeRunnable implements Runnable {
    final UITestPager pager;
    long time;

    ExamTimeRunnable(UITestPager pager) {
        this.pager = pager;
        time = 0;
    }

    @Override
    public void run() {

        time++;
        String min = String.valueOf(time / 60);
        String sec = String.valueOf(time % 60);
        // For example, time 75 gives min "1" and sec "15", which are padded to "01:15"; minutes
        // past 99 keep all their digits.
        String timeStr = twoDigits(min) + ":" + twoDigits(sec);
        Message message = Message.obtain();
        message.what = 100;
        message.obj = timeStr;
        pager.handler.sendMessage(message);
    }

    public String twoDigits(String time) {
        if (time.length() == 1) {
            return "0" + time;
        } else {
            return time;
        }

    }
}
