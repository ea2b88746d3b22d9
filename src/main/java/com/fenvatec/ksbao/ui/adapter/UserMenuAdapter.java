/*
 * Menu list adapter over maps with "id", "name" and "image" entries. getView inflates a row the
 * first time and caches its ViewHolder in views under the item's "id". When countdown is not -1,
 * the row whose name equals the fixed countdown label shows an HTML-colored label with the count.
 * getView(int) reads the views cache.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMenuAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	/**
	 * Filled only when a row is first inflated, and keyed by the row item's "id" value, not by
	 * list position.
	 */
	private Map<Integer, ViewHolder> views = new HashMap<Integer, ViewHolder>();
	public final class ViewHolder
	{
		public TextView tvMenuContent;
		public TextView tvMenuIcon;
		public ImageView imgViewIcon;
	}

	/**
	 * The value -1 turns off the special countdown row.
	 */
	private int countdown;
	private Context mContext;
	public UserMenuAdapter(Context context, List<Map<String, Object>> data,int countdown)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mContext = context;
		this.countdown = countdown;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * The argument is looked up among the "id" values cached at inflation. It returns null for a
	 * row that has not been inflated yet.
	 */
	public ViewHolder getView(int position)
	{
		return views.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_menu, null);
			holder.tvMenuContent = (TextView) convertView
					.findViewById(R.id.itomMenuList_tvContent);
			holder.tvMenuIcon = (TextView) convertView
					.findViewById(R.id.itomMenuList_tvIcon);
			holder.imgViewIcon = (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(holder);
			// The "id" entry must hold an Integer, or this cast throws.
			int id = (Integer) mData.get(position).get("id");
			views.put(id, holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if(countdown != -1 && mData.get(position).get("name").toString().equals("距离考试"))
		{
			// The name is followed by a colon in one color and the count in another. Example:
			// countdown 30 shows the label followed by "30" and a fixed suffix.
			holder.tvMenuContent.setHint(Html.fromHtml("<font color= #ffffff >"+mData.get(position).get("name").toString()+"："+"</font><font color= #079ADE >"+countdown+"天</font>"));
		}
		else
		{
			holder.tvMenuContent.setText(mData.get(position).get("name").toString());
		}
		// "image" may be stored as any value whose text is a drawable resource id. Integer.valueOf
		// parses that text, and non-numeric text throws.
		holder.imgViewIcon.setImageResource(Integer.valueOf(mData.get(position).get(
				"image").toString()));
		return convertView;
	}
}
