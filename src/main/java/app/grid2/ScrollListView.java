/*
 * A ListView for a TreeView page. It wraps any adapter it is given in a ListAdapterWrapper so rows
 * draw as ItemViews, reports the sheet's page index, and lets the edit window adjust each touch
 * event before normal list handling.
 */
package app.grid2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.tabs.TreeView;

public class ScrollListView extends ListView implements PageSource{

	TreeView sheet;
	
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new ListAdapterWrapper(getContext(), adapter, sheet));
	}
	
	public ScrollListView(Context context, TreeView sheet) {		
		super(context);
		this.sheet = sheet;
	}
	
	public int GetPage(){
		return sheet.pageIndex;
	}
	
	@Override 
	public void setSelection(int position) {	
        super.setSelection(position);
    }
	        
	
	protected void onScrollChanged(int l, int t, int oldL, int oldT) {		
		super.onScrollChanged(l, t, oldL, oldT);		
	}
	
	public boolean onTouchEvent(MotionEvent ev) {		
	    sheet.getEditWnd().AdjustScrollTouchEvent(ev);				
		return super.onTouchEvent(ev);
	}	
	
	
}
