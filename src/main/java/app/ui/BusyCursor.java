package app.ui;

import com.calralix.core.jcore.mb.CEditWnd;

/**
 * The wait state shown while a control searches its rows: mode 2 is busy, 0 is normal. On
 * Android it is the form window's loading flag.
 */
public class BusyCursor
{
	public static int mode = 0;

	public static void show(int cursorMode)
	{
		mode = cursorMode;
		if (CEditWnd.thisWnd != null)
			CEditWnd.thisWnd.SetLoading(cursorMode != 0);
	}
}
