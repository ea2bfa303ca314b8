/*
 * Stores alarm rows in a SQLite file under the app's external files directory and reads and writes
 * them through mDBMan. createDatabase must run first; until then, and after close, every query
 * method returns null or false without touching the database. Values are quoted into SQL text
 * after escapeSql doubles their single quotes. selectData returns each row as a string array in
 * the order id, title, msg, hour, minute, repeat, sound, vibrate, useyn, col1, col2, col3.
 */
package kr.co.lorsanix.alarm;

import android.content.Context;
import android.database.Cursor;

import com.dalvevan.db.CLorsaNixDatabaseManager;

import java.util.ArrayList;

public class AlarmDatabaseManager {
	private Context mContext;
	/**
	 * Null until createDatabase and again after close.
	 */
	private CLorsaNixDatabaseManager mDBMan;
	
	public AlarmDatabaseManager(Context context) {
		mContext = context;
	}
	
	public void createDatabase() {
		String[] creatTableScript = {
				"CREATE TABLE IF NOT EXISTS LORSANIX_ALARM" +
				" (id TEXT, " +
				"title TEXT, " +
				"msg TEXT, " +
				"hour TEXT, " +
				"minute TEXT, " +
				"repeat TEXT, " +
				"sound TEXT, " +
				"vibrate TEXT, " +
				"useyn TEXT, " +
				"col1 TEXT, " +
				"col2 TEXT, " +
				"col3 TEXT);"
		};
		mDBMan = new CLorsaNixDatabaseManager(mContext, mContext.getExternalFilesDir(null) + "/Data/" + "LORSANIX_CM.sqlit");
		mDBMan.setCreateTableScript(creatTableScript);
		mDBMan.openEx();
		// IF NOT EXISTS makes this harmless when the table already exists.
		mDBMan.ExecuteQuery(creatTableScript[0]);
	}
	
	public ArrayList<String[]> selectData(String id) {
		if(mDBMan == null)
			return null;
		
		String strQuery = null;
		// A null or empty id selects every alarm with useyn 'y'; otherwise it selects the rows
		// with that id whatever their useyn.
		if(id == null || id.equals("")) {
			strQuery = String.format("SELECT id, title, msg, hour, minute, repeat, sound, vibrate, useyn, col1, col2, col3 FROM LORSANIX_ALARM WHERE useyn='y'");
		}
		else {
			strQuery = String.format("SELECT id, title, msg, hour, minute, repeat, sound, vibrate, useyn, col1, col2, col3 FROM LORSANIX_ALARM WHERE id = '%s'", escapeSql(id));
		}
		ArrayList<String[]> arResult = new ArrayList<String[]>();

		Cursor cs = null;
		try {
			cs = mDBMan.FetchQuery(strQuery);
			if (cs != null) {
				// Returns null, not an empty list, when the cursor is null or has no rows; callers
				// check for both.
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					do {
						String[] col = new String[cs.getColumnCount()];
						for (int i = 0; i < col.length; i++) {
							col[i] = cs.getString(i);
						}
						arResult.add(col);
					} while (cs.moveToNext());
				} else
					return null;

			} else
				return null;
		} catch (Exception e) {
			// After an exception, the rows read so far are still returned.
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early null returns, so the cursor is always
			// closed.
			if (cs != null) {
				cs.close();
			}
		}
		
		return arResult;
	}
	
	public boolean isExist(String id) {
		if(mDBMan == null)
			return false;
		
		// True when at least one row has this id.
		String strQuery = String.format("SELECT id FROM LORSANIX_ALARM WHERE id = '%s'", escapeSql(id));
		ArrayList<String[]> arResult = new ArrayList<String[]>();

		Cursor cs = null;
		try {
			cs = mDBMan.FetchQuery(strQuery);
			if (cs != null) {
				if (cs.getCount() > 0) {
					return true;
				} else
					return false;

			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		
		return false;
	}
	
	public boolean insertData(String type,
			String col1,
			String col2,
			String col3,
			String col4,
			String col5,
			String col6,
			String col7,
			String col8,
			String col9) {
		if(mDBMan == null)
			return false;
		
		// A null argument passes through escapeSql as null, and %s then writes it as the quoted
		// text 'null'.
		String strQuery = String.format("INSERT INTO LORSANIX_CM(type, col1, col2, col3, col4, col5, col6, col7, col8, col9)" +
				" VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
				escapeSql(type), escapeSql(col1), escapeSql(col2), escapeSql(col3), escapeSql(col4),
				escapeSql(col5), escapeSql(col6), escapeSql(col7), escapeSql(col8), escapeSql(col9));
		return mDBMan.ExecuteQuery(strQuery);
	}
	
	/**
	 * The query is run unescaped; the returned cursor belongs to the caller, who must close it.
	 */
	public Cursor query(String query) {
		if(mDBMan == null)
			return null;
		
		return mDBMan.FetchQuery(query);
	}

	public boolean exec(String query) {
		if(mDBMan == null)
			return false;
		
		return mDBMan.ExecuteQuery(query);
	}
	
	public void close() {
		if(mDBMan != null) {
			mDBMan.close();
			// Clearing the field makes later calls return null or false until createDatabase runs
			// again.
			mDBMan = null;
		}
	}

	// Doubles single quotes so a value cannot break out of a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, which SQL reads back as O'Neil.
		return value == null ? null : value.replace("'", "''");
	}
}
