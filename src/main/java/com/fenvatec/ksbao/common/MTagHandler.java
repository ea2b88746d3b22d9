/*
 * Html tag handler that makes the text between an img start and end tag clickable; a click opens
 * the image browser on the database image path plus imageName. sIndex and eIndex carry state from
 * the opening call to the closing one.
 */
package com.fenvatec.ksbao.common;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.ui.UIImageBrowse;

import org.xml.sax.XMLReader;

/**
 * <br/>功能简述:Html标签处理器，为img标签添加点击查看图片
 */
public class MTagHandler implements Html.TagHandler
{
	private Context mContext;
	private String imageName;
	private int sIndex=0;
	private int eIndex=0;

	public MTagHandler(final Context mContext, final String imageName)
	{
		this.mContext=mContext;
		this.imageName=imageName;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
	{
		// Tag names are lower-cased first, so IMG and img both match.
		if(tag.toLowerCase().equals("img"))
		{
			if(opening)
			{
				// Marks where the tag's output starts, and the closing call spans from here to the
				// new end.
				this.sIndex=output.length();
			}
			else
			{
				this.eIndex= output.length();
				output.setSpan(new MSpan(), sIndex, eIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private class MSpan extends ClickableSpan implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			String path=AppContext.getAppContext().getDBImagePath()+imageName;
			// Swaps the stored context for the current activity at click time, and the intent
			// starts from that activity.
			mContext=AppManager.getAppManager().currentActivity();
			Intent intent=new Intent(mContext,UIImageBrowse.class);
			intent.putExtra("target", "testPager");
			intent.putExtra("imageName", path);
			mContext.startActivity(intent);
			Log.i(MTagHandler.class.getName(), "Load Image onClick...." + path);
		}
	}
}
