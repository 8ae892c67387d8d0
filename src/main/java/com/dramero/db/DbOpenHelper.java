/*
 * Provides one shared SQLite helper whose database file is named from the current user and cId,
 * and creates eight tables on first open: AsyncTime, departments, uers, friends, blacks, groups,
 * groupmembers and new_friends_msgs. getInstance builds the helper once, on the application
 * context. clear and closeDB both drop the static reference, so the next getInstance builds a new
 * helper and computes the file name from whatever user and cId are current then. closeDB also
 * closes the writable database first and passes a disk-full error to ChatSDK on a background
 * thread.
 */
package com.dramero.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dramero.COMMON_DATA;
import com.dramero.ChatSDK;

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade is empty and the version stays 1, so an existing database file never runs onCreate
	 * again; editing a CREATE string below only affects files created afterwards.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until the first getInstance, and null again after clear or closeDB.
	 */
	private static DbOpenHelper instance;

	/**
	 * Keyed by userId, so each user has a single row holding all of its last-time values as text.
	 */
	private static final String AsyncTime_TABLE_CREATE = "CREATE TABLE "
				+ "AsyncTime"
				+ " (departLastTime TEXT, userLastTime TEXT, groupLastTime TEXT, userMessageLastTime TEXT, groupMessageLastTime TEXT, myDeviceMessageLastTime TEXT, friendLastTime TEXT, blackLastTime TEXT, userId TEXT PRIMARY KEY);";

	private static final String DEPART_TABLE_CREATE = "CREATE TABLE "
			+ "departments"
			+ " (departName TEXT, departDesc TEXT, parentDepartId TEXT, departOrder int, departId TEXT PRIMARY KEY);";

	/**
	 * uers, friends and blacks use the same column list, each keyed by userId.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ "uers"
			+ " (userName TEXT, headUrl TEXT, bgUrl TEXT, skin TEXT, sex TEXT, sign TEXT, countryId TEXT, provinceId TEXT, cityId TEXT, emailUrl TEXT, pubEmailUrl TEXT, tel TEXT, diskUrl TEXT, companyId TEXT, departId TEXT, orderNO int, unread int, userId TEXT PRIMARY KEY);";

	private static final String FRIEND_TABLE_CREATE = "CREATE TABLE "
			+ "friends"
			+ " (userName TEXT, headUrl TEXT, bgUrl TEXT, skin TEXT, sex TEXT, sign TEXT, countryId TEXT, provinceId TEXT, cityId TEXT, emailUrl TEXT, pubEmailUrl TEXT, tel TEXT, diskUrl TEXT, companyId TEXT, departId TEXT, orderNO int, unread int, userId TEXT PRIMARY KEY);";
	
	private static final String BLACK_TABLE_CREATE = "CREATE TABLE "
			+ "blacks"
			+ " (userName TEXT, headUrl TEXT, bgUrl TEXT, skin TEXT, sex TEXT, sign TEXT, countryId TEXT, provinceId TEXT, cityId TEXT, emailUrl TEXT, pubEmailUrl TEXT, tel TEXT, diskUrl TEXT, companyId TEXT, departId TEXT, orderNO int, unread int, userId TEXT PRIMARY KEY);";

	private static final String GROUP_TABLE_CREATE = "CREATE TABLE "
			+ "groups"
			+ " (groupId TEXT PRIMARY KEY, groupName TEXT, groupHeadUrl TEXT, groupDesc TEXT, groupType TEXT);";

	/**
	 * The composite key lets a user appear in many groups but only once per group.
	 */
	private static final String GROUPMEMBERS_TABLE_CREATE = "CREATE TABLE "
			+ "groupmembers"
			+ " (groupId TEXT, userId TEXT, type TEXT,userName TEXT, headUrl TEXT, bgUrl TEXT, skin TEXT, sex TEXT, sign TEXT, countryId TEXT, provinceId TEXT, cityId TEXT, emailUrl TEXT, pubEmailUrl TEXT, tel TEXT, diskUrl TEXT, companyId TEXT, departId TEXT, createTime TEXT, PRIMARY KEY(groupId,userId));";
	
	// 创建添加好友和群组邀请的消息表
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE " + "new_friends_msgs"
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";



	/**
	 * The file name is fixed when the helper is built, so the current user and
	 * COMMON_DATA.myUserInfo must be set before the first getInstance.
	 */
	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * The application context is stored instead of the caller's, so the shared helper does not
	 * hold on to an Activity.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Drops the reference without closing anything; closeDB closes the database before dropping
	 * it.
	 */
	public static void clear(){
		instance = null;
	}

	/**
	 * The parts are joined with no separator, so user "u1" with cId "c9" gives "u1c9_dramero.db".
	 */
	private static String getUserDatabaseName() {
		return ChatSDK.Instance().getCurrentUser() + COMMON_DATA.myUserInfo.cId + "_dramero.db";
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema version yet, that is, on the
	 * first open for a given user and cId.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AsyncTime_TABLE_CREATE);
		db.execSQL(DEPART_TABLE_CREATE);
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(FRIEND_TABLE_CREATE);
		db.execSQL(BLACK_TABLE_CREATE);
		db.execSQL(GROUP_TABLE_CREATE);
		db.execSQL(GROUPMEMBERS_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Acts on the static instance, not necessarily this object, and getWritableDatabase may open
	 * the database only so it can be closed.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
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
			// Cleared even when closing threw, so the next getInstance always builds a fresh
			// helper.
			instance = null;
		}
	}
}
