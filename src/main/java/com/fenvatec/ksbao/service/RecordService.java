/*
 * Stores and reads learning records and answer records in two local database tables through the
 * shared DBHelper instance. A row in learn_record is keyed by create_time, the millisecond value
 * of the paper's reply start time. It holds the whole ExamPaper serialized into a blob, plus a few
 * plain columns used for listing. Rows in answer_record are keyed by paper id plus the session's
 * username and subject name. init must run first because it sets dbHelper; save and
 * saveAnserRecord check for an existing row and then update or insert, and getList returns
 * lightweight papers whose full content is read back with load.
 */
package com.fenvatec.ksbao.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvatec.ksbao.bean.ExamMode;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.common.DBHelper;
import com.fenvatec.ksbao.util.Benchmark;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordService extends BaseService{

	private static final long serialVersionUID = -919975819585474870L;
	public static final String TAG = RecordService.class.getName();	
	/**
	 * Set in init; every query method goes through it, so init must be called before any of them.
	 */
	private DBHelper dbHelper;

	@Override
	public void init(Context context) {
		super.init(context);
		dbHelper = DBHelper.getInstance(getContext());
	}

	/**
	 * 读取序列化试卷
	 * 
	 * @param time
	 * @return
	 */
	public ExamPaper load(long time) {
		ExamPaper paper = null;
		// Matches on create_time alone, so the value must be the one save used; for example, a
		// paper whose reply start time is 1000 ms is found by load(1000).
		Cursor cursor = dbHelper.query("select exam_paper from learn_record where create_time = ?", new String[] { String.valueOf(time) });
		if (cursor.moveToFirst()) {
			// A blob that fails to deserialize is logged and leaves paper null, the same result as
			// when no row matches.
			try {
				Benchmark.start("RecordDeserialize");
				byte[] data = cursor.getBlob(0);
				paper = (ExamPaper) FileUtils.deserialize(data);
				Benchmark.end("RecordDeserialize");				
			} catch (Exception ex) {
				Log.e(TAG, "学习记录解ExamPaper序列化对象失败",ex);		
			} 
		}
		cursor.close();
		
		return paper;
	}
	
	/**
	 * 序列化试卷
	 * 
	 * @param paper
	 * @return
	 * @throws java.io.IOException
	 */
	public long save(ExamPaper paper) throws IOException {
		// This timestamp is both the stored create_time and the key for the existence check, so
		// saving a paper again with the same start time overwrites its row rather than adding a
		// second one.
		long time = paper.getReplyStartTime().getTime();
		ContentValues values = new ContentValues();
		values.put("id", paper.getId());
		values.put("username", super.getContext().getSession().getUser().getUsername());
		values.put("subject_name", super.getContext().getSession().getSubject().getSubname());
		values.put("title", paper.getName());
		values.put("subtitle", paper.getSubname());
		values.put("mode", paper.getMode().toString());
		values.put("create_time", time);
		// FileUtils.serialize may throw IOException, which leaves the method before any database
		// write.
		values.put("exam_paper", FileUtils.serialize(paper));

		long reVal = 0;

		if (isExsit(time)) {
			reVal = dbHelper.update("learn_record", values, "create_time = ?", new String[] { String.valueOf(time) });
		} else {
			reVal = dbHelper.insert("learn_record", null, values);
		}

		return reVal;
	}
	
	/**
	 * 获取学习记录列表
	 * 
	 * @return
	 */
	public List<ExamPaper> getList() {
		String username = super.getContext().getSession().getUser().getUsername();
		String subject_name = super.getContext().getSession().getSubject().getSubname();
		// Returns only the 20 newest records of the current user and subject, newest first; "limit
		// 0,20" means offset 0 and count 20.
		Cursor cursor = dbHelper.query("select title, mode, create_time from learn_record where username = ? and subject_name = ? order by create_time desc limit 0,20", new String[] {username, subject_name});
		
		List<ExamPaper> list = new ArrayList<ExamPaper>();
		while (cursor.moveToNext()) {
			// Each listed paper carries just its name, mode and start time, without the serialized
			// questions; pass getReplyStartTime().getTime() to load to get the full paper.
			ExamPaper paper = new ExamPaper();
			paper.setName(cursor.getString(0));
			paper.setReplyStartTime(new Date(cursor.getLong(2)));
			// Mode text is compared case-insensitively with the enum names, and anything that is
			// neither Examination nor Exercise falls back to Browse.
			if (cursor.getString(1).equalsIgnoreCase(ExamMode.Examination.toString())) {
				paper.setMode(ExamMode.Examination);
			} else if (cursor.getString(1).equalsIgnoreCase(ExamMode.Exercise.toString())) {
				paper.setMode(ExamMode.Exercise);
			} else {
				paper.setMode(ExamMode.Browse);
			}
			list.add(paper);
		}
		cursor.close();

		return list;
	}
	
	/**
	 * 判断是否存在该学习记录
	 * 
	 * @param time
	 * @return
	 */
	public boolean isExsit(long time) {
		// Existence is decided by create_time alone, with no username or subject filter.
		Cursor cursor = dbHelper.query("select exam_paper from learn_record where create_time = ?", new String[] { String.valueOf(time) });
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}
	
	/**
	 * Removes the learning record with this create_time; no user or subject filter is applied.
	 */
	public long delete(long createTime){
		return dbHelper.delete("learn_record", "create_time = ?", new String[]{String.valueOf(createTime)});
	}
	
	/**
	 * 保存答题记录
	 * @param paper
	 * @return
	 */
	public long saveAnserRecord(ExamPaper paper){
		ContentValues values = new ContentValues();
		values.put("id", paper.getId());
		values.put("username", super.getContext().getSession().getUser().getUsername());
		values.put("subject_name", super.getContext().getSession().getSubject().getSubname());
		// getAnswerRecord later reads this column back, so the string held in the paper's subname
		// is what it returns.
		values.put("record", paper.getSubname());
		values.put("testkind", paper.getTestKind());
		
		long reVal = 0;
		if (isExsitAnswer(paper.getId())) {
			// The update takes the username and subject name from values, so it targets the same
			// row that isExsitAnswer found.
			reVal = dbHelper.update("answer_record", values, "id = ? and username = ? and subject_name = ?", new String[]{String.valueOf(paper.getId()), values.getAsString("username"), values.getAsString("subject_name")});
		} else {
			reVal = dbHelper.insert("answer_record", null, values);
		}		
		return reVal;
	}
	
	/**
	 * 获取答题记录
	 */
	public String getAnswerRecord(int id){
		String username = super.getContext().getSession().getUser().getUsername();
		String subject_name = super.getContext().getSession().getSubject().getSubname();
		String record = null;
		Cursor cursor = dbHelper.query("select record from answer_record where id = ? and username = ? and subject_name = ?", new String[] { String.valueOf(id), username, subject_name });
		// If several rows match, the loop keeps the last row's record; if none match, record stays
		// null.
		while(cursor.moveToNext()){
			record = cursor.getString(0);
		}
		cursor.close();
		return record;
	}
	
	/**
	 * 判断是否存在答题记录
	 * @param id
	 * @return
	 */
	private boolean isExsitAnswer(int id){
		// Uses the same user and subject scope as the update in saveAnserRecord.
		String username = super.getContext().getSession().getUser().getUsername();
		String subject_name = super.getContext().getSession().getSubject().getSubname();
		Cursor cursor = dbHelper.query("select id from answer_record where id = ? and username = ? and subject_name = ?", new String[] {String.valueOf(id), username, subject_name});
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}
	
	/**
	 * 删除当前科目下所有的答题记录
	 * @return
	 */
	public long deleteAllAnswer(){
		String username = super.getContext().getSession().getUser().getUsername();
		String subject_name = super.getContext().getSession().getSubject().getSubname();
		// Limited to the session's user and subject, so answer records for other subjects are
		// kept.
		return dbHelper.delete("answer_record", "username = ? and subject_name = ?", new String[] {username, subject_name});
	}
}
