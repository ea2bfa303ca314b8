/*
 * Draws one row of a grid host as a list item and turns a tap on it into a row and cell selection.
 * setData has the host lay out the row's cells into groups and items, sizes the view when
 * wrapHeight is set, and reads a summary flag. onDraw hands the items back to the host to paint,
 * with the canvas shifted by the chart's horizontal position. The touch listener stores the
 * release point in model units and the click listener then reads it, so attachListeners must run
 * before taps select anything.
 */
package app.grid2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbPaint;
import com.calralix.ext.ui.MiProgressDialog;

import app.common.Point2;
import app.grid.GridView;
import app.tabs.Cell;
import app.tabs.MacroBlock;
import app.draw.CanvasDrawer;

import java.util.Vector;

public class ListCellView extends View {

    /**
     * Runs the selection through an AsyncTask whose background step only passes the row index
     * through, so the host work in applySelection happens in onPostExecute on the UI thread, after
     * the given progress dialog has been shown.
     */
    private class SelectTask extends AsyncTask {

        String text;
        MiProgressDialog dialog;
        Point2 selection;
        MacroBlock group;

        public SelectTask(MiProgressDialog dg, String txt, GridView host, MacroBlock group, Point2 selection) {
            this.dialog = dg;
            this.text = txt;
            this.group = group;
            this.selection = selection;
        }

        /**
         * Restores the values last given to setData into the host before scrolling to and
         * selecting the row; a failed restore is logged and selection goes on. The dialog is
         * dismissed and cleared afterwards, so a later call skips it.
         */
        protected void applySelection(Integer params) {
            try {
                GridView host = ListCellView.this.host;
                host.restoreValues(currentData);
            } catch (Exception ex) {
                D.err(ex);
            }
            ListCellView.this.host.scrollToRow(params);
            if (!text.isEmpty()) {
                ListCellView.this.host.selectRowByKey(params, text, true, group, selection);
            } else {
                ListCellView.this.host.selectRowByKey(params, "", true, group, selection);
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        protected Integer selectInBackground(Integer... params) {
            return params[0];
        }

        @Override
        protected Object doInBackground(Object[] os) {
            return selectInBackground((Integer[]) os);
        }

        @Override
        protected void onPostExecute(Object r) {
            applySelection((Integer) r);
        }
    }
    /**
     * Last size reported by onSizeChanged, used for the focus rectangle in onDraw.
     */
    private int viewWidth, viewHeight;
    public GridView host = null;
    /**
     * Added to the chart's horizontal state both when drawing and when mapping a touch point to
     * model units.
     */
    int leftOffset;
    public int selectedIndex = 0;
    public int pendingIndex = -1;
    public boolean wrapHeight = false;
    float minHeight = 0;
    boolean isSummary = false;
    float contentWidth = 0;
    float contentHeight = 0;
    /**
     * Cells and groups from the host's loadRows in setData; while items is null, onDraw paints no
     * rows and findSelectedItem returns null.
     */
    public CObArray items = null;
    public CObArray groups = null;
    Bitmap bitmap = null;

    /**
     * Finds the first cell whose row and column are both -1 and whose bounds hold pos, then scans
     * host rows from firstRow up to the source grid's row count, stopping at a null row. A named
     * cell picks the first row holding an item of the same name ignoring case; an unnamed cell
     * picks the first row scanned. Returns [row, name] with a null row when none matched, or null
     * when no such cell holds pos.
     */
    public Vector findSelectedItem(Point2 pos) {
        Vector ret = new Vector<MacroBlock>();
        Cell item;
        MacroBlock mb = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                item = (Cell) items.getAt(i);
                if (item != null) {
                    if (item.getRow() == -1 && item.getCol() == -1 && item.getBounds().containsPoint(pos)) {
                        int startRow = host.firstRow;
                        int r = startRow;
                        for (r = startRow; r < host.sourceGrid.rowCount; r++) {
                            MacroBlock t = (MacroBlock) host.rows.getAt(r);
                            if (t == null) {
                                break;
                            }
                            if (item.getName().isEmpty() == false) {
                                for (int j = 0; j < t.items.size(); j++) {
                                    if (item.getName().equalsIgnoreCase(t.getItem(j).getName())) {
                                        mb = t;
                                        break;
                                    }
                                }
                                if (mb != null) {
                                    break;
                                }
                            } else {
                                mb = t;
                                break;
                            }
                        }
                        ret.addElement(mb);
                        ret.addElement(item.getName());
                        return ret;
                    }
                }
            }
        }
        return null;
    }
    PageAdapter adapter;

