/*
 * Supplies the rows of a GridView page to a list, where each row is a Vector in items. On the
 * first page, buildView wraps each ListCellView in a SwipeLayout, adds optional left and right
 * ColumnHandle panes sized from the first row's column heights, and keeps the holders in rows so
 * that opening one swipe closes the others. Other pages use a plain ListCellView. refresh marks
 * the adapter dirty, and the next view request clears the page's cached state before building. The
 * row height is computed once and cached.
 */
package app.grid2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.MyBuilderCoreView;

import app.grid.GridView;
import app.query.RunTable;
import app.swipe.SwipeLayout;
import app.tabs.Cell;
import app.tabs.MacroBlock;

import java.util.Hashtable;
import java.util.Vector;

public class PageAdapter extends BaseAdapter implements RunMacro{
	private Vector items;	
    /**
     * One slot per item. It is rebuilt when dirty, zeroed when a swipe opens, and handed to each
     * SwipeLayout.
     */
    int[] widths;
    
    class RowHolder{
    	ListCellView row;
    	SwipeLayout swipeView;
    }
    
    private Context context = null;
    private GridView   page = null;
    
    float cachedHeight = 0;
    
    /**
     * Counts the ListCellViews created. It is used as their pendingIndex and passed to copyRows,
     * and syncPage resets it to 0.
     */
    int columnCounter = 0;
    public boolean swiping = false;
    boolean dirty = false;
    
    private boolean compact = false;
    
    Vector rows = new Vector();
    Hashtable cachedViews = new Hashtable();
    Hashtable cachedRows = new Hashtable();
    
    int selected = -1;
    NativeListPage controller;
    
    /**
     * Returns logical sizes as {columns up to depth, all columns}, summing the heights of
     * first-row cells whose row and column are both -1. For example, depth 2 and cells of 40, 60
     * and 100 give {100, 200}. If the first row is missing or not text-empty, both values are 0.
     */
    private int[] measureColumns() {
    	int totalUntilDepth = 0;
    	int totalAll        = 0;
    	
    	MacroBlock firstRow = page.getParentForm().getRow(page.sourceGrid.firstRow);
    	    	
    	if(firstRow != null && firstRow.isTextEmpty()){
    		int columns = firstRow.items.getCount();
    		for(int i=0;i<columns;i++){
    			Cell cell = firstRow.getItem(i);
    			if(cell==null) continue;
    			    			
    			if(cell.getRow()!=-1 || cell.getCol()!=-1) continue;
    			if(i<=page.depth - 1)
    				totalUntilDepth += cell.getHeight();
    			totalAll += cell.getHeight();
    		}
    	}
		return new int[] { totalUntilDepth, totalAll };
	}

	public Vector getRow(int rowIndex) {
		return (Vector)items.elementAt(rowIndex);
	}
    
