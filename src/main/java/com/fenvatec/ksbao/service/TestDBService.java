/*
 * Keeps one SQLite connection to the current session subject's main database and answers queries
 * over it. It reads chapter JSON, batch IDs and DBVersion rows, and reads question rows from Test.
 * Each question's content is passed through desTest with its batch's DBVersion row, and if that
 * throws, every batch is tried in turn. The inner UpdateDBHelper merges an incremental database
 * file into the main one in a fixed order: read its latest batch, delete listed AIDs, upsert Test
 * rows stamped with that batch, replace OtherContent, then append its DBVersion row. Most methods
 * call initTestDb first, which reopens or switches the shared connection as the subject changes.
 */
package com.fenvatec.ksbao.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvatec.b.a.a_2;
import com.fenvatec.ksbao.bean.DBVersion;
import com.fenvatec.ksbao.bean.Subject;
import com.fenvatec.ksbao.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TestDBService extends BaseService {

    private static final long serialVersionUID = -1205716393991765623L;
    private static final String TAG = TestDBService.class.getName();

    /**
     * Shared main-database connection used by every query here and by UpdateDBHelper; closeDB
     * closes it but keeps the reference, and initTestDb then reopens it because it checks isOpen.
     */
    private SQLiteDatabase testDB;

    @Override
    public void init(Context context) {
        // The base init runs first because initTestDb reads the session through getContext().
        super.init(context);
        initTestDb();

    }

    @Override
    public void destroy(Context context) {
        super.destroy(context);
        closeDB();
    }

    /**
     * The field is not cleared, so later initTestDb calls see a closed handle on the same path and
     * reopen it.
     */
    public void closeDB() {
        if (testDB != null) {
            testDB.close();
        }
    }

    /**
     * True only when the session has a subject, its main DB path is non-empty and that file exists
     * on disk.
     */
    public boolean checkDBExist() {
        Subject subject = getContext().getSession().getSubject();
        return subject != null
                && !StringUtils.isEmpty(subject.getMainDbPath())
                && new File(subject.getMainDbPath()).exists();
    }

    /**
     * Opens the connection when there is none, reopens it if it is closed on the same path, and
     * closes and replaces it when the subject's path differs (e.g. the subject switched from file
     * A to file B). It returns null and leaves the field as it is when there is no session.
     */
    public SQLiteDatabase initTestDb() {
        if (getContext().getSession() != null) {
            Subject subject = getContext().getSession().getSubject();
            if (subject != null && checkDBExist()) {
                if (testDB == null) {
                    testDB = SQLiteDatabase.openDatabase(
                            subject.getMainDbPath(), null,
                            SQLiteDatabase.OPEN_READWRITE);
                } else if (testDB.getPath().equals(subject.getMainDbPath())) {
                    if (!testDB.isOpen()) {
                        testDB = SQLiteDatabase.openDatabase(
                                subject.getMainDbPath(), null,
                                SQLiteDatabase.OPEN_READWRITE);
                    }
                } else {
                    closeDB();
                    testDB = SQLiteDatabase.openDatabase(
                            subject.getMainDbPath(), null,
                            SQLiteDatabase.OPEN_READWRITE);
                }
                return testDB;
            } else {
				// A missing subject or file drops the reference, so a later call has to open the
				// database again.
				testDB=null;
				Log.e(TAG, "Not found");
            }
        }
        return null;
    }

    public String getChapterJson() {
        initTestDb();
        // Returns the Content of the first 'Chapter' row, or null when there is none.
        Cursor cursor = initTestDb().rawQuery(
                "select Content from OtherContent where Type =  'Chapter'",
                null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns false if opening or querying throws, for example when DBVersion is missing. It
     * returns true even when the table is empty, since only the query's success is checked.
     */
    public boolean checkDbFile() {
        Cursor cursor = null;
        try {
            initTestDb();
            cursor = testDB.rawQuery(
                "select BatchID from DBVersion order by id desc limit 1", null);
            if (cursor.moveToFirst()) {
                int batchID = cursor.getInt(0);
                Log.i(TAG, "检查数据库是否能用，batchID: " + batchID);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return true;
    }

    public int getBatchID() {
        // Closes and reopens first, so the read goes through a fresh connection. The result is 0
        // when DBVersion has no rows or the read fails.
        closeDB();
        initTestDb();

        int batchID = 0;
        Cursor cur = testDB.rawQuery(
                "select BatchID from DBVersion order by id desc limit 1", null);
        try {
            if (cur.moveToNext()) {
                batchID = cur.getInt(0);
            }
        } catch (Exception e) {
            Log.i(TAG, "Not BatchID", e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return batchID;
    }

    public DBVersion getBatchTime(int batchID) {
        // With batchID 0 the query takes the DBVersion row with the lowest id instead of matching
        // BatchID. The returned object's pid is always the argument, so in that case it is 0. The
        // method returns null when no row matches.
        closeDB();
        initTestDb();
        DBVersion batchVo = null;
        String sql = "select id, version, Time from DBVersion where BatchID = " + batchID;
        if (batchID == 0) {
            sql = "select id, version, Time from DBVersion order by id asc";
        }
        Cursor cur = testDB.rawQuery(sql, null);
        try {
            if (cur.moveToNext()) {
                batchVo = new DBVersion();
                batchVo.setId(cur.getInt(0));
                batchVo.setVersion(cur.getFloat(1));
                batchVo.setTime(cur.getString(2));
                batchVo.setPid(batchID);
            }
        } catch (Exception e) {
            Log.i(TAG, "Not BatchID", e);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return batchVo;
    }

    /**
     * rowId is a zero-based offset into Test's unordered rows, not an AID. The row's PID selects
     * the DBVersion row passed to desTest.
     */
    public JSONObject getTopicByAtenId(int rowId) throws Exception {
        JSONObject jsonObject = null;
        Cursor cur = initTestDb().rawQuery(
                "select PID, TestContent from Test LIMIT 1 OFFSET ?",
                new String[] { rowId + "" });
        try {
            if (cur.moveToFirst()) {
                int batchID = cur.getInt(0);
                String str = cur.getString(1);

                DBVersion dbVersion = getBatchTime(batchID);
                try {
                    jsonObject = desTest(dbVersion, str);
                } catch (Exception e) {// 解密失败时依次尝试各批次
                    List<DBVersion> batchList = getBatchList();
                    boolean flag = false;
                    for (DBVersion batchVo : batchList) {
                        if (flag) {
                            break;
                        }
                        try {
                            jsonObject = desTest(batchVo, str);
                            flag = true;
                        } catch (Exception e2) {
                            flag = false;
                        }
                    }
                }
            }
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return jsonObject;
    }

    public JSONObject getTopicByAId(int aid) throws Exception {
        JSONObject jsonObject = null;
        // Uses the testDB field without calling initTestDb, so a connection must already be open.
        Cursor cur = testDB.rawQuery(
                "select PID, TestContent from Test where AID = ?",
                new String[] { aid + "" });
        try {
            if (cur.moveToFirst()) {
                int batchID = cur.getInt(0);
                String str = cur.getString(1);

                DBVersion dbVersion = getBatchTime(batchID);
                try {
                    jsonObject = desTest(dbVersion, str);
                } catch (Exception e) {// 解密失败时依次尝试各批次
                    List<DBVersion> batchList = getBatchList();
                    boolean flag = false;
                    for (DBVersion batchVo : batchList) {
                        if (flag) {
                            break;
                        }
                        try {
                            jsonObject = desTest(batchVo, str);
                            flag = true;
                        } catch (Exception e2) {
                            flag = false;
                        }
                    }
                }
            }
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return jsonObject;
    }

    public JSONObject desTest(DBVersion dbVersion, String str)
            throws Exception {
        // The exception from a_2.a, substring or JSON parsing propagates, which is what makes the
        // callers move on to the next batch.
        String time = dbVersion.getTime();
        String splitString = "";
        // Only version exactly 3.0 strips the first five characters of both the content and Time.
        // A string shorter than five characters then makes substring throw.
        if (dbVersion.getVersion() == 3.0f) {
            splitString = "";
            str = str.substring(5, str.length());
            time = time.substring(5, time.length());
        }
        // The inner call combines Time with splitString, and its result is the second argument of
        // the outer call on the content; the outer result must be JSON text.
        String decryptStr = a_2.a(str,
                a_2.a(time, splitString));
        return new JSONObject(decryptStr);
    }

    /**
     * 根据题目Aid 获得 批次号
     *
     * @param aid
     */
    public int getBatchId(int aid) {
        // Uses the Test row's PID, but falls back to the newest DBVersion BatchID when the AID is
        // absent or its PID is 0.
        int batchId = 0;
        initTestDb();
        Cursor cursor = testDB.rawQuery("select PID from Test where AID = ?",
                new String[] { aid + "" });
        try {
            if (cursor.moveToNext()) {
                batchId = cursor.getInt(0);
            }

            if (batchId == 0) {
                cursor = testDB
                        .rawQuery(
                                "select BatchID from DBVersion order by id desc limit 1",
                                null);
                if (cursor.moveToNext()) {
                    batchId = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return batchId;
    }

    /**
     * Every DBVersion row, in the order the query returns them, with BatchID stored as pid. This
     * is the candidate list for the decoding fallback.
     */
    public List<DBVersion> getBatchList() {
        initTestDb();
        Cursor cursor = testDB
                .rawQuery(
                        "select id, version, Time, BatchID from DBVersion",
                        null);
        List<DBVersion> batchList = new ArrayList<DBVersion>();
        try {
            while (cursor.moveToNext()) {
                DBVersion batchVo = new DBVersion();
                batchVo.setId(cursor.getInt(0));
                batchVo.setVersion(cursor.getFloat(1));
                batchVo.setTime(cursor.getString(2));
                batchVo.setPid(cursor.getInt(3));
                batchList.add(batchVo);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return batchList;
    }

    /**
     * The main connection is closed before merging. Each helper step reopens it through
     * initTestDb, and it stays open afterwards. The session must have a subject, or the path
     * lookup throws.
     */
    public synchronized void executeUpdate(String localOutFile) {
        closeDB();
        String mainDbPath = getContext().getSession().getSubject().getMainDbPath();
        new UpdateDBHelper().executeUpdate(mainDbPath, localOutFile);
    }

    /**
     * Merges an incremental database at dbName into the main database at mainDBName. Each step
     * opens and closes its own handle on the increment.
     */
    class UpdateDBHelper {
        private String mainDBName = null;
        private String dbName = null;
        private SQLiteDatabase updateDB = null;
        private float version;
        /**
         * Set by loadPInfo from the increment's newest DBVersion row and written as PID on every
         * Test row that update() copies.
         */
        private int pid = 0; // BatchID号

        public synchronized void executeUpdate(String mainDBName, String dbName) {
            Log.i(TAG, "update db: " + dbName);
            this.mainDBName = mainDBName;
            this.dbName = dbName;
            try {
                // loadPInfo must run before update() because update stamps pid. delete runs before
                // update, so an AID that is both deleted and present in the increment's Test ends
                // up reinserted.
                loadPInfo();

                delete();
                update();
                changeOtherContent();
                updateDBVersion();
            } finally {
                // Runs even when a step throws, closing only the increment. The main connection is
                // left as the steps left it.
                finish();
            }
        }

        public void openUpdateDb() {
            // NO_LOCALIZED_COLLATORS is combined with the zero-valued OPEN_READWRITE mode, so the
            // increment opens read-write without locale collators.
            updateDB = SQLiteDatabase.openDatabase(dbName, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        public void closeUpdateDb() {
            if (updateDB != null) {
                updateDB.close();
            }
        }

        /**
         * 关闭增量数据库连接
         */
        private void finish() {
            Log.i(TAG, "关闭增量数据库和主科目数据库....");
            if (updateDB != null) {
                updateDB.close();
            }
        }

        /**
         * 记录要更新的DB Version
         */
        private void loadPInfo() {
            // If the increment's DBVersion is empty, pid and version keep their previous values,
            // initially 0.
            openUpdateDb();
            Cursor cursor = updateDB
                    .rawQuery(
                            "select BatchID, version from DBVersion order by id desc limit 1",
                            null);
            try {
                if (cursor.moveToFirst()) {
                    pid = cursor.getInt(0);
                    version = cursor.getInt(1);
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeUpdateDb();
            }
        }

        /**
         * 更新主题DB 版本号
         */
        private void updateDBVersion() {
            openUpdateDb();
            initTestDb();
            // The query is limited to one row, so the loop inserts at most one DBVersion row into
            // the main database, without an id column.
            Cursor cursor = updateDB
                    .rawQuery(
                            "select version, Time, BatchID from DBVersion order by id desc limit 1",
                            null);
            try {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("version", cursor.getInt(0));
                    values.put("Time", cursor.getString(1));
                    values.put("BatchID", cursor.getInt(2));
                    testDB.insert("DBVersion", null, values);
                    Log.i(TAG, "更新批字号为：" + "version: " + cursor.getInt(0) + " BatchID: "
                            + cursor.getInt(2));
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeUpdateDb();
            }
        }

        /**
         * 更新其他DB内容
         */
        private void changeOtherContent() {
            openUpdateDb();
            initTestDb();
            // The delete and all inserts share one transaction. An exception skips
            // setTransactionSuccessful, so endTransaction rolls back and the old OtherContent
            // survives.
            Cursor cursor = updateDB
                    .rawQuery(
                            "select ID, Type, TID, KeyWord, Content from OtherContent",
                            null);
            try {
                testDB.beginTransaction();
                testDB.execSQL("delete from OtherContent");
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("ID", cursor.getInt(0));
                    values.put("Type", cursor.getString(1));
                    values.put("TID", cursor.getInt(2));
                    values.put("KeyWord", cursor.getString(3));
                    values.put("Content", cursor.getString(4));
                    testDB.insert("OtherContent", null, values);
                }
                testDB.setTransactionSuccessful();
            } finally {
                testDB.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeUpdateDb();
            }
        }

        /**
         * 从主数据库中删除
         */
        private void delete() {
            openUpdateDb();
            // AIDs are collected and the increment is closed before the main database is touched.
            // Each delete runs on its own, outside any transaction.
            Cursor cursor = updateDB.rawQuery("select aid from test_delete",
                    null);
            System.out.println("delete: " + cursor.getCount());
            List<Integer> delCollection = new ArrayList<Integer>();
            try {
                while (cursor.moveToNext()) {
                    int aid = cursor.getInt(0);
                    delCollection.add(aid);
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeUpdateDb();
            }
            initTestDb();
            for (int aid : delCollection) {
                testDB.delete("Test", "AID = ?", new String[] { aid + "" });
            }
            Log.d(TAG, "delCount: " + delCollection.size());
        }

        /**
         * 在主数据库中更新
         */
        private void update() {
            openUpdateDb();
            initTestDb();
            // Each increment row updates the main row with the same AID if one exists and is
            // inserted otherwise, all in one transaction that rolls back if an exception escapes.
            Cursor cursor = updateDB.rawQuery(
                    "select AID, ID, Type, TestContent from Test", null);
            System.out.println("update: " + cursor.getCount());
            try {
                testDB.beginTransaction();
                while (cursor.moveToNext()) {

                    ContentValues values = new ContentValues();
                    values.put("AID", cursor.getInt(0));
                    values.put("ID", cursor.getInt(1));
                    values.put("Type", cursor.getString(2));
                    values.put("TestContent", cursor.getString(3));
                    values.put("PID", pid);

                    int aid = cursor.getInt(0);

                    if (isExistFromMain(aid)) {
                        testDB.update("Test", values, "AID = ?",
                                new String[] { aid + "" });
                    } else {
                        testDB.insert("Test", null, values);
                    }
                }
                testDB.setTransactionSuccessful();
            } finally {
                testDB.endTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                closeUpdateDb();
            }
        }

        /**
         * True when at least one main Test row has this AID, e.g. a count of 1 or 2 gives true and
         * 0 gives false.
         */
        public boolean isExistFromMain(int aid) {
            initTestDb();
            Cursor cursor = testDB
                    .rawQuery("select count(*) from Test where AID = ?",
                            new String[] { aid + "" });
            try {
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return false;
        }
    }
}