    public ListCellView(Context context, GridView host, boolean wrapHeight, int offset, PageAdapter adapter) {
        this(context, host, wrapHeight, adapter);
        this.leftOffset = offset;

        AccessibilityUtils.DisableAccessibility(this);
    }

    /**
     * contentWidth and contentHeight are seeded from the chart view's scroll position; self is
     * what setData passes to loadRows as this view.
     */
    public ListCellView(Context context, GridView host, boolean wrapHeight, PageAdapter adapter) {
        super(context);
        this.host = host;
        contentWidth = host.chartView.scrollX;
        contentHeight = host.chartView.scrollY;
        this.wrapHeight = wrapHeight;
        this.adapter = adapter;
        self = this;

        AccessibilityUtils.DisableAccessibility(this);

    }

    /**
     * Scans the parent form's rows from its selected row to the last and returns true at the first
     * checked cell inside a row where isOptionFive and isTextEmpty both hold. Null rows are
     * skipped, and an exception while reading one row's cells abandons only that row.
     */
    public static boolean hasCheckedItem(GridView parent) {
        for (int i = parent.getParentForm().getSelectedRow(); i < parent.getParentForm().rows.size(); i++) {
            MacroBlock mb;
            mb = parent.getParentForm().getRow(i);
            if (mb != null) {
                if (mb.isOptionFive() && mb.isTextEmpty()) {
                    try {
                        for (int j = 0; j < mb.items.size(); j++) {
                            Cell c3 = (Cell) mb.items.getAt(j);
                            if (c3.isChecked()) {
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return false;
    }
    ListCellView self = null;
    /**
     * Values from the last setData call, restored into the host by SelectTask.
     */
    Vector currentData = null;

    /**
     * The index is kept both as the view tag and as selectedIndex. markBusy is paired with
     * clearBusy in the finally block, so a failing load still closes the update.
     */
    public void setData(Vector vals, int which) {
        currentData = vals;
        setTag(Integer.valueOf(which));
        selectedIndex = which;
        try {
            host.chartView.markBusy();
            // previewMode is on only around loadRows, whose result holds groups at index 0 and
            // cells at index 1.
            host.previewMode = true;
            CObArray[] data = host.loadRows(vals, which, self, true, false);
            host.previewMode = false;
            groups = data[0];
            items = data[1];
            int height = 0;
            // The minimum height spans from the first cell's top to the last cell's bottom, so
            // tops at 10 and bottom at 70 give 60 model units before conversion to display pixels;
            // one cell uses its own height and no cells give 0.
            if (wrapHeight) {
                if (items.size() > 1) {
                    height = ((Cell) items.getAt(items.size() - 1)).getBounds().getBottom()
                            - ((Cell) items.getAt(0)).getBounds().getTop();
                } else if (items.size() == 1) {
                    height = ((Cell) items.getAt(items.size() - 1)).getHeight();
                }

                setMinimumHeight(MyBuilderCoreView.toDisplayExact(height));
            }

            try {
                // The last element of vals is a marker: only text starting with IS_SUMtrue sets
                // isSummary, so IS_SUMfalse, an empty vector or a non-VData last element all leave
                // it false.
                isSummary = false;
                VData marker = ((VData) vals.elementAt(vals.size() - 1));
                if (marker.getM_str().startsWith("IS_SUM")) {
                    if (marker.getM_str().startsWith("IS_SUMtrue")) {
                        isSummary = true;
                    }
                }
            } catch (Exception ex) {
            }


        } finally {
            host.chartView.clearBusy();
        }
    }
    Vector attachedViews = new Vector();
    Point2 selection = new Point2();
    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a release updates selection. The x value adds the same chart state and
            // leftOffset that onDraw subtracts, then both axes convert to model units, so the
            // point matches cell bounds. Returning false lets the click listener fire afterwards
            // and read it.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                selection.set(MyBuilderCoreView.fromDisplay((int) event.getX() + host.chartView.state + leftOffset),
                        MyBuilderCoreView.fromDisplay((int) event.getY()));
            }

            return false;
        }
    };
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleItemClick(v, selectedIndex, selection, false);
        }
    };

