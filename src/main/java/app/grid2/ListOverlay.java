/*
 * Shows a tree model's nodes as a scrolling list laid over its host layout and sends item clicks
 * back to the model. ensureListView attaches a new list only when the model has no handler or its
 * view id is no longer found in the top layout. The attach step builds the list, creates this
 * handler, binds an ArrayAdapter over the model's node list and restores the first visible row.
 * OnRemoveView saves that row into the model and clears the handler, so the next ensureListView
 * builds a fresh one.
 */
package app.grid2;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.common.Point2;
import app.dialog2.MessageUtil;
import app.drawable.ShapeDrawables;
import app.overlay.OverlayHandler;
import app.tabs.MenuNode;
import app.tabs.TreeView;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;

public class ListOverlay implements OverlayHandler {
	/**
	 * The tap point is stored in pixels from each ACTION_UP and is reset on each ACTION_DOWN.
	 */
	public int selectedPosition = -1;
	Point2 lastTapPoint= new Point2();
	TreeView page;
	ScrollListView listView;
	int viewId = 0;
	ArrayAdapter adapter = null;


	/**
	 * Does nothing until bindAdapter has run.
	 */
	public void notifyDataChanged() {
		if(adapter==null)return;
		adapter.notifyDataSetChanged();
		
		
	}

	private ListOverlay(TreeView page,ScrollListView listView) {
		this.page = page;
		this.listView = listView;
	
	}

	public static void ensureListView(CEditWnd editWnd,TreeView page) {
		if (page.viewListener == null
				|| page.getEditWnd().GetTopLayout().findViewById(page.viewListener.viewId) == null)
			attachListView(editWnd,page);

	}

	private static void attachListView(CEditWnd editWnd,final TreeView page) {


		ScrollListView listView = new ScrollListView(editWnd.getContext(),page);
		// The list is first placed at the bounds without any scroll offset; OnUpdateView later
		// applies the inset and scroll terms.
		Rect viewBounds = MyBuilderCoreView.toDisplay(page.getRectCopy()).getRect();
		if(page.sizeInfo.hasFlagOne()){
			ShapeDrawables.clearBackground(page, listView);
		}else{
			listView.setBackgroundDrawable(ShapeDrawables.createBackground(page));
		}
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(null);
		listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


		page.viewListener = new ListOverlay(page,listView);
		page.viewListener.viewId = ShapeDrawables.nextViewId();

		listView.setId(page.viewListener.viewId);


		page.getHostLayout().addView(
				listView,
				new AbsoluteLayout.LayoutParams(viewBounds.width(), viewBounds
						.height(), viewBounds.left, viewBounds.top));

		page.getEditWnd().SetTopView(listView,page.isAutoSize());
		page.viewListener.bindAdapter();
		// An anchor index of -1 means no saved row; a failing setSelection is only logged.
		if (page.anchorIndex != -1) {

			try {
				page.viewListener.listView.setSelection(page.anchorIndex);
			} catch (Exception e) {
				D.err(e);
			}

		}
	}
	public void bindAdapter(){

		// The adapter keeps a reference to the model's node list, so later changes to it appear
		// after notifyDataChanged.
		adapter    = new ArrayAdapter<MenuNode>(page.getEditWnd().getContext(),
			    android.R.layout.simple_list_item_1,
		
			    page.nodes);
		page.viewListener.listView.setAdapter(adapter);

		listView.setOnTouchListener(touchListener);


		listView.setOnItemClickListener (itemClickListener);
		listView.setCacheColorHint(0);
		listView.setDivider(null);

	}
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View view, MotionEvent event) {
	    	if ( event.getAction() == MotionEvent.ACTION_DOWN)
	    		lastTapPoint.reset();
	        if ( event.getAction() == MotionEvent.ACTION_UP) {
	        	lastTapPoint = new Point2(MyBuilderCoreView.dipToPx(event.getX()), MyBuilderCoreView.dipToPx(event.getY()));
	            }
	        // Returns false so that the list still handles the touch and raises item clicks.
	        return false;
	    }
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
	    public void onItemClick(AdapterView parentView, View childView, int position, long id) {

				try {
					
					MessageUtil.vibrateIfEnabled();
					  // The clicked node and the point recorded by the touch listener are passed
					  // to the model together.
					  final MenuNode node = (MenuNode) page.nodes.elementAt(position);
		            page.handleRowClickAt(node,position,lastTapPoint);
					
				} catch (Exception e) {
					D.err(e);
				}

	    }
	};

	@Override
	public void setVisible(boolean visible) {
		if(listView==null)return;
		listView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		
	}

	public void invalidateList() {
		if(listView!=null)
			listView.invalidate();
		
	}

	@Override
	public void OnRemoveView() {
		if (page == null || listView == null)
			return;
		try {
			page.getEditWnd().RemoveTopView(listView,page.isAutoSize());
			if (page.getHostLayout() != null)
				page.getHostLayout().removeView(listView);
			// Saving the first visible row lets the next attach restore it through setSelection.
			page.anchorIndex = page.viewListener.listView.getFirstVisiblePosition();

			page.viewListener = null;

		} catch (Exception e) {
			D.err(e);
		}

		 

	}

	@Override
	public void OnUpdateView() {
		if (page == null || listView == null)
			return;

		Rect viewBounds = MyBuilderCoreView.toDisplay(page.getBounds()).getRect();

		try {
			// The top offset comes from the parent control's peer height when a parent exists, and
			// otherwise from the edit window's vertical scroll.
			int autoFit = 0;
			if (page.getParentControl() != null) {
				autoFit = page.getParentControl().getPeerHeight();
			} else {
				autoFit = (int) page.getEditWnd().scrollY;
			}
			if (page.getHostLayout().findViewById(viewId) != null) {
				// The view is inset by 1 pixel on each side; for example, bounds (10,20)-(110,220)
				// with scrollX 0 and an offset of 5 give size 98x198 at (11,26).
				page.getHostLayout().updateViewLayout(
						listView,
						new AbsoluteLayout.LayoutParams(viewBounds.width() - 2,
								viewBounds.height() - 2, (int)(viewBounds.left + 1+page.getEditWnd().scrollX),
								viewBounds.top + 1+autoFit));
			}

			notifyDataChanged();

		} catch (Exception e2) {
			D.err(e2);
		}

	}
}
