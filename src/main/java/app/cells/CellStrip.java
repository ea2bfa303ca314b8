/*
 * Horizontally scrolling row of Cell views, one per MenuPanel item, with optional previous and
 * next arrow views. The constructor sizes each cell from the panel's cells-per-page value and the
 * parent width, then lays them all out in one LinearLayout. Scrolling saves the position under
 * dataKey through the edit window and refreshes the arrows. A cell release, forwarded by Cell,
 * updates the cursor and highlight and may show a progress dialog. After a short delay it runs
 * LoadTask, whose completion calls hasAlign on the panel and dismisses the dialog.
 */
package app.cells;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.ext.ui.MiProgressDialog;

import app.drawable.ShapeDrawables;
import app.dialog2.MessageUtil;
import app.grid.ItemCell;
import app.grid.MenuPanel;

import java.util.Vector;

public class CellStrip extends HorizontalScrollView implements View.OnTouchListener {
	/**
	 * Width of one cell slot, including the 2-pixel margin on each side.
	 */
	int cellWidth = 0;
	public int cellHeight = 0;
	int minWidth = 0;
	/**
	 * Items beyond one page; 0 hides the next arrow.
	 */
	int surplus = 0;
	public String dataKey = "";
	public View prevArrow = null, nextArrow = null;
	MenuPanel model = null;
	Vector cells = new Vector();
	public boolean ready = false;
	final int padCount = 2;
	/**
	 * Only hides arrows, never shows them; updateArrowVisibility sets both states.
	 */
	public void updateArrows(){
		if (prevArrow != null && nextArrow!= null) {
			if (getScrollX() == 0){
				prevArrow.setVisibility(INVISIBLE);
			}
			if (surplus == 0){
				nextArrow.setVisibility(INVISIBLE);
			}

			if (model.settings.getScale() >= model.allItems.size()) {
				prevArrow.setVisibility(INVISIBLE);
				nextArrow.setVisibility(INVISIBLE);
			}
		}
	}
	public void scrollToCell(int index){
		int scrollX = getScrollX();
		// Counts the scrolled cells rounded up, then moves index cells further, e.g. cellWidth 100
		// and scrollX 150 give 2, so index 1 scrolls to 300.
		int scrollX2 = scrollX != 0? (int)Math.ceil((double)scrollX / cellWidth) : 0;
		scrollTo((index + scrollX2) * cellWidth, getScrollY());
		updateArrowVisibility();
	}
	public CellStrip(Context context, MenuPanel model, int cellHeight, int parentWidth) {
		super(context);

		this .setHorizontalScrollBarEnabled(false);
		this.model = model;
		LinearLayout linear = new LinearLayout( context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		double cellsPerPage = model.settings.getScale();
		if (cellsPerPage != 0){
			// E.g. a parent 1000 wide with 4 cells per page gives 250.
			cellWidth = (int)(parentWidth / cellsPerPage);
		}
		else
		{
			cellWidth = 0;
		}

		// E.g. 6 items at 4 per page leave a surplus of 2.
		surplus = model.allItems.size() - (int)cellsPerPage;
		// Key under which onScrollChanged saves the scroll position; it changes with the query
		// text or the item count.
		dataKey = model.getQueryText() + "x" + model.allItems.size();
		String[] paths = null;
		int slen = 2;
		int p = MyBuilderCoreView.toDisplay(model.getBounds()).getRect().height();
		int lastWidth = 0;
		for (int i = 0; i < model.allItems.size(); i++) {
			// Slot 0 holds the left icon (the cell image) and slot 1 the right icon (the pressed
			// image).
			paths = new String[slen];
			ItemCell entry = (ItemCell) model.allItems.get(i);
			if (entry.leftIcon != null){
				paths[0] = entry.leftIcon.getImage().path;
			}
			if (entry.rightIcon != null){
				paths[1] = entry.rightIcon.getImage().path;
			}
			// The cell gets 4 less than the slot width, leaving room for the 2-pixel margins set
			// below.
			Cell cell = new Cell(this, paths, cellHeight, cellWidth - 4, entry);
			cell.setTouchDelegate(this);
			// centers the cells vertically in the display bounds
			int v = (p - cell.imageHeight) / 2;
			ViewGroup.MarginLayoutParams para;

			if (cellsPerPage != 0){
				// Splits the spare width into padding that centers the image, e.g. 250 - 201 = 49
				// gives 24 left and 25 right.
				int w = cellWidth - cell.imageWidth;
				cell.setPadding(w/2, 0, w - w/2,0);
				linear.setPadding(0, v, 0, v);
				para = new LinearLayout.LayoutParams(cellWidth - 4, cell.imageHeight);
			}
			else{
				linear.setPadding(0, v, 0,v);
				para = new LinearLayout.LayoutParams(cellWidth - 4, cell.imageHeight);
			}
			para.setMargins(2, 0, 2, 0);
			ShapeDrawables.clearBackground(model, cell);
			linear.addView(cell, para);
			cell.setTag(new Integer(i));
			// The strip height follows the last cell's image height.
			this.cellHeight = cell.imageHeight;
			cells.addElement(cell);
			lastWidth = cell.imageWidth;
		}
		// With no page size, cellWidth stays 0 through the loop and then takes the last image
		// width, so scrollToCell has a step.
		if (cellsPerPage == 0){
			cellWidth = lastWidth;
		}
		highlightSelected();

		addView(linear);
	}

	private void updateArrowVisibility(){
		if (prevArrow != null && nextArrow != null) {
			if (model.settings.getScale() >= model.allItems.size()) {
				prevArrow.setVisibility(INVISIBLE);
				nextArrow.setVisibility(INVISIBLE);
				return;
			}

			if (getScrollX() == 0) {
				prevArrow.setVisibility(INVISIBLE);
			} else {
				prevArrow.setVisibility(VISIBLE);
			}
			// Maximum scroll offset is the content width minus the viewport width; next stays
			// visible while scrollX is below it.
			int width = getChildAt(0).getWidth() - getWidth();
			if (width- getScrollX() > 0) {
				nextArrow.setVisibility(VISIBLE);
			} else {
				nextArrow.setVisibility(INVISIBLE);
			}
		}
	}

	public void highlightSelected(){
		// Applies only when the panel keeps the selection pressed and a cursor row is set.
		if (model.cursor == null || !model.keepDown)
			return;
		int current = model.cursor.currentRow;
		if (current < 0)
			return;
		for(int i = 0 ; i < cells.size() ; i++){
			Cell frame = (Cell)cells.get(i);
			if (current == i)
				frame.showPressed();
			else
				frame.showNormal();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		model.getEditWnd().SetData(dataKey, getScrollX());
		updateArrowVisibility();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			Object tag = v.getTag();
			if (tag != null) {
				int index = (Integer) tag;
				if (model.cursor != null)
					model.cursor.currentRow = index;
				if (model.autoAlign) {
					model.setSelection(index);
				}
				for (int i = 0; i < cells.size(); i++) {
					Cell frame = (Cell) cells.get(i);

					if (!(index == i && model.keepDown))
						frame.showNormal();
				}
				MessageUtil.vibrateIfEnabled();

				final MiProgressDialog progress = SystemUtil.showProgressDialog(model.getEditWnd(), model.getQueryText());
				if (model.progressBar)
					progress.show();
				final MenuPanel panel = model;
				new Thread(new Runnable() {

					public void run() {
						// Waits 50 ms on its own thread before starting LoadTask.
						SystemClock.sleep(50);
						new LoadTask(progress).execute(new MenuPanel[]{panel});
					}
				}).start();

			}
		}catch(Exception e){
			D.err(e);
		}
		return false;
	}
	/**
	 * doInBackground only passes the panel through; the work happens in onPostExecute.
	 */
	private class LoadTask extends AsyncTask {
		MiProgressDialog dialog = null;
		protected MenuPanel loadItem(MenuPanel...args){
			return args[0];
		}
		protected void finishLoad(MenuPanel panel){
			panel.hasAlign(32);

			if (dialog!= null)
			{
				dialog.dismiss();
				dialog = null;
			}
		}
		public LoadTask(MiProgressDialog watch){
			dialog = watch;
		}
		protected void onProgress(String...args){
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			return loadItem((MenuPanel[])arg0);
		}
		@Override
		protected void onCancelled() {
			// A cancelled task still dismisses the dialog.
			if (dialog!= null)
			{
				dialog.dismiss();
				dialog = null;
			}

		}
		@Override
		protected void onPostExecute(Object param) {
			finishLoad((MenuPanel)param);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Object[] values) {
			onProgress((String[])values);
		}

	}
}
