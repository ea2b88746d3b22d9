/*
 * Shows a two-level chapter browser and opens a chosen exam paper. onCreate loads the chapter tree
 * from ExamController into namedList and fills a flat ListView with its top-level names. Tapping
 * one flips the ViewFlipper to an expandable list of that chapter's children; tapping a child that
 * is an ExamPaper asks the controller for its questions. The reply reaches handleMessage through
 * the IncomingHandler, which may first show a not-activated prompt before redirectToTest stores
 * the paper and starts the target activity. viewFlipperNum and namedList move together: going in
 * replaces namedList with the chosen child, and titleBack restores its parent.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewFlipper;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamController;
import com.fenvatec.ksbao.core.Session;
import com.fenvatec.ksbao.ui.adapter.ChapterExpandListAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIChapterCategory extends BaseActivity {
	static final String TAG = UIChapterCategory.class.getName();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Code 1 carries the loaded ExamPaper.
			final ExamPaper paper = (ExamPaper) msg.obj;
			// 当为未激活的时候
			if (!getSubject().isActivate() && Session.tryCount < 3
					&& !UIHelper.freeToUse()) {
				// The prompt appears only while the subject is not activated, Session.tryCount is
				// below 3 and free use is off; each confirming click raises tryCount, so after
				// three confirmations (0→1→2→3) later papers open directly.
				UIHelper.showNotActivate(this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						redirectToTest(paper);

						// 记录轮询次数
						++Session.tryCount;
					}
				});
			} else {
				redirectToTest(paper);
			}
			break;
		// 请求失败
		case -2:
			UIHelper.toastMessage(getContext(), msg.obj.toString());
			break;
		case -200:
			System.out.println("获取失败，State: 200");
			break;
		// 请求异常
		case -4:
			AppException e = (AppException) msg.obj;
			e.makeToast(getContext());
			break;
		}

		// Closes the wait dialog from the child click handler whatever the code; the null check
		// covers replies that arrive when no dialog was opened.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	ViewFlipper viewFliper;
	/**
	 * 0 while the chapter list is shown and 1 while one chapter's expandable list is shown; the
	 * click handlers and titleBack use it to tell which level is active.
	 */
	int viewFlipperNum = 0;
	Handler handler = new IncomingHandler(this);
	/**
	 * Re-entry guard for the click handlers, set and cleared within each handler.
	 */
	boolean isClick = false;
	NamedList namedList;
	private ListView listView;
	ExpandableListView expandableListView;
	ChapterExpandListAdapter expanAdapter;
	ProgressDialog waitDialog;

	/** 获取章节列表&预测试book */
	ExamController chapterController;

	/**
	 * Reuses the intent that started this activity, so its extras (examMode, testKind, redirectTo
	 * and any others) travel to the next screen; testKind falls back to -1 when absent.
	 */
	final void redirectToTest(ExamPaper paper) {
		Intent intent = getIntent();
		ExamMode examMode = (ExamMode) intent.getSerializableExtra("examMode");

		int testKind = intent.getIntExtra("testKind", -1);

		paper.setMode(examMode);
		paper.setTestKind(testKind);

		// A Class passed as the redirectTo extra overrides the default UITestPager destination.
		Class<?> klass = (Class<?>) getIntent().getSerializableExtra("redirectTo");
		if (klass != null) {
			intent.setClass(this, klass);
		} else {
			intent.setClass(this, UITestPager.class);
		}

		// 设置题目
		getContext().setExamPaper(paper);

		startActivity(intent);
	}

	public Subject getSubject() {
		return getContext().getSession().getSubject();
	}

	@Override
	protected void onResume() {
		super.onResume();
		chapterController = getContext().getComponent(ExamController.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ui_chapter_category);

		chapterController = getContext().getComponent(ExamController.class);

		// 判断sd卡是否存在
		if (UIHelper.checkSDCardWithDailog(this) == false) {
			// Without an SD card, all the view setup below is skipped and the lists stay unbound.
			return;
		}

		viewFliper = (ViewFlipper) findViewById(R.id.chapterCategory_viewFliper);
		listView = (ListView) findViewById(R.id.chapterCategory_listView);
		expandableListView = (ExpandableListView) findViewById(R.id.chapterCategory_expandableListView);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child clicks are handled only on the second level (viewFlipperNum 1).
				if (!isClick && viewFlipperNum == 1) {
					isClick = true;

					// groupPosition indexes the open chapter's children and childPosition that
					// group's children, so the clicked item is a grandchild of namedList; only
					// ExamPaper items start a request.
					NamedList child = namedList.getChildList().get(groupPosition)
							.getChildList().get(childPosition);
					if (child instanceof ExamPaper) {
						// 等待对话框
						waitDialog = UIHelper.showWaitDialog(UIChapterCategory.this, null);
						ExamPaper paper = (ExamPaper) child;
						chapterController.getTestTopic(paper, handler);
					}
					isClick = false;
				} else {
					Log.i(TAG, "执行了多次点击……");
				}
				return true;
			}
		});
		// getListViewData also assigns namedList the chapter tree root, so it must run before any
		// click handler reads namedList.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, getListViewData(),
				R.layout.item_source_list, new String[] { "Source" },
				new int[] { R.id.itemSourceList_tvTitle });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves down one level: the counter becomes 1, the flipper shows the next view,
				// and createExpanList swaps namedList to the tapped chapter before its name
				// becomes the title.
				if (!isClick && viewFlipperNum != 1) {
					isClick = true;
					viewFlipperNum++;
					viewFliper.showNext();
					createExpanList(position);
					setTitle(namedList.getName());
					isClick = false;
				} else {
					Log.i(TAG, "执行了多次点击……");
				}
			}
		});
	}

	final void createExpanList(int position) {
		// Descends into the chosen child; titleBack undoes this with getParent.
		namedList = namedList.getChildList().get(position);
		expanAdapter = new ChapterExpandListAdapter(this.getContext(),
				namedList.getChildList());
		expandableListView.setAdapter(expanAdapter);
		// Keeps at most one group open: expanding a group collapses every other expanded one, so
		// opening group 2 while group 0 is open closes group 0.
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// 只保留当前展开的分组
				for (int i = 0; i < expanAdapter.getGroupCount(); i++) {
					if (i != groupPosition && expandableListView.isGroupExpanded(i)) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
	}

	private List<Map<String, Object>> getListViewData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// One map per top-level chapter under the key "Source", matching the adapter's from-array,
		// so each row's title shows the chapter name.
		namedList = chapterController.getChapterList();
		// 章节列表
		for (NamedList nList : namedList.getChildList()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Source", nList.getName());
			list.add(map);
		}

		return list;
	}

	@Override
	public void titleBarForLeft(View v) {
		titleBack();
	}

	@Override
	public void titleBarForRight(View v) {
		titleBack();
	}

	private void titleBack() {
		// At the top level, back closes the activity. At the chapter level it flips back, resets
		// the title and moves namedList up to its parent, so the next chapter tap indexes the root
		// again.
		if (viewFlipperNum == 0) {
			this.finish();
		} else {
			viewFliper.showPrevious();
			viewFlipperNum--;
			setTitle("章节列表");
			namedList = namedList.getParent();
		}
	}

	/**
	 * 重新显示时刷新章节列表状态
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "reload chapter list...");

		if (UIHelper.checkSDCardWithDailog(this) == false) {
			return;
		}

		// Only refreshes when a chapter was opened; notifyDataSetChanged redraws the rows and
		// picks up changes such as subnames set through changeColor.
		if (expanAdapter != null) {
			expanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * <p>
	 * Description: 改变章节列表状态,开放其他地方调用
	 * </p>
	 */
	public void changeColor(int id, String subname) {
		// Looks up the paper by id in the open chapter's adapter; nothing changes if no chapter is
		// open or no child matches.
		if (expanAdapter != null) {
			ExamPaper bean = (ExamPaper) expanAdapter.getChildById(id);
			if (bean != null) {
				bean.setSubname(subname);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through titleBack only on its first press, not on repeats; true is returned
		// for every key, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			titleBack();
		}
		return true;
	}

}
