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

public class GroupDBWapper {
	
	final String SQL_CREATE_TABLE = "create table group_setting (groupId varchar(50) primary key, state varchar(2))";
	final String TABLE_NAME = "group_setting";
	private SQLiteDatabase group2DB;
	private static GroupDBWapper instance;
	
	/**
	 * Looks for <external storage>/TCXLIFE/OA/<current user>/<cId>/group_setting, for example
	 * .../TCXLIFE/OA/u1/c9/group_setting for user "u1" and cId "c9". It matches the file opened by
	 * makeSettingTable only when existOrCreateDBDir returns that directory.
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
			pathForSettingDb.append("group_setting");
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
		
	/**
	 * A read-only mount does not equal MEDIA_MOUNTED, so it counts as no storage.
	 */
	private static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Opens the file only once; later calls return true from the cached group2DB.
	 */
	private boolean makeSettingTable() {
		try {
			if (group2DB != null) {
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
			pathForSettingDb.append("group_setting");
			group2DB = SQLiteDatabase
					.openOrCreateDatabase(pathForSettingDb.toString(), null);
			if (group2DB == null) {
				return false;
			}
			// On a reused file the CREATE fails because the table exists. That error, like a
			// disk-full error here, is only printed, and the connection stays cached.
			try {
				group2DB.execSQL(SQL_CREATE_TABLE);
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
			// Reached only when the open itself failed, so group2DB is still null and the next
			// call retries the open.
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
	
	/**
	 * Drops the singleton without closing group2DB.
	 */
	public static void clear(){
		instance = null;
	}
	
	public static GroupDBWapper getInstance() {
		if (instance == null) {
			instance = new GroupDBWapper();
		}
		return instance;
	}
	
	/**
	 * Returns "" when there is no file, no row for the groupId, or a null state.
	 */
	public String getSettingByGroupId(String groupId) {
		String settings = "";
		if (!isExistSetting()) {
			return "";
		}
		if (!makeSettingTable()) {
			return "";
		}
		
		Cursor cur = group2DB.query(TABLE_NAME, new String[] {
				"groupId,state" }, "groupId = ?",
				new String[] { groupId }, null, null, null, null);
		// groupId is the primary key, so at most one row comes back.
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
	 * Lists only the groupIds that have a row; their states are not read.
	 */
	public List<String> getSetting() {
		List<String> settings = new ArrayList<String>();
		if (!isExistSetting()) {
			return settings;
		}
		if (!makeSettingTable()) {
			return settings;
		}
		
		Cursor cur = group2DB.query(TABLE_NAME, new String[] {
				"groupId" }, null, null, null, null, null, null);
		while (cur.moveToNext()) {
			String groupTmp = cur.getString(0);
			settings.add(groupTmp);
		}
		cur.close();
		return settings;	
	}
	
	/**
	 * db.insert reports a duplicate groupId by its return value, which is ignored, so the old row
	 * stays and true is returned.
	 */
	public boolean insertSettingByGroupId(String groupId, String state) {
		if (!makeSettingTable()) {
			return false;
		}
		SQLiteDatabase db = group2DB;
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("groupId", groupId);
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
	 * With no file there is nothing to delete, so this returns true without creating one.
	 */
	public boolean deleteSettingByGroupId(String groupId) {
		if (!isExistSetting()) {
			return true;
		}
		if (!makeSettingTable()) {
			return false;
		}
		SQLiteDatabase db = group2DB;
		try {
			db.beginTransaction();
			// A groupId with no row deletes nothing and still counts as success.
			db.delete(TABLE_NAME, "groupId=?", new String[] { groupId });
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
