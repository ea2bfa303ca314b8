/*
 * Wraps an SQLite database whose schema comes either from string-array resource ids or from
 * in-memory arrays of SQL statements. Callers set the scripts first, then call open, open(boolean)
 * or openEx, use the protected database handle, and finally close. open and open(boolean) pass the
 * resource ids to a nested SQLiteOpenHelper. openEx passes the arrays to that helper, or opens a
 * file directly when a path was given. The helper runs the create script when the database is
 * first created, and on upgrade runs the drop script followed by the create script.
 */
package com.dalvevan.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class BaseDataBaseManager {
	private Context mContext = null;
	private String mDBName = null;
	private String mDBPath = null;
	
	/**
	 * -1 means no resource script has been set, and the helper checks for this value to fall back
	 * to the string arrays.
	 */
	private int mCreateTableScriptId = -1;
	private int mDropTableScriptId = -1;

	private String[] mCreateTableScript = null;
	private String[] mDropTableScript = null;
	
	protected BaseDataBaseOpenHelper mDataBaseOpenHelper = null;
	protected SQLiteDatabase mDataBase = null;

	protected SQLiteDatabase getSQLiteDatabase(){
		return mDataBase;
	}
	
	/**
	 * Passes an empty path, so openEx takes the helper route instead of opening a file path.
	 */
	public BaseDataBaseManager(Context con, String dbName) {
		this(con, "", dbName);
	}
	public BaseDataBaseManager(Context con, String dbPath, String dbName) {
		mContext = con;
		mDBPath = dbPath;
		mDBName = dbName;
		mCreateTableScriptId = -1;
		mDropTableScriptId = -1;
		mCreateTableScript = null;
		mDropTableScript = null;
	}
	
	public void setCreateTableScript(String[] crteScript) {
		mCreateTableScript = crteScript; 
	}

	public void setDropTableScript(String[] dropScript) {
		mDropTableScript = dropScript;
	}

	public void setDDLScript(String[] creteScript, String[] dropScript) {
		setCreateTableScript(creteScript);
		setDropTableScript(dropScript);
	}

	/**
	 * Setters only store values, so they must run before an open call; each open builds a new
	 * helper from the values set at that moment.
	 */
	public void setCreateTableScript(int crteScriptId) {
		this.mCreateTableScriptId = crteScriptId; 
	}
	
	public void setDropTableScript(int dropScriptId) {
		this.mDropTableScriptId = dropScriptId;
	}
	
	public void setDDLScript(int creteScriptId, int dropScriptId) {
		setCreateTableScript(creteScriptId);
		setDropTableScript(dropScriptId);
	}
	
	/**
	 * Tries a writable handle and falls back to a readable one if that throws SQLException; a
	 * failure in the fallback propagates to the caller.
	 */
	public void open() throws SQLException {
		BaseDataBaseOpenHelper dbOpenHelper = new BaseDataBaseOpenHelper(mContext, mDBName, mCreateTableScriptId, mDropTableScriptId);
		mDataBaseOpenHelper = dbOpenHelper;
		try {
			mDataBase = dbOpenHelper.getWritableDatabase();	// open
		} catch (SQLException e) {
			mDataBase = mDataBaseOpenHelper.getReadableDatabase();
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unlike open(), an SQLException here is only printed, so mDataBase is not assigned and keeps
	 * its previous value.
	 */
	public void open(boolean bOnlyRead) {
		BaseDataBaseOpenHelper dbOpenHelper = new BaseDataBaseOpenHelper(mContext, mDBName, mCreateTableScriptId, mDropTableScriptId);
		mDataBaseOpenHelper = dbOpenHelper;
		try {
			if (bOnlyRead) {
				mDataBase = dbOpenHelper.getReadableDatabase();
			} else {
				mDataBase = dbOpenHelper.getWritableDatabase();	// open
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void openEx() throws SQLException {
		// A non-empty path opens that file directly without a helper, so only the first create
		// statement runs, on every call, and the drop script is not used.
		if (!mDBPath.isEmpty()) {
			mDataBase = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);
			mDataBase.execSQL(mCreateTableScript[0]); 
		} else {
			// The helper is built from the string arrays here, so resource ids set with the int
			// setters play no part on this path.
			BaseDataBaseOpenHelper dbOpenHelper = new BaseDataBaseOpenHelper(mContext, mDBName, mCreateTableScript, mDropTableScript);
			mDataBaseOpenHelper = dbOpenHelper;
			try {
				mDataBase = dbOpenHelper.getWritableDatabase();	// open
			} catch (SQLException e) {
				mDataBase = mDataBaseOpenHelper.getReadableDatabase();
				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Closes the database before the helper and nulls both, so a second close does nothing.
	 */
	public void close() {
		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}
		if (mDataBaseOpenHelper != null) {
			mDataBaseOpenHelper.close();
			mDataBaseOpenHelper = null;
		}
	}

	private class BaseDataBaseOpenHelper extends SQLiteOpenHelper {
		private Context mContext = null;
		private String mDBName = null;
		private String mDBPath = null;
		
		private int mCreateTableScriptId = -1;
		private int mDropTableScriptId = -1;
		
		private String[] mCreateTableScript = null;
		private String[] mDropTableScript = null;

		public BaseDataBaseOpenHelper(Context con, String dbName, int crteScriptId, int dropScriptId) {
			this(con, "", dbName, crteScriptId, dropScriptId);
		}
		public BaseDataBaseOpenHelper(Context con,  String dbPath, String dbName, int crteScriptId, int dropScriptId) {
			// The version is fixed at 1; the framework compares it with the version stored in the
			// file to choose between onCreate and onUpgrade.
			super(con, dbName, null, 1);			// database 를 만든다.
			mContext = con;
			mDBPath = dbPath;
			mDBName = dbName;
			mCreateTableScriptId = crteScriptId;		// SQL 이 저장되어 있는 String Values
			mDropTableScriptId = dropScriptId;		// SQL 이 저장되어 있는 String Values
		}
		public BaseDataBaseOpenHelper(Context con, String dbName, String[] aryCreteScript, String[] aryDropScript) {
			super(con, dbName, null, 1);			// database 를 만든다.
			mContext = con;
			mDBName = dbName;
			mCreateTableScript = aryCreteScript;		// SQL 이 저장되어 있는 String Values
			mDropTableScript = aryDropScript;		// SQL 이 저장되어 있는 String Values
			mCreateTableScriptId = -1;
			mDropTableScriptId = -1;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// A set resource id takes priority over the arrays, and with neither set the
				// database stays empty. Statements run in array order, so a table must be created
				// before any statement that depends on it.
				if(-1 != mCreateTableScriptId){
					Resources res = mContext.getResources();
					String[] statements = res.getStringArray(mCreateTableScriptId);
					for (String statement : statements) {
						db.execSQL(statement); 
					}
				}else{
					if( mCreateTableScript!=null && mCreateTableScript.length>0 ){
						Resources res = mContext.getResources();
						String[] statements = mCreateTableScript;
						for (String statement : statements) {
							db.execSQL(statement); 
						}
					}
				}
			}
			catch (Exception ex) {
				// Any failure, such as a missing resource or bad SQL, is shown as a toast and
				// rethrown as SQLException. It then propagates out of getWritableDatabase, where
				// open() and openEx catch it and try a readable handle.
				Toast.makeText(mContext, "BaseDataBaseOpenHelper.onCreate.Exception [" + ex.getMessage() + "]", Toast.LENGTH_SHORT).show();
				throw new SQLException("BaseDataBaseOpenHelper.onCreate.Exception [" + ex.getMessage() + "]");
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				// Drops run first, then onCreate rebuilds the schema from the same kind of source;
				// with no drop script set, the upgrade does nothing.
				if(-1 != mDropTableScriptId){
					Resources res = mContext.getResources();
					String[] statements = res.getStringArray(mDropTableScriptId);
					for (String statement : statements) {
						db.execSQL(statement); 
					}
					onCreate(db);
				}else{
					if( mDropTableScript!=null && mDropTableScript.length>0 ){
						Resources res = mContext.getResources();
						String[] statements = mDropTableScript;
						for (String statement : statements) {
							db.execSQL(statement); 
						}
						onCreate(db);
					}
				}
			}
			catch (Exception ex) {
				// Errors here are only shown as a toast and not rethrown, so opening continues
				// after a failed upgrade.
				Toast.makeText(mContext, "BaseDataBaseOpenHelper.onUpgrade.Exception [" + ex.getMessage() + "]", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
