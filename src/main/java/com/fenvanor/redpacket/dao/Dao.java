/*
 * Base of the DAOs. Each instance takes the writable database from the application's DBHelper when
 * it is built. Subclasses map cursor rows to entities with parseEntity and back with parseValues,
 * read columns through the helpers, and group writes through doWork.
 */
package com.fenvanor.redpacket.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvanor.redpacket.BoyaaApplication;
import com.fenvanor.redpacket.entity.EntityModel;

/**
 * 数据访问的基类: the shared database, the cursor readers, and doWork for writes in one
 * transaction.
 */
public abstract class Dao {

	protected SQLiteDatabase db;

	public interface IDoWork {
		public void dowork();
	}

	public Dao() {
		db = BoyaaApplication.getInstance().getDBHelper().getWritableDatabase();
	}

	public abstract EntityModel parseEntity(Cursor cursor);

	public abstract ContentValues parseValues(EntityModel model);

	/**
	 * getColumnIndex returns -1 for a column the cursor lacks, so the name must be in the query's
	 * projection.
	 */
	protected long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndex(column));
	}

	protected int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	protected String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/**
	 * An exception in dowork is printed and swallowed: the transaction ends without being marked
	 * successful, so its writes roll back and the caller gets no signal.
	 */
	protected void doWork(IDoWork work) {
		try {
			db.beginTransaction();
			work.dowork();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
