/*
 * Shows a list of NamedList entries as category rows with a name and an icon. A Subject entry also
 * shows a register count, formatted from the register_count string with the subject's count, and
 * hides the next-page arrow. Any other entry hides the count and shows the arrow. Views are
 * recycled through a ViewHolder kept in the row's tag.
 */
package com.fenvatec.ksbao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.bean.NamedList;
import com.fenvatec.ksbao.bean.Subject;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	/** 上下文对象 */
	private Context mContext;
	/** 布局加载器 */
	private LayoutInflater mInflater;
	/** 数据源 */
	private List<NamedList> mData;

	/** 构造函数 */
	public CategoryAdapter(Context context,List<NamedList> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mContext = context;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 用于if记录，如果第一次加载的时候则调用if内的方法，如果之前加载过就会把LinearLayout中的各个控件缓存到 convertView
		 * 中，减少了 再一次渲染布局
		 */
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			/* 导入布局并赋值给convertview */
			convertView = mInflater.inflate(R.layout.item_category_list, null);
			/** 获取各个控件的对象 */
			holder.tvCategory = (TextView) convertView
					.findViewById(R.id.itemCategory_tvCategory);
			holder.tvRegistNum = (TextView) convertView
					.findViewById(R.id.itemCategory_tvRegistNum);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.itemCategory_ivImage);
			holder.ivNextPager = (ImageView) convertView
					.findViewById(R.id.itemCategory_ivNextPager);
			/* 绑定到convertview */
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/** 设置TextView显示的内容 */
		holder.tvCategory.setText(mData.get(position).getName());
		// getIcon goes straight to setImageResource, so it must be a drawable resource id.
		holder.ivImage.setImageResource(mData.get(position).getIcon());
		// A Subject gets the count and no arrow in this branch and in the next one alike, so its
		// flag does not change what the row shows.
		if (mData.get(position) instanceof Subject
				&& mData.get(position).getFlag() != -1) {
			Subject subject = (Subject) mData.get(position);
			// The subject's count is passed to Context.getString as the format argument of
			// register_count.
			holder.tvRegistNum.setText(mContext.getString(
					R.string.register_count, subject.getCount()));
			holder.tvRegistNum.setVisibility(View.VISIBLE);
			holder.ivNextPager.setVisibility(View.GONE);
		} else if (mData.get(position) instanceof Subject) {
			Subject subject = (Subject) mData.get(position);
			holder.tvRegistNum.setText(mContext.getString(
					R.string.register_count, subject.getCount()));
			holder.tvRegistNum.setVisibility(View.VISIBLE);
			holder.ivNextPager.setVisibility(View.GONE);
		} else {
			// Every branch sets both visibilities, so a recycled row that last showed a Subject
			// does not keep its count visible here.
			holder.tvRegistNum.setVisibility(View.GONE);
			holder.ivNextPager.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the four views of one inflated row so they are looked up only once.
	 */
	public final class ViewHolder {
		/** 科目分类 */
		public TextView tvCategory;
		/** 注册人数 */
		public TextView tvRegistNum;
		/** 图标 */
		public ImageView ivImage;
		/** 进入下一列表按钮 */
		public ImageView ivNextPager;
	}

}
