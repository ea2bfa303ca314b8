/*
 * Wraps an SQLite database file named by a connection string whose text after the first '=' must
 * be an existing file path. The static helpers open a fresh helper for each call and close
 * everything before they return. Most instance methods keep only the path: they reopen the
 * database through openHelper, do their work, then call closeAll, so no connection survives
 * between calls. Results come back either as strings with one separator between rows and another
 * between fields, or as CObArray lists of ObjectName columns and TextStyle rows of VData. Caught
 * write errors set AppSession result code 7, and most paths store the exception message with
 * setLastData.
 */
package com.calralix.core.jcore.sqllite;

import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import app.common.TextStyle;

import app.query.RunTable;
import app.query.ObjectName;

import app.session.AppSession;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import app.text2.TextHelper;

import app.draw.Context2;

public class CSQLite3DB implements RunDefs {
	/**
	 * Query timeout in milliseconds, converted from a seconds argument, so 300 seconds becomes
	 * 300000.
	 */
	int timeoutMs; // Querytimeout

	/**
	 * Valid only while a method is running; closeAll sets it back to null.
	 */
	public SQLiteDatabase database;
	/**
	 * Rebuilt by openHelper on each instance call and closed and nulled by closeAll; database
	 * comes from it and has the same lifetime.
	 */
	DbOpenHelper helper;
	/**
	 * Stays null when the public constructor rejects its connection string, and SQLiteOpenHelper
	 * treats a null name as an in-memory database.
	 */
	String path;
	boolean keepOpen;
	/**
	 * One typed placeholder parsed by InsertTranMsv: columnIndex is its 0-based position among the
	 * '?' parameters and sqlType a Cursor.FIELD_TYPE_* code, left 0 when the type letter is not
	 * recognised.
	 */
	class ColumnBinding {
		int columnIndex, sqlType;			
	}
	/**
	 * Keyed by column position for getColumnType and by column name for findColumnIndex;
	 * ExecuteTran replaces both maps before each batch.
	 */
	HashMap columnTypeCache = new HashMap(); 
	HashMap columnIndexCache = new HashMap();

	/**
	 * Opens nothing; it only records the path, keepOpen and the timeout. If there is no '=' or the
	 * file does not exist it logs and returns early, so the object still exists with path null and
	 * timeoutMs 0.
	 */
	public CSQLite3DB(Context context, String connString, int TimeoutSeconds, boolean keepOpen) {
		int pos = connString.indexOf('=');
		if (pos < 0) {
			Log.d("lorsanix", "Check file Connection Path " + connString);
			return;
		}
		String filePath = connString.substring(pos + 1);
		if (CIO.FileExist(filePath) == 0) {
			Log.d("lorsanix", "Check filePath " + filePath);
			return;
		}
		this.path = filePath;
		this.keepOpen = keepOpen;
		this.timeoutMs = TimeoutSeconds * 1000;
	}
	
	/**
	 * Runs one statement outside any explicit transaction through a fresh FileDbHelper, so each
	 * call opens and closes its own connection. A bad connection string returns false without
	 * touching AppSession, while a null database or any exception sets result code 7.
	 */
	public static boolean Execute(Context context, String sql, String connString) {
		{
			FileDbHelper helper = null;
			SQLiteDatabase sqliteDB = null;

			try {
				int pos = connString.indexOf('=');
				if (pos < 0) {
					Log.d("lorsanix", "Check file Connection Path " + connString);
					return false;
				}
				String fileName = connString.substring(pos + 1);
				if (CIO.FileExist(fileName) == 0) {
					Log.d("lorsanix", "Check filePath " + fileName);
					return false;
				}

				helper = new FileDbHelper(context, fileName);
				sqliteDB = helper.getWritableDatabase();
				if (sqliteDB == null) {
					AppSession.setResultCode(7);
					return false;
				}
				sqliteDB.execSQL(sql);

			} catch (Exception e) {
				AppSession.setResultCode(7);
				return false;
			} finally {
				if (helper != null)
					helper.close();
				try {
					if (sqliteDB != null)
						sqliteDB.close();
					sqliteDB = null;
				} catch (Exception e) {
				}
			}
		}

		return true;
	}

