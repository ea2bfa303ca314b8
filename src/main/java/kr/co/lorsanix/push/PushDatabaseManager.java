/*
 * Stores and reads rows of ten text values in one SQLite table through CLorsaNixDatabaseManager. A
 * caller first runs createDatabase or createDatabaseLorsaNix to open the connection held in
 * mDBMan. selectData, insertData and exec then all go through that shared connection. close
 * releases it and resets it, so another create call is needed before more queries. Values are
 * written straight into the SQL text, and escapeSql doubles single quotes inside the quoted
 * literals.
 */
package kr.co.lorsanix.push;

import android.content.Context;
import android.database.Cursor;

import com.dalvevan.db.CLorsaNixDatabaseManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps one LORSANIX_CM table with a type column plus col1 to col9, all TEXT. mDBMan stays null until
 * a create method runs, and while it is null every query method returns null or false.
 */
public class PushDatabaseManager {
    /**
     * close sets this back to null, so after close every query method returns null or false until
     * a create method runs again.
     */
    private CLorsaNixDatabaseManager mDBMan;
    private Context mContext;

    public PushDatabaseManager(Context _context)
    {
        mContext = _context;
    }

    public void createDatabase()
    {
        // The same script is repeated in createDatabaseLorsaNix, so a column change has to be made
        // in both places.
        String[] query = {
                "CREATE TABLE if not exists LORSANIX_CM (" +
                        "type TEXT, " +
                        "col1 TEXT, " +
                        "col2 TEXT, " +
                        "col3 TEXT, " +
                        "col4 TEXT, " +
                        "col5 TEXT, " +
                        "col6 TEXT, " +
                        "col7 TEXT, " +
                        "col8 TEXT, " +
                        "col9 TEXT" +
                        ");"
        };

        // Opens by table name only. createDatabaseLorsaNix instead opens an explicit file under the
        // work folder. "if not exists" keeps an existing table as it is, even if its columns
        // differ.
        mDBMan = new CLorsaNixDatabaseManager(mContext, "LORSANIX_CM");
        mDBMan.setCreateTableScript(query);
        mDBMan.openEx();
    }

    public void createDatabaseLorsaNix()
    {
        String[] query = {
                "CREATE TABLE if not exists LORSANIX_CM (" +
                        "type TEXT, " +
                        "col1 TEXT, " +
                        "col2 TEXT, " +
                        "col3 TEXT, " +
                        "col4 TEXT, " +
                        "col5 TEXT, " +
                        "col6 TEXT, " +
                        "col7 TEXT, " +
                        "col8 TEXT, " +
                        "col9 TEXT" +
                        ");"
        };

        String workFolder;
        // getExternalFilesDir returns null when shared storage is not available, and the code then
        // falls back to the app's internal files folder.
        if (mContext.getExternalFilesDir(null) != null) {
            workFolder = mContext.getExternalFilesDir(null).getPath();       // 외부영역의 work 폴더
        } else {
            workFolder = mContext.getFilesDir().getPath();
        }
        String pathData = workFolder+"/Data";
        // For a work folder /w, the folder is /w/Data and the database file is
        // /w/Data/LorsaNix_CM.sqlit.
        String lorsanixPath = workFolder + "/Data/LorsaNix_CM.sqlit";

        // Data 폴더가 없으면 생성을 한다.
        File dataDir = new File(pathData);
        try
        {
            if (dataDir.exists() == false) {
                // mkdir creates only the last folder level, which is enough because the work
                // folder comes from the platform.
                dataDir.mkdir();
            }
            File dataFile = new File(lorsanixPath);
            if (dataFile.exists() == false) {
                // createNewFile makes an empty file only when none exists, so an existing database
                // is never overwritten.
                dataFile.createNewFile();
            }
            mDBMan = new CLorsaNixDatabaseManager(mContext, lorsanixPath, "LORSANIX_CM");
            mDBMan.setCreateTableScript(query);
            mDBMan.openEx();
        }catch(Exception e)
        {
            // A failure here is only printed; if it happens before mDBMan is assigned, the query
            // methods keep returning null or false.
            e.printStackTrace();
        }


    }

    public ArrayList<String[]> selectData(String _key)
    {
        if(mDBMan == null)
        {
            return null;
        }

        String query = "";
        // A null or empty key returns every row; any other key keeps only rows whose col7 equals
        // it exactly, for example a key of it's becomes 'it''s'.
        if(_key == null || _key.equals(""))
        {
            query = String.format("SELECT type, col1, col2, col3, col4, col5, col6, col7, col8, col9 FROM LORSANIX_CM");
        }else
        {
            query = String.format("SELECT type, col1, col2, col3, col4, col5, col6, col7, col8, col9 FROM LORSANIX_CM WHERE col7 = '%s'", escapeSql(_key));
        }

        ArrayList<String[]> datas = new ArrayList<String[]>();

        Cursor criteria = null;
        try
        {
            criteria = mDBMan.FetchQuery(query);
            // No rows and a null cursor both return null rather than an empty list, so callers
            // cannot tell them apart from a missing connection.
            if(criteria != null && criteria.getCount() > 0) {
                if (criteria.moveToFirst()) {
                    do {
                        // Index 0 holds type and indexes 1 to 9 hold col1 to col9, in the column
                        // order of the SELECT.
                        String[] values = new String[10];
                        values[0] = criteria.getString(0);
                        values[1] = criteria.getString(1);
                        values[2] = criteria.getString(2);
                        values[3] = criteria.getString(3);
                        values[4] = criteria.getString(4);
                        values[5] = criteria.getString(5);
                        values[6] = criteria.getString(6);
                        values[7] = criteria.getString(7);
                        values[8] = criteria.getString(8);
                        values[9] = criteria.getString(9);
                        datas.add(values);
                    } while (criteria.moveToNext());
                }
            }else
            {
                return null;
            }

        }catch(Exception e)
        {
            // If reading fails partway, the rows collected so far are returned, possibly as an
            // empty list.
            e.printStackTrace();
        }
        finally {
            // The finally block runs on the early null return as well, so the cursor is closed on
            // every path.
            if(criteria != null)
                criteria.close();
        }
        return datas;
    }

    public boolean insertData(String col0, String col1, String col2, String col3, String col4, String col5, String col6, String col7, String col8, String col9)
    {
        if(mDBMan == null)
        {
            return false;
        }
        // A null argument passes through escapeSql as null and String.format writes it as the word
        // null, so the row stores the text null, not SQL NULL.
        String query = String.format("INSERT INTO LORSANIX_CM(type, col1, col2, col3, col4, col5, col6, col7, col8, col9) " +
                        "VALUES('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
                escapeSql(col0), escapeSql(col1), escapeSql(col2), escapeSql(col3), escapeSql(col4),
                escapeSql(col5), escapeSql(col6), escapeSql(col7), escapeSql(col8), escapeSql(col9));

        return mDBMan.ExecuteQuery(query);
    }

    public boolean exec(String query)
    {
        if(mDBMan == null)
            return false;
        // The text is run unchanged, so any values in it must already be quoted and escaped by the
        // caller.
        return mDBMan.ExecuteQuery(query);
    }
    
    public void close()
    {
        if(mDBMan != null)
        {
            mDBMan.close();
            // Resetting the field makes a second close do nothing.
            mDBMan = null;
        }
    }

    // SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프한다.
    private static String escapeSql(String value)
    {
        // Every single quote is doubled, so it's becomes it''s and stays inside one SQL literal.
        return value == null ? null : value.replace("'", "''");
    }
}
