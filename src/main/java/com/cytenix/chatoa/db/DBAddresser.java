/*
 * Stores mail accounts as rows of addresser_table keyed by account, flattening each Addresser and
 * its receive and send Protocol into columns and rebuilding them on read. One lazily created
 * instance is shared, and every public method is synchronized on it and fetches the writable
 * database from DBHelper on each call. A null protocol given to addAddresser is written as an
 * empty Protocol whose null host lands in the Host column, and getAddresser turns that null host
 * back into a null protocol.
 */
package com.cytenix.chatoa.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Protocol;

/**
 * 邮箱账户表 addresser_table（由 DBHelper 创建）
 */
public class DBAddresser {
    private static DBAddresser dbAddresser;

    private DBAddresser() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DBAddresser getInstance() {
        if (dbAddresser == null) {
            dbAddresser = new DBAddresser();
        }
        return dbAddresser;
    }

    private SQLiteDatabase db() {
        return DBHelper.getInstance(DrameRoApplication.getInstance()).getWritableDatabase();
    }

    /**
     * 添加账户；账户已存在时返回false
     */
    public synchronized boolean addAddresser(Addresser a) {
        // Empty protocols let the insert read name, host, port and ssl without null checks, and
        // their null host is what later marks "no protocol saved".
        Protocol r = a.receiveProtocol != null ? a.receiveProtocol : new Protocol();
        Protocol s = a.sendProtocol != null ? a.sendProtocol : new Protocol();
        try {
            // The bound values must stay in the same order as the column list, with booleans
            // stored as 1 or 0.
            db().execSQL("insert into addresser_table(account,password,name,isDeleteFromServer,receiveProtocolName,"
                            + "receiveProtocolHost,receiveProtocolPort,receiveProtocolSsl,sendProtocolName,sendProtocolHost,"
                            + "sendProtocolPort,sendProtocolSsl) values (?,?,?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{a.account, a.password, a.name, a.isDeleteFromServer ? 1 : 0, r.name, r.host, r.port,
                            r.ssl ? 1 : 0, s.name, s.host, s.port, s.ssl ? 1 : 0});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void updateAddresserName(Addresser a) {
        // Only the name column changes; an account with no row updates nothing and raises no
        // error.
        db().execSQL("update addresser_table set name = ? where account = ?;", new Object[]{a.name, a.account});
    }

    public synchronized void updateAddresserProtocol(Addresser a) {
        // Unlike addAddresser, both protocols must be non-null here, since their fields are read
        // directly.
        db().execSQL("update addresser_table set password = ?,receiveProtocolName = ?,receiveProtocolHost = ?,"
                        + "receiveProtocolPort = ?,receiveProtocolSsl = ?,sendProtocolName = ?,sendProtocolHost = ?,"
                        + "sendProtocolPort = ?,sendProtocolSsl = ? where account = ?;",
                new Object[]{a.password, a.receiveProtocol.name, a.receiveProtocol.host, a.receiveProtocol.port,
                        a.receiveProtocol.ssl ? 1 : 0, a.sendProtocol.name, a.sendProtocol.host, a.sendProtocol.port,
                        a.sendProtocol.ssl ? 1 : 0, a.account});
    }

    /**
     * 已保存的账户；没有时返回null。未保存过的协议为null
     */
    public synchronized Addresser getAddresser(String account) {
        Cursor c = db().rawQuery("select * from addresser_table where account = ?;", new String[]{account});
        Addresser a = null;
        // Only the first matching row is read; with no row the method returns null.
        if (c.moveToNext()) {
            a = new Addresser(account, c.getString(c.getColumnIndexOrThrow("password")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getInt(c.getColumnIndexOrThrow("isDeleteFromServer")) == 1,
                    protocol(c, "receiveProtocol"), protocol(c, "sendProtocol"));
        }
        c.close();
        return a;
    }

    /**
     * Reads four columns that share a prefix; for example, "sendProtocol" reads sendProtocolHost,
     * then sendProtocolName, sendProtocolPort and sendProtocolSsl. A null host returns null before
     * the other columns are read, and the port is read as text.
     */
    private static Protocol protocol(Cursor c, String prefix) {
        String host = c.getString(c.getColumnIndexOrThrow(prefix + "Host"));
        if (host == null) {
            return null;
        }
        return new Protocol(c.getString(c.getColumnIndexOrThrow(prefix + "Name")), host,
                c.getString(c.getColumnIndexOrThrow(prefix + "Port")),
                c.getInt(c.getColumnIndexOrThrow(prefix + "Ssl")) == 1);
    }
}