	/**
	 * Returns all rows as one string, with fields joined by '\f', rows joined by '\b' and SQL NULL
	 * written as an empty field; rows (1,NULL) and (2,'x') give 1\f\b2\fx. Column names are not
	 * included. A bad connection string returns the literal text "false", and an exception returns
	 * an empty string with the message stored through setLastData.
	 */
	public static String Query(Context context, String sql, String connString) {
		StringBuilder returnString = new StringBuilder();
		
		{
			FileDbHelper helper = null;
			Cursor cursor = null;
			SQLiteDatabase sqliteDB = null;

			try {
				int pos = connString.indexOf('=');
				if (pos < 0) {
					Log.d("lorsanix", "Check file Connection Path " + connString);
					return "false";
				}
				String fileName = connString.substring(pos + 1);
				if (CIO.FileExist(fileName) == 0) {
					Log.d("lorsanix", "Check filePath " + fileName);
					return "false";
				}

				helper = new FileDbHelper(context, fileName);
				sqliteDB = helper.getReadableDatabase();

				cursor = sqliteDB.rawQuery(sql, null);

				int cnt = 0;
				while (cursor.moveToNext()) {
					// The separator goes before every row except the first, so the result has no
					// trailing '\b'.
					if (cnt != 0)
						returnString.append('\b');
					TextStyle data = new TextStyle();
					for (int i = 0; i < cursor.getColumnCount(); ++i) {
						if (i != 0)
							returnString.append('\f');
						returnString.append( cursor.getString(i) == null ? "" : cursor.getString(i) );
					}
					++cnt;
				}
			} catch (Exception e) {
	        	AppSession.setLastData(e.getMessage());
				returnString = new StringBuilder("");
			} finally {
				if (cursor != null)
					cursor.close();
				if (helper != null)
					helper.close();
				try {
					if (sqliteDB != null)
						sqliteDB.close();
					sqliteDB = null;
				} catch (Exception e) {
				}
			}
		}

		return returnString.toString();
	}
	
	
	/**
	 * Version 1 with empty callbacks: a file whose stored version is 0 only gets stamped as 1, and
	 * the empty onDowngrade stops SQLiteOpenHelper's default exception when the file reports a
	 * higher version. In every case the tables are left as they are.
	 */
	class DbOpenHelper extends SQLiteOpenHelper {
		public DbOpenHelper(Context context, String dbPath) {super(context, dbPath, null, 1);}
		@Override public void onCreate(SQLiteDatabase db) {}
		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		@Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}

	/**
	 * Behaves like DbOpenHelper but is static, because the static Execute and Query have no
	 * enclosing instance from which to create an inner-class helper.
	 */
	static class FileDbHelper extends SQLiteOpenHelper {
		public FileDbHelper(Context context, String dbPath) {super(context, dbPath, null, 1);}
		@Override public void onCreate(SQLiteDatabase db) {}
		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		@Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}

	/**
	 * Closes and nulls database, then helper. It always returns false, so callers can write return
	 * closeAll() to release resources and report failure in one step. An exception from the first
	 * close skips the second.
	 */
	private boolean closeAll() {
		try
		{
			if (database != null) {database.close(); database = null;}
			if (helper != null)  {helper.close(); helper = null;}
		}catch (Exception e) { e.getStackTrace(); }
		return false;
	}


	/**
	 * Used by OpenDB after it has checked the path, so it stores the path without checking it
	 * again.
	 */
	private CSQLite3DB(String path, int TimeoutSeconds, boolean keepOpen) {
		this.path = path;
		this.keepOpen = keepOpen;
		this.timeoutMs = TimeoutSeconds * 1000;
	}

