/*
 * Draws a side slice of a list row next to the row's main cell and passes taps on it to the row.
 * The constructor picks a horizontal offset and a clip range from the alignment. onDraw shifts the
 * canvas by the chart view's scroll state and that offset, then has the grid paint the row's items
 * inside the clip range. The touch listener stores the logical finger-up point in hitRect, and the
 * click listener that Android fires afterwards hands it to the row, so attachListeners must be
 * called before taps reach the row.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.grid.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;

public class ColumnHandle extends View {
    public GridView page = null;    
    float minHeight = 0;
    int offset; // in display pixels
    
    ListCellView row = null;
    
    Point2 clipRange = null;
    
    // alignment: -1 for the left handle, 1 for the right handle
    public ColumnHandle(Context context, final GridView sheet, ListCellView row, int alignment, int offset) {
        super(context);
        this.page = sheet; 
        this.row  = row;
        
        // The offset argument is in display pixels, but the clip range is in logical units, so it
        // is converted first. For example, with a cell width of 300 and a logical offset of 100, a
        // left handle clips to 0..200 and a right handle clips to 100..400.
        int logicalOffset = MyBuilderCoreView.fromDisplay(offset);
        
        // Any alignment other than -1 or 1 leaves offset at 0 and clipRange null.
        switch(alignment){
	    	case -1 : {
	    		this.offset = offset;
	    		clipRange = new Point2(0, sheet.getCellWidth() - logicalOffset);
	    		break;
	    	}        		     
	    	case 1 : {
	    		clipRange = new Point2(logicalOffset, logicalOffset + sheet.getCellWidth());
	    		// The right handle stores a negative offset, so the translate in onDraw moves its
	    		// drawing left by that amount.
	    		this.offset = -offset;
	    		break;
	    	}     	
        }
    }
        
    Point2 hitRect = new Point2();
        
    OnTouchListener touchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e){		
			if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			    // This adds the horizontal scroll state and removes this handle's offset, which is
			    // the reverse of the translate in onDraw, so hitRect is in the same logical
			    // coordinates the row uses.
			    hitRect.set(
			        MyBuilderCoreView.fromDisplay((int)e.getX() + page.chartView.state - offset),
			        MyBuilderCoreView.fromDisplay((int)e.getY())
			        );
			}
			// Returning false lets the view handle the event too, which is what makes the click
			// listener fire.
			return false;
		}
    };
        
    OnClickListener clickListener = new OnClickListener(){        	
		public void onClick(View view) {
			row.handleItemClick(view, row.selectedIndex, hitRect, true);
		}
    };
    
    public void attachListeners(){
    	setOnTouchListener(touchListener);
        setOnClickListener(clickListener);
    }
            
    

	@Override
	public void invalidate() {		
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		CanvasDrawer g = new CanvasDrawer(canvas);		
		
		canvas.save();
		
		canvas.translate(-page.chartView.state + offset, 0);
		
		// The edit window's painting flag is raised only for this draw and is cleared after the
		// palette is realized.
		page.getEditWnd().painting = true;
		page.applyColor();
		
		if(row.items!=null)
			page.applyToRowsFiltered(g, row.selectedIndex, row.items, row.isSummary, MyBuilderCoreView.fromDisplay(getHeight()), clipRange);
		
		page.getEditWnd().RealizePalette();
		page.getEditWnd().painting = false;
		canvas.restore();
	}
	
	/**
	 * The float is also kept in a field because View's own setter only accepts an int.
	 */
	public void setMinimumHeight(float minHeight) {
		super.setMinimumHeight((int) minHeight);	
		this.minHeight = minHeight;
	}
		
}
