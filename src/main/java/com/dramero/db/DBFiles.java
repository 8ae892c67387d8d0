package com.dramero.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import com.dramero.ChatSDK;

import java.io.File;

/**
 * Opens the SQLite files the SDK keeps in the signed-in user's folders on external storage, and
 * hands a full disk on to the connection listeners.
 */
final class DBFiles {
	private DBFiles() {
	}

	/**
	 * The open database for dir/name, reusing current when it is that file; null when dir is ""
	 * (external storage missing). The tables are created when absent.
	 */
	static SQLiteDatabase open(SQLiteDatabase current, String dir, String name, String... createSql) {
		if (dir == null || dir.isEmpty()) {
			return null;
		}
		String path = new File(dir, name).getAbsolutePath();
		if (current != null && current.isOpen() && path.equals(current.getPath())) {
			return current;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		for (String sql : createSql) {
			db.execSQL(sql);
		}
		return db;
	}

	static void close(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	static void failed(Throwable e) {
		if (e instanceof SQLiteFullException) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChatSDK.Instance().toDoDiskFull();
				}
			}).start();
		}
		e.printStackTrace();
	}
}
