/*
 * Keeps one process-wide SQLite helper for the three tables built in onCreate. getInstance lazily
 * creates it once under the class lock, binding it to the application context so no Activity is
 * retained. The four data methods each fetch the writable database and pass their arguments
 * straight to the matching SQLiteDatabase call.
 */
package com.fenvatec.ksbao.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：下载记录、学习记录、答题记录
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ksbao.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not yet exist, so a schema change here
		// reaches existing installs only if DB_VERSION rises and onUpgrade applies it.
		db.execSQL("create table download_file(id integer primary key autoincrement, url text, compelete_size integer, size integer, file_path text, file_type text)");
		// learn_record and answer_record declare id without a primary key, so repeated ids are
		// stored as separate rows.
		db.execSQL("create table learn_record(id integer, username text, subject_name text, title text, subtitle text, mode text, create_time integer, exam_paper blob)");
		db.execSQL("create table answer_record(id integer, username text, subject_name text, record text, testkind integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Even reads open the writable database; the returned Cursor stays open until the caller
	 * closes it.
	 */
	public Cursor query(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}
}
