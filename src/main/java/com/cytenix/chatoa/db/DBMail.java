/*
 * Keeps each account's mail in its own SQLite table inside DBHelper's database, with the table
 * name derived from the account. createTable must run for an account before any other method uses
 * it, because every statement names that table. saveMail inserts or updates a Mail, while the
 * private query and count helpers take a where clause plus bound arguments, which the inbox and
 * folder methods fill with a type number. Types 6 and 7 each hold one marker row that
 * updataExtremeDeleteMail replaces, and getUids gathers server ids so downloads can skip them.
 * Every database access runs inside a method synchronized on the shared instance.
 */
package com.cytenix.chatoa.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytenix.chatoa.DrameRoApplication;
import com.cytenix.chatoa.domain.mail.Addresser;
import com.cytenix.chatoa.domain.mail.Mail;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 邮件表：每个邮箱账户一张表，存放在 DBHelper 的数据库中。
 * type: 0 收件箱；1 草稿；2 已发送；3 发件箱；4 已删除；5 垃圾邮件；6/7 彻底删除的最旧/最新标记
 */
public class DBMail {
    private static DBMail dbMail;

    private DBMail() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DBMail getInstance() {
        if (dbMail == null) {
            dbMail = new DBMail();
        }
        return dbMail;
    }

    private SQLiteDatabase db() {
        return DBHelper.getInstance(DrameRoApplication.getInstance()).getWritableDatabase();
    }

    /**
     * 账户名含有 @ 和 . ，表名只保留字母数字
     */
    private static String table(String account) {
        return "\"mail_" + account.replaceAll("\\W", "_") + "\"";
    }

    public synchronized void createTable(Addresser addresser) {
        // "if not exists" makes repeated calls for the same account harmless.
        db().execSQL("create table if not exists " + table(addresser.account)
                + "(id integer primary key autoincrement,uid varchar(64),mailFrom text,mailTo text,subject text,"
                + "content text,sendDate varchar(20),isSeen integer,hasAttach integer,type integer);");
    }

    /**
     * 新邮件（id为0）插入，已保存的邮件更新
     */
    public synchronized void saveMail(Addresser addresser, Mail mail) {
        ContentValues values = new ContentValues();
        values.put("uid", mail.uid);
        values.put("mailFrom", mail.from);
        values.put("mailTo", mail.to);
        values.put("subject", mail.subject);
        values.put("content", mail.content);
        values.put("sendDate", mail.sendDate);
        values.put("isSeen", mail.isSeen ? 1 : 0);
        values.put("hasAttach", mail.hasAttach ? 1 : 0);
        values.put("type", mail.type);
        // The row id returned by insert is written back into mail.id, so a later saveMail of the
        // same object takes the update branch.
        if (mail.id == 0) {
            mail.id = db().insert(table(addresser.account), null, values);
        } else {
            db().update(table(addresser.account), values, "id = ?", new String[]{String.valueOf(mail.id)});
        }
    }

    private synchronized ArrayList<Mail> query(String account, String where, String... args) {
        ArrayList<Mail> list = new ArrayList<>();
        // The where text is concatenated and only its ? placeholders are bound. Casting sendDate
        // to an integer sorts by time rather than by text; a non-numeric date casts to 0 and sorts
        // after dated mail, and id desc breaks ties.
        Cursor c = db().rawQuery("select * from " + table(account) + " where " + where
                + " order by cast(sendDate as integer) desc, id desc;", args);
        while (c.moveToNext()) {
            Mail mail = new Mail();
            mail.id = c.getLong(c.getColumnIndexOrThrow("id"));
            mail.uid = c.getString(c.getColumnIndexOrThrow("uid"));
            mail.from = c.getString(c.getColumnIndexOrThrow("mailFrom"));
            mail.to = c.getString(c.getColumnIndexOrThrow("mailTo"));
            mail.subject = c.getString(c.getColumnIndexOrThrow("subject"));
            mail.content = c.getString(c.getColumnIndexOrThrow("content"));
            mail.sendDate = c.getString(c.getColumnIndexOrThrow("sendDate"));
            mail.isSeen = c.getInt(c.getColumnIndexOrThrow("isSeen")) == 1;
            mail.hasAttach = c.getInt(c.getColumnIndexOrThrow("hasAttach")) == 1;
            mail.type = c.getInt(c.getColumnIndexOrThrow("type"));
            list.add(mail);
        }
        c.close();
        return list;
    }

    private synchronized int count(String account, String where, String... args) {
        Cursor c = db().rawQuery("select count(*) from " + table(account) + " where " + where + ";", args);
        // An empty cursor yields 0.
        int n = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    /**
     * 收件箱邮件，最新的在前
     */
    public ArrayList<Mail> selectInbox(Addresser addresser) {
        return query(addresser.account, "type = 0");
    }

    public ArrayList<Mail> getFolderMail(String account, int type) {
        // The type is bound as text; the column's integer affinity converts it, so "3" still
        // matches rows stored as 3.
        return query(account, "type = ?", String.valueOf(type));
    }

    public int getCount(String account, int type) {
        return count(account, "type = ?", String.valueOf(type));
    }

    public int getInboxCountUnread(String account) {
        // Counts inbox rows whose isSeen was stored as 0.
        return count(account, "type = 0 and isSeen = 0");
    }

    /**
     * 本地已有的全部服务器邮件标识（包括已删除、垃圾邮件和彻底删除标记），下载时跳过
     */
    public synchronized HashSet<String> getUids(Addresser addresser) {
        HashSet<String> uids = new HashSet<>();
        // Rows with a null uid are left out, and the set collapses any duplicate uids.
        Cursor c = db().rawQuery("select uid from " + table(addresser.account) + " where uid is not null;", null);
        while (c.moveToNext()) {
            uids.add(c.getString(0));
        }
        c.close();
        return uids;
    }

    public synchronized void updateMailRead(Addresser addresser, Mail mail) {
        // The row is matched by id, so a mail whose id is still 0 changes nothing.
        db().execSQL("update " + table(addresser.account) + " set isSeen = ? where id = ?;",
                new Object[]{mail.isSeen ? 1 : 0, mail.id});
    }

    public synchronized void updateMailType(Addresser addresser, Mail mail) {
        db().execSQL("update " + table(addresser.account) + " set type = ? where id = ?;",
                new Object[]{mail.type, mail.id});
    }

    public synchronized void deleteMail(Addresser addresser, Mail mail) {
        db().execSQL("delete from " + table(addresser.account) + " where id = ?;", new Object[]{mail.id});
    }

    /**
     * 彻底删除的标记邮件：6 最旧的一封，7 最新的一封；没有时返回null
     */
    public Mail getExtremeDeleteMail(Addresser addresser, int type) {
        // Because query returns the newest first, this is the most recent row of that type, which
        // is the only one if the one-marker rule holds.
        ArrayList<Mail> list = getFolderMail(addresser.account, type);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 删除原来的标记邮件，由这封邮件接替标记
     */
    public synchronized void updataExtremeDeleteMail(Addresser addresser, Mail mail, int type) {
        // The old marker row is deleted before this mail is retyped, so at most one row carries
        // the type. The mail must not already carry that type, or the delete removes its own row
        // and the update then matches nothing.
        db().execSQL("delete from " + table(addresser.account) + " where type = ?;", new Object[]{type});
        // The object's type is set too, so it agrees with the stored row after the update.
        mail.type = type;
        updateMailType(addresser, mail);
    }
}