    public void attachListeners() {
        this.setOnTouchListener(touchListener);
        this.setOnClickListener(clickListener);
    }

    public void addAttachedView(View v) {
        attachedViews.addElement(v);
    }

    /**
     * Selects the clicked row and passes the key of the cell under the touch point to the host.
     *
     * @param target  clicked view
     * @param current row index
     * @param pos     last touch position
     * @param force   not used
     */
    public void handleItemClick(final View target, final int current, final Point2 pos, boolean force) {
        try {
            final ListView gridView;
            // Records on the page the list's first visible position and the top of its first
            // child, 0 when there is no child.
            gridView = (ListView) ((NativeListPage) this.host.chartView).listView;
            ((NativeListPage) host.chartView).topRow = gridView.getFirstVisiblePosition();
            View v = gridView.getChildAt(0);
            ((NativeListPage) host.chartView).scrollOffset = (v == null) ? 0 : v.getTop();
            // The host is selected and _ROWNO_ published before the cell lookup, so both take
            // effect even when no cell lies under pos.
            host.getForm().SelectObject(host);
            host.lastIndex = current;
            final GridView grid = host;
            host.getForm().AddItemData("_ROWNO_", new VData(current));
            gridView.invalidateViews();
            ((NativeListPage) host.chartView).adapter.refresh();
			final Vector sel = findSelectedItem(pos);
			if (sel == null) {
				return;
			}
			final MacroBlock mb = (MacroBlock) sel.elementAt(0);
			final String text = (String) sel.elementAt(1);
			host.setCurrentKey(text);
			// Rows whose filter has type 32 or 33 select at once in display mode 2; in any other
			// mode a progress dialog is shown and a SelectTask is posted 10 ms later on a Handler
			// for this thread. Other rows activate their first item, then scroll and select the
			// same way.
			if (mb.getFilter() != null && (mb.getFilter().hasType(32) || mb.getFilter().hasType(33))) {
				if (grid.displayMode == 2) {
					grid.scrollToRow(current);
					if (!text.isEmpty()) {
						host.selectRowByKey(current, text, true, mb, pos);
					} else {
						host.selectRowByKey(current, "", true, mb, pos);
					}
				} else {
					grid.scrollToRow(current);
					final MiProgressDialog dglg = SystemUtil.showProgressDialog(host.getForm(), host.getQueryText());
					dglg.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							new SelectTask(dglg, text, grid, mb, pos).execute(Integer.valueOf(current));
						}
					}, 10);
				}
			} else {
				mb.getItem(0).activate();
				host.scrollToRow(current);
				if (!text.isEmpty()) {
					host.selectRowByKey(current, text, true, mb, pos);
				} else {
					host.selectRowByKey(current, "", true, mb, pos);
				}
			}
        } catch (Exception ex) {
            D.err(ex);
        }

    }

    /**
     * onDraw calls this on every pass, so each view given to addAttachedView repaints whenever
     * this row does.
     */
    private void invalidateAttached() {
        for (View v : (Vector<View>) this.attachedViews) {
            v.invalidate();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CanvasDrawer g = new CanvasDrawer(canvas);
        canvas.save();
        // Shifts drawing left by the chart's horizontal state plus leftOffset. The window's painting
        // flag is cleared in finally even if row drawing throws.
        canvas.translate(-host.chartView.state - leftOffset, 0);
        try {
            CEditWnd.painting = true;
            host.applyColor();

            if (items != null) {
                host.applyToRowsFiltered(g, selectedIndex, items, isSummary,
                        MyBuilderCoreView.fromDisplay(this.getHeight()), null);
            }

            host.getForm().RealizePalette();
        } finally {
            CEditWnd.painting = false;
        }

        // The canvas is restored first, so the focus rectangle covers the unshifted view at its
        // last measured size; it is drawn only when this row is the host's current row.
        canvas.restore();
        invalidateAttached();

        if (selectedIndex == host.currentRow) {
            AcsbPaint.DrawRect(canvas, new Rect(0, 0, viewWidth, viewHeight), host);
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {

        super.onSizeChanged(xNew, yNew, xOld, yOld);
        viewWidth = xNew;
        viewHeight = yNew;

    }

    /**
     * Truncates to int for the view and keeps the exact value in minHeight.
     */
    public void setMinimumHeight(float minHeight) {
        super.setMinimumHeight((int) minHeight);
        this.minHeight = minHeight;
    }
}
