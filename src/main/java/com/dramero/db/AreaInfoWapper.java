package com.dramero.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramero.ChatSDK;

/**
 * Names of countries, provinces and cities by id, read from the area table areainfo(areaId,
 * areaName) of the SQLite file <ext>/TCXLIFE/OA/areainfo, which all users share. The area data
 * itself comes with the vendor's install, not with this SDK; unknown ids give no name.
 */
public class AreaInfoWapper {
	private static final String SQL_CREATE_TABLE = "create table if not exists areainfo (areaId varchar(20) primary key, areaName varchar(64))";
	private static AreaInfoWapper instance;
	private SQLiteDatabase db;

	public static AreaInfoWapper getInstance() {
		if (instance == null) {
			instance = new AreaInfoWapper();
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
	 * The known names of the three ids joined with spaces, e.g. "中国 广东 深圳"; "" when none is known.
	 */
	public String getAddress(String countryId, String provinceId, String cityId) {
		StringBuilder address = new StringBuilder();
		try {
			synchronized (this) {
				db = DBFiles.open(db, ChatSDK.Instance().existOrCreateDBDir2All(), "areainfo", SQL_CREATE_TABLE);
			}
			if (db == null) {
				return "";
			}
			for (String id : new String[] { countryId, provinceId, cityId }) {
				if (id == null || id.isEmpty()) {
					continue;
				}
				Cursor cur = db.query("areainfo", new String[] { "areaName" }, "areaId = ?", new String[] { id },
						null, null, null);
				if (cur.moveToFirst() && cur.getString(0) != null) {
					if (address.length() > 0) {
						address.append(' ');
					}
					address.append(cur.getString(0));
				}
				cur.close();
			}
		} catch (Throwable e) {
			DBFiles.failed(e);
		}
		return address.toString();
	}
}
