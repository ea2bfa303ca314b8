package app.grid2;

import android.view.View;

import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.VData;

import app.grid.GridView;
import app.overlay.OverlayHandler;
import app.tabs.MacroBlock;
import app.geom.Point2;

/**
 * Base class of the pages that render a {@link GridView} as a list.
 */
public abstract class PageController implements OverlayHandler {

    public GridView page;

    public int top = 0;

    public int currentIndex = -1;

    public boolean visible = false;
    public boolean pinned  = false;

    public float scrollX = 0;
    public float scrollY = 0;

    public int state = 0;

    public abstract void attach(CEditWnd editWnd, GridView page);

    public abstract void computeOffsets(Point2 contentWH);

    public abstract boolean acceptsKey(String payload);

    public abstract boolean applyProperty(String key, VData value);

    public abstract String cellText(int col, int row);

    public abstract void markBusy();

    public abstract void clearBusy();

    public abstract void reloadData();

    public abstract void moveToRow(int userIndex);

    public abstract void onCellLayout(int userCol, int userRow);

    public abstract void onVarChanged(String name, VData textValue);

    public abstract void createList();

    /** Returns a FixHeaderPanel in merge mode, otherwise a NativeListPage. */
    public static PageController create(GridView page){
        if(page.isMergeMode())
            return new FixHeaderPanel(page);
        return new NativeListPage(page);
    }

    /** Makes the grid's chart view on first use; attaches it when it has no panel or its panel is not in the host view. */
    public static void ensureView(CEditWnd editWnd, GridView page){
        if(page.chartView == null)
            page.chartView = create(page);
        // Attaches only when the panel is missing or not found in the host view, so repeated calls
        // do not attach again.
        if(page.chartView.getContainerView() == null || 
           page.getHostLayout().findViewById(page.chartView.top) == null)
            page.chartView.attach(editWnd, page);
    }

    /** Sums the first heights of the matching rows from the selected row to the end. */
    public float getContentHeight(){
        int count = 0;
        // Rows before the selected row are left out of the sum.
        int row   = page.getParentForm().getSelectedRow();
        for(int i=row;i<page.getParentForm().rows.size();i++){
            MacroBlock entry = page.getParentForm().getRow(i);
            if(entry!=null && entry.isOptionFive() && entry.isTextEmpty())
                count += entry.getFirstHeight();
        }
        // The result is in logical units, with no display conversion. Example: matching rows of 20
        // and 30 give 50.
        return count;
    }

    public abstract void refreshChildren();

    public abstract void reloadRowsFromModel();

    public abstract View getContainerView();

    public abstract void refreshKeepPosition();

    /** Puts the list back at the current row; a page that keeps no scroll position leaves it. */
    public void restoreScroll() {
    }

    public abstract void clearSelection();

    public abstract int getScrollOffset();

    public abstract int computeScrollY();
}