    public View buildView(int position, View convertView, ViewGroup parent){
    	
    	// After refresh, the tracked holders and widths are dropped and the page is reset before
    	// any view is built.
    	if(dirty){
    		rows.setSize(0);
    		widths = new int[items.size()];
    		reset();
    	}
    	
    	Vector render = getRow(position);        		 
    	
    	View view = null;
    	
    	ListCellView row = null;
    	
    	RowHolder holder = null;
    	
    	if(convertView==null){
	        if(page==null) return null;        	    
	                
	        int[] sizes = measureColumns();
	         
	        int depthWidth        =  MyBuilderCoreView.toDisplay(sizes[0]);
	        // The right pane gets whatever is left after the depth columns and the main cell. For
	        // example, {100, 400} with a cell width of 200 gives 100.
	        int otherWidths       =  MyBuilderCoreView.toDisplay(sizes[1] - sizes[0] - page.getCellWidth());
	        int entryWidth        =  MyBuilderCoreView.toDisplay(page.getCellWidth());
	        
	        page.copyRows(columnCounter);
    	       	
	        SwipeLayout swipeView = new SwipeLayout(context, true, true);
	        
	        view = swipeView;
	        
	        swipeView.setPaneWidths(depthWidth, otherWidths, entryWidth);
	        row = new ListCellView(context, page, compact, depthWidth, this);         
	        row.setMinimumWidth(entryWidth);        
	        row.setMinimumHeight(getRowHeight());
	        row.pendingIndex = (columnCounter++);
	        SwipeLayout.LayoutParams lp = new SwipeLayout.LayoutParams(entryWidth, (int) getRowHeight(), 0);
	        
	        row.setLayoutParams(lp);
	    
	        
	        // A left pane is added only when there are depth columns. Its offset, entryWidth minus
	        // depthWidth, sets how far its drawing shifts.
	        if(depthWidth > 0){        	 
	        	ColumnHandle handle = new ColumnHandle(context, page, row, -1, entryWidth - depthWidth); 
	        	SwipeLayout.LayoutParams lpl = new SwipeLayout.LayoutParams(entryWidth, (int) getRowHeight(), -1);        
				handle.setLayoutParams(lpl); 		    		      
				swipeView.addView(handle);
				
				handle.attachListeners();
								
				row.addAttachedView(handle);
	        }    
	    	    
	        swipeView.addView(row);
	        row.attachListeners();	       
	        	        
	        // A right pane is added only when columns remain beyond the main cell.
	        if(otherWidths > 0){
	        	ColumnHandle handle = new ColumnHandle(context, page, row, 1, (entryWidth + depthWidth)); 
	        	SwipeLayout.LayoutParams lpl = new SwipeLayout.LayoutParams(entryWidth, (int) getRowHeight(), 1);        
				handle.setLayoutParams(lpl);     	    		      
				swipeView.addView(handle);   
				handle.attachListeners();
				
				row.addAttachedView(handle);
	        }    
	                                    
	        holder = new RowHolder();
	        holder.swipeView = swipeView;
	        holder.row = row;
	        
	        rows.addElement(holder);
	        
	        view.setTag(holder);
	        
	        swipeView.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
	        	@Override
	        	public void onSwipeStart(SwipeLayout layout, boolean leftToRight) {
	        		
	        	}
	        	
	        	@Override
	        	public void onSwipeOpened(SwipeLayout layout, boolean leftToRight) {
	        		
	        		// Opening a swipe zeroes all widths and closes every other tracked row, so
	        		// only the swiped row stays open.
	        		for(int i=0;widths!=null && i<widths.length;i++)
	        			widths[i] = 0;
	        		
	        		for(RowHolder h : (Vector<RowHolder>)rows){
	        			if(!h.swipeView.equals(layout))
	        				h.swipeView.close();
	        		}
	        	}
	        	
	        	@Override
	        	public void onSwipeEnd(SwipeLayout layout, boolean leftToRight) {
	        		
	        	}
	        	
	        	@Override
	        	public void onSwipeClosed(SwipeLayout layout, boolean leftToRight) {
	        		
	        	}
	        });
    	}
    	else{
    		view = convertView;
    		holder = (RowHolder)view.getTag();
    		row = holder.row;
    		// A recycled holder is tracked again, since a dirty rebuild may have emptied rows.
    		if(!rows.contains(holder)) rows.addElement(holder);
    	}
    	
    	
    	
    	holder.swipeView.setWidths(position, widths);
    	row.setData(render, position);    	
    	
    	row.setId(position);
    	row.invalidate();    	
    		// The child panes are invalidated along with the row, so the handles repaint with the
    		// new data.
    		for(int i=0;i<holder.swipeView.getChildCount();i++){
    			View item = holder.swipeView.getChildAt(i);    			
    			if(item!=null) item.invalidate();
    		}    			
    	    	    	
    	return view;
    }
    
    public void setItems(Vector items) {		
		this.items = items; 
	}
    
    public PageAdapter(Context context, GridView grid2, Vector items, NativeListPage parent) {	
   		this.context = context;   		    		
   		setItems(items); 
   		this.page = grid2;
   		
   		controller = parent;
        
		compact = ListCellView.hasCheckedItem(grid2); 
		
		syncPage();
	}    		
    
    /**
     * Sums the first heights of rows, from the selected row onward, that are option five and
     * text-empty, then converts the sum to display pixels. A sum of 0 is never cached, so in that
     * case it is recomputed on every call.
     */
    public float getRowHeight(){    	
    	if(cachedHeight > 0) return cachedHeight;
    	
    	int mergedHeight = 0;
    	int start = page.getParentForm().getSelectedRow();
    	for(int i=start;i<page.getParentForm().rows.size();i++){
    		MacroBlock row = page.getParentForm().getRow(i);
    		if(row!=null && row.isOptionFive() && row.isTextEmpty())
    			mergedHeight += row.getFirstHeight();
    	}
    	
		return cachedHeight = Math.round(MyBuilderCoreView.toDisplayExact(mergedHeight));    		
    }
    
    public void reset(){
    	// Clears the dirty and swiping flags, the page's state and both view caches.
    	dirty = false;
    	swiping = false;
    	page.clearAll();		
		cachedViews.clear();
		cachedRows.clear();	    		
    }
    
    public void syncPage(){
    	// Pushes the controller's row labels to the index overlay, copies the macro value to the
    	// source grid, and restarts the column counter.
    	if(controller.indexOverlay != null)
    		controller.indexOverlay.setItems(controller.rowLabels);    
    	
    	page.sourceGrid.macroValue = page.macroValue; 
    	
    	columnCounter = 0;
    }   
    
    public void invalidateRows(){
    	for(RowHolder holder : (Vector<RowHolder>)rows){
    		holder.row.invalidate();
    		for(int i=0;i<holder.swipeView.getChildCount();i++){
    			View item = holder.swipeView.getChildAt(i);    			
    			if(item!=null) item.invalidate();
    		}    			
    	}
    }
    
    public void refresh(){    	 	
    	
    	// The controller stays busy while the renderer is rebuilt.
    	controller.busy = true;
    	syncPage();             
                
        // visibleRows is read from the old renderer, or 0 if there is none, before the new one is
        // built.
        if(page.renderer == null)
        	page.sourceGrid.visibleRows = 0;
        else{
        	RunTable renderer = page.renderer;
        	page.sourceGrid.visibleRows = renderer.countVisible();    
        }
        
        page.sourceGrid.renderer  = page.buildRunTable();
        
        // The cleanup is deferred to the next getView or buildView.
        dirty = true;
        
        controller.busy = false;
    }
    
    public void updateState(){ 
    	  // Unlike refresh, this requires page.renderer to be set.
    	  page.sourceGrid.visibleRows = page.renderer.countVisible();    
          page.sourceGrid.renderer  = page.buildRunTable();
    }
    
    @Override
    public int getCount() {
    	return items.size();
    }
    
    public Object getItem(int position) {
    	return items.elementAt(position);
    }	   
    
    @Override		
	public long getItemId(int position) {		
		// The id is the row Vector's hash code, which depends on its contents, so rows with equal
		// contents get equal ids.
		return getItem(position).hashCode();
	}
   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
    	  // The first page always goes through the swipe layout path.
    	  if(page.isFirstPage()){
    		  return buildView(position, convertView, parent);
    	  }
    		  
    	  if(dirty){
    		  page.clearAll();
    		  dirty = false;
    	  }  	 
    	  
    	  ListCellView row = null;    	
    	  View view = null;
    	  
    	  Vector render = getRow(position);    		     	     	  
    	    	  
    	  if(convertView == null){
	        if(page == null) return null;
	    
	        page.copyRows(columnCounter);        
	        
	        row = new ListCellView(context, page, compact, this);
	        
	        view = row;
	        
	        int entryWidth = page.getCellWidth();
	        row.setMinimumWidth(entryWidth);        
	        row.setMinimumHeight(getRowHeight());
	        row.pendingIndex = (columnCounter++);
	    }
    	else{
    		view = convertView;
    		row = (ListCellView)view;
    	}
    	
	    // The row is rebound when the position changed. Because of short-circuiting,
	    // removePosition is only consulted when the id already matches, and a true result forces a
	    // rebind.
	    if(row.getId() != position || controller.listView.removePosition(position)){
	    	row.setData(render, position);	    	
	    	row.setId(position);	    	
	    } 
			    	
	    	  
	    return view;
     }
    
		
	public void notifyDataSetChanged() {	   
		super.notifyDataSetChanged();
	}	 	
}
