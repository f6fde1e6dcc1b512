package com.example.lanmeiiptv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytatra.fireiptv.MainActivity;

import java.util.ArrayList;

/**
 * Keeps each channel's chosen source, the recently played channels and the favourites in a SQLite
 * database. Saving a source also marks the channel as the most recently played one.
 */
public class SourceManager {
	private SQLiteDatabase db;

	public SourceManager(Context context) {
		db = context.openOrCreateDatabase("source.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS source (key TEXT PRIMARY KEY, idx TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite (key TEXT PRIMARY KEY)");
		// The shared static favourites list is filled from the database each time a manager is
		// built.
		MainActivity.favorites = getFavoriteList();
	}

	// REPLACE deletes the old row and inserts a new one, so the latest save has the highest rowid.
	public void saveSource(String key, String index) {
		db.execSQL("INSERT OR REPLACE INTO source (key, idx) VALUES (?, ?)", new Object[] {key, index});
	}

	public ArrayList<String> getRecentList() {
		// Newest first, since each save gives its row the highest rowid.
		return readKeys("SELECT key FROM source ORDER BY rowid DESC");
	}

	public ArrayList<String> getFavoriteList() {
		// Favourites come back in the order close last wrote them.
		return readKeys("SELECT key FROM favorite ORDER BY rowid");
	}

	private ArrayList<String> readKeys(String sql) {
		ArrayList<String> keys = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			keys.add(cursor.getString(0));
		}
		cursor.close();
		return keys;
	}

	/**
	 * True only while this thread holds the database lock.
	 */
	public boolean isLocked() {
		return db.isDbLockedByCurrentThread();
	}

	/**
	 * Writes MainActivity.favorites back as the stored favourites, then closes the database.
	 */
	public void close() {
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction, so the table comes to match the
			// list, and a failed insert leaves the old rows. IGNORE drops duplicate keys.
			db.delete("favorite", null, null);
			for (String key : MainActivity.favorites) {
				db.execSQL("INSERT OR IGNORE INTO favorite (key) VALUES (?)", new Object[] {key});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
}
