/*
 * Turns vertical drags in a ScrollView into full-screen toggles for the pager. A down event stores
 * the touch Y in the adapter's oldY. Each move compares the new Y with oldY and fires pagerClick
 * with a tagged throwaway View.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

class FullScreenTouchListener implements View.OnTouchListener {
	float newY;

	FullScreenTouchListener(TestPagerAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onTouch(View v, MotionEvent event) {
		ScrollView scrollView = (ScrollView) v;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.oldY = event.getY();
		}

		if (MotionEvent.ACTION_MOVE == event.getAction()) {
			newY = event.getY();
			// A drag up of more than 3px counts only once the content is scrolled past 50px.
			// Example: oldY 200, newY 195 gives -5; with scrollY 80 full screen is requested.
			if ((newY - adapter.oldY) < -3 && scrollView.getScrollY() > 50) {
				View tagView = new View(TestPagerAdapter.context);
				tagView.setTag("fullScrean");
				adapter.pagerClick.onClick(tagView);

			} else if ((newY - adapter.oldY) > 3) {
				View tagView = new View(TestPagerAdapter.context);
				tagView.setTag("unFullScrean");
				adapter.pagerClick.onClick(tagView);
			}

			// Resetting oldY here makes each move measure only its own step, not the whole drag.
			adapter.oldY = event.getY();

		}

		// Returning false leaves the event to the ScrollView, so it still scrolls.
		return false;
	}

	private final TestPagerAdapter adapter;
}
