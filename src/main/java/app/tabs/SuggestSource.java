package app.tabs;

import app.query.RunTable;
import app.view2.SelectQuery;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

/**
 * The SQL source of a suggest input (WrappedTextElement, type 24): the query text, in which the
 * suggest views replace the marker "::name_suggest" by the typed text, and the columns
 * (ObjectName) and rows (VArray) its last run returned.
 */
public class SuggestSource
{
	/** The suggest query; nothing in the item's definition sets it yet, so it starts empty. */
	public String query = "";
	public CObArray columns = new CObArray();
	public CObArray rows = new CObArray();
	String lastSql = null;

	public String getQuery()
	{
		return query;
	}

	/**
	 * Runs sql on the database it names (else the window's) and keeps the result's columns and
	 * rows; a failed run leaves both empty. Without force the result of the same sql stays, as
	 * Rule.load keeps a loaded rule; params are taken in Rule.load's form, and none is passed.
	 */
	public boolean execute(CEditWnd wnd, String sql, String params, boolean force)
	{
		if (!force && sql != null && sql.equals(lastSql))
			return columns.getCount() > 0;
		columns = new CObArray();
		rows = new CObArray();
		lastSql = sql;
		if (wnd == null || sql == null || sql.trim().length() == 0)
			return false;
		StringBuffer buffer = new StringBuffer(sql);
		SelectQuery query = new SelectQuery(RunTable.extractDbId(wnd, buffer, wnd.GetDBID()));
		if (!query.runText(wnd, buffer))
			return false;
		columns = query.columns;
		for (int i = 0; i < query.getRowCount(); i++)
			rows.appendElement(query.getRowArray(i));
		return true;
	}
}
