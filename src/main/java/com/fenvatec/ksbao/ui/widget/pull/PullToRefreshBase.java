/*
 * A vertical layout with a hidden "refreshing" header above a content view that a subclass
 * supplies and that takes all the remaining height. dispatchTouchEvent watches each gesture. A
 * press counts only when the content is scrolled to the top; a release more than PULL_DISTANCE
 * pixels below it shows the header and calls the listener. The refreshing flag blocks further
 * triggers until onRefreshComplete hides the header. Touch events are still passed on to the
 * children.
 */
package com.fenvatec.ksbao.ui.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：内容在顶部时向下拖动超过一定距离松手即刷新，刷新结束调用 onRefreshComplete()
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_DISTANCE = 120;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final T refreshableView;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 16, 0, 16);
		header.setText("正在刷新…");
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This abstract method runs inside the superclass constructor, before any subclass field
		// initialisers, so implementations must not rely on their own fields.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a gesture that began while the content was scrolled down; e.g. pressing at
			// y=50 and releasing at y=200 gives 150 > 120, which triggers a refresh.
			downY = refreshableView.getScrollY() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && !refreshing && onRefreshListener != null) {
				refreshing = true;
				header.setVisibility(View.VISIBLE);
				onRefreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
