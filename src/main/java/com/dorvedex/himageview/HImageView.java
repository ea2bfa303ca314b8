/*
 * Shows one page bitmap at a zoom factor and scroll offset, keeps the previous and next page
 * bitmaps beside it, and drives flings, spring-back, animated zoom and page turns with
 * Handler-posted runnables. Touch input goes to HGestureListener, which calls back into the public
 * zoom and move methods. Recalculate turns the page-fix mode and the view size into mfZoom,
 * mLogicalSize and mScrollPosition, and onDraw reads them every frame. A page turn ends by
 * rotating the three bitmap slots: the old current page moves into the opposite neighbour slot,
 * and that slot's old bitmap is recycled. The fields shared by the runnables are plain booleans
 * and floats. Only the bitmap slots are guarded, each by its own lock.
 */
package com.dorvedex.himageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvedex.IScrollAdjuster;

/**
 * View that draws a page bitmap with zooming and panning, and animates
 * moving to the previous or next page bitmap.
 */
public class HImageView extends View{

    /**
     * The cancel and running flags for the spring-back animation in ArrangePosImage. SetMove
     * checks the running flag so that a fling cannot start while the page is sliding back into
     * bounds.
     */
    protected boolean misArrangePosCancel = false;
    protected Handler mArrangePosHandler = new Handler();
	protected boolean misArrangePosAnimation = false;
    
    /**
     * The cancel and running flags for the timed zoom in the four-argument SetZoom. Its runnable
     * re-posts itself only while the cancel flag stays false.
     */
    protected boolean misZoomCancel = true;
    protected boolean misZoomAnimation = false;
    protected Handler mHandler = new Handler();
    
    /**
     * The fling animation state used by SetMove. A true running flag makes SetMove return at once,
     * so only one fling runs at a time.
     */
    protected boolean misMoveCancel = true;
    protected boolean misMoveAnimation = false;
    protected Handler mHandlerMove = new Handler();
    public static final int MODE_ALIGN_CENTER = 0;
    public static final int MODE_ALIGN_TOP = 1;
    public static final int PageFixWH = 0;
    public static final int PageFixWidth=1;
    public static final int PageFixHeight=2;
    /**
     * The overscroll distance, in pixels past the page edge, at which a fling marks a page turn as
     * ready.
     */
    public static final float MovePageGap = 180.0f;
    /**
     * The gap in pixels kept between the current page and a neighbour page in onDraw. A neighbour
     * is drawn only once the current page has moved more than this far from the view edge.
     */
    public static final float VisiblePageGap = 80.0f;

	/**
	 * The three string literals serve as separate locks for the previous, next and current bitmap
	 * slots. Code that swaps slots nests them, for example the SyncCurr lock inside the SyncNext
	 * lock.
	 */
	private static final String SyncNext = "NextBitmap";
	private static final String SyncPrev = "PrevBitmap";
    private static final String SyncCurr = "CurrentBitmap";
    
    /**
     * The scale factors for the next and previous page bitmaps. They are recomputed whenever those
     * bitmaps or the view size change, and each is copied into mfZoom when its page becomes
     * current.
     */
    private float mfNextZoom = 1.0f;
    private float mfPrevZoom = 1.0f;
    
    /** Current bitmap */
    private Bitmap mBitmap = null;
    /**
     * The neighbour pages drawn left and right of the current page. Their setters recycle whatever
     * bitmap the slot held before.
     */
    private Bitmap mPrevBitmap = null;
    private Bitmap mNextBitmap = null;
    
    /**
     * Either MODE_ALIGN_CENTER or MODE_ALIGN_TOP. It decides whether a page shorter than the view
     * is centred vertically or pinned to the top.
     */
    private int mModeAlign = MODE_ALIGN_CENTER;
    /**
     * PageFixWH fits the whole page, PageFixWidth fills the view width and PageFixHeight fills the
     * view height. For neighbour bitmaps, any other value selects width-fit only when the bitmap
     * is narrower than the view, and otherwise a zoom of 1.
     */
    private int PageFixMode=PageFixWH;
    
    /**
     * A scratch matrix: onDraw sets a translate, concatenates it, then sets a scale and
     * concatenates that, and resets it at the end.
     */
    private final Matrix mMatrix = new Matrix();
    
    /** Current bitmap position */
    private final Point mScrollPosition = new Point();
    
    /** Current bitmap logical size */
    private final Size mLogicalSize = new Size();
    
    
    /** Current bitmap zoom factor */
    protected float mfZoom = 1.0f;
    
    /**
     * Created in setOnTouchListeners, which every constructor calls, so onSetListener can forward
     * to it right after construction.
     */
    private HGestureListener mGestureListener = null;
    protected IViewEvent mEvent = null;
    
    /**
     * These flags are raised while a fling passes MovePageGap. When the fling ends they decide
     * whether MovePrevImage or MoveNextImage runs.
     */
    private boolean mbMoveNextImageFlag = false;
    private boolean mbMovePrevImageFlag = false;
    
    /**
     * Setting and clearing are both ignored while no next bitmap is loaded, so the flag can only
     * become true when there is a page to move to.
     */
    void SetMoveNextImageFlag(boolean flag)
    {
        if(mNextBitmap != null)
            mbMoveNextImageFlag = flag;
    }
    boolean GetMoveNextImageFlag()
    {
        return mbMoveNextImageFlag;
    }
    /**
     * This mirrors SetMoveNextImageFlag: the call has no effect unless a previous bitmap is
     * present.
     */
    void SetMovePrevImageFlag(boolean flag)
    {
        if(mPrevBitmap != null)
            mbMovePrevImageFlag = flag;
    }
    boolean GetMovePrevImageFlag()
    {
        return mbMovePrevImageFlag;
    }

    private Context mContext;

    /**
     * Each constructor disposes any bitmaps through Initialize and then creates the gesture
     * listener. onSetListener depends on that listener existing.
     */
    public HImageView(Context a_context) {
        super(a_context);
        mContext = a_context;
        Initialize();
        setOnTouchListeners();
    }

    public HImageView(Context a_context, AttributeSet a_settings) {
        super(a_context, a_settings);
        mContext = a_context;
        Initialize();
        setOnTouchListeners();

    }

    public HImageView(Context a_context, AttributeSet a_settings, int a_style) {
        super(a_context, a_settings, a_style);
        mContext = a_context;
        Initialize();
        setOnTouchListeners();
    }
    
    public int getModeAlign() {
		return mModeAlign;
	}

    /**
     * Takes effect at the next Recalculate or neighbour-bitmap set. The current mfZoom is not
     * changed here.
     */
    public void SetPageFixMode(int mode) {
    	PageFixMode = mode;
    }
    
    public int GetPageFixMode() {
    	return PageFixMode;
    }
    
