/*
 * Wraps a ListAdapter so that a list shows TreeView rows through ItemView. Every query and
 * observer registration goes straight to the wrapped adapter. Only getView differs: the first
 * time, it builds an ItemView sized to the sheet's content width and row height, and for a
 * recycled view it only rebinds the ItemView to the item at the new position.
 */
package app.grid2;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.MyBuilderCoreView;

import app.tabs.MenuNode;
import app.tabs.TreeView;

public class ListAdapterWrapper implements ListAdapter, RunMacro{
	private ListAdapter adapter;
    private Context  context = null;
    private TreeView sheet = null;
    
	public ListAdapterWrapper(Context context, ListAdapter adapter, TreeView sheet) {
		// The chained constructor sets the adapter, and the context and sheet are set after it. A
		// wrapper made with only the one-argument constructor keeps sheet null, so getView returns
		// null whenever it has no view to recycle.
		this(adapter);
		this.context = context;
		this.adapter = adapter;
		this.sheet = sheet;
	}	
	
	public ListAdapterWrapper(ListAdapter adapter) {		
		this.adapter = adapter;
	}	
	
	public boolean areAllItemsEnabled() {		
		return adapter.areAllItemsEnabled();
	}

	public int getCount() {		
		return adapter.getCount();		
	}

	public Object getItem(int position) {		
		return adapter.getItem(position);
	}

	public long getItemId(int position) {		
		return adapter.getItemId(position);
	}

	public int getItemViewType(int position) {		
		return adapter.getItemViewType(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		if(convertView == null){		    
			if(sheet==null)
				return null;
		    ItemView s = new ItemView(context, sheet);
		    // Each item of the wrapped adapter is cast to MenuNode, so the adapter must hold
		    // MenuNode items.
		    s.bind((MenuNode) adapter.getItem(position), position);
		    convertView = s;
		    
		    convertView.setMinimumWidth(MyBuilderCoreView.toDisplay(sheet.getContentRect().width()));
		    convertView.setMinimumHeight(MyBuilderCoreView.toDisplay(sheet.getRowHeight()));
		    // The tag holds the view itself, so the recycled branch can cast it back to ItemView.
		    convertView.setTag(convertView);							
		} 
		else {
		    ((ItemView)convertView.getTag()).bind((MenuNode) adapter.getItem(position), position);		    
        }       
				
		// The id is reset to the position on every call, so a recycled view always carries its
		// current row.
		convertView.setId(position);		
		return convertView;
	}

	public int getViewTypeCount() {		
		return adapter.getViewTypeCount();
	}

	public boolean hasStableIds() {		
		return adapter.hasStableIds();
	}

	public boolean isEmpty() {		
		return adapter.isEmpty();
	}

	public boolean isEnabled(int position) {		
		return adapter.isEnabled(position);
	}

	public void registerDataSetObserver(DataSetObserver observer) {		
		adapter.registerDataSetObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {		
		adapter.unregisterDataSetObserver(observer);
	}
	
}
