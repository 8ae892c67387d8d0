/*
 * Stores and reads upload resume rows through a lazily opened database. getUploadBigFileByHashCode
 * finds a row by content hash, insertUploadBigFile writes or replaces a whole row, and
 * updateUploadBigFileByHashCode moves only blockpos. Each call goes through db(), which gives null
 * when storage is missing; the read then returns null and the writes false.
 */
package com.dramero.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramero.ChatSDK;
import com.dramero.bean.UploadBigFile;

/**
 * Resume data of chunked uploads, one row per file content MD5, in the SQLite file
 * <ext>/TCXLIFE/OA/<user>/<cId>/uploadbigfile.
 */
public class UploadBigFileDBWapper {
	private static final String TABLE_NAME = "uploadbigfile";
	/**
	 * hashcode is the primary key, so one file content has one row whatever its path or name.
	 */
	private static final String SQL_CREATE_TABLE = "create table if not exists uploadbigfile (hashcode varchar(50) primary key, filepath text, filename text, guid varchar(64), blockcount integer, blockpos integer)";
	private static UploadBigFileDBWapper instance;
	private SQLiteDatabase db;

	public static UploadBigFileDBWapper getInstance() {
		if (instance == null) {
			instance = new UploadBigFileDBWapper();
		}
		return instance;
	}

	/**
	 * Closes the files and forgets them, so the next user's files are opened.
	 */
	public static synchronized void clear() {
		if (instance != null) {
			DBFiles.close(instance.db);
		}
		instance = null;
	}

	/**
	 * Synchronized; the handle is reopened only when the user folder path changes or the handle
	 * was closed.
	 */
	private synchronized SQLiteDatabase db() {
		db = DBFiles.open(db, ChatSDK.Instance().existOrCreateDBDir(), TABLE_NAME, SQL_CREATE_TABLE);
		return db;
	}

	/**
	 * The stored row for this content, or null.
	 */
	public UploadBigFile getUploadBigFileByHashCode(String hashcode) {
		SQLiteDatabase db = db();
		if (db == null) {
			return null;
		}
		// An absent row gives null. A read error is not caught here and reaches the caller.
		Cursor cur = db.query(TABLE_NAME, new String[] { "filepath", "filename", "guid", "blockcount", "blockpos" },
				"hashcode = ?", new String[] { hashcode }, null, null, null);
		UploadBigFile file = null;
		if (cur.moveToFirst()) {
			file = new UploadBigFile();
			file.hashcode = hashcode;
			file.filepath = cur.getString(0);
			file.filename = cur.getString(1);
			file.guid = cur.getString(2);
			file.blockcount = cur.getInt(3);
			file.blockpos = cur.getInt(4);
		}
		cur.close();
		return file;
	}

	public boolean insertUploadBigFile(UploadBigFile file) {
		SQLiteDatabase db = db();
		if (db == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("hashcode", file.hashcode);
			values.put("filepath", file.filepath);
			values.put("filename", file.filename);
			values.put("guid", file.guid);
			values.put("blockcount", file.blockcount);
			values.put("blockpos", file.blockpos);
			// CONFLICT_REPLACE overwrites an earlier row for the same hash, resetting its progress
			// to file.blockpos.
			return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	/**
	 * Records that the chunks before blockpos are on the server.
	 */
	public boolean updateUploadBigFileByHashCode(String hashcode, int blockpos) {
		SQLiteDatabase db = db();
		if (db == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("blockpos", blockpos);
			// An unknown hash changes no row and still returns true.
			db.update(TABLE_NAME, values, "hashcode = ?", new String[] { hashcode });
			return true;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}
}
