/*
 * Adds query helpers on top of the static database shared through BaseDataBaseManager, so open()
 * must be called first. Each operation comes in two variants: one catches SQLiteException and the
 * other lets it propagate.
 */
package com.dalvevan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class CLorsaNixDatabaseManager extends BaseDataBaseManager {
	
	public CLorsaNixDatabaseManager(Context con, String dbName) {
		super(con, dbName);
	}
	public CLorsaNixDatabaseManager(Context context,  String dbPath, String dbName) {
		super(context, dbPath, dbName);
	}
	
	/**
	 * Returns null when the query fails, so callers must check the cursor for null.
	 */
	public Cursor FetchQuery( String query) {
		Cursor ResultCursor = null;
		
		try {
			ResultCursor = mDataBase.rawQuery(query, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return ResultCursor;
	}
	public Cursor FetchQueryThrowException( String query) throws SQLiteException{		
		return mDataBase.rawQuery(query, null);
	}

	public boolean ExecuteQuery( String query) {
		boolean bResult = false;
		
		try {
			mDataBase.execSQL(query);
			bResult = true;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return bResult;
	}
	public boolean ExecuteQueryThrowException( String query) throws SQLiteException{	
		mDataBase.execSQL(query);
		return true;
	}
	/**
	 * Runs every statement in one transaction. For example, if the second of three statements
	 * fails, endTransaction in finally rolls back the first and the method returns false.
	 */
	public boolean ExecuteQuery( ArrayList<String> al, boolean bTransaction) {
		try {
			mDataBase.beginTransaction();						// DB 에서 transaction 은 시작한다.
			
			String[] sql = new String[al.size()];
			sql = al.toArray(sql);
			
			for( String query : sql) {
				mDataBase.execSQL(query);
			}
			
			mDataBase.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			
			return false;
		} finally {
			mDataBase.endTransaction();
		}
		
		return true;
	}

}
