/*
 * Loads the exam-guide tree from ExamGuideController and shows it in an expandable list. A
 * four-level adapter is chosen when some group's first child has children of its own, and a
 * three-level adapter otherwise. handleMessage stores the tree in examGuide and marks childless
 * groups, and the group click listener later reads that mark. Tapping a child, or a childless
 * group, opens UIExamGuideContent with the row text as its title.
 */
package com.fenvatec.ksbao.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppException;
import com.fenvatec.ksbao.bean.ExamGuide;
import com.fenvatec.ksbao.common.UIHelper;
import com.fenvatec.ksbao.controller.ExamGuideController;
import com.fenvatec.ksbao.ui.adapter.ExamGuideAdapter;
import com.fenvatec.ksbao.ui.adapter.ExamGuideFourAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;
import com.fenvatec.ksbao.ui.extend.IncomingHandler;

/**
 * 显示考试指南列表
 */
public class UIExamGuide extends BaseActivity {

	private ExamGuideController controller;
	private ExpandableListView expandableList;
	ExamGuide examGuide ;
	/**
	 * Set by judgmentFour; true means the tree has four levels.
	 */
	private boolean flag;
	private ProgressDialog waitDialog;
	private Handler handler = new IncomingHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_exam_guide);
		changeTitle();
		controller = getContext().getComponent(
				ExamGuideController.class);
		// Without a passing check, init never runs, so waitDialog and expandableList stay null.
		if (UIHelper.checkSDCardWithDailog(this))

			init(); // 初始化数据

	}

	private void init() {

		waitDialog = UIHelper.showWaitDialog(this, null);
		expandableList = (ExpandableListView) findViewById(R.id.exam_guide_el);
		expandableList.setGroupIndicator(getResources().getDrawable(
				R.drawable.expand_listview_ic));
		controller.getExamGuideList(handler);
		// 点击子条目进入具体页面
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child row view is cast straight to TextView, and its text becomes the
				// content page title.
				String titleName = ((TextView) v).getText().toString();
				Intent intent = new Intent(UIExamGuide.this,
						UIExamGuideContent.class);
				intent.putExtra("title", titleName);
				startActivity(intent);
				return false;
			}
		});
		// 父列表条目点击事件
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean flag = false;
				// Childless groups, marked by judgmentFour, open content and return true, which
				// consumes the click so nothing expands; other groups return false and expand.
				// examGuide must already hold the tree from message code 1.
				if (((ExamGuide) examGuide.getChildList().get(groupPosition)).isOne()) {
					String titleName = ((TextView) v)
							.getText().toString();
					Intent intent = new Intent(UIExamGuide.this,
							UIExamGuideContent.class);
					intent.putExtra("title", titleName);// 具体页面中title标题
					startActivity(intent);
					flag = true;
				}else {
					flag=false;
				}
				
				return flag;
			}
		});
	}

	@Override
	public void handleMessage(Message message) {
		// Code 1 carries the tree, -4 an AppException, and 10 means no data; any other code toasts
		// obj as a String.
		if (message.what == 1) {
			 examGuide = (ExamGuide) message.obj;
			 judgmentFour(examGuide);
			if (flag){
				ExamGuideFourAdapter adapter = new ExamGuideFourAdapter(this,
						examGuide.getChildList());
				expandableList.setAdapter(adapter);
				
			}else{
				ExamGuideAdapter adapter = new ExamGuideAdapter(this,
						examGuide.getChildList(), true);
				expandableList.setAdapter(adapter);
				
				
			}
		} else if (message.what == -4) {
			AppException exception = (AppException) message.obj;
			exception.makeToast(getContext());
		} else if (message.what == 10) {
			showTvNodata();
		} else {
			UIHelper.toastMessage(UIExamGuide.this, (String) message.obj);
		}
		// The wait dialog is cancelled after every message.
		if (waitDialog.isShowing())
			waitDialog.cancel();
	}
	
	
	
	//判断是四级目录的还是第三及目录
	public void judgmentFour(ExamGuide guide){
		
		// First pass: each top-level group with no children is marked as a leaf.
		for (int i = 0; i < guide.getChildList().size(); i++) {
			if(guide.getChildList().get(i).getChildList().size()<=0){
				((ExamGuide) guide.getChildList().get(i)).setOne(true);
			}
		}
		// Second pass: only each group's first child is checked. Example: groups A (no children)
		// and B (first child has children) give false for A, then true for B and the loop stops.
		// With no groups, flag keeps its previous value.
		for (int i = 0; i < guide.getChildList().size(); i++) {
			if (guide.getChildList().get(i).getChildList().size() > 0 && 
				guide.getChildList().get(i).getChildList().get(0).getChildList().size() > 0) {
				flag = true;
				break;
			}else{
				flag = false;
			}
		}
	}
	
	private void changeTitle() {
		TextView tv = getTitleView();
		// Cleared, then the fixed title is appended.
		tv.setText("");
		tv.append("考试指南");
	}
	public void showTvNodata() {// 没有数据判断
		TextView tvNoData = (TextView) findViewById(R.id.uiExamGuide_tvNoData);
		tvNoData.setVisibility(View.VISIBLE);
	}
	
}