    /**
     * Returns the live scroll object, so changes the caller makes to it move the page. The
     * position is the view's top-left corner in zoomed page pixels. onDraw translates by its
     * negation, so a negative value shifts the page right or down.
     */
    public Point GetScrollPosition() {
    	return mScrollPosition;
    }

    /**
     * Copies the coordinates, so the caller keeps ownership of the argument. Nothing is redrawn
     * until the next invalidate.
     */
    public void SetScrollPosition(Point in)
    {
        mScrollPosition.x = in.x;
        mScrollPosition.y = in.y;
    }
    public Size GetLogicalSize()
    {
        return mLogicalSize;
    }
    /**
     * Recycles all three bitmaps, each under its own lock, then resets the size, scroll, zoom and
     * matrix. Recycled bitmaps must not be handed back to the view.
     */
    public void Dispose()
    {
        synchronized(SyncCurr)
        {
	        if(mBitmap != null)
	        {
	            mBitmap.recycle();
	            mBitmap = null;
	        }
        }
        synchronized(SyncNext)
        {
	        if(mNextBitmap != null)
	        {
	            mNextBitmap.recycle();
	            mNextBitmap = null;
	        }
        }
        synchronized(SyncPrev)
        {
	        if(mPrevBitmap != null)
	        {
	            mPrevBitmap.recycle();
	            mPrevBitmap = null;
	        }
        }
        
        mLogicalSize.Reset();
        mScrollPosition.Reset();
        mfZoom = 1.0f;
        mMatrix.reset();
        System.gc();
    }
    
    /**
     * The gesture listener receives the same event sink plus the scroll adjuster, and page-turn
     * callbacks also go to mEvent.
     */
    public void onSetListener(IViewEvent a_interface,IScrollAdjuster a_adjuster)
    {
        mEvent = a_interface;
        mGestureListener.onSetListener(a_interface,a_adjuster);
    }
    
    /**
     * Unlike Dispose, this recycles only the current page and leaves both neighbours in place.
     */
    protected void Clear()
    {
        synchronized(SyncCurr)
        {
        	if (mBitmap != null) {
	            mBitmap.recycle();
	            mBitmap = null;
	            System.gc();
			}
        }
        mLogicalSize.Reset();
        mScrollPosition.Reset();
        mfZoom = 1.0f;
        mMatrix.reset();
       
    }

    protected void Initialize() {
        Dispose();
    }
    
    /**
     * Starts from a width-fit ratio, then calls Recalculate, which applies the page-fix rule
     * again. In PageFixWH mode, and any mode other than width or height, the ratio is replaced by
     * ZoomHWSize.
     */
    public void SetFixToDisplay()
    {
        Size curSize = GetBitmapSize();
        if(curSize == null)
            return;
        mfZoom =(float) getWidth()/curSize.cx;
        Recalculate(getWidth(), getHeight(),true);
    }
    
    /**
     * Returns the smaller of the width and height ratios, so the whole bitmap fits the view. For
     * example, a 1080x1920 view and an 800x1000 bitmap give 1.35 and 1.92, and the branch returns
     * 1.35.
     */
    public float ZoomHWSize(int viewW,int viewH,float dbmW,float dbmH)
    {
    	float newZoomW = (float) viewW / dbmW;
    	float newZoomH = (float) viewH / dbmH;
    	
    	// When the width ratio is the larger one, scaling by it overflows the height unless the
    	// two ratios are equal, so the height ratio is returned.
    	if (newZoomW >= newZoomH) {
    		if (dbmH*newZoomW <= viewH) {
				return newZoomW;
			}
		}else
		{
			if (dbmW*newZoomH <= viewW) {
				return newZoomH;
			}
			return newZoomW;
		}
    	return newZoomH;
    }
    
    /**
     * Derives mfZoom from the page-fix mode, then the zoomed logical size, then a scroll offset
     * that centres a smaller page. It also refreshes both neighbour zooms. Invalidation happens
     * only when a_going is true.
     */
    public void Recalculate(int a_viewWidth, int a_viewHeight,boolean a_going) {
        Size curSize = GetBitmapSize();
        if(curSize == null)
            return;
        // Both values are reset before the mode check below, so that check compares the view
        // against the freshly reset logical size, not the old zoomed size.
        mLogicalSize.Reset();
        mScrollPosition.Reset();
        
        if (PageFixMode == PageFixWidth) {
        	if (mLogicalSize.cx < a_viewWidth) {
                mfZoom =(float) a_viewWidth/curSize.cx;
            }
		}else if (PageFixMode == PageFixHeight) {
        	if (mLogicalSize.cy < a_viewHeight) {
                mfZoom =(float) a_viewHeight/curSize.cy;
            }
		}else {
			mfZoom = ZoomHWSize(a_viewWidth, a_viewHeight,curSize.cx,curSize.cy);		
		}
        
        // Example: an 800x1000 bitmap at zoom 1.35 has a logical size of 1080x1350.
        mLogicalSize.cx = curSize.cx*mfZoom;
        mLogicalSize.cy = curSize.cy*mfZoom;
        // A negative scroll makes onDraw shift the page right. A page 880 px wide in a 1080 px
        // view gets x = -100, which centres it.
        if(mLogicalSize.cx < a_viewWidth)
        {
            mScrollPosition.x = -(a_viewWidth - mLogicalSize.cx)/2.0f;
        }
        // Continuing the example, in a 1920 px tall view a page 1350 px high gets y = -285 in
        // centre mode and y = 0 in top mode.
        if(mLogicalSize.cy < a_viewHeight)
        {
            if(mModeAlign == MODE_ALIGN_CENTER)
            {
                mScrollPosition.y = -(a_viewHeight-mLogicalSize.cy)/2.0f;
            }
            else
                mScrollPosition.y = 0;
        }
        
        // The neighbour zooms use the same mode rules as SetNextBitmap and SetPrevBitmap, so they
        // stay correct after the view is resized.
        synchronized(SyncNext)
        {
	        if(mNextBitmap != null)
	        {
	        	if (PageFixMode == PageFixWidth) {
	        		mfNextZoom = (float) a_viewWidth / mNextBitmap.getWidth();
	    		}else if (PageFixMode == PageFixHeight) {
	    			mfNextZoom = (float) a_viewHeight / mNextBitmap.getHeight();
	    		}
	    		else  if(PageFixMode == PageFixWH)
	    		{    		
	    			mfNextZoom = ZoomHWSize(a_viewWidth, a_viewHeight,mNextBitmap.getWidth(),mNextBitmap.getHeight());
	    		}else
	    		{
	    			// This branch is reached only for a PageFixMode value other than the three
	    			// constants.
	    			if (mNextBitmap.getWidth() < a_viewWidth) {
	    				mfNextZoom = (float) a_viewWidth / mNextBitmap.getWidth();
	    			}else {
	    				mfNextZoom = 1;
	    			}

	    		}
	        }
        }
        
        synchronized(SyncPrev)
        {
        	if(mPrevBitmap != null)
	        {
	    		if (PageFixMode == PageFixWidth) {
	    			mfPrevZoom = (float) a_viewWidth / mPrevBitmap.getWidth();
	    		}else if (PageFixMode == PageFixHeight) {
	    			mfPrevZoom = (float) a_viewHeight / mPrevBitmap.getHeight();
	    		}
	    		else  if(PageFixMode == PageFixWH)
	    		{    		
	    			mfPrevZoom = ZoomHWSize(a_viewWidth, a_viewHeight,mPrevBitmap.getWidth(),mPrevBitmap.getHeight());
	    		}else
	    		{
	    			if (mPrevBitmap.getWidth() < a_viewWidth) {
	    				mfPrevZoom = (float) a_viewWidth / mPrevBitmap.getWidth();
	    			}else {
	    				mfPrevZoom = 1;
	    			}

	    		}
	        }
        }

        // The callers pass false when they invalidate afterwards themselves, as SetBitmap does.
        if (a_going) {
        	invalidate();
		}
    }
    
