package com.fenvatec.ksbao.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

/**
 * 帮助固定标识的科目库进行增量更新
 */
public class UpdateDBHelper {

	public static final String TAG = UpdateDBHelper.class.getName();
	private static String mainDBName;
	private static String updateDBName;
	private static SQLiteDatabase mainDB = null;
	private static SQLiteDatabase updateDB = null;

	/**
	 * Runs one full incremental update; synchronized because the paths and open databases are
	 * static fields shared by every call. Deletes run before upserts, so an AID both listed in
	 * test_delete and present in the update Test table ends up present.
	 */
	public static synchronized void executeUpdate(String mainDBName,
			String updateDBName) {
		UpdateDBHelper.mainDBName = mainDBName;
		UpdateDBHelper.updateDBName = updateDBName;
		start();
		delete();
		update();
		changeOtherContent();
		updateDBVersion();
		finish();
	}

	/**
	 * 启动方法，初始化资源
	 */
	private static void start() {
		Log.i(TAG, "打开增量数据库和主科目数据库....");
		mainDB = SQLiteDatabase.openDatabase(mainDBName, null,
				SQLiteDatabase.OPEN_READWRITE);
		updateDB = SQLiteDatabase.openDatabase(updateDBName, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * 结束方法，关闭资源
	 */
	private static void finish() {
		Log.i(TAG, "关闭增量数据库和主科目数据库....");
		updateDB.close();
		mainDB.close();
	}

	/**
	 * 更新版本号信息
	 */
	private static void updateDBVersion() {
		// Only the newest DBVersion row of the update database is copied, added as a new row in
		// the main database rather than replacing one.
		Cursor cursor = updateDB
				.rawQuery(
						"select version, Time, BatchID from DBVersion order by id desc limit 1",
						null);
		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("version", cursor.getInt(0));
			values.put("Time", cursor.getString(1));
			values.put("BatchID", cursor.getInt(2));
			mainDB.insert("DBVersion", null, values);
			Log.i(TAG, "更新批字号为：" + "version: " + cursor.getInt(0) + " time: "
					+ new Date(cursor.getString(1)) + " BatchID: "
					+ cursor.getInt(2));
		}
		cursor.close();
	}

	/**
	 * 更新 其他内容信息
	 */
	private static void changeOtherContent() {
		// OtherContent is replaced wholesale; an empty table in the update database leaves the
		// main table empty.
		mainDB.execSQL("delete from OtherContent");
		Cursor cursor = updateDB.rawQuery(
				"select ID, Type, TID, KeyWord, Content from OtherContent",
				null);
		mainDB.beginTransaction();
		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("ID", cursor.getInt(0));
			values.put("Type", cursor.getString(1));
			values.put("TID", cursor.getInt(2));
			values.put("KeyWord", cursor.getString(3));
			values.put("Content", cursor.getString(4));
			mainDB.insert("OtherContent", null, values);
		}
		mainDB.setTransactionSuccessful();
		mainDB.endTransaction();
		cursor.close();
	}

	/**
	 * 删除 test_delete 中列出的考试内容
	 */
	private static void delete() {
		Cursor cursor = updateDB.rawQuery("select aid from test_delete", null);
		System.out.println("delete: " + cursor.getCount());
		mainDB.beginTransaction();
		while (cursor.moveToNext()) {
			mainDB.delete("Test", "AID = ?",
					new String[] { cursor.getInt(0) + "" });
		}
		mainDB.setTransactionSuccessful();
		mainDB.endTransaction();
		cursor.close();
	}

	/**
	 * 更新 考试内容信息
	 */
	private static void update() {
		Cursor cursor = updateDB.rawQuery(
				"select AID, ID, Type, TestContent from Test", null);
		System.out.println("update: " + cursor.getCount());
		mainDB.beginTransaction();
		while (cursor.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("AID", cursor.getInt(0));
			values.put("ID", cursor.getInt(1));
			values.put("Type", cursor.getString(2));
			values.put("TestContent", cursor.getString(3));

			// Upsert keyed on AID; the existence check runs inside this transaction, so a repeated
			// AID in the update rows overwrites the row inserted earlier.
			int aid = cursor.getInt(0);
			if (isExistFromMain(aid)) {
				mainDB.update("Test", values, "AID = ?",
						new String[] { aid + "" });
			} else {
				mainDB.insert("Test", null, values);
			}
		}
		mainDB.setTransactionSuccessful();
		mainDB.endTransaction();
		cursor.close();
	}

	/**
	 * 查找出考试内容中是否有指定aid的内容
	 */
	public static boolean isExistFromMain(int aid) {
		boolean flag = false;
		Cursor cursor = mainDB.rawQuery(
				"select count(*) from Test where AID = ?",
				new String[] { aid + "" });
		if (cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				flag = true;
			}
		}
		cursor.close();
		return flag;
	}
}
