package com.dramero.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Environment;

import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;
import com.dramero.bean.DownloadBigFile;

import java.io.File;

public class DownloadBigFileDBWapper {
	
	final String SQL_CREATE_TABLE = "create table downloadbigfile (url varchar(50), filepath varchar(50), filename varchar(64), blockcount varchar(64), blockpos varchar(64), fileSize varchar(64), primary key(url) )";
	final String TABLE_NAME = "downloadbigfile";
	private SQLiteDatabase downloadBigFile2DB;
	private static DownloadBigFileDBWapper instance;
	
	/**
	 * Checks <external storage>/TCXLIFE/OA/<current user>/<cId>/downloadbigfile; for user "u1" and
	 * cId "c9" that is .../TCXLIFE/OA/u1/c9/downloadbigfile. This path is built separately from
	 * the one in makeDownloadBigFileTable, so the two match only when existOrCreateDBDir returns
	 * the same directory.
	 */
	private boolean isExistSetting() {
		if (isSdcardExist()) {
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			StringBuilder pathForDownloadBigFileDb = new StringBuilder();
			pathForDownloadBigFileDb.append(sd);
			pathForDownloadBigFileDb.append("/TCXLIFE/OA/");
			pathForDownloadBigFileDb.append(ChatSDK.Instance().getCurrentUser());
			pathForDownloadBigFileDb.append("/");
			pathForDownloadBigFileDb.append(COMMON_DATA.myUserInfo.cId);
			pathForDownloadBigFileDb.append("/");
			pathForDownloadBigFileDb.append("downloadbigfile");
			boolean isExist = new File(pathForDownloadBigFileDb.toString()).exists();
			if (!isExist) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Drops the singleton without closing downloadBigFile2DB.
	 */
	public static void clear(){
		instance = null;
	}
	
	/**
	 * Returns true only for the MEDIA_MOUNTED state; storage mounted read-only counts as absent.
	 */
	private static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Once a connection is cached this returns true at once, so the storage and directory checks
	 * only apply to the first open.
	 */
	private boolean makeDownloadBigFileTable() {
		try {
			if (downloadBigFile2DB != null) {
				return true;
			}
			if (!isSdcardExist()) {
				return false;
			}
			String dir = ChatSDK.Instance().existOrCreateDBDir();
			if (dir.isEmpty()) {
				return false;
			}
			StringBuilder pathForDownloadBigFileDb = new StringBuilder();
			pathForDownloadBigFileDb.append(dir);
			pathForDownloadBigFileDb.append("/");
			pathForDownloadBigFileDb.append("downloadbigfile");
			downloadBigFile2DB = SQLiteDatabase.openOrCreateDatabase(
					pathForDownloadBigFileDb.toString(), null);
			if (downloadBigFile2DB == null) {
				return false;
			}
			// The CREATE runs on every first open in a process; on an existing file it throws
			// because the table already exists. The inner catch swallows that error, and a
			// disk-full error here too, so the method still returns true with the connection
			// cached.
			try {
				downloadBigFile2DB.execSQL(SQL_CREATE_TABLE);
			}  catch (SQLiteFullException e) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ChatSDK.Instance().toDoDiskFull();
					}
				}).start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} catch (SQLiteFullException e) {
			// The outer handlers are reached only when opening failed before a connection was
			// cached, so the field stays null and the next call tries again.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ChatSDK.Instance().toDoDiskFull();
				}
			}).start();
			return false;
		} catch (Throwable e) {
			return false;
		}
		return true;
	}
	
	public static DownloadBigFileDBWapper getInstance() {
		if (instance == null) {
			instance = new DownloadBigFileDBWapper();
		}
		return instance;
	}
	
	/**
	 * Returns null when the file does not exist yet, when opening fails, or when no row has this
	 * url.
	 */
	public DownloadBigFile getDownloadBigFileByUrl(String url) {
		if (!isExistSetting()) {
			return null;
		}
		if (!makeDownloadBigFileTable()) {
			return null;
		}
		
		// The projection is a single string holding six comma-separated names; SQLite sees them as
		// six result columns, which are read by index 0 to 5 below.
		Cursor cur = downloadBigFile2DB.query(TABLE_NAME, new String[] {
				"url,filepath,filename,blockcount,blockpos,fileSize" }, "url = ?",
				new String[] { url }, null, null, null, null);
		DownloadBigFile bigFile = null;
		// url is the primary key, so at most one row matches. Integer.parseInt and Long.parseLong
		// throw on null or non-numeric text, and nothing here catches that.
		while (cur.moveToNext()) {
			bigFile = new DownloadBigFile();
			bigFile.url = cur.getString(0);
			bigFile.filepath = cur.getString(1);
			bigFile.filename = cur.getString(2);
			bigFile.blockcount = Integer.parseInt(cur.getString(3));
			bigFile.blockpos = Integer.parseInt(cur.getString(4));
			bigFile.fileSize = Long.parseLong(cur.getString(5));
		}
		cur.close();
		return bigFile;
			
	}
	
	/**
	 * The result of db.insert is not checked, so inserting a url that already exists keeps the
	 * stored row and still returns true.
	 */
	public boolean insertDownloadBigFile(DownloadBigFile dbf) {
		if (!makeDownloadBigFileTable()) {
			return false;
		}
		SQLiteDatabase db = downloadBigFile2DB;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("url", dbf.url);
			values.put("filepath", dbf.filepath);
			values.put("filename", dbf.filename);
			values.put("blockcount", String.valueOf(dbf.blockcount));			
			values.put("blockpos", String.valueOf(dbf.blockpos));
			values.put("fileSize", String.valueOf(dbf.fileSize));
			db.insert(TABLE_NAME, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (SQLiteFullException e) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ChatSDK.Instance().toDoDiskFull();					
				}
			}).start();
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A failed commit has already ended the transaction.
		if (db.inTransaction()) {
			db.endTransaction();
		}
		return false;
	}
	
	/**
	 * Changes only blockpos. A url with no row updates nothing and still returns true.
	 */
	public boolean updateDownloadBigFileByUrl(String url, int blockpos) {
		
		if (!makeDownloadBigFileTable()) {
			return false;
		}
		SQLiteDatabase db = downloadBigFile2DB;
		String[] arr = new String[1];
		arr[0] = url;
		try {
			ContentValues cv = new ContentValues();
			cv.put("blockpos", String.valueOf(blockpos));
			db.beginTransaction();
			db.update(TABLE_NAME, cv, "url=?", arr);
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		} catch (SQLiteFullException e) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ChatSDK.Instance().toDoDiskFull();					
				}
			}).start();
		} catch (Throwable e) {
		}
		// Reached only after an exception. Ending the transaction that is still open rolls it
		// back, because setTransactionSuccessful was never reached.
		if (db.inTransaction()) {
			db.endTransaction();
		}
		return false;
	}
}