	/**
	 * Only text starting with lowercase insert, delete or update runs inside an explicit
	 * transaction; anything else, including uppercase INSERT, runs directly. Bit 8 of xcallmode
	 * suppresses the on-screen message, but the message still goes to setLastData. If openHelper
	 * fails, the method returns false without setting a result code.
	 */
	public boolean Execute(String sql, int xcallmode) {
		boolean ismodify = false;
		boolean failed = false;
		try {
			ismodify = (sql.startsWith("insert") || sql.startsWith("delete")
					|| sql.startsWith("update"));

			if (!openHelper())
				return false;

			database = helper.getWritableDatabase();

			if (database == null)
				return closeAll();

			if (ismodify) {
				database.beginTransaction();
				database.execSQL(sql);
				database.setTransactionSuccessful();
			} else {
				database.execSQL(sql);
			}
		} catch (Exception e) {
			D.err(e);
	        String errorString = e.getMessage();
	        if ((xcallmode & 8) == 0)
	        	TextHelper.showMessage((Context2)null, errorString, 5123);
	        AppSession.setLastData(errorString);
	        failed = true;
		} finally {
			// endTransaction is called whether or not a transaction was begun; the empty catch
			// absorbs the error raised when none is active, as on the non-modifying path. A
			// modification without setTransactionSuccessful is rolled back here.
			try {
				if (database != null) {
					database.endTransaction();
				}
			} catch (Exception e) {
			}
			closeAll();
		}
		if (failed) {
			D.w("4");
			AppSession.setResultCode(7);
			return false;
		}
		return true;
	}

	/**
	 * Releases columns and refills it with one ObjectName per result column, then appends one
	 * TextStyle per row to records without clearing it first. Each row holds one VData per column,
	 * set from getString, so every value arrives as text, and startValue numbers the rows from 1.
	 * On failure it returns false with the message in setLastData, and rows already appended stay
	 * in records.
	 */
	public boolean Query(String sql, CObArray columns, CObArray records) {
		Cursor cursor = null;
		try {
			if (!openHelper())
				return false;

			database = helper.getReadableDatabase();
			cursor = database.rawQuery(sql, null);
			RunTable.releaseAll(columns);
	
			int i;
			for(i = 0; i < cursor.getColumnCount(); i++) columns.appendElement(new ObjectName(cursor.getColumnName(i)));
			int cnt = 0;
			
			while (cursor.moveToNext()) {
				TextStyle data = new TextStyle();
				for (i = 0; i < cursor.getColumnCount(); ++i) {
					VData vData = new VData();
					vData.operatorSet(cursor.getString(i));
					data.primaryList.appendElement(vData);
				}
				++cnt;
				data.startValue = cnt;
				records.appendElement(data);
			}
		} catch (Exception e) {
        	AppSession.setLastData(e.getMessage());
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			closeAll();
		}
		return true;
	}

	/**
	 * Matches colName against ObjectName.name ignoring case and caches the position under the
	 * exact colName string, so later lookups skip the scan. The cache only fits the columns list
	 * it was filled from.
	 */
	int findColumnIndex(String colName, CObArray columns) {
		if(columnIndexCache.get(colName) != null)
			return (Integer)columnIndexCache.get(colName);
		else {
			int i = -1;
			Iterator iterator = columns.iterator();
			while (iterator.hasNext()) {
				Object colObject = iterator.next();
				++i;
				if( ((ObjectName)colObject).name.equalsIgnoreCase(colName) )
					break;
			}
			columnIndexCache.put(colName, i);
			return i;
		}
	}
	
