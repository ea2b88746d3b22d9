/*
 * Runnable that waits 100 ms and then scrolls the scroll view to y = 1000. It returns without
 * scrolling if either view is null; an interrupted sleep is only printed and the scroll still
 * happens.
 */
package com.fenvatec.ksbao.ui;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {
    private final View scroll;
    private final View inner;
    final UITestPager pager;

    ScrollToBottomRunnable(UITestPager pager, View scroll, View inner) {
        this.pager = pager;
        this.scroll = scroll;
        this.inner = inner;
    }

    @Override
    public void run() {
        int offset = 0;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (scroll == null || inner == null) {
            return;
        }
        offset = inner.getMeasuredHeight() - scroll.getHeight();
        if (offset < 0) {
        }
        scroll.scrollTo(0, 1000);
    }
}
