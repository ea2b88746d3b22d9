package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.Pager;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.ui.UITestPager;

public class ItemListPagerAdapter extends PagerAdapter {

	private LayoutInflater pInflater;

	private ListView listView;
	Context pContext;
	String title;
	private Pager pager;

	public ItemListPagerAdapter(Context paramContext, Pager paramPager,
			String paramString) {
		this.pInflater = LayoutInflater.from(paramContext);
		this.pContext = paramContext;
		this.title = paramString;
		this.pager = paramPager;
	}

	public int getCount() {
		return this.pager.getTotalPage();
	}

	public Object instantiateItem(View paramViewGroup, int paramInt) {
		View localView = this.pInflater.inflate(R.layout.item_test_ranking,
				null);
		this.listView = ((ListView) localView
				.findViewById(R.id.testTankingSub_lvTests));
		((ViewPager) paramViewGroup).addView(localView, 0);
		ExamPaper localExamPaper = new ExamPaper();
		localExamPaper.setTestKind(this.pager.getFlag());
		this.pager.setCurrentPage(paramInt + 1);
		localExamPaper.setTopicList(this.pager.getPagerList());
		createList(localExamPaper, this.listView);
		return localView;
	}

	public boolean isViewFromObject(View paramView, Object paramObject) {
		return paramView == (View) paramObject;
	}

	public void finishUpdate(View paramView) {
	}

	public void restoreState(Parcelable paramParcelable, ClassLoader paramClassLoader) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View paramView) {
	}

	public void toListView() {
		this.listView.requestFocus();
	}

	private void createList(final ExamPaper paramExamPaper,
			final ListView paramListView) {
		TestBrowseListAdapter test = new TestBrowseListAdapter(paramExamPaper,
				this.pContext, this.pager.getCurrentPage(),
				this.pager.getAvgRows());
		paramListView.setAdapter(test);
		paramListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View paramView,
					int paramInt, long paramLong) {

				int i = 0;
				for (Topic localTopic : paramExamPaper.getTopicList())
					localTopic.setPosition(i++);
				paramExamPaper.setMode(ExamMode.Exercise);
				Intent localIntent = new Intent(pContext,
						UITestPager.class);
				localIntent.putExtra("examPaper", paramExamPaper);
				localIntent.putExtra("index", paramInt);
				localIntent.putExtra("examMode", ExamMode.Browse);
				localIntent.putExtra("title", title);
				pContext.startActivity(localIntent);
			}
		});
	}

	public void destroyItem(View paramViewGroup, int paramInt, Object paramObject) {
		((ViewPager) paramViewGroup).removeView((View) paramObject);
	}

}
