/*
 * Shows a single-choice list of text items for a document host cell and writes the chosen row's
 * label back into the grid. show first runs loadItems, which fills labels and values from the
 * host's list rule and preselects the row matching the host's current value. It then either hands
 * the values to MiDialogUtil.ListDialog when a theme id is set, or builds an AlertDialog over an
 * ArrayAdapter wrapped in SpinnerWrapperAdapter. A tap reaches onClick, which stores the index in
 * selected, dismisses and clears the dialog, and calls applyPage to write the label into the
 * linked cell. The dialog, adapter and builder fields carry state between show, setItems and
 * onClick.
 */
package app.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ui.MiDialogUtil;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import app.tabs.Cell;
import app.tabs.DocumentHost;

import app.query.Rule;

import app.geom.Point2;

import app.grid2.EditWindow;

import app.dialog2.MessageUtil;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;

public class ChoiceDialog implements 
	DialogInterface.OnClickListener,
	AdapterView.OnItemSelectedListener
{
    /**
     * Presents a SpinnerAdapter as a ListAdapter so AlertDialog.Builder.setSingleChoiceItems can
     * take it. A null wrapped adapter reads as an empty list. listAdapter is set only when the
     * wrapped adapter also implements ListAdapter; otherwise every row reports enabled.
     */
    private static class SpinnerWrapperAdapter implements ListAdapter, SpinnerAdapter {
        private SpinnerAdapter adapter;
        private ListAdapter listAdapter;
        public SpinnerWrapperAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;

            if (adapter instanceof ListAdapter) {
                this.listAdapter = (ListAdapter) adapter;
            }
        }
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount();
        }
        public Object getItem(int position) {
            return adapter == null ? null : adapter.getItem(position);
        }
        public long getItemId(int position) {
            return adapter == null ? -1 : adapter.getItemId(position);
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use the wrapped adapter's drop-down view, which show sets to
            // simple_spinner_dropdown_item, instead of the collapsed spinner layout.
            return getDropDownView(position, convertView, parent);
        }
        public View getDropDownView(int position, View convertView, ViewGroup parent) {           
            return adapter == null ? null : adapter.getDropDownView(position, convertView, parent);            
        }
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }
        public void registerDataSetObserver(DataSetObserver observer) {
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        } 
        // ListAdapter delegates
        public boolean areAllItemsEnabled() {
            ListAdapter adapter = listAdapter;
            if (adapter != null) {
                return adapter.areAllItemsEnabled(); 
            } else {
                return true;
            }
        }  
        public boolean isEnabled(int position) {
            ListAdapter adapter = listAdapter;
            if (adapter != null) {
                return adapter.isEnabled(position); 
            } else {
                return true;
            }
        }
        public int getItemViewType(int position) {
            // One view type is reported whatever the wrapped adapter declares, matching getView
            // always going through getDropDownView.
            return 0;
        }
        public int getViewTypeCount() {
            return 1;
        }
        public boolean isEmpty() {
            return getCount() == 0;
        }
    }   
    /**
     * The dialog built by show; onClick sets it back to null so the next show builds a new one.
     */
    private AlertDialog dialog = null;    
    /**
     * Created only on the non-themed path of show; setItems refills it only once it exists.
     */
    private ArrayAdapter adapter = null;
    /**
     * Filled by loadItems from column 0 of each rule row.
     */
    private String[] labels = null;
    /**
     * The texts actually listed: column 1 of a row when it has more than one column, else column
     * 0.
     */
    private String[] values = null;      
    /**
     * Kept between calls; show makes a new one only when no dialog is showing.
     */
    AlertDialog.Builder builder = null;
    
    public DocumentHost host;
    /**
     * Row index of the current choice, preselected by loadItems and overwritten by onClick.
     */
    public int selected;
    int pendingIndex;
    int anchor;
    boolean dirty;
    int pageIndex;
    
    double zoomX;
    double zoomY;
    
    public void refresh()
    {
    	// applyPage calls this before it edits the linked cell.
    	setRefreshing(true);
    }
    
    public void setRefreshing(boolean refresh)
    {

    }

	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }

    /**
     * Takes these texts as the shown items; a list that is open now is refilled with them.
     */
    public void setItems(CStringArray items)
    {
    	// values is replaced even when no adapter exists yet, so it holds these texts until
    	// loadItems next runs.
    	values = new String[items.getCount()];
    	for(int i=0; i<values.length; i++)
    		values[i] = items.getAt(i);

    	// With no adapter, because nothing was shown yet or the themed path was used, only values
    	// changes.
    	if(adapter != null)
    	{
    		adapter.clear();
    		adapter.addAll((Object[]) values);
    		adapter.notifyDataSetChanged();
    	}
    }

    public boolean canDismiss()
    {
    	return true;
    }
    
    public int getItemCount()
    {
    	// Counts rows of host.getRule(true); with no rule the count is 0 and getLabel returns ""
    	// for any index.
    	Rule rule = host.getRule(true);
    	if(rule == null)
    		return 0;
    	
    	return rule.getCount();
    }  
    
    public String getLabel(int index)
    {
    	// Bounds check against getItemCount, so an out-of-range index gives "" rather than
    	// reaching rule.getItem; with 3 rows, index 3 returns "".
    	if(index < 0 || index >= getItemCount())
    		return "";
    	
    	Rule rule = host.getRule(true);
    	if(rule == null)
    		return "";
    	
    	return rule.getItem(index).getM_str();
    }
    
	public int getSelectedIndex() {
		return selected;
	}   

    public void reset()
    {
		// Only triggers MessageUtil.vibrateIfEnabled; no dialog state is cleared.
		MessageUtil.vibrateIfEnabled();
    }
    
    public void applyPage(int pageIndex, Point2 point)
    {
    	// The label for selected is read from host.getRule(true) before refresh runs; an
    	// out-of-range selected yields "".
    	String str = getLabel(getSelectedIndex());
    	
    	Cell n = host;
        // When the host has no linked cell, nothing is written.
        Cell etalonChild = n.getLinkedCell();
        
        refresh();
        
        Cell theTableHost = etalonChild;  
        if(theTableHost != null)
        {
        	// A linked cell other than the host is made the grid's active cell first, and the host
        	// receives the same text afterwards, so both end up holding the label.
        	if(!(theTableHost.equals(n)))
        	{
        		n.getGrid().setActiveCell(theTableHost);
        	}

        	// The target is put into edit mode, emptied and marked unmodified before the new value
        	// is set and redrawn.
        	theTableHost.prepareEdit();
        	theTableHost.resetContent();
        	theTableHost.setModified(false);
            theTableHost.setValue(new VData(str), 4);
            theTableHost.updateView();
            
            if(!(theTableHost.equals(n)))
            {
            	n.setValue(new VData(str), 4);
            }
            }
    }
    
    public void show(String test)
    {
    	// Runs first so values and selected reflect the host's current value before any list is
    	// built.
    	loadItems();
		
        String[] items = values;        
        MyBuilderCoreView coreView = host.getOwnerView().coreView;
                
        // With a theme id set, the list goes to MiDialogUtil.ListDialog together with the current
        // selection, and the local dialog fields are not touched.
        if(MyBuilderCoreView.themeId != -1)
        {
        	MiDialogUtil.ListDialog(this, items, test, getSelectedIndex());
		}
        else
        {
        	// The items are copied into an ArrayList because an ArrayAdapter over the fixed-size
        	// list from Arrays.asList would throw UnsupportedOperationException on the clear and
        	// addAll in setItems.
        	adapter = new ArrayAdapter<String>(
            		host.getOwnerView().getContext(), 
            		android.R.layout.simple_spinner_item, 
            		new ArrayList<String>(Arrays.asList(items)));    
        
	        adapter.setDropDownViewResource(
	        		android.R.layout.simple_spinner_dropdown_item);
	        
	        ListAdapter listAdapter = null;
	        	        
	        // While a dialog is already showing, listAdapter stays null and no second dialog is
	        // opened.
	        if(dialog == null || !dialog.isShowing())
	        {
		        SpinnerWrapperAdapter wrapperAdapter = new SpinnerWrapperAdapter(adapter);
		        listAdapter = wrapperAdapter;
	  			builder = new AlertDialog.Builder(
	  					host.getOwnerView().getContext());
	
	  			builder.setTitle(test);
	        }
	        
	        if(listAdapter != null)
	        {
		        // Passing this as listener routes taps to onClick; the dialog returned by show()
		        // is kept for dismissal there.
		        dialog = builder.setSingleChoiceItems(listAdapter, getSelectedIndex(), this).show();
	        }

			// The weak reference lets EditWindow reach the dialog without keeping it from being
			// collected.
			EditWindow.weakDialog = new WeakReference<Dialog>(dialog);
        }
    }
    
    public ChoiceDialog(DocumentHost host)
    {
    	this.host = host;
		
		// Starts with the first row selected and every counter and zoom value at zero; host must
		// not be null, since every other method reads it.
		selected = 0;
		pendingIndex = 0;
		anchor = 0;

		dirty = false;
		
		pageIndex = 0;
		
		zoomX = 0;
		zoomY = 0;
    }
    
    private void loadItems()
    {    
    	// Reads from host.getListRule(); with no rule, labels, values and selected are left
    	// unchanged.
    	Rule rule = host.getListRule();
    	if(rule == null)
    		return;
    	
		AbstractList list = rule.rows;
		String text = host.getValue().ToString();
		// Single quotes become spaces and outer whitespace is trimmed, so a host value of 'Red'
		// matches a row whose first column is Red.
		text = text.replace('\'', ' ').trim();
		
		int count = rule.getCount();
		labels = new String[count];
		values = new String[count];

		// When several rows match, the last one wins; when none match, selected keeps its earlier
		// value. A row that fails to read is logged and ends the loop, leaving the later slots
		// null.
		for(int i=0; i<count; i++)
		{
			try
			{
				VArray va = (VArray)list.get(i);
				
				labels[i] = va.getString(0);
			
				if(va.size() > 1)
				{
					values[i] = va.getString(1);

					if(va.getString(0).equals(text))
							selected = i;
				}
				else
				{				
					values[i] = va.getString(0);

					if(va.getString(0).equals(text))
							selected = i;					
				}			

			}
			catch (Exception ex)
			{
				D.err(ex);
				break;
			}
		}
    }
    
    /**
     * Selection callbacks are empty; choices arrive through onClick.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
    }
    
    @Override
    public void onNothingSelected(AdapterView parent) {
    }
    
    /**
     * which is the tapped row. The dialog is dismissed and cleared first, so the next show builds
     * a new one. applyPage then writes the label at that index.
     */
    @Override
    public void onClick (DialogInterface dialog, int which) {
    	selected = which;
    	
		if(this.dialog != null)
		{
			this.dialog.dismiss();
			this.dialog = null;
		}    	
		
		applyPage(0, null);
    }
    
} // public class
// end of file