	/**
	 * Returns the storage type of column i in the cursor's first row as a Cursor.FIELD_TYPE_*
	 * value (STRING 3, INTEGER 1, FLOAT 2, BLOB 4), or 0 for NULL or any failure, and caches it by
	 * position. It reaches the CursorWindow by reading CursorWrapper's private mCursor field
	 * through reflection. If that field is missing or the cursor is not windowed, the exception is
	 * logged and the type is 0. It also moves the caller's cursor to its first row.
	 */
	int getColumnType(Cursor cursor, int i) {
		if(columnTypeCache.get(i) != null)
			return (Integer)columnTypeCache.get(i);
		else {
			int type = 0;
			CursorWrapper cw = new CursorWrapper(cursor);
			try {
			   Field f = cw.getClass().getDeclaredField("mCursor");
			   f.setAccessible(true);
			   AbstractWindowedCursor windowedCursor = (AbstractWindowedCursor)f.get(cw);

			   cursor.moveToFirst();
			   CursorWindow window = windowedCursor.getWindow();
			   int position = windowedCursor.getPosition();
			   if(i < cursor.getColumnCount()) {
				   if (window.isString(position, i)) {
					   type = 3;
				   } else if (window.isLong(position, i)) {
					   type = 1;
				   } else if (window.isFloat(position, i)) {
					   type = 2;
				   } else if (window.isBlob(position, i)) {
					   type = 4;
				   }				   
			   }
			} catch(Exception e) { D.err(e);
			}
			columnTypeCache.put(i, type);
			return type;
		}
	}
	
	/**
	 * Resolves sqliteFilePath under the local Data directory, builds an instance through the
	 * public constructor and passes the header and MSV text to InsertTranMsv. It needs a current
	 * CEditWnd window, and any exception sets result code 7.
	 */
	public static boolean MsvToSQLite(String sqliteFilePath, String sql, String columnHeader, String columnMsv) {
		try {
			String filePath = "db=" + MyBuilderCoreView.GetLocalDir()+ "/Data/"+sqliteFilePath;
			CSQLite3DB sqldb = new CSQLite3DB(CEditWnd.thisWnd.activity, filePath, 300, true);
			if (!sqldb.InsertTranMsv(sql, columnHeader, columnMsv))
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AppSession.setResultCode(7);	
			return false;
		}
	}
	
	/**
	 * Makes the same connection-string check as the public constructor, but reports a bad string
	 * or a missing file as null rather than returning an object with no path.
	 */
	public static CSQLite3DB OpenDB(String connStr,int TimeoutSeconds,boolean isPersistent) {
		try {
			int pos = connStr.indexOf('=');
			if (pos < 0) {return null;}
			String filePath = connStr.substring(pos + 1);
			if (CIO.FileExist(filePath) == 0) { return null; }
			return new CSQLite3DB(filePath,TimeoutSeconds,isPersistent);
		}
		catch (Exception e) {
			D.err(e);
			return null;
		}
	}
	
	/**
	 * Returns QueryString output with char 12 between rows and after the header, and char 8
	 * between fields. This is the same layout InsertTranMsv parses. A failure gives an empty
	 * buffer.
	 */
	public static StringBuffer SQLiteToMsv(String sqliteFilePath, String sql) {
		try {
			String filePath = "db=" + MyBuilderCoreView.GetLocalDir()+ "/Data/"+sqliteFilePath;

			CSQLite3DB sqldb = new CSQLite3DB(CEditWnd.thisWnd.activity, filePath, 300, true);
			return sqldb.QueryString(sql, (char)12, (char)8);
		} catch (Exception e) {
			e.printStackTrace();
			return new StringBuffer();
		}
	}
	

	/**
	 * Rebuilds the helper for each instance call using the editor window's context. Without a
	 * current CEditWnd window nothing can open, and the caller returns false. The previous helper
	 * is closed first so that it does not keep a connection.
	 */
	private boolean openHelper() {
		try {
			if(CEditWnd.thisWnd == null)
				return false;
			if (helper != null) 	helper.close();
			helper = new DbOpenHelper(CEditWnd.thisWnd.getJContext().getContext(), path);
			return true;
		} catch (Exception e) {
			e.getStackTrace();
			return false;
		}
	}

	/**
	 * Closes each object in its own try block so a failure on one still closes the other; unlike
	 * closeAll, it leaves both fields set.
	 */
	public void CloseDB() {
		try {
			if (database != null)
				database.close();
		} catch (Exception e) {
			D.err(e);
		}
		try {
			if (helper != null)
				helper.close();
		} catch (Exception e) {
			D.err(e);
		}
	}

