/*
 * Opens a per-user SQLite database for mail settings and contacts through a single shared helper.
 * The file is created on first use, and onCreate then builds three tables: protocol_table,
 * addresser_table and contacts_table. protocol_table is seeded with twelve server rows: for each
 * of three hosts, an smtp and imap pair on ports 25/143 with ssl 0 and 465/993 with ssl 1.
 */
package com.cytenix.chatoa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dramero.ChatSDK;

public class DBHelper extends SQLiteOpenHelper {

	private DBHelper(Context context) {
		// The file name is the current user followed by "email.db", so user "alice" gives
		// "aliceemail.db"; version 1.
		super(context, ChatSDK.getCurrentUser() + "email.db", null, 1);
	}

	private static DBHelper dbHelper;

	/**
	 * Only the first call builds the instance, so its context and the user name it reads stay in
	 * use; later context arguments are ignored.
	 */
	public static DBHelper getInstance(Context context) {
        if(dbHelper == null)
            dbHelper = new DBHelper(context);
        return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String protocolTable = "create table if not exists protocol_table"
				+ "(id integer primary key autoincrement,name varchar(20) ,host varchar(20) ,port varchar(20),ssl integer ); ";
		db.execSQL(protocolTable);
		// Passing null for id lets autoincrement assign it; ports are stored as text and ssl as 0
		// or 1.
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "smtp", "smtp.qq.com", "25", "0" });
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "imap", "imap.qq.com", "143", "0" });

		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "smtp", "smtp.qq.com", "465", "1" });
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "imap", "imap.qq.com", "993", "1" });
		
		//163
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "smtp", "smtp.163.com", "25", "0" });
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "imap", "imap.163.com", "143", "0" });
		
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "smtp", "smtp.163.com", "465", "1" });
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "imap", "imap.163.com", "993", "1" });
		
		//126
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "smtp", "smtp.126.com", "25", "0" });
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "imap", "imap.126.com", "143", "0" });
		
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "smtp", "smtp.126.com", "465", "1" });
		db.execSQL("insert into protocol_table  values (null,?,?,?,?);",
				new Object[] { "imap", "imap.126.com", "993", "1" });
		

		// account is unique, so a second row with the same account fails on a plain insert.
		String accountTable = "create table if not exists addresser_table"
				+ "(id integer primary key autoincrement,account varchar(20) unique,password varchar(20) ,name varchar(20) ,isDeleteFromServer integer ,autoDeleteEmailTiem integer ,receiveProtocolName varchar(20) ,receiveProtocolHost varchar(20) ,receiveProtocolPort varchar(20) ,receiveProtocolSsl integer ,sendProtocolName varchar(20) ,sendProtocolHost varchar(20) ,sendProtocolPort varchar(20) ,sendProtocolSsl integer );";
		db.execSQL(accountTable);

		// contactId is unique, one row per contact.
		String contactTable = "create table if not exists contacts_table (id integer primary key autoincrement,contactId integer unique ,textColor integer  ,name varchar(20) ,"
				+ "company varchar(20) ,department varchar(20) ,post varchar(20) ,mail varchar(20) ,phone varchar(20) ,address varchar(20) ,remark varchar(20) ,"
				+ " sortLetters varchar(20) ); ";
		db.execSQL(contactTable);
	}

	/**
	 * This runs only if the version passed to the constructor is raised above a file's stored
	 * version, and it changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
