package app.query;

import app.format.TextDb;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

/**
 * A named value list (code table): columns name the fields, and each row holds a value (column 0),
 * its text (column 1) and further attributes. Rules are kept in one shared list; a rule registered
 * with a window is released with it, one registered without a window ("sysEnv", "~User") lives
 * until clearAll.
 */
public class Rule implements RunDefs
{
	static CObArray entries = new CObArray();

	public String name = "";
	public String source = "";
	public CEditWnd owner;
	public CObArray columns = new CObArray();
	public CObArray rows = new CObArray();
	boolean loaded = false;

	public Rule()
	{
		this(null, "", "");
	}

	public Rule(CEditWnd wnd, String name, String source)
	{
		this.owner = wnd;
		this.name = name;
		this.source = source == null ? "" : source;
	}

	//,////////////////////////////////////////////////////////
	//../ Registry
	//''////////////////////////////////////////////////////////

	/**
	 * The registered rule called name (any case), or a new one for it that is loaded and, when its
	 * source gives rows, registered; null when there is none. A rule of the window comes before one
	 * without a window.
	 */
	public static Rule find(CEditWnd wnd, String name, String source)
	{
		if (name == null || StringUtil.isEmptyString(name))
			return null;
		Rule rule = lookup(wnd, name);
		if (rule != null)
			return rule;
		rule = new Rule(wnd, name, (source != null && !StringUtil.isEmptyString(source)) ? source : name);
		rule.load(wnd, null, null, false);
		if (rule.getCount() < 1)
			return null;
		entries.appendElement(rule);
		return rule;
	}

	public static Rule find(CEditWnd wnd, String name)
	{
		return find(wnd, name, null);
	}

	/**
	 * The registered rule called name, or null.
	 */
	public static Rule lookup(CEditWnd wnd, String name)
	{
		Rule found = null;
		for (int i = 0; i < entries.getCount(); i++) {
			Rule rule = (Rule) entries.getAt(i);
			if (StringUtil.compareIgnoreCase(rule.name, name) != 0)
				continue;
			if (rule.owner == wnd)
				return rule;
			if (rule.owner == null && found == null)
				found = rule;
		}
		return found;
	}

	/**
	 * Registers an empty rule called name for the window (null: for all windows); an existing one
	 * is kept.
	 */
	public static Rule register(CEditWnd wnd, String name)
	{
		for (int i = 0; i < entries.getCount(); i++) {
			Rule rule = (Rule) entries.getAt(i);
			if (rule.owner == wnd && StringUtil.compareIgnoreCase(rule.name, name) == 0)
				return rule;
		}
		Rule rule = new Rule(wnd, name, name);
		entries.appendElement(rule);
		return rule;
	}

	/**
	 * Drops the rules named in list (the names after a leading "List" entry too), so they load
	 * again on their next use.
	 */
	public static void applyTo(CEditWnd wnd, CStringArray list)
	{
		for (int i = 0; i < list.getCount(); i++) {
			String name = MacroScript.expandName(wnd, list.getAt(i));
			for (int j = entries.getCount() - 1; j >= 0; j--) {
				Rule rule = (Rule) entries.getAt(j);
				if ((rule.owner == wnd || rule.owner == null) && StringUtil.compareIgnoreCase(rule.name, name) == 0)
					rule.unload();
			}
		}
	}

	/**
	 * Marks the window's rules for loading again, after its run state was restored.
	 */
	public static void setResult(CEditWnd wnd)
	{
		for (int i = 0; i < entries.getCount(); i++) {
			Rule rule = (Rule) entries.getAt(i);
			if (rule.owner == wnd)
				rule.unload();
		}
	}

	/**
	 * Removes the rules of the window.
	 */
	public static void releaseFor(CEditWnd wnd)
	{
		for (int i = entries.getCount() - 1; i >= 0; i--) {
			if (((Rule) entries.getAt(i)).owner == wnd)
				entries.removeAt(i);
		}
	}

	/**
	 * Removes the rules that belong to a window; the ones without a window stay.
	 */
	public static void clearEntries()
	{
		for (int i = entries.getCount() - 1; i >= 0; i--) {
			if (((Rule) entries.getAt(i)).owner != null)
				entries.removeAt(i);
		}
	}

	public static void clearAll()
	{
		entries.reset();
	}

	/**
	 * all: every rule is removed; otherwise only the rules of windows.
	 */
	public static void reset(boolean all)
	{
		if (all)
			clearAll();
		else
			clearEntries();
	}

	//,////////////////////////////////////////////////////////
	//../ Loading
	//''////////////////////////////////////////////////////////

	/**
	 * Loads the rows from the table file named by source (else by the rule's own source). A rule
	 * that is loaded already stays unless force is set.
	 */
	public boolean load(CEditWnd wnd, String source, CStringArray params, boolean force)
	{
		if (loaded && !force)
			return true;
		String from = (source != null && !StringUtil.isEmptyString(source)) ? source : this.source;
		if (from == null || StringUtil.isEmptyString(from))
			return false;
		from = MacroScript.expandName(wnd, from);
		CObArray newColumns = new CObArray();
		CObArray newRows = new CObArray();
		TextDb.loadFile(new TextDb(from, false).filePath, newColumns, newRows);
		// the registry rules ("sysEnv") are filled by put; nothing read leaves them as they are
		if (newRows.getCount() < 1 && rows.getCount() > 0)
			return true;
		columns = newColumns;
		rows = newRows;
		loaded = true;
		return true;
	}