	/**
	 * Works like Execute but always uses a transaction and rebuilds the helper from the caller's
	 * context. With a null context it reuses the existing helper; if there is none, the null
	 * helper throws inside the try and the call fails with result code 7.
	 */
	public boolean ExecuteStatic(Context context, String sql, int xcallmode) {
		boolean failed = false;
		try {
			if (context != null) {
				try {
					if (helper != null)
						helper.close();
					helper = new DbOpenHelper(context, path);
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			database = helper.getWritableDatabase();
			if (database == null)
				return closeAll();
			database.beginTransaction();
			database.execSQL(sql);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
	        String errorString = e.getMessage();
	        if ((xcallmode & 8) == 0)
	        	TextHelper.showMessage((Context2)null, errorString, 5123);
	        AppSession.setLastData(errorString);
	        failed = true;
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
				}
			} catch (Exception e) {
			}
			closeAll();
		}
		if (failed) {
			AppSession.setResultCode(7);
			return false;
		}
		return true;
	}

	// SQLITE Transaction 처리
	public boolean ExecuteTran(String tablename, String select, int xcallmode, CStringArray columnHeader, CObArray columns, CObArray records) {
		// Bulk-inserts records into tablename in one transaction. The insert names every header
		// column with one '?' each, and a select of those columns from rowid 1 supplies a type for
		// each position. Each value is found by matching the header name against columns, so a
		// header (id, name) over columns (name, id) binds id from position 1 of each record.
		Cursor cur = null;
		boolean failed = false;
		try {
				if (!openHelper())
					return false;
				database = helper.getWritableDatabase();
				if (database == null)
					return closeAll();
				StringBuilder selectSql = new StringBuilder();
				StringBuilder insertSql = new StringBuilder();
				selectSql.append("select ");
				insertSql.append("insert into " + tablename + " (");
				int i;
				for (i = 0; i < columnHeader.size(); ++i) {
					if (i != 0) {
						selectSql.append(" , ");
						insertSql.append(" , ");
					}
					selectSql.append(" " + columnHeader.elementAt(i) + " ");
					insertSql.append(columnHeader.elementAt(i));
				}
				// Column types come from the row with rowid 1. If that row is missing or a value
				// in it is null, the type is 0 and the value is bound as text, which the column's
				// type affinity converts.
				selectSql.append(" from " + tablename + " where rowid=1");
				
				// The caller's select runs and its cursor is closed before cur is reused for the
				// type-sampling query.
				cur = database.rawQuery(select, null);
				insertSql.append(" ) values ( ");
				for (i = 0; i < columnHeader.size(); ++i) {
					if (i != 0) {
						insertSql.append(" , ");
					}
					insertSql.append("?");
				}
				insertSql.append(" )");

				try { cur.close(); } catch (Exception ee) { }
				cur = database.rawQuery(selectSql.toString(), null);
				// The statement is compiled once and bound again for every record; clearBindings
				// resets every parameter to NULL between rows.
				SQLiteStatement sqlstatement = database.compileStatement(insertSql.toString());

				database.beginTransaction();
				// New caches for each call, since positions and names cached for an earlier table
				// would give wrong types and indexes here.
				columnTypeCache = new HashMap();
				columnIndexCache = new HashMap();
				
				for (int Row = 0; Row < records.getCount(); ++Row) {
					sqlstatement.clearBindings();
					for (i = 0; i < columnHeader.getCount(); ++i) {
						int colPos = findColumnIndex(columnHeader.getString(i), columns);
						VData value = ((TextStyle) records.getAt(Row)).primaryList.getAt(colPos);
						
						// Parameters are 1-based, hence i + 1. A blob takes the text's bytes in
						// the platform default charset, an integer takes VData's int value, and
						// NULL or unknown types bind the text form.
						switch (getColumnType(cur, i)) {
						case Cursor.FIELD_TYPE_BLOB:	sqlstatement.bindBlob(i + 1, value.getM_str().getBytes()); break;
						case Cursor.FIELD_TYPE_FLOAT:	sqlstatement.bindDouble(i + 1, value.getDouble()); break;
						case Cursor.FIELD_TYPE_INTEGER:	sqlstatement.bindLong(i + 1, value.getM_int()); break;
						case Cursor.FIELD_TYPE_STRING:	sqlstatement.bindString(i + 1, value.getM_str()); break;
						default:						sqlstatement.bindString(i + 1, value.getM_str()); break;
						}
					}
					sqlstatement.execute();
				}
				// An exception skips this line, so endTransaction rolls back the whole batch and
				// one failed row undoes every insert.
				database.setTransactionSuccessful();
		} catch (Exception e) {
			D.err(e);
	        String errorString = e.getMessage();
	        if ((xcallmode & 8) == 0)
	        	TextHelper.showMessage((Context2)null, errorString, 5123);
	        AppSession.setLastData(errorString);
	        failed = true;
		} finally {
			if (cur != null)
				try {
					cur.close();
				} catch (Exception e) {
				}
			try {
				if (database != null) {
					database.endTransaction();
				}
			} catch (Exception e) {
			}
			try {
				closeAll();
			} catch (Exception e) {
			}
		}
		if (failed) {
			AppSession.setResultCode(7);
			return false;
		}
		return true;
	}