    /**
     * Decodes with the view's current size. Before layout this is zero, and onMeasure later calls
     * Recalculate, which recomputes the neighbour zooms.
     */
    public void setPrevImageBitmap(int id) {
        Resources res = getResources();
        int a_viewWidth = getWidth();
        int a_viewHeight = getHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        SetPrevBitmap(bitmap,a_viewWidth,a_viewHeight);
    }
    public void setPrevImageBitmap(Bitmap a_bitmap) {
        SetPrevBitmap( a_bitmap,getWidth(), getHeight());
    }
    

    /**
     * The previous occupant is recycled before the new bitmap is stored, so a caller must not keep
     * drawing or reusing it. Passing null just empties the slot.
     */
    protected void SetPrevBitmap(Bitmap a_bitmap,int a_viewW,int a_viewH)
    {
        synchronized(SyncPrev)
        {
            if(mPrevBitmap != null)
            {
                mPrevBitmap.recycle();
                mPrevBitmap = null;
            }
            mPrevBitmap = a_bitmap;
            
            if(mPrevBitmap != null)
            {
        		if (PageFixMode == PageFixWidth) {
        			mfPrevZoom = (float) a_viewW / a_bitmap.getWidth();
        		}else if (PageFixMode == PageFixHeight) {
        			mfPrevZoom = (float) a_viewH / a_bitmap.getHeight();
        		}
        		else  if(PageFixMode == PageFixWH)
        		{    		
        			mfPrevZoom = ZoomHWSize(a_viewW, a_viewH,a_bitmap.getWidth(),a_bitmap.getHeight());
        		}else
        		{
        			if (a_bitmap.getWidth() < a_viewW) {
        				mfPrevZoom = (float) a_viewW / mPrevBitmap.getWidth();
        			}else {
        				mfPrevZoom = 1;
        			}

        		}
            }
        }
        
    }

    public void setNextImageBitmap(int id) {
        Resources res = getResources();
        int a_viewW = getWidth();
        int a_viewH = getHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        SetNextBitmap(bitmap, a_viewW, a_viewH);
    }
    
    public void setNextImageBitmap(Bitmap a_bitmap) {
        SetNextBitmap( a_bitmap, getWidth(), getHeight());
    }
    
    /**
     * Mirrors SetPrevBitmap for the right-hand slot: it recycles the old bitmap, stores the new
     * one and derives mfNextZoom from the page-fix mode.
     */
    protected void SetNextBitmap(Bitmap a_bitmap,int a_viewW,int a_viewH)
    {
        synchronized(SyncNext)
        {
            if(mNextBitmap != null)
            {
                mNextBitmap.recycle();
                mNextBitmap = null;
            }
            mNextBitmap = a_bitmap;
            
            if(mNextBitmap != null)
            {
        		if (PageFixMode == PageFixWidth) {
        			mfNextZoom = (float) a_viewW / a_bitmap.getWidth();
        		}else if (PageFixMode == PageFixHeight) {
        			mfNextZoom = (float) a_viewH / a_bitmap.getHeight();
        		}
        		else  if(PageFixMode == PageFixWH)
        		{    		
        			mfNextZoom = ZoomHWSize(a_viewW, a_viewH,mNextBitmap.getWidth(),mNextBitmap.getHeight());
        		}else
        		{
        			if (a_bitmap.getWidth() < a_viewW) {
        				mfNextZoom = (float) a_viewW / mNextBitmap.getWidth();
        			}else {
        				mfNextZoom = 1;
        			}

        		}
            }
        }
    }

    /**
     * Decodes a resource and installs it as the current page through SetBitmap, which recycles the
     * old current page first.
     */
    public void setImageBitmap(int id) {
        Resources res = getResources();
        int a_viewWidth = getWidth();
        int a_viewHeight = getHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        SetBitmap(bitmap, a_viewWidth, a_viewHeight);
    }

    void setImageBitmap(Bitmap a_bitmap) {
        SetBitmap( a_bitmap, getWidth(), getHeight());
    }
    
    /**
     * Swaps in a new current bitmap but keeps the zoom and scroll, so only the logical size
     * follows the new dimensions. The previous current bitmap is not recycled here.
     */
    protected void SetBitmapDontRest(Bitmap a_bitmap,int a_viewWidth,int a_viewHeight)
    {
        synchronized(SyncCurr)
        {
            mBitmap = a_bitmap;
            mLogicalSize.cx = mBitmap.getWidth()*mfZoom;
            mLogicalSize.cy = mBitmap.getHeight()*mfZoom;
        }
        invalidate();
    }
    
    /**
     * Clear must run first so that the old page is recycled and the zoom reset. Recalculate then
     * fits the new page, and there is a single invalidate at the end.
     */
    protected void SetBitmap(Bitmap a_bitmap,int a_viewWidth,int a_viewHeight)
    {
        Clear();
        synchronized(SyncCurr)
        {
            mBitmap = a_bitmap;
        }
        Recalculate(a_viewWidth, a_viewHeight,false);
        invalidate();
    }
    
    /**
     * Reads the dimensions under the current-bitmap lock and returns null when no page is loaded.
     * Every zoom method stops when it gets null.
     */
    protected Size GetBitmapSize()
    {
        Size curSize = null;
        synchronized(SyncCurr)
        {
            if(mBitmap != null)
            {
                curSize = new Size(mBitmap.getWidth(),mBitmap.getHeight());
            }
        }
        return curSize;
    }
    
    public float GetZoom()
    {
        return mfZoom;
    }

