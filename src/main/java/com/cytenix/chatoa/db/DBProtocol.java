/*
 * Stores mail server settings (name, host, port, SSL flag) in protocol_table through one shared
 * instance and finds them by an email address's domain. Each query method opens the database from
 * the shared DBHelper, runs one statement and closes it in finally, so no connection is held
 * between calls. Failures are caught and logged, not thrown. SMTP rows are told apart from the
 * rest only by a name equal to 'smtp'.
 */
package com.cytenix.chatoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cytenix.chatoa.domain.mail.Protocol;

import java.util.ArrayList;

public class DBProtocol {
	/**
	 * Created on the first getInstance call; the Context passed then builds the DBHelper, and
	 * later contexts are ignored.
	 */
	private static DBProtocol dbProtocol;
	private DBHelper dbHelper;
	
	private DBProtocol(Context context) {
		this.dbHelper =DBHelper.getInstance(context);
	}
	
	public static DBProtocol getInstance(Context context){
		if(dbProtocol==null){
			dbProtocol= new DBProtocol(context);
		}
		return dbProtocol;
	}
	
	/**
	 * 添加一个协议
	 * @param p
	 */
	public boolean addProtocol(Protocol p){
		SQLiteDatabase database =null;
		// A row equal on all four fields counts as success, so this method never inserts the same
		// protocol twice.
		if (Contains(p)) {			
			return true;
		}
		try {
			database=dbHelper.getWritableDatabase();
			// The first of five columns gets null, the rest take name, host, port and SSL as 1 or
			// 0, so protocol_table's column order must match.
			database.execSQL("insert into protocol_table  values (null,?,?,?,?);",new Object[]{p.name,p.host,p.port,(p.ssl)?1:0});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("db", "添加失败");
			return false;
		}finally {
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
	}
	
	/**
	 * 删除一个协议
	 * @param p
	 */
	public void deleteProtocol(Protocol p){
		SQLiteDatabase database =null;
		try {
			database=dbHelper.getWritableDatabase();
			// The SSL flag is matched as 1 or 0, the same way it is written.
			database.execSQL("delete from protocol_table where name = ? and host = ? and port = ? and ssl = ?;",new Object[]{p.name,p.host,p.port,(p.ssl)?1:0});
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("db", "删除失败");
		}finally {
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
	}
	/**
	 * 清空Protocol表
	 */
	public void clearProtocol(){
		SQLiteDatabase database =null;
		try {
			database=dbHelper.getWritableDatabase();
			database.execSQL("delete from protocol_table ;");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("db", "清空protocol失败");
		}finally {
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
	}
	/**
	 * 查询所有的协议
	 */
	public ArrayList<Protocol> selectAllProtocol(){
		SQLiteDatabase database =null;
		ArrayList<Protocol> protocols=new ArrayList<Protocol>();
		try {
			database=dbHelper.getWritableDatabase();
			Cursor c=database.rawQuery("select * from protocol_table;", null);
			// An empty table or failed open gives an empty list, never null; rows read before an
			// exception stay in the result.
			while (c.moveToNext()) {
				Protocol p=new Protocol();
				p.name=c.getString(c.getColumnIndex("name"));
				p.host=c.getString(c.getColumnIndex("host"));
				p.port=c.getString(c.getColumnIndex("port"));
				// Any stored value other than 1 reads back as false.
				p.ssl=c.getInt(c.getColumnIndex("ssl"))==1;
				protocols.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("db", "查询失败");
		}finally {
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
		return protocols;
	}
	
	/**
	 * 判断协议是否在数据库存在
	 */
	public boolean Contains(Protocol p){
		boolean isContain=false;
		SQLiteDatabase database =null;
		try {
			database = dbHelper.getWritableDatabase();
			// The SSL flag is inlined as a literal 1 or 0, while the other three fields are bound
			// as text.
			Cursor c=database.rawQuery("select * from protocol_table where name = ? and host = ? and port = ? and ssl = "+(p.ssl?1:0)+";",
					new String[]{String.valueOf(p.name), String.valueOf(p.host), String.valueOf(p.port)});
			// True when at least one row matches; a failed query gives false, so addProtocol then
			// tries the insert.
			isContain= c.moveToNext();
		} catch (Exception e) {
		    isContain=false;
		    e.printStackTrace();
			Log.i("db", "查询失败");
		}finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		return isContain;
	}
	
	/**
	 * 根据email地址用户名后面的地址选择出对应的smtp协议
	 * @param userName 用户名
	 * @return ArrayList<Protocol>
	 */
	public ArrayList<Protocol> selectSMTP(String userName) {
		String domain = userName.substring(userName.lastIndexOf("@") + 1);
		// An address ending in '@' returns null rather than an empty list.
		if (TextUtils.isEmpty(domain))
			return null;
		SQLiteDatabase database =null;
		ArrayList<Protocol> list = new ArrayList<Protocol>();
		try {
			database=dbHelper.getWritableDatabase();
			// Substring match: "example.com" becomes "%example.com%", which also matches
			// "smtp.example.com".
			Cursor c = database.rawQuery("select * from protocol_table where host like ? and name = 'smtp';", new String[]{"%" + domain + "%"});
			while (c.moveToNext()) {
				Protocol p = new Protocol();
				p.name = c.getString(c.getColumnIndex("name"));
				p.host = c.getString(c.getColumnIndex("host"));
				p.port = c.getString(c.getColumnIndex("port"));
				p.ssl = c.getInt(c.getColumnIndex("ssl")) == 1;
				list.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("db", "查询失败");
		}finally {
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
		return list;
	}
	/**
	 * 根据email地址用户名后面的地址选择出对应的pop3 或者 imap协议
	 * @param userName 用户名
	 * @return ArrayList<Protocol>
	 */
	public ArrayList<Protocol> selectPOP3orIMAP(String userName) {
		String domain = userName.substring(userName.lastIndexOf("@") + 1);
		if (TextUtils.isEmpty(domain))
			return null;
		SQLiteDatabase database =null;
		ArrayList<Protocol> list = new ArrayList<Protocol>();
		try {
			database=dbHelper.getWritableDatabase();
			// Every row not named 'smtp' is returned, whatever other name it has.
			Cursor c = database.rawQuery("select * from protocol_table where host like ? and name != 'smtp';", new String[]{"%" + domain + "%"});
			while (c.moveToNext()) {
				Protocol p = new Protocol();
				p.name = c.getString(c.getColumnIndex("name"));
				p.host = c.getString(c.getColumnIndex("host"));
				p.port = c.getString(c.getColumnIndex("port"));
				p.ssl = c.getInt(c.getColumnIndex("ssl")) == 1;
				list.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("db", "查询失败");
		}finally {
			if (database!=null&&database.isOpen()) {
				database.close();
			}
		}
		return list;
	}
}