	/**
	 * Builds an insert from ColumnHeader and inserts each MSV data row through one compiled
	 * statement in a single transaction. Text up to the last '(' is copied as the statement head.
	 * Each comma-separated item inside the last parentheses whose second character is ':' becomes
	 * a '?' typed by its letter (s, f, i, b); other items are copied unchanged. For example,
	 * insert into t (a,b) values (s:a,i:b) yields insert into t (a,b) values  (? ,?), with a bound
	 * as text and b as an integer.
	 */
	public boolean InsertTranMsv(String scripts, String ColumnHeader,String columnmsv) {
		SQLiteStatement sqlstatement = null;
		boolean failed = false;
		try {
			StringBuffer insertSql = new StringBuffer();
			HashMap map = new HashMap();
			
			// Without a '(' start is -1 and substring throws, which the outer catch turns into
			// result code 7.
			int start = ColumnHeader.lastIndexOf('(');
			int end = ColumnHeader.lastIndexOf(')');
			String tablename = ColumnHeader.substring(0, start);
			String split[] = ColumnHeader.substring(start+1, end).split(",");
			
			insertSql.append(tablename + " (");
			for (int i = 0; i < split.length; ++i) {
				if (i != 0) {
					insertSql.append(" ,");
				}
				insertSql.append(split[i].trim().length() >= 2 && split[i].trim().charAt(1) == ':' ? "?" : split[i]);			
			}
			insertSql.append(")");
			
			int pos = 0;
			for(String data : split) {
				data = data.trim();
				// pos counts only typed items, so columnIndex follows the placeholder order even
				// when unchanged items sit between them. Names are stored in lower case, and an
				// unrecognised letter leaves sqlType 0, which binds nothing.
				if(data.length() >= 2 && data.charAt(1) == ':') {
					ColumnBinding cb = new ColumnBinding();
					cb.columnIndex = pos;
					String colName = data.substring(2);
					char dataType = data.toLowerCase().charAt(0);
					switch(dataType) {
						case 's': 		cb.sqlType = Cursor.FIELD_TYPE_STRING;	break;
						case 'f':		cb.sqlType = Cursor.FIELD_TYPE_FLOAT;	break;
						case 'i':		cb.sqlType = Cursor.FIELD_TYPE_INTEGER;	break;
						case 'b':		cb.sqlType = Cursor.FIELD_TYPE_BLOB;	break;
					}
					map.put(colName.toLowerCase(), cb);
					++pos;					
				}
			}
			HashMap vectortype = new HashMap<Integer,String>();
			Vector vector = new Vector();
			
			// The first row gives the field names, trimmed and lowercased into vectortype by
			// position; every later row is data. String.split drops trailing empty strings, so a
			// row that ends in empty fields is shorter, and its missing parameters stay NULL.
			String[] rowData = columnmsv.split((char)12 + "");
			
			if(rowData.length > 0) {
				String[] columns = rowData[0].split((char)8 + "");
				for (int i = 0, n = columns.length, k = 0; i < n; i++) {
					String colstr = columns[i].trim().toLowerCase();
					vectortype.put(k, colstr);
					k++;
				}				
			}
			
			for (int i = 0, n = rowData.length, k = 0; i < n; i++) {
				String data = rowData[i];
				if (++k == 1)
					continue;
				String columns[] = data.split((char)8 + "");
				vector.add(columns);
			}			
			
			if (!openHelper())
				return false;
			database = helper.getWritableDatabase();
			if (database == null)
				return closeAll();

			sqlstatement = database.compileStatement(insertSql.toString());
			database.beginTransaction();

			for (int j = 0; j < vector.size(); j++) {
				sqlstatement.clearBindings();
				String row[] = (String[]) vector.elementAt(j);
				for (int i = 0; i < row.length; i++) {
					String rowvalue = row[i];
					try
					{
						// A field is matched to its placeholder through the header name at the
						// same position, so MSV fields may come in any order. A header name with
						// no typed placeholder gives a null binding. That exception is logged, as
						// is a number that fails to parse (including integers beyond int range);
						// only that parameter stays NULL and the row is still inserted.
						ColumnBinding cb = (ColumnBinding)map.get(vectortype.get(i));
						
						switch(cb.sqlType) {
							case Cursor.FIELD_TYPE_BLOB:	sqlstatement.bindBlob(cb.columnIndex+1, rowvalue.getBytes()); break;
							case Cursor.FIELD_TYPE_FLOAT:	sqlstatement.bindDouble(cb.columnIndex + 1, Double.parseDouble(rowvalue.trim())); break;
							case Cursor.FIELD_TYPE_INTEGER:	sqlstatement.bindLong(cb.columnIndex + 1, Integer.parseInt(rowvalue.trim())); break;
							case Cursor.FIELD_TYPE_STRING:	sqlstatement.bindString(cb.columnIndex + 1, rowvalue); break;
							default:						break;
						}
					}catch(Exception e)
					{
						D.w("================ data error : (pos:"+i+" data:"+rowvalue +") e:"+e.toString());
					}
				}
				sqlstatement.execute();				
			}
			// Reached only if every row executes; otherwise the endTransaction call below discards
			// all of them.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			D.err(e);
	        AppSession.setLastData(e.getMessage());
	        failed = true;
		} finally {
			try {
				if (database != null) {
					database.endTransaction();
				}
			} catch (Exception e) {
			}
			try {
				closeAll();
			} catch (Exception e) {
			}
		}
		if (failed) {
			AppSession.setResultCode(7);
			return false;
		}
		return true;
	}

