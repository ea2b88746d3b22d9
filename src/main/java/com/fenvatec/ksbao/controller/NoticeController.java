/*
 * Reads and deletes locally stored notices. They are kept in two context properties,
 * "notice_conetent" and "notice_time", each a JSON object whose keys are numbered from 0
 * ("notice_content0", "notice_time0", and so on). Both methods turn these into a list of maps with
 * the keys noticeContent and noticeTime, and send it to the Handler. A JSON failure shows a toast,
 * and the message is still sent with its what field left unset.
 */
package com.fenvatec.ksbao.controller;

import android.os.Handler;
import android.os.Message;

import com.fenvatec.ksbao.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示类接口控制器
 * 
 */
public class NoticeController extends Controller {

	private static final long serialVersionUID = 7660761312853709904L;

	
	/**
	 * 获取通知
	 * @param handler
	 */
	public void getNotice( Handler handler){
		Message msg = Message.obtain();
		try{
			// The number of notices comes from the length of the content object, so every index
			// below it must also exist in the time object, or a JSONException is thrown.
			if(getContext().containsProperty("notice_conetent")) {
				String content = getContext().getProperty("notice_conetent");
				JSONObject jsonContent = new JSONObject(content);
				String time = getContext().getProperty("notice_time");
				JSONObject jsonTime = new JSONObject(time);
				List<Map<String, String>> noticelist=new ArrayList<Map<String, String>>();
				for(int i=0;i<jsonContent.length();i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("noticeContent",jsonContent.getString("notice_content"+String.valueOf(i)));
					map.put("noticeTime",jsonTime.getString("notice_time"+String.valueOf(i)));
					noticelist.add(map);
				}
				if(noticelist.size()>0){
					msg.what = SUCCESS;
					msg.obj = noticelist;
				}else{
					msg.what = ERROR;
				}
				
			} else {
				msg.what= ERROR;
			}
		} catch (JSONException e) {
			AppException.json(e).makeToast(getContext());;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 删除通知
	 * @param pos
	 * @param handler
	 */
	public void setNotice(int pos, Handler handler){
		// Removes the notice at index pos by moving each later entry down one place and then
		// dropping the last key. For example, with 3 notices and pos 1, entry 2 is copied into 1
		// and key 2 is removed, which leaves the old entries 0 and 2.
		Message msg = Message.obtain();
		try {
			String contentstr=getContext().getProperty("notice_conetent");
			System.out.println(contentstr);
			JSONObject contentJson = new JSONObject(contentstr);
			String time=getContext().getProperty("notice_time");
			System.out.println(time);
			JSONObject timeJson= new JSONObject(time);
			for(int i=0;i<contentJson.length();i++){
				// The last index is skipped because it has no i+1 entry to copy from.
				if(i>=pos&&i!=contentJson.length()-1){
					contentJson.put("notice_content"+String.valueOf(i),contentJson.getString("notice_content"+String.valueOf(i+1)));
					timeJson.put("notice_time"+String.valueOf(i),timeJson.getString("notice_time"+String.valueOf(i+1)));
				}
			}
			contentJson.remove("notice_content"+String.valueOf(contentJson.length()-1));
			timeJson.remove("notice_time"+String.valueOf(timeJson.length()-1));
			 
			if(contentJson.length()>0){
				List<Map<String, String>> noticelist=new ArrayList<Map<String, String>>();
				for(int i=0;i<contentJson.length();i++){
					Map<String, String> map = new HashMap<String, String>();
					map.put("noticeContent",contentJson.getString("notice_content"+String.valueOf(i)));
					map.put("noticeTime",timeJson.getString("notice_time"+String.valueOf(i)));
					noticelist.add(map);
				}
				
				msg.what = SUCCESS;
				msg.obj = noticelist;
			}else{
				msg.what = ERROR;
			}
			// The shortened objects are saved even when no notices remain, so an empty list is
			// stored rather than the old one.
			getContext().setProperty("notice_conetent",contentJson.toString());
			getContext().setProperty("notice_time",timeJson.toString());
		} catch (JSONException e) {
			AppException.json(e).makeToast(getContext());;
		}	
		handler.sendMessage(msg);
	}
}
