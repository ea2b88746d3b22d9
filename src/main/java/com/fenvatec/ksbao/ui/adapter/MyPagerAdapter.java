/*
 * Pages an array of drawables in a ViewPager, one inflated item_page view per image.
 * instantiateItem returns the inflated view itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem casts the key back to a View to remove it. No paging state
 * is saved or restored.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fenvatec.android_code_kjds.R;

public class MyPagerAdapter extends PagerAdapter{
	
	private LayoutInflater mInflater;
	private Drawable[] imageS;
	
	private Context mContext;
	public MyPagerAdapter(Context context,
			Drawable[] imageS) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.imageS = imageS;
	}

	@Override
	public int getCount() {
		return imageS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		 ((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		  View view = mInflater.inflate(R.layout.item_page, null);
		  ImageView image_view = (ImageView) view.findViewById(R.id.imageId);
		  
		  // The index is within bounds as long as the pager asks only for positions below
		  // getCount, which is imageS.length.
		  image_view.setImageDrawable(imageS[position]);
		((ViewPager) container).addView(view,0);
		
		return view;
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Null tells the pager there is no adapter state to save.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}

}
