/*
 * Reads cached announcement and guide entries from the OtherContent table of a local SQLite file.
 * The constructor opens the file into a static handle shared by every instance, so it must run
 * before any query, and the latest construction decides which file all instances read; colse
 * closes that shared handle for all of them.
 */
package com.fenvatec.ksbao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * e研公告缓存数据库读取
 */

public class EGuideHelper {

	private static SQLiteDatabase guideDB;

	private static String ListTable = "OtherContent";

	/**
	 * Creates missing parent folders and an empty file before opening; any failure is only
	 * printed, leaving the handle as it was.
	 */
	public EGuideHelper(String path) {

		File dir = new File(path).getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File pathfile = new File(path);
		if (!pathfile.exists()) {
			try {
				pathfile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			guideDB = SQLiteDatabase.openOrCreateDatabase(path, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the content of the last TestInfo row read, or null when there is none.
	 */
	public String GetGuideList() {
		String sql = "select content from "+ListTable+" where type = 'TestInfo'";
		Cursor cursor = guideDB.rawQuery(sql, null);
		String data = null;
		while (cursor.moveToNext()) {
			data = cursor.getString(cursor.getColumnIndex("Content")); // 通过字段名 ，来取得相应的值
		}
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}

	public List<Map<String, Object>> GetGuidDirectory(String TID,
			boolean isFirstLevel) {
		List<Map<String, Object>> listGuider = new ArrayList<Map<String, Object>>();

		String sql = null;
		String[] args = null;
		if (isFirstLevel) // 取一级目录
		{
			// First-level entries are those whose TID is one to three characters long and greater
			// than zero.
			sql = "select * from "+ListTable+" where ( TID like '_' or TID like '__' or TID like '___') and TID > 0";

		} else {
			sql = "select * from "+ListTable+" where  TID like ?";
			// Children have the parent TID followed by exactly three characters, e.g. TID "12"
			// matches "12001" but not "1200" or "120011".
			args = new String[] { TID + "___" };
		}
		Cursor cursor = guideDB.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// haveNext is true when Content is exactly two double-quote characters.
			boolean haveNext = cursor.getString(cursor.getColumnIndex("Content")).equals("\"\"");
			String keyword = cursor.getString(cursor.getColumnIndex("KeyWord"));
			String newtid = cursor.getString(cursor.getColumnIndex("TID"));
			Map<String, Object> mapItem = new HashMap<String, Object>();
			mapItem.put("haveNext", haveNext);
			mapItem.put("title", keyword);
			mapItem.put("id", newtid);
			listGuider.add(mapItem);
		}
		if (cursor != null) {
			cursor.close();
		}
		return listGuider;
	}
	
	/***
	 * 
	 * @param keyword 标题
	 * @return
	 */
	public String GetGuideContent(String keyword) {

		String sql = "select content from "+ListTable+" where type = 'TestInfoList' and keyword = ?";
		Cursor cursor = guideDB.rawQuery(sql, new String[] { String.valueOf(keyword) });
		String data = null;
		while (cursor.moveToNext()) {
			data = cursor.getString(cursor.getColumnIndex("Content"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}
	
	/**
	 * Selects by TID instead of keyword and returns the last matching row's content, or null.
	 */
	public String GetGuideContent(long tid) {

		String sql = "select content from "+ListTable+" where type = 'TestInfoList' and TID = '" + tid + "'";
		Cursor cursor = guideDB.rawQuery(sql, null);
		String data = null;
		while (cursor.moveToNext()) {
			data = cursor.getString(cursor.getColumnIndex("Content"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}

	
	public void colse() {
		if (guideDB != null) {
			guideDB.close();
		}
	}
}
