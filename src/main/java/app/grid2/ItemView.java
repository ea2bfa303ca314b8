/*
 * Paints one node row of a TreeView inside a list item. The wrapping adapter creates it and calls
 * bind to point it at a node and row index. onDraw shifts the canvas by the content rectangle's
 * top-left corner so page coordinates line up with the view. It then calls drawItem, which paints
 * in order: a depth-indented fill band, connectors, the node mark, the row content, a focus edge,
 * and finally the node itself. The sheet's edit-window painting flag stays raised for the whole
 * draw.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.query.ColorTable;
import app.tabs.MenuNode;
import app.tabs.TreeView;
import app.layout.RectBox;
import app.common.GridView;
import app.draw.CanvasDrawer;

public class ItemView extends View {
    TreeView sheet = null;
    public int row = 0;

    MenuNode item = null;
    int offsetX=0;
    int offsetY=0;
    
    CanvasDrawer drawState = new CanvasDrawer();

    public void bind(MenuNode item, int row){
        this.item = item;
        this.row = row;
    }
    
    public void drawItem(CanvasDrawer g){
        long start = System.nanoTime();        
        g.setMode(1);
        
        boolean edited = false;

        edited  = sheet.equals(sheet.getEditWnd ().GetCurObj ()); 
        
        // One logical pixel converted to device pixels; all insets below are multiples of it.
        int lineWidth = GridView.toDevicePixels(1);
        int userRow = this.row;  
        RectBox cellRect = sheet.getCellRect(userRow, 0, (MenuNode) null);
        // An empty cell rectangle means the row has no area, and nothing is drawn.
        if(cellRect.empty()) return;
        
        MenuNode node = (MenuNode) sheet.nodes.get(userRow);
        
        // Only nodes with a non-zero fill get a background band.
        if(node.fill!=0L){        	
        	int level = node.getDepth() - 1;     
        	RectBox bandRect = sheet.getContentRect();
        	// The band's left side shifts by 2 line widths, plus 16 for each level below the
        	// first. For example, depth 3 gives level 2, so 32 more line widths.
        	bandRect.moveLeft(2*lineWidth);        	
        	if(level>0)
        		bandRect.moveLeft(level*16*lineWidth);
        		
        	bandRect.growRight(-lineWidth);
        	
        	int rowH = sheet.getRowHeight();
        	
        	// The band's height is one row height plus the sheet's row spacing.
        	bandRect.setBottom(bandRect.getTop() + rowH + sheet.rowSpacing);
        	
        	g.fillRectWithColor(bandRect, node.fill);
        	
        }
        
        if(sheet.lineMode!=0)
        	sheet.paintConnectors(g, userRow);
        sheet.paintNodeMark(g, userRow);
       
        long tmp = System.nanoTime();
                                
        sheet.paintRow(g, userRow);
        sheet.paintNodeMark(g, userRow);
           
                        
        boolean focused = node.equals(sheet.getCurrentNode ());
        
        // The double edge is drawn only around the current node, and only when the sheet has
        // nodes.
        if(focused && sheet.hasNodes()){        	
        	RectBox clipRect = new RectBox(cellRect);
        	clipRect.moveLeft(-lineWidth);		
		    clipRect.growBottom(lineWidth * 2);		
		    		    			
		    long color = ColorTable.resolveColor(sheet.defaultData);		    
		    GridView.drawDoubleEdge(g, clipRect, color, color);	
		    // When the sheet is the edit window's current object, the widened focus rectangle is
		    // also filled with the same color.
		    if(edited){
		    	clipRect.growRight(lineWidth);
		    	clipRect.growBottom(lineWidth);
		    	g.fillRectWithColor(clipRect, color);
		    }
        }
        
        // Half the gap between content width and the node's preferred width; for example, 200 and
        // 120 give 40.
        int textY = (sheet.getContentWidth() - node.getPreferredWidth()) / 2;
        
        node.paint(g, cellRect.getLeft(), cellRect.getTop() + textY + lineWidth + lineWidth, edited, focused);

    }

	public ItemView(Context context, TreeView sheet) {
		super(context);       
        	    		
		this.sheet = sheet;
	
		// The offsets are taken once, at construction, so later changes to the content rectangle
		// are not reflected here.
		offsetX = MyBuilderCoreView.toDisplay(sheet.getContentRect().getLeft());
		offsetY = MyBuilderCoreView.toDisplay(sheet.getContentRect().getTop());
	}
		
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		sheet.getEditWnd().painting = true;
		canvas.save();
		
		canvas.translate(-offsetX, -offsetY);

		sheet.applyColor();
		
		// A single CanvasDrawer is reused and pointed at the current canvas on each draw.
		drawState.canvas = canvas;
		drawItem(drawState);
		
		sheet.getEditWnd().RealizePalette();
		sheet.getEditWnd().painting = false;
		canvas.restore();

	}
}
