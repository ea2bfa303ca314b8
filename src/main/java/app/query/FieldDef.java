package app.query;

import com.calralix.core.jcore.sqllite.CSQLite3DB;

/**
 * One data source of the "Database" profile section (see RunTable.parseDataSource): its id, its
 * dialect, how it is reached and, for a SQLite source, the open connection.
 */
public class FieldDef
{
	public int id;
	// dialect code from RunTable.parseDbType (12 = SQLite)
	public int type;
	public String name = "";
	public String option = "";
	// "Data Source=<path>" of a SQLite source, or the URL of an HTTP source
	public String target = "";
	// 0, 2 = HTTP, 3 = data source file
	public int mode;
	public int verb;
	public int format;
	public int encoding;
	public String label = "";
	public CSQLite3DB connection;
}
