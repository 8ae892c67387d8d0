/*
 * Keeps a state string for each userId in a standalone SQLite file named friend_setting under
 * ChatSDK's database directory, with at most one row per userId. makeSettingTable opens the file
 * on first use and caches the connection in the singleton. The readers and the delete first check
 * that the file exists on external storage and treat a missing file as an empty store:
 * getSettingByUserId returns "", getSetting returns an empty list, and delete reports success.
 * Only insertSettingByUserId creates the file when it is missing.
 */
package com.dramero.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Environment;

import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FriendDBWapper {
	
	final String SQL_CREATE_TABLE = "create table friend_setting (userId varchar(50) primary key, state varchar(2))";
	final String TABLE_NAME = "friend_setting";
	private SQLiteDatabase friend2DB;
	private static FriendDBWapper instance;
	
	/**
	 * Builds <external storage>/TCXLIFE/OA/<current user>/<cId>/friend_setting; for user "u1" and
	 * cId "c9" that is .../TCXLIFE/OA/u1/c9/friend_setting. It agrees with makeSettingTable only
	 * when existOrCreateDBDir returns that directory.
	 */
	private boolean isExistSetting() {
		if (isSdcardExist()) {
			String sd = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			StringBuilder pathForSettingDb = new StringBuilder();
			pathForSettingDb.append(sd);
			pathForSettingDb.append("/TCXLIFE/OA/");
			pathForSettingDb.append(ChatSDK.Instance().getCurrentUser());
			pathForSettingDb.append("/");
			pathForSettingDb.append(COMMON_DATA.myUserInfo.cId);
			pathForSettingDb.append("/");
			pathForSettingDb.append("friend_setting");
			boolean isExist = new File(pathForSettingDb.toString()).exists();
			if (!isExist) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
		
	private static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Drops the singleton without closing friend2DB.
	 */
	public static void clear(){
		instance = null;
	}
	
	/**
	 * When friend2DB is already cached this returns true without any further checks.
	 */
	private boolean makeSettingTable() {
		try {
			if (friend2DB != null) {
				return true;
			}
			if (!isSdcardExist()) {
				return false;
			}
			String dir = ChatSDK.Instance().existOrCreateDBDir();
			if (dir.isEmpty()) {
				return false;
			}
			StringBuilder pathForSettingDb = new StringBuilder();
			pathForSettingDb.append(dir);
			pathForSettingDb.append("/");
			pathForSettingDb.append("friend_setting");
			friend2DB = SQLiteDatabase
					.openOrCreateDatabase(pathForSettingDb.toString(), null);
			if (friend2DB == null) {
				return false;
			}
			// The CREATE is tried on every first open. The "table already exists" error on a
			// reused file is printed and ignored, and the method goes on to return true.
			try {
				friend2DB.execSQL(SQL_CREATE_TABLE);
			}  catch (SQLiteFullException e) {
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
		} catch (SQLiteFullException e) {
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
	
	public static FriendDBWapper getInstance() {
		if (instance == null) {
			instance = new FriendDBWapper();
		}
		return instance;
	}
	
	/**
	 * Returns "" when the file or the row is missing, and also when the stored state is null.
	 */
	public String getSettingByUserId(String userId) {
		String settings = "";
		if (!isExistSetting()) {
			return "";
		}
		if (!makeSettingTable()) {
			return "";
		}
		
		Cursor cur = friend2DB.query(TABLE_NAME, new String[] {
				"userId,state" }, "userId = ?",
				new String[] { userId }, null, null, null, null);
		// The primary key allows at most one row, so this loop runs at most once.
		while (cur.moveToNext()) {
			cur.getString(0);
			settings = cur.getString(1);
			if (settings == null) {
				settings = "";
			}
		}
		cur.close();
		return settings;		
	}
	
	/**
	 * Returns only the userIds that have a row, not their state values, in the order SQLite
	 * returns them.
	 */
	public List<String> getSetting() {
		List<String> settings = new ArrayList<String>();
		if (!isExistSetting()) {
			return settings;
		}
		if (!makeSettingTable()) {
			return settings;
		}
		Cursor cur = friend2DB.query(TABLE_NAME, new String[] {
				"userId" }, null, null, null, null, null, null);
		while (cur.moveToNext()) {
			settings.add(cur.getString(0));
		}
		cur.close();
		return settings;	
	}
	
	/**
	 * The result of db.insert is not checked, so a userId that already exists keeps its old state
	 * while this still returns true.
	 */
	public boolean insertSettingByUserId(String userId, String state) {
		if (!makeSettingTable()) {
			return false;
		}
		SQLiteDatabase db = friend2DB;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("state", state);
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
		}  catch (Throwable e) {
			e.printStackTrace();
		}
		// A failed commit has already ended the transaction.
		if (db.inTransaction()) {
			db.endTransaction();
		}
		return false;
	}
	
	/**
	 * A missing file means there is nothing to delete, so this reports success without creating
	 * the file.
	 */
	public boolean deleteSettingByUserId(String userId) {
		if (!isExistSetting()) {
			return true;
		}
		if (!makeSettingTable()) {
			return false;
		}
		SQLiteDatabase db = friend2DB;
		try {
			db.beginTransaction();
			// Deleting a userId that has no row changes nothing and still returns true.
			db.delete(TABLE_NAME, "userId=?", new String[] { userId });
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
		}  catch (Throwable e) {
			e.printStackTrace();
		}
		// A failed commit has already ended the transaction.
		if (db.inTransaction()) {
			db.endTransaction();
		}
		return false;
	}
}
