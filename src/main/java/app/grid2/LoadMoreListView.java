/*
 * A ListView that asks a listener for more rows when the user scrolls to its end, showing a
 * progress bar in a footer until the caller reports that loading is done. The list registers
 * itself as its own scroll listener and forwards every scroll callback to an optional outside
 * listener. Touches go first to the grid's edit window, then to a gesture detector that turns
 * long, fast flings into direction strings for that window. A position cache and the helper
 * methods act on the visible children, matched by their selectedIndex.
 */
package app.grid2;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.grid.GridView;
import com.calralix.viewer.R;

import java.util.HashMap;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener, GestureDetector.OnGestureListener, PageSource {

	private LayoutInflater inflater; 
	private RelativeLayout footer; 
	private ProgressBar progressBar; 
    GridView gridView;	
	
	/**
	 * Set when onScroll starts a load and cleared only by finishLoading, so no second load starts
	 * until the caller has finished the first.
	 */
	private boolean loading = false;
	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE, so no load can start before the first scroll state
	 * change.
	 */
	private int scrollState;
	
	

	private GestureDetector gestureDetector; 
	private OnScrollListener scrollListener;
	
	Context context;

	private OnLoadMoreListener loadMoreListener;
	int backgroundColor = 0;
	/**
	 * Keys are autoboxed positions, each mapped to itself by resetCache.
	 */
	public HashMap positionCache = new HashMap();

	


	/**
	 * The cast to Integer makes remove drop the key itself; returns whether the position was
	 * cached.
	 */
	public boolean removePosition(int position) {
        if ( null != positionCache.get(position)) {
        	positionCache.remove((Integer)position);         
        	return true;
        } else {
        	return false;
        }
	}
	
	
	
	public void invalidateChildren() {
		        
		
		int nc = this.getChildCount();		
		for (int i = 0; i < nc; i++) {
			
			View c = this.getChildAt(i);
			if (null != c) {
				try {				
                   c.invalidate();
				} catch (Exception ex) {}
			} 			
			
		}
		        
	}
	

	
	/**
	 * Children that are not ListCellView fail the cast and are skipped; returns false when no
	 * child matches.
	 */
	public boolean isPositionVisible(int position) {
		
		int lastVisible = this.getLastVisiblePosition();
		int firstVisible = this.getFirstVisiblePosition();
		int nc = this.getChildCount();		
		for (int i = 0; i < nc - 1; i++) {
			
			View c = this.getChildAt(i);
			if (null != c) {
				try {	
					ListCellView crv = (ListCellView)c;
					if ( crv.selectedIndex == position) {
						// now check if it is visible...
						
						if ((position >= firstVisible) && (lastVisible >= position)) {
							return true;
						} else {
							return false;
						}
						
					}
					
				} catch (Exception ex) {}
			} 			
			
		}

		return false;
		
		
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            // When every item fits on screen there is nothing to load, so the progress bar is
            // hidden.
            if(visibleItemCount == totalItemCount){
            	progressBar.setVisibility(View.GONE);
                return;
            }

            // a first row partly scrolled off the top counts as one extra item
            int padding = (firstVisibleItem == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() < 0) ? 1 : 0;
            // For example, first 10, visible 8 and total 18 gives 18 >= 18, so the end has been
            // reached.
            boolean loadMore = firstVisibleItem + visibleItemCount + padding >= totalItemCount;

            // onScroll also fires when the list is only laid out, so a load starts only while the
            // list is moving.
            if(!loading && loadMore && scrollState != SCROLL_STATE_IDLE ) {
            	progressBar.setVisibility(View.VISIBLE);
            	loading = true;
            	loadMore();
            }
        }		    
	}

	public void resetCache() {
		
		int nc = this.getChildCount();		
		
		try {
			positionCache.clear();
			for (int i = 0; i < nc; i++) {
				
				View c = this.getChildAt(i);
				if (null != c) {
					try {				
						c.setId(-1);					
					} catch (Exception ex) {}
				} 			
				
			}
			
		} catch (Exception ex) {		
		} finally {
			
			// Refills the cache from three rows above the first visible one to two rows past the
			// last child; with first 0 and 5 children, positions 0 to 7 are stored.
			int visibleEnd = this.getFirstVisiblePosition() + nc;			
			for (int i = this.getFirstVisiblePosition() - 3; i < visibleEnd + 3; i++) {
				if (i > -1) {
				  positionCache.put(i, i);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Redraws only the first child whose selectedIndex matches.
	 */
	public void invalidateItem(int position) {
		
        
		int nc = this.getChildCount();		
		for (int i = 0; i < nc; i++) {
			
			View c = this.getChildAt(i);
			if (null != c) {
				try {	
					// The footer is not a ListCellView; the cast fails and the catch moves on to
					// the next child.
					ListCellView crv = (ListCellView)c;
					if ( crv.selectedIndex == position) {
						c.invalidate();
						return;
					}
				} catch (Exception ex) {}
			} 			
			
		}
		
	}

	
	public void loadMore() {
		Log.d("LoadMoreListView", "onLoadMore");
        if (loadMoreListener != null) {
        	loadMoreListener.onLoadMore();
        }
    }
	
	/**
	 * The footer is inflated against this list without attaching it, and stays hidden until a load
	 * starts.
	 */
	private void setupFooter(Context context){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footer = (RelativeLayout) inflater.inflate(R.layout.dialog_part_progress2, this, false);
		progressBar = (ProgressBar) footer.findViewById(R.id.sdl__progress);		
		progressBar.setVisibility(View.GONE);		
		addFooterView(footer);
		// Calls super because this class's setOnScrollListener only stores an outside listener.
		super.setOnScrollListener(this);
	}
	
	
	
	public LoadMoreListView(Context context, GridView the_d) {
		super(context);
		
		this.gridView = the_d;
		gestureDetector = new GestureDetector(this);
		this.context = context;
		setupFooter(context);
		
	}
	
	
	public int GetPage() {
		return gridView.pageIndex;
	}
	
	public interface OnLoadMoreListener {
        public void onLoadMore();
    }
	
	/**
	 * Must be called after the new rows are added, or no further load ever starts.
	 */
	public void finishLoading() {
		loading = false;
		progressBar.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // Once scrolling stops, every visible row is redrawn.
            view.invalidateViews();
       }
		this.scrollState = scrollState;		
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
        }
	}
	
	
	
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	/**
	 * Flings must travel more than 120 px faster than 200 px/s, and the horizontal checks come
	 * first: x from 400 to 250 at -900 px/s sends "left".
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		gridView.getEditWnd().SetPaintAllFlag();
		
		gridView.getEditWnd();
		gridView.getEditWnd();
		gridView.getEditWnd();
		
		try {
			if( (e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200 ) {
				gridView.getEditWnd().OnGesture("left");
			}else if( (e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200 ) {
				gridView.getEditWnd().OnGesture("right");
			} else if( (e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 200 ) {
				gridView.getEditWnd().OnGesture("up");
			}else if( (e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 200 ) {
				gridView.getEditWnd().OnGesture("down");
			}
		} catch( Exception ex ) {
			
		}
			return true;
		
	}
	
	
	public void onLongPress(MotionEvent e) {
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}
	
	public void onShowPress(MotionEvent e) {
	}
	
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * An exception from the ListView's own handling is reported as a handled event.
	 */
	public boolean onTouchEvent( MotionEvent event ) {
		gridView.getEditWnd().AdjustScrollTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		try {
			
		    return super.onTouchEvent(event);
		} catch (Exception ex) {
			return true;
		}
	}
	
	/**
	 * This overload takes a PageAdapter; the ListView's setAdapter(ListAdapter) is still
	 * reachable.
	 */
	public void setAdapter(PageAdapter listAdapter){
		super.setAdapter(listAdapter);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(backgroundColor);
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
	
	
	/**
	 * Does not call super, so this list stays the registered scroll listener and passes each
	 * callback on to the given one.
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {		
		this.scrollListener = onScrollListener;
	}

}
