package app.query;

import app.grid.ControlBase;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

/**
 * Brings the result sets of a window's running objects up to date before a control reads their
 * rows.
 */
public class QuerySync {
	/** Each object in the window's run list finishes loading its result set (RunTable.finishLoad). */
	public static void sync(CEditWnd wnd) {
		if (wnd == null)
			return;
		CObArray runList = wnd.GetRunList();
		for (int i = 0; runList != null && i < runList.getCount(); i++) {
			ControlBase obj = (ControlBase) runList.getAt(i);
			RunTable table = obj != null ? obj.getDrawBase() : null;
			if (table != null)
				table.finishLoad();
		}
	}
}