    /**
     * Applies the same centring rule as Recalculate but keeps the zoom. Axes where the page fills
     * the view keep their existing scroll.
     */
    public void SetCenterSmallImage(boolean isRedraw)
    {
        float a_viewW = getWidth();
        float a_viewH = getHeight();
        
        if(mLogicalSize.cx < a_viewW)
        {
            mScrollPosition.x = -(a_viewW - mLogicalSize.cx)/2.0f;
        }
        if(mLogicalSize.cy < a_viewH)
        {
            if(mModeAlign == MODE_ALIGN_CENTER)
            {
                mScrollPosition.y = -(a_viewH-mLogicalSize.cy)/2.0f;
            }
            else
                mScrollPosition.y = 0;
        }
        
        if(isRedraw)
        {
            invalidate();
        }
    }
    
    /**
     * Clamps the zoom so the page never becomes smaller than the page-fix mode allows. In
     * PageFixWH mode it is pulled back to the fit ratio only when the page would be smaller than
     * the view on both axes.
     */
    public void SetZoom(float a_zoom)
    {
        if(a_zoom <= 0)
            return;
        
        float a_viewW = getWidth();
        float a_viewH = getHeight();
        
        Size curSize = GetBitmapSize();
        if(curSize == null)
            return;

        if (PageFixMode == PageFixWidth) {
        	if ((curSize.cx*a_zoom) < a_viewW) {
				a_zoom =a_viewW/((float)curSize.cx);
			}
		}else if (PageFixMode == PageFixHeight) {
			if ((curSize.cy*a_zoom) < a_viewH) {
				a_zoom =a_viewH/((float)curSize.cy);
			}
		}else
		{
	       // Example: with an 800x1000 page in a 1080x1920 view, zoom 1.0 gives 800x1000, which is
	       // smaller on both axes, so it becomes 1.35.
	       if((curSize.cx*a_zoom) < a_viewW && (curSize.cy*a_zoom) < a_viewH)
	        {
	            a_zoom = ZoomHWSize((int)a_viewW, (int)a_viewH,curSize.cx,curSize.cy);
	        }
		}
        mfZoom = a_zoom;
        mLogicalSize.cx = curSize.cx*mfZoom;
        mLogicalSize.cy = curSize.cy*mfZoom;
        if(mModeAlign == MODE_ALIGN_CENTER )
            SetCenterSmallImage(false);
        invalidate();
    }
    /**
     * Zooms around the view point (a_x, a_y), so the page pixel under that point stays put, using
     * the same clamping as SetZoom(float).
     */
    public void SetZoom(float a_x,float a_y,float a_zoom)
    {
        if(a_zoom <= 0)
            return;
        
        float a_viewW = getWidth();
        float a_viewH = getHeight();
        
        Size curSize = GetBitmapSize();
        if(curSize == null)
            return;
        if (PageFixMode == PageFixWidth) {
        	if ((curSize.cx*a_zoom) < a_viewW) {
				a_zoom =a_viewW/((float)curSize.cx);
			}
		}else if (PageFixMode == PageFixHeight) {
			if ((curSize.cy*a_zoom) < a_viewH) {
				a_zoom =a_viewH/((float)curSize.cy);
			}
		}else
		{
			if((curSize.cx*a_zoom) < a_viewW && (curSize.cy*a_zoom) < a_viewH)
	        {
				a_zoom = ZoomHWSize((int)a_viewW, (int)a_viewH,curSize.cx,curSize.cy);
	        }
		}
       
        // Converts the anchor into unzoomed page coordinates. Example: scroll.x 100 and a_x 200 at
        // zoom 1 give 300. At zoom 2 that point is 600, so the new scroll is 400, and (400+200)/2
        // maps back to 300.
        Point scroll = new Point((mScrollPosition.x + a_x)/(mfZoom),(mScrollPosition.y + a_y)/(mfZoom));
        scroll.x = scroll.x*a_zoom;
        scroll.y = scroll.y*a_zoom;
        // calc new scroller
        mScrollPosition.x = (scroll.x - a_x) ;
        mScrollPosition.y = (scroll.y - a_y) ;
        
        mfZoom = a_zoom;
        mLogicalSize.cx = curSize.cx*mfZoom;
        mLogicalSize.cy = curSize.cy*mfZoom;
        
        // Zooming out near the top-left can push the scroll negative, so it is clamped to the page
        // origin before centring.
        if(mScrollPosition.x < 0)
            mScrollPosition.x = 0;
        if(mScrollPosition.y < 0)
            mScrollPosition.y = 0;
        // In top mode a short page is left at y = 0 by the clamp above rather than being
        // recentred.
        if(mModeAlign == MODE_ALIGN_CENTER )
            SetCenterSmallImage(false);
        
        invalidate();
    }
    
    /**
     * Reports whether the scroll lies outside the resting bounds. SetMove uses this to decide
     * whether a finished fling needs ArrangePosImage to slide the page back.
     */
    public boolean isNeedArrangeImageToCenter()
    {
        float a_movePage = 0;
        float a_viewW = getWidth();
        float a_viewH = getHeight();
        float a_logicalW = mLogicalSize.cx;
        float a_logicalH = mLogicalSize.cy;
        
        // Horizontal
        float newMinX = 0;
        float newMaxX = a_logicalW;
        // Vertical
        float newMinY = 0;
        float newMaxY = a_logicalH;
        
        // A page narrower than the view rests at the centring offset. Otherwise its horizontal
        // range is 0 to the logical width.
        if(a_logicalW  < a_viewW)
        {
            newMinX =-(a_viewW - mLogicalSize.cx)/2.0f - a_movePage;
            newMaxX = newMinX + a_logicalW;
            
        }
        if(mScrollPosition.x < newMinX)
            return true;
        if(mScrollPosition.x + a_viewW > newMaxX)
            return true;
        // In top mode a short page keeps 0 to logicalH as its vertical range.
        if(a_logicalH  < a_viewH)
        {
            if(mModeAlign == MODE_ALIGN_CENTER)
            {
                newMinY =-(a_viewH - mLogicalSize.cy)/2.0f;
                newMaxY = newMinY + a_logicalH;
            }
        }
        if(mScrollPosition.y < newMinY)
            return true;
        if(mScrollPosition.y + a_viewH > newMaxY)
            return true;
        return false;
    }
    
