/*
 * Shows a Pager's topics in a ViewPager, one page per Pager page. Each page inflates a list
 * layout, and its ListView shows that page's topics through TestBrowseListAdapter. instantiateItem
 * moves the shared Pager to the page being built before it reads the topic list, so the Pager's
 * current page follows whichever page the ViewPager created last. Tapping a row numbers the page's
 * topics and opens UITestPager with the paper, the tapped index, browse mode and the title.
 */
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

	/**
	 * Holds only the ListView of the page instantiated most recently, so toListView focuses that
	 * page's list and not necessarily the visible one.
	 */
	private ListView listView;
	Context pContext;
	String title;
	private Pager pager;

	public ItemListPagerAdapter(Context context, Pager pager,
			String title) {
		this.pInflater = LayoutInflater.from(context);
		this.pContext = context;
		this.title = title;
		this.pager = pager;
	}

	public int getCount() {
		// The page count comes straight from the Pager, so the ViewPager has as many pages as the
		// Pager reports.
		return this.pager.getTotalPage();
	}

	public Object instantiateItem(View container, int position) {
		View view = this.pInflater.inflate(R.layout.item_test_ranking,
				null);
		this.listView = ((ListView) view
				.findViewById(R.id.testTankingSub_lvTests));
		((ViewPager) container).addView(view, 0);
		ExamPaper examPaper = new ExamPaper();
		examPaper.setTestKind(this.pager.getFlag());
		// ViewPager positions start at 0 and Pager pages start at 1, so position 0 selects page 1.
		// getPagerList is read after this call so it returns that page's topics.
		this.pager.setCurrentPage(position + 1);
		examPaper.setTopicList(this.pager.getPagerList());
		createList(examPaper, this.listView);
		return view;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void finishUpdate(View container) {
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null means no page state is saved, so pages are rebuilt from the Pager.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {
	}

	public void toListView() {
		this.listView.requestFocus();
	}

	private void createList(final ExamPaper examPaper,
			final ListView listView) {
		// getCurrentPage here still holds the page just set in instantiateItem, which is why
		// createList must run right after that call.
		listView.setAdapter(new TestBrowseListAdapter(examPaper,
				this.pContext, this.pager.getCurrentPage(),
				this.pager.getAvgRows()));
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Renumbers this page's topics from 0 in list order before the paper is handed to
				// UITestPager along with the tapped row index.
				int i = 0;
				for (Topic topic : examPaper.getTopicList())
					topic.setPosition(i++);
				examPaper.setMode(ExamMode.Exercise);
				Intent intent = new Intent(pContext,
						UITestPager.class);
				intent.putExtra("examPaper", examPaper);
				intent.putExtra("index", position);
				intent.putExtra("examMode", ExamMode.Browse);
				intent.putExtra("title", title);
				pContext.startActivity(intent);
			}
		});
	}

	/**
	 * Works with isViewFromObject because instantiateItem returns the inflated view itself as the
	 * page key.
	 */
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
