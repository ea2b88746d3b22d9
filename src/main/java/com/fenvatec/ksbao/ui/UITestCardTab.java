/*
 * Shows an answer card for an exam paper: a row of filter tabs above titled grids of topics.
 * onCreate must run initData before initGrid and initCardList, because both read examPaper and the
 * tab labels that initData fills. Picking a tab rebuilds the grids from the full, wrong or
 * unanswered topic list, grouped by topic style. Tapping a topic passes its item id to
 * setCurrentItem on the UITestPager activity held by AppManager, then closes this screen.
 * Examination mode offers two tabs and other modes three.
 */
package com.fenvatec.ksbao.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.ui.adapter.TestCardListAdapter;
import com.fenvatec.ksbao.ui.adapter.TestCardTabAdapter;
import com.fenvatec.ksbao.ui.extend.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UITestCardTab extends BaseActivity {

	private GridView gvTopBar;

	/**
	 * Index of the open topic, from the "currentIndex" extra (default 0). It is always looked up
	 * in the full topic list, not a filtered one, so it picks the same current topic whichever tab
	 * is shown.
	 */
	private int currentIndex;
	TestCardTabAdapter tabAdapter;
	private String[] top_text_array ;
	private TestCardListAdapter cardListAdapter;
	private LinearLayout cardContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test_cart_tab);
		initData();
		initGrid();
		initCardList();
	}

	ExamPaper examPaper;

	private void initData() {
		// A paper passed in the intent takes precedence; the one from getContext is used only when
		// the extra is absent.
		examPaper=(ExamPaper) getIntent().getSerializableExtra("examPaper");
		if(examPaper==null){
			examPaper=getContext().getExamPaper();
		}
		currentIndex=getIntent().getIntExtra("currentIndex", 0);
		
		// Examination mode drops the wrong-answer tab and hides the example view. Tab 1 therefore
		// means unanswered here but wrong answers in other modes, which is why the click handler
		// branches on mode.
		if(examPaper.getMode()==ExamMode.Examination){
			top_text_array = new String[]{"全部试题", "未答题"};
			findViewById(R.id.testCar_example_tab).setVisibility(View.GONE);
		}else{
			top_text_array = new String[]{"全部试题", "答错题", "未答题"};
		}
		
	}
	
	private void initCardList() {
		Topic currentTopic=examPaper.getTopicList().get(currentIndex);
		setGridData(currentTopic, examPaper.getTopicList(),examPaper.getMode());
	}

	private void initGrid() {
		gvTopBar = (GridView) findViewById(R.id.tabGrid_gvTopBar);
		gvTopBar.setNumColumns(top_text_array.length);
		gvTopBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvTopBar.setGravity(Gravity.CENTER);
		gvTopBar.setVerticalSpacing(0);
		int topIndex = 0;
		// Each tab gets an equal share of the display width, e.g. 720 px across three tabs gives
		// 240 px each; the height is one thirteenth of the display height.
		int categoryWidth = getWindowManager().getDefaultDisplay().getWidth()/ top_text_array.length;
		int categoryHeight = getWindowManager().getDefaultDisplay().getHeight() / 13;
		tabAdapter = new TestCardTabAdapter(this, top_text_array, categoryWidth, categoryHeight, topIndex);
		tabAdapter.setFocus(topIndex);
		gvTopBar.setAdapter(tabAdapter);

		gvTopBar.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Tapping the tab that already has focus does nothing, so the cards are not
				// rebuilt.
				if (position != tabAdapter.getCurrentIndex()) {// 点击了不同的条
					tabAdapter.setFocus(position);
					if(examPaper.getMode()==ExamMode.Examination){
						setCardDataOfExamination(position);
					}else{
						setCardData(position);
					}
				}
			}
		});
	}

	protected void setCardDataOfExamination(int position) {
		Topic topic=examPaper.getTopicList().get(currentIndex);
		
		if(position==0){
			setGridData(topic, examPaper.getTopicList(),ExamMode.Examination);
		}else{
			setGridData(topic,examPaper.getUndoTopic(),ExamMode.Examination);
		}
	}

	public void setCardData(int position) {
		Topic topic=examPaper.getTopicList().get(currentIndex);
		if(position==0){
			setGridData(topic, examPaper.getTopicList(),ExamMode.Exercise);
		}else if(position==1){
			setGridData(topic, examPaper.getWrongTopic(),ExamMode.Exercise);
		}else{
			setGridData(topic, examPaper.getUndoTopic(),ExamMode.Exercise);
		}
	}
	
	/**
	 * Clears the container and adds one titled grid per distinct style. LinkedHashMap keeps styles
	 * in order of first appearance, so styles A, B, A give section A with two topics, then section
	 * B. An empty list leaves the container empty.
	 */
	private void setGridData(final Topic topic,List<Topic> topicList,final ExamMode mode) {
		cardContainer=(LinearLayout)findViewById(R.id.test_cart_container);
		cardContainer.removeAllViews();
		//将所有的科目分类型
		Map<String, List<Topic>> topicNameMap = new LinkedHashMap<String, List<Topic>>();
		for (Topic item : topicList) {
			String key = item.getStyle();
			if (!topicNameMap.containsKey(key)) {
				topicNameMap.put(key, new ArrayList<Topic>());
			}
			topicNameMap.get(key).add(item);
		}
		for(String key:topicNameMap.keySet()) {
			View gridView = LayoutInflater.from(this).inflate(R.layout.item_test_card_gridview, null);
			((TextView)(gridView.findViewById(R.id.tv_title))).setText(key);
			GridView grid=(GridView) gridView.findViewById(R.id.grid_test_card);
			grid.setAdapter(new TestCardListAdapter(this, topicNameMap.get(key),topic,mode));
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((UITestPager) AppManager.getAppManager().getActivity(UITestPager.class)).setCurrentItem((int)id);
					// The pager is moved to the chosen topic before this screen closes, so the
					// user lands on that topic.
					UITestCardTab.this.finish();
				}
			});
			cardContainer.addView(gridView);
		}
	}
	
}
