package app.view;

import android.content.Context;

import com.dorvedex.DocRelativeLayout;

import app.grid.ControlBase;

import app.grid2.PageSource;

public class PageLayout extends DocRelativeLayout implements PageSource
{
	ControlBase page = null;
	
	public PageLayout(Context context)
	{
		super(context);
	}

	/**
	 * page must be set through setPageControl first; until then this throws NullPointerException.
	 */
	@Override
	public int GetPage() { return page.pageIndex; }	
	
	public void setPageControl(ControlBase a) { page = a; }
}