    protected boolean misMovePrevImageCancel = false;
    protected boolean misMovePrevImageAnimation = false;
    protected Handler mMovePrevImageHandler = new Handler();
    /**
     * Slides the current page right until it leaves the view, then makes the previous page
     * current. A negative fling velocity sets the speed, with a floor of 5.
     */
    public void MovePrevImage(float velocityX)
    {
        // The speed grows with elapsed time: each frame shifts by a_incrementPerMs times the
        // milliseconds since start, so even the floor gives at least 3750 px on the first frame.
        float a_max = Math.max(5.0f, -velocityX);
        final float a_incrementPerMs = (a_max)*500;
        final long startTime = System.currentTimeMillis();
        
        // If a slide is already running, this raises cancel and blocks the calling thread for at
        // least one 100 ms sleep before restarting.
        if(misMovePrevImageAnimation != false)
        {
            misMovePrevImageCancel = true;
            try {
                while(true)
                {
                    Thread.sleep(100);
                    if(misMovePrevImageAnimation == true)
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        misMovePrevImageAnimation = true;
        misMovePrevImageCancel = false;
        

        // Each frame re-posts itself until the page is off-screen or the slide is cancelled. Both
        // endings notify mEvent.onEndMovePrevImage.
        mMovePrevImageHandler.post(new Runnable() {
            public void run() {
                if(mPrevBitmap == null)
                {
                    Log.e("HImageView", "PrevImage is null");
                    misMovePrevImageAnimation = false;
                    misMovePrevImageCancel = true;
                }
                else
                {
                	 // The 1.5 ms floor keeps the first frame from moving by zero.
                	 float timeElapsed = Math.max(1.5f, System.currentTimeMillis()
                             - startTime);
                     mScrollPosition.x-= a_incrementPerMs * timeElapsed;
	                // getWidth() + x > 0 means part of the current page is still inside the view.
	                if (((float)getWidth()+mScrollPosition.x) > 0) {
	                    invalidate();
	                    
	                    if(misMovePrevImageCancel != true)
	                    {
	                        mMovePrevImageHandler.post(this);
	                    }
	                    else
	                    {
	                        if(mEvent != null)
	                            mEvent.onEndMovePrevImage();
	                        misMovePrevImageAnimation = false;
	                    }
	                }
	                else
	                {
	                    // Rotation: the old next bitmap is recycled, the current page becomes the
	                    // next page with a freshly fitted zoom, and the previous page becomes
	                    // current under the nested current lock.
	                    synchronized(SyncNext)
	                    {
	                    	if(mNextBitmap != null)
	                        {
	                            mNextBitmap.recycle();
	                            mNextBitmap = null;
	                            System.gc();
	                        }
	                    	// mNextBitmap is dereferenced below, so this rotation assumes a
	                    	// current page exists.
	                    	mNextBitmap = mBitmap;
	                    	if (PageFixMode == PageFixWidth) {
	                    		mfNextZoom = (float) getWidth() / mNextBitmap.getWidth();
                    		}else if (PageFixMode == PageFixHeight) {
                    			mfNextZoom = (float) getHeight() / mNextBitmap.getHeight();
							}else  if(PageFixMode == PageFixWH)
	                    	{
	                    		mfNextZoom = ZoomHWSize(getWidth(), getHeight(),mNextBitmap.getWidth(),mNextBitmap.getHeight());
	                    	}else
	                    	{
	                    		if (mNextBitmap.getWidth() < getWidth()) {
	                        		mfNextZoom = (float) getWidth() / mNextBitmap.getWidth();
								}
	                    		else {
	                    			mfNextZoom = 1.0f;
								}
	                    	}
	                    	synchronized(SyncCurr)
	                    	{
	    	                    mBitmap = mPrevBitmap;
	                    	}
	                    }
                    	
                    	// Finds the vertical offset of the incoming page at its own zoom before
                    	// the previous slot is emptied.
                    	float a_height = 0;
                    	float a_oypos = 0;
	                    synchronized(SyncPrev)
	                    {
	                        a_height = mPrevBitmap.getHeight()*mfPrevZoom;
	                        a_oypos = 0;
	                        if(a_height < getHeight())
	                        {
	                            if(mModeAlign == MODE_ALIGN_CENTER)
	                                a_oypos = (getHeight()-a_height)/2.0f;
	                        }
	                        mPrevBitmap = null;
	                    }

	                    // Recalculate below resets the scroll and zoom again for the new current
	                    // page, and it also invalidates.
	                    mScrollPosition.x = 0;
	                    mScrollPosition.y = (-a_oypos);
	                    
	                    mfZoom = mfPrevZoom;
	                    Recalculate(getWidth(), getHeight(), true);
	                    
	                    if(mEvent != null)
	                        mEvent.onEndMovePrevImage();
	                    
	                    misMovePrevImageAnimation = false;
	                }
                }
            }
        });
        
    }
    protected boolean misMoveNextImageCancel = false;
    protected boolean misMoveNextImageAnimation = false;
    protected Handler mMoveNextImageHandler = new Handler();
    /**
     * The mirror of MovePrevImage: it slides the current page left with a positive velocity until
     * its right edge passes the view's left edge, then the next page becomes current.
     */
    public void MoveNextImage(float velocityX)
    {
        
        // The speed floor is 5 here as well, so a slow fling still completes the turn.
        float a_max = Math.max(5.0f, velocityX);
        final float a_incrementPerMs = (a_max)*500;
        final long startTime = System.currentTimeMillis();
        
        if(misMoveNextImageAnimation != false)
        {
            misMoveNextImageCancel = true;
            try {
                while(true)
                {
                    Thread.sleep(100);
                    if(misMoveNextImageAnimation == true)
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        misMoveNextImageAnimation = true;
        misMoveNextImageCancel = false;
        
        mMoveNextImageHandler.post(new Runnable() {
            public void run() {
                // The current page is checked too, because the rotation below moves it into the
                // previous slot.
                if(mNextBitmap == null || mBitmap == null)
                {
                    Log.e("HImageView", "NextImage is null");
                    misMoveNextImageAnimation = false;
                    misMoveNextImageCancel = true;
                }
                else
                {
                    float timeElapsed = Math.max(1.5f, System.currentTimeMillis()
                            - startTime);
                    mScrollPosition.x += a_incrementPerMs * timeElapsed;
                    // A positive logical width minus scroll means the current page's right edge is
                    // still to the right of the view's left edge.
                    if ((mLogicalSize.cx-mScrollPosition.x) > 0) {
                        invalidate();
                        
                        if(misMoveNextImageCancel != true)
                        {
                            mMoveNextImageHandler.post(this);
                        }
                        else
                        {
                            if(mEvent != null)
                                mEvent.onEndMoveNextImage();
                            misMoveNextImageAnimation = false;
                        }
                    }
                    else
                    {
                        // Rotation: the old previous bitmap is recycled, the current page becomes
                        // the previous page, and the next page becomes current.
                        synchronized(SyncPrev)
                        {
	                    	if(mPrevBitmap != null)
	                        {
	                            mPrevBitmap.recycle();
	                            mPrevBitmap = null;
	                            System.gc();
	                        }
	                        mPrevBitmap = mBitmap;
	                        
	                    	if (PageFixMode == PageFixWidth) {
	                    		mfPrevZoom = (float) getWidth() / mPrevBitmap.getWidth();
                    		}else if (PageFixMode == PageFixHeight) {
                    			mfPrevZoom = (float) getHeight() / mPrevBitmap.getHeight();
							}else   if(PageFixMode == PageFixWH)
	                    	{
	                    		mfPrevZoom = ZoomHWSize(getWidth(), getHeight(),mPrevBitmap.getWidth(),mPrevBitmap.getHeight());
	                    	}else
	                    	{
	                    		if (mPrevBitmap.getWidth() < getWidth()) {
	                        		mfPrevZoom = (float) getWidth() / mPrevBitmap.getWidth();
								}
	                    		else {
	                    			mfPrevZoom = 1.0f;
								}
	                    	}
	                    	
	                    	synchronized(SyncCurr)
	                    	{
		                        mBitmap = mNextBitmap;
	                    	}
                        }
                        // The next slot is emptied after its height and zoom are read, and
                        // mfNextZoom becomes the new mfZoom.
                        float a_height = 0;
                        float a_oypos = 0;
                        synchronized(SyncNext)
                        {
                        	a_height = mNextBitmap.getHeight()* mfNextZoom;
	                        a_oypos = 0;
	                        if(a_height < getHeight())
	                        {
	                            if(mModeAlign == MODE_ALIGN_CENTER)
	                                a_oypos = (getHeight()-a_height)/2.0f;
	                        }
	                        mNextBitmap = null;
                        }


                        mScrollPosition.x =  0;
                        mScrollPosition.y = (-a_oypos);
                        
                        mfZoom = mfNextZoom;
                        Recalculate(getWidth(), getHeight(), true);
                        if(mEvent != null)
                            mEvent.onEndMoveNextImage();
                        
                        misMoveNextImageAnimation = false;
                    }
                }
                
            }
        });

    }
    

    /**
     * Slides the scroll back within the resting bounds at 0.05 px per ms elapsed since start. It
     * re-posts itself while anything still moves.
     */
    public void ArrangePosImage()
    {
        final long startTime = System.currentTimeMillis();
        
        // Raises cancel on a running spring-back and blocks for at least one 100 ms sleep before
        // starting a new one.
        if(misArrangePosAnimation != false)
        {
        	misArrangePosCancel = true;
            try {
                while(true)
                {
                    Thread.sleep(100);
                    if(misArrangePosAnimation == true)
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        misArrangePosAnimation = true;
        misArrangePosCancel = false;
        
        mArrangePosHandler.post(new Runnable() {
            public void run() {

                // The view size and the scroll are read fresh each frame, so a zoom or resize
                // during the animation retargets it.
                float a_viewW = getWidth();
                float a_viewH = getHeight();
                float a_vx = mScrollPosition.x;
                float a_vy = mScrollPosition.y;
                
                float a_movePage = 0;
                // The step uses total elapsed time, so it speeds up. After 200 ms each frame moves
                // the position 10 px.
                float timeElapsed = System.currentTimeMillis()
                      - startTime;
                
                float a_logicalW = mLogicalSize.cx;
                float a_logicalH = mLogicalSize.cy;
                
                // Horizontal
                float newMinX = 0;
                float newMaxX = a_logicalW;
                // Vertical
                float newMinY = 0;
                float newMaxY = a_logicalH;
                
                // A narrow page's horizontal range spans the view width starting at the centring
                // offset.
                if(a_logicalW  < a_viewW)
                {
                    newMinX =-(a_viewW - mLogicalSize.cx)/2.0f - a_movePage;
                    newMaxX = newMinX + a_viewW;
                }

                // In top mode newMinY stays 0 and the range is 0 to viewH.
                if(mLogicalSize.cy < a_viewH)
                {
                    if (mModeAlign == MODE_ALIGN_CENTER)
                    {
                        newMinY =-(a_viewH - mLogicalSize.cy)/2.0f;
                    }
                    newMaxY = newMinY + a_viewH;
                }
                
                // Each axis is handled on its own. Stepping toward the lower bound snaps exactly
                // onto it once it would overshoot.
                boolean isMove = false;
                if(a_vx < newMinX)
                {
                    a_vx += 0.05f*timeElapsed;
                    if(a_vx > newMinX)
                    {
                        a_vx = newMinX;
                    }
                    isMove = true;
                }
                else if(a_vx + a_viewW > newMaxX)
                {
                    // Pulls back from the far edge. For a page at least as wide as the view,
                    // overshooting snaps to the last full-width position, logical width minus view
                    // width.
                    a_vx -= 0.05f*timeElapsed;
                    if(mLogicalSize.cx < a_viewW)
                    {
                        // narrower than the view: keep the stepped position
                    }
                    else if(a_vx + a_viewW < newMaxX)
                    {
                        a_vx = mLogicalSize.cx - a_viewW;
                    }
                    isMove = true;
                }

                if(a_vy < newMinY)
                {
                    a_vy += 0.05f*timeElapsed;
                    if(a_vy > newMinY)
                    {
                        a_vy = newMinY;
                    }
                    isMove = true;
                }
                else if(a_vy + a_viewH > newMaxY)
                {
                    // The same pull-back applies vertically, snapping to logical height minus view
                    // height once a tall page overshoots.
                    a_vy -= 0.05f*timeElapsed;
                    if(mLogicalSize.cy < a_viewH)
                    {
                        // shorter than the view: keep the stepped position
                    }
                    else if(a_vy + a_viewH < newMaxY)
                    {
                        a_vy = mLogicalSize.cy - a_viewH;
                    }
                    isMove = true;
                }
                
                // When neither axis moved, the bounds are met and the running flag is cleared.
                if(isMove)
                {
                    mScrollPosition.x = a_vx;
                    mScrollPosition.y = a_vy;
                    invalidate();
                    if(misArrangePosCancel != true)
                    {
                    	mArrangePosHandler.post(this);
                    }
                    else
                    {
                        misArrangePosAnimation = false;
                    }
                }
                else 
                {
                	misArrangePosAnimation = false;
                }
            }
        });
    }
    
    /**
     * Animates the zoom linearly from mfZoom to a_targetZoom over a_duration ms around the given
     * anchor, with each frame calling the three-argument SetZoom.
     */
    public void SetZoom(final float a_centerX,final float a_centerY,final float a_targetZoom, final float a_duration)
    {
        final float oldZoom = mfZoom;
        // Example: going from 1 to 2 over 200 ms gives 0.005 per ms, so after 100 ms the frame
        // applies zoom 1.5.
        final float incrementPerMs = (a_targetZoom - oldZoom)/a_duration;
        final long startTime = System.currentTimeMillis();
    
        // This waits one 100 ms sleep after raising cancel, with no loop.
        if(misZoomAnimation != false)
        {
            misZoomCancel = true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        misZoomAnimation = true;
        misZoomCancel = false;
        
        mHandler.post(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                // Clamping to the duration makes the last frame land exactly on the target.
                float currentMs = Math.min(a_duration, now-startTime);
                float target = oldZoom + incrementPerMs * currentMs;
                SetZoom(a_centerX,a_centerY,target);
                
                if(currentMs < a_duration)
                {
                    if(misZoomCancel != true)
                    {
                        mHandler.post(this);
                    }
                    else
                    {
                        misZoomAnimation = false;
                    }
                }
                else
                {
                    misZoomAnimation = false;
                }
            }
        });
    }
    /**
     * True while either page-turn slide is running.
     */
    boolean isMovingPageAnimation()
    {
        return misMovePrevImageAnimation || misMoveNextImageAnimation ;
    }
    
    /**
     * The frame counter for SetMove, starting at 1. Dividing by it makes each frame's step
     * velocity times elapsed ms divided by frame count.
     */
    protected float mTimeVec = 0.0f;
    /**
     * The fling duration. Runnable frames shorten it to 100 ms when an overscroll happens with
     * more than 500 ms left.
     */
    protected float mDurationMs;

    /**
     * Starts a fling: it moves the scroll by a velocity with overscroll damping, raises page-turn
     * flags past MovePageGap, and on finishing hands off to a page turn or a spring-back.
     */
    public void SetMove(float a_vX,float a_vY,float a_duration)
    {
        final float fvx= a_vX;
        final float fvy = a_vY;
        final long startTime = System.currentTimeMillis();
        
        // A new fling is ignored while another fling or a spring-back is running, or when no page
        // is loaded.
        if(misMoveAnimation != false)
        {
            return;
        }
        
        if(misArrangePosAnimation != false)
        {
            return;
        }
        if (mBitmap == null) {
			return;
		}
        // The counter and the cancel flag are reset before the first frame is posted.
        mTimeVec = 1.0f;
        misMoveAnimation = true;
        misMoveCancel = false;
        mDurationMs = a_duration;
        mHandlerMove.post(new Runnable() {
            public void run() {
                float vecX = fvx;
                float vecY = fvy;
                long now = System.currentTimeMillis();
                float currentMs = Math.min(mDurationMs, now-startTime);
                float a_movePage = 0;
                
                // In fit-whole and fit-height modes, a page narrower than the view gets a centring
                // margin that widens the allowed scroll range on both sides.
                if(GetPageFixMode() == PageFixWH || GetPageFixMode() == PageFixHeight )
                {
                    if ((mLogicalSize.cx ) < getWidth()) {
                        a_movePage = (getWidth()-mLogicalSize.cx)/2.0f;
                    }
                    
                }

                // This is how far the page's right edge, plus the margin, lies beyond the view's
                // right edge. A negative value means it has overscrolled past the end.
                float remainX = ((mLogicalSize.cx + a_movePage) - mScrollPosition.x -getWidth());
                if(remainX < 0 )
                {
                    final int rpos = 500;
                    if (remainX < -rpos) {
                    	remainX = -rpos+1;
					}
                    // The damping factor is 0.0007 times (remain + 500), clamped at remain -499.
                    // Example: remain -100 gives 400, so the velocity is scaled by 0.28.
                    float a_perVec = remainX+rpos;
                    vecX *= (0.0007f)*a_perVec;
                    // Overscrolling cuts a long remaining fling short so the page stops near the
                    // edge.
                    if(currentMs < mDurationMs)
                    {
                        if((mDurationMs - currentMs) > rpos)
                        {
                            mDurationMs = 100;
                        }
                    }
                }
                
                float remainY = ((mLogicalSize.cy + a_movePage) - mScrollPosition.y -getHeight());
                if(remainY < 0)
                {
                    final int rpos = 500;
                    if (remainY < -rpos) {
                    	remainY = -rpos+1;
					}
                    float a_perVec =remainY+rpos;
                    vecY *= (0.0007f)*a_perVec;
                    if(currentMs < mDurationMs)
                    {
                        if((mDurationMs - currentMs) > rpos)
                        {
                            mDurationMs = 100;
                        }
                    }
                }
                
                // Left or top overscroll uses the original velocity. Example: x = -100 gives
                // a_perVec = -400, so vecX = 0.28 times fvx.
                float a_posX = mScrollPosition.x;
                if(a_posX < 0)
                {
                    final int rpos = 500;
                    if (a_posX < -rpos) {
                    	a_posX = -rpos+1;
					}
                    float a_perVec = -rpos - a_posX;
                    vecX = -a_perVec*(fvx*0.0007f);
                    if(currentMs < mDurationMs)
                    {
                        if((mDurationMs - currentMs) > rpos)
                        {
                            mDurationMs = 100;
                        }
                    }
                }
                float a_posY = mScrollPosition.y;
                if(a_posY < 0)
                {
                    final int rpos = 500;
                    if (a_posY < -rpos) {
                    	a_posY = -rpos+1;
					}
                    float a_perVec = -rpos - a_posY;
                    vecY = -a_perVec*(fvy*0.0007f);
                    if(currentMs < mDurationMs)
                    {
                        if((mDurationMs - currentMs) > rpos)
                        {
                            mDurationMs = 100;
                        }
                    }
                }
               
                // The step is velocity divided by frame count times total elapsed ms, so it stays
                // near the velocity times the average frame interval.
                mScrollPosition.x += ((vecX/mTimeVec) * currentMs);
                mScrollPosition.y += ((vecY/mTimeVec) * currentMs);
                
                invalidate();
                // The previous-page flag is raised once the page is dragged more than MovePageGap
                // plus the margin to the right. The event fires only if the setter accepted it,
                // meaning a previous page exists.
                if(GetMovePrevImageFlag() == false && (mScrollPosition.x) < (-MovePageGap-a_movePage) )
                {
                    SetMovePrevImageFlag(true);
                    if(mEvent != null && GetMovePrevImageFlag() == true)
                        mEvent.onReadyMovePrevImage();
                }
                // a_lx is where the page's right edge sits in view coordinates. Next is ready when
                // that edge is more than MovePageGap inside the view's right edge.
                float a_lx =(mLogicalSize.cx + a_movePage) - mScrollPosition.x;
                
                if(GetMoveNextImageFlag() == false && (a_lx-getWidth() < -MovePageGap))
                {
                    SetMoveNextImageFlag(true);
                    if(mEvent != null && GetMoveNextImageFlag() == true)
                        mEvent.onReadyMoveNextImage();
                }
                
                // Frames continue until the duration ends or cancel is raised. Either ending takes
                // the same hand-off below.
                if(currentMs < mDurationMs)
                {
                    if(misMoveCancel != true)
                    {
                        mHandlerMove.post(this);
                    }
                    else
                    {
                        // A page turn takes priority over spring-back, and the flags are cleared
                        // afterward. Clearing has no effect on a flag whose neighbour slot is
                        // empty.
                        if(GetMovePrevImageFlag() == true )
                        {
                            MovePrevImage(fvx);
                        }
                        else if(GetMoveNextImageFlag() == true )
                        {
                            MoveNextImage(fvx);
                        }
                        else if(isNeedArrangeImageToCenter())
                        {
                            ArrangePosImage();
                        }
                        
                        SetMovePrevImageFlag(false);
                        SetMoveNextImageFlag(false);
                        misMoveAnimation = false;
                    }
                }
                else
                {
                	// The normal end of the fling uses the same priority: previous page, then next
                	// page, then spring-back if out of bounds.
                	if(GetMovePrevImageFlag() == true)
                    {
                        MovePrevImage(fvx);
                    }
                    else if(GetMoveNextImageFlag() == true)
                    {
                        MoveNextImage(fvx);
                    }
                    else if(isNeedArrangeImageToCenter())
                    {
                        ArrangePosImage();
                    }
                    
                    SetMovePrevImageFlag(false);
                    SetMoveNextImageFlag(false);
                    misMoveAnimation = false;
                }
                // The counter advances after every frame, including the last, and is reset by the
                // next SetMove.
                mTimeVec += 1.0f;
            }
        });
    }

	/**
	 * Draws the previous page to the left, then the current page at its scroll and zoom, then the
	 * next page to the right, each neighbour behind a VisiblePageGap spacing.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        float a_viewW = getWidth();
        float a_viewH = getHeight();
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);      
        float a_movePage = 0;
        
        // a_oxpos is half the spare width when the page is narrower than the view. Only the
        // neighbour positions use it.
        float a_oxpos = 0;
        // aligned to center
        if(mLogicalSize.cx < a_viewW)
        {
            a_oxpos = (a_viewW - mLogicalSize.cx)/2.0f;
        }
        
        
        if(mPrevBitmap != null)
        {
            // The previous page is drawn only after the current page has been dragged more than
            // VisiblePageGap to the right.
            float a_cxpos_last = mScrollPosition.x ;
	        if ((a_cxpos_last) < -VisiblePageGap) {
	        	synchronized(SyncPrev)
	            {
	                if(mPrevBitmap.isRecycled() != true)
	                {	
	                    float a_height = mPrevBitmap.getHeight()*mfPrevZoom;
	                    float a_width = mPrevBitmap.getWidth()*mfPrevZoom;
	                    float a_oypos = 0;
	                    if(a_height < a_viewH)
	                    {
	                        if(mModeAlign == MODE_ALIGN_CENTER)
	                            a_oypos = (a_viewH-a_height)/2.0f;
	                    }
	                    // This puts the previous page's right edge VisiblePageGap left of the
	                    // current page. Example: with scroll x = -300 and no margin, its right
	                    // edge is at 220 while the current page starts at 300.
	                    float a_cxpos = -(a_width + VisiblePageGap + mScrollPosition.x + a_oxpos);
	                    // Each page is drawn between save and restore, so its translate and scale
	                    // do not leak into the next draw.
	                    canvas.save();
		                mMatrix.setTranslate(a_cxpos,a_oypos);
		                canvas.concat(mMatrix);
		                mMatrix.setScale(mfPrevZoom,mfPrevZoom);
		                canvas.concat(mMatrix);

	                    canvas.drawBitmap(mPrevBitmap, 0,0, null);
	                    canvas.restore();
	                }
	                else
	                {
	                    Log.e("HImageView", "PrevBitmap Recycled");
	                }
	            }
	        }
        }
        if(mBitmap != null)
        {
            canvas.save();
            // The translate is applied before the scale, so the scroll is in zoomed pixels while
            // the bitmap is drawn at its own size.
            mMatrix.setTranslate((-mScrollPosition.x), (-mScrollPosition.y));
            canvas.concat(mMatrix);
            
            if(this.mfZoom != 1){
	            mMatrix.setScale(mfZoom,mfZoom);
                canvas.concat(mMatrix);
            }
            
            synchronized(SyncCurr)
            {
                if(mBitmap.isRecycled() != true)
                {
                    canvas.drawBitmap(mBitmap, 0, 0 , paint);
                }
                else
                {
                    Log.e("HImageView", "Current Recycled");
                }
            }
            canvas.restore();
            
            if(mNextBitmap != null)
            {
                float a_oypos = 0;
                float a_cxpos;
                float a_cxpos_last;
                // The current page's right edge in view coordinates. The next page is drawn when
                // that edge is more than VisiblePageGap inside the view's right edge.
                a_cxpos = mLogicalSize.cx - mScrollPosition.x + a_oxpos + a_movePage;
                a_cxpos_last = a_cxpos - a_viewW;
                if (a_cxpos_last < -VisiblePageGap) {
                	synchronized(SyncNext)
                    {
                        if(mNextBitmap.isRecycled() != true)
                        {
                            float a_height = mNextBitmap.getHeight()* mfNextZoom;
                            a_oypos = 0;
                            if(a_height < a_viewH)
                            {
                                if(mModeAlign == MODE_ALIGN_CENTER)
                                    a_oypos = (a_viewH-a_height)/2.0f;
                            }
                            canvas.save();
                            // The next page starts VisiblePageGap after the current page's right
                            // edge.
                            a_cxpos+=VisiblePageGap;
        	                mMatrix.setTranslate((a_cxpos), (a_oypos));
        	                canvas.concat(mMatrix);
        	                mMatrix.setScale(mfNextZoom,mfNextZoom);
        	                canvas.concat(mMatrix);
                            canvas.drawBitmap(mNextBitmap, 0,0, null);
                            canvas.restore();
                        }
                        else
                        {
                            Log.e("HImageView", "NextBitmap Recycled");
                        }
                    }
                }
            }
        	mMatrix.reset();
        }
        super.onDraw(canvas);
    }

    /**
     * Refits the page on each measure pass once both sizes are non-zero, so the initial layout and
     * later resizes recompute the zoom and the neighbour zooms.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int a_w = MeasureSpec.getSize(widthMeasureSpec);
        int a_h = MeasureSpec.getSize(heightMeasureSpec);
        if (a_w != 0 && a_h != 0) {
            Recalculate(a_w, a_h, true);
        }
    }

    /**
     * Every touch goes to the gesture listener, which receives the view itself so it can drive
     * zoom and fling.
     */
    private void setOnTouchListeners(){
        mGestureListener = new HGestureListener(mContext,this);
        setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureListener.onTouchEvent(v, event);
                // Returning true consumes every touch, so other touch handlers never receive these
                // events.
                return true;
            }
        });
    }
}
