package com.si.azbuka.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.si.azbuka.database.DatabaseHelper;

/**
 * Base of the table services: open() takes a writable database from DatabaseHelper, close()
 * releases it, and getDatabase() is valid in between.
 */
public class BaseService {

	private final DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public BaseService(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The field is not reset, so getDatabase() returns the closed database until open() runs
	 * again.
	 */
	public void close() {
		dbHelper.close();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}
}