	void unload()
	{
		if (StringUtil.isEmptyString(source))
			return;
		loaded = false;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	//,////////////////////////////////////////////////////////
	//../ Rows
	//''////////////////////////////////////////////////////////

	public int getCount()
	{
		return rows.getCount();
	}

	public int size()
	{
		return getCount();
	}

	public boolean isEmpty()
	{
		return getCount() < 1;
	}

	VArray rowAt(int index)
	{
		if (index < 0 || index >= rows.getCount())
			return null;
		return (VArray) rows.getAt(index);
	}

	VData fieldAt(int index, int column)
	{
		VArray row = rowAt(index);
		if (row == null || column < 0 || column >= row.getCount())
			return VData.Empty();
		return row.dataAt(column);
	}

	public VData getValue(int index)
	{
		return fieldAt(index, 0);
	}

	public VData valueAt(int index)
	{
		return getValue(index);
	}

	public VData getFirstValue()
	{
		return getValue(0);
	}

	public VData getLastValue()
	{
		return getValue(getCount() - 1);
	}

	/**
	 * The text of a row: column 1, or the value when the row has no second column.
	 */
	public VData getText(int index)
	{
		VArray row = rowAt(index);
		if (row != null && row.getCount() < 2)
			return fieldAt(index, 0);
		return fieldAt(index, 1);
	}

	public VData getItem(int index)
	{
		return getText(index);
	}

	public String getAt(int index)
	{
		return getText(index).getM_str();
	}

	public int findColumn(String columnName)
	{
		for (int i = 0; i < columns.getCount(); i++) {
			if (StringUtil.compareIgnoreCase(((ObjectName) columns.getAt(i)).name, columnName) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * The field of row index in the column called columnName; Null when there is no such column.
	 */
	public VData getAttribute(int index, String columnName)
	{
		int column = findColumn(columnName);
		if (column < 0)
			return new VData();
		return fieldAt(index, column);
	}

	/**
	 * The row whose value is key (any case), or -1.
	 */
	public int indexOf(String key)
	{
		for (int i = 0; i < rows.getCount(); i++) {
			if (StringUtil.compareIgnoreCase(getValue(i).getM_str(), key) == 0)
				return i;
		}
		return -1;
	}

	public int indexFor(CEditWnd wnd, String key)
	{
		return indexOf(key);
	}

	/**
	 * The position (from 1) of the row whose value is key; 0 when there is none.
	 */
	public int matchValue(CEditWnd wnd, String key)
	{
		return indexOf(key) + 1;
	}

	/**
	 * The text of the row whose value is key; "" when there is none.
	 */
	public String getByKey(String key)
	{
		int index = indexOf(key);
		return index < 0 ? "" : getAt(index);
	}

	/**
	 * The text for the value key; Null when no row has it.
	 */
	public VData resolve(CEditWnd wnd, String key)
	{
		int index = indexOf(key);
		return index < 0 ? new VData() : getText(index);
	}

	public VData get(String key)
	{
		return resolve(null, key);
	}

	/**
	 * Sets the text of the row whose value is key, adding the row when there is none.
	 */
	public boolean put(String key, String value)
	{
		int index = indexOf(key);
		VArray row;
		if (index < 0) {
			row = new VArray();
			row.pushString(key);
			rows.appendElement(row);
		}
		else
			row = rowAt(index);
		while (row.getCount() < 2)
			row.pushString("");
		row.setAt(1, new VData(value));
		return true;
	}

	/**
	 * The value of the row whose value or text is text (any case); Null when none matches.
	 */
	public VData lookupValue(String text)
	{
		for (int i = 0; i < rows.getCount(); i++) {
			if (StringUtil.compareIgnoreCase(getValue(i).getM_str(), text) == 0
					|| StringUtil.compareIgnoreCase(getText(i).getM_str(), text) == 0)
				return getValue(i);
		}
		return new VData();
	}

	public VData findValue(CEditWnd wnd, String text)
	{
		return lookupValue(text);
	}

	/**
	 * The text shown for a value: the row's text, or the value itself when no row has it.
	 */
	public String apply(String value)
	{
		int index = indexOf(value);
		return index < 0 ? value : getAt(index);
	}

	public VData format(Object cell, String value)
	{
		return new VData(apply(value));
	}

	/**
	 * The texts of a comma-separated list of values, joined again by commas. columnList names the
	 * columns to show instead of the text ("" for the text).
	 */
	public VData format(Object cell, String value, String columnList, boolean keepUnknown)
	{
		CStringArray keys = new CStringArray();
		TextHelper.split(value, keys, ',');
		CStringArray cols = new CStringArray();
		if (columnList != null && !StringUtil.isEmptyString(columnList))
			TextHelper.split(columnList, cols, ',');
		CStringArray out = new CStringArray();
		for (int i = 0; i < keys.getCount(); i++) {
			String key = keys.getAt(i).trim();
			int index = indexOf(key);
			if (index < 0) {
				if (keepUnknown)
					out.add(key);
				continue;
			}
			if (cols.getCount() < 1) {
				out.add(getAt(index));
				continue;
			}
			for (int c = 0; c < cols.getCount(); c++)
				out.add(getAttribute(index, cols.getAt(c).trim()).getM_str());
		}
		return new VData(TextHelper.join(out, ","));
	}
}