	/**
	 * Writes the column names joined by lastsep, then columnSep, then each row's fields joined by
	 * lastsep, with columnSep between rows and NULL as an empty field. Columns a,b with one row
	 * (1,NULL) give a, lastsep, b, columnSep, 1, lastsep. If openHelper fails the buffer is empty;
	 * an exception returns whatever was written before it, with nothing reported to AppSession.
	 */
	public StringBuffer QueryString(String sql, char columnSep,	char lastsep) {
		Cursor cursor = null;
		StringBuffer returnString = new StringBuffer();
		try {
			if (!openHelper())
				return returnString;

			database = helper.getReadableDatabase();
			cursor = database.rawQuery(sql, null);
			int i;
			for (i = 0; i < cursor.getColumnCount(); ++i)
				returnString.append(i > 0 ? lastsep + cursor.getColumnName(i)
						: cursor.getColumnName(i));
			returnString.append(columnSep);
			int cnt = 0;
			while (cursor.moveToNext()) {
				if (cnt > 0)
					returnString.append(columnSep);
				for (i = 0; i < cursor.getColumnCount(); ++i) {
					String value = cursor.getString(i);
					if (value == null)
						value = "";
					returnString.append(i > 0 ? lastsep + value : value); // NULL값 처리
				}
				++cnt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			closeAll();
		}
		return returnString;
	}
}
