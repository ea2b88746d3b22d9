/*
 * Grid adapter for a row of bold, centered text tabs. The tabs are built once from string resource
 * ids, one TextView each, and getView always hands back the same instance. SetFocus can therefore
 * recolor tabs in place without a data refresh.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TabGridAdapter extends BaseAdapter
{
	private Context context;
	private TextView[] textviews;

	public TabGridAdapter(Context context, int[] strRes,int width,int height,int te)
	{
		this.context = context;
		// The array length fixes getCount, so the tab count cannot change after construction.
		textviews = new TextView[strRes.length];
		for (int i = 0; i < strRes.length; i++)
		{
			textviews[i] = new TextView(this.context);
			textviews[i].setLayoutParams(new AbsListView.LayoutParams(
					width, height));
			textviews[i].getPaint().setFakeBoldText(true);
			textviews[i].setTextSize(16);
			textviews[i].setGravity(Gravity.CENTER);
			textviews[i].setText(strRes[i]);
			
		}
	}

	@Override
	public int getCount()
	{
		return textviews.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Items are just their positions; the tab text is reached only through getView.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, because reusing it would break the fixed view-per-position
		// mapping that SetFocus depends on.
		return textviews[position];
	}
	
	/**
	 * Paints every other tab with white text on a blue background and inverts the colors for the
	 * chosen one. A position outside 0..count-1 throws at the final two lines.
	 */
	public void SetFocus(int position)
	{
		for(int i=0;i<textviews.length;i++)
		{
			if(i!=position)
			{
				textviews[i].setBackgroundColor(0xFF00A0E9);
				textviews[i].setTextColor(Color.WHITE);
			}
		}
		textviews[position].setBackgroundColor(Color.WHITE);
		textviews[position].setTextColor(0xFF00A0E9);
	}
}
