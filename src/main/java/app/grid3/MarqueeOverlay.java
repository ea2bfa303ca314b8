/*
 * Builds a scrolling-text view for one TextItem and places it over the item's screen area. The
 * constructor picks the parent layout, creates the MarqueeView and sets its id, description and
 * speed. show() must run after construction: it checks the owner's type and readiness, copies its
 * text, typeface, colour and size, and sets a filled or outlined background. It then computes a
 * display rectangle from the item's bounds, insets and scroll state, and re-adds the view to the
 * chosen layout. The static lastText, lastTextSize and anchor are shared by every instance, so the
 * latest show() or constructor call overwrites them.
 */
package app.grid3;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import app.common.Point2;

import app.common.GridView;

import app.grid2.PageSource;

import app.overlay.OverlayHandler;

import app.query.ColorTable;

import app.tabs.TextItem;

import app.drawable.ShapeDrawables;

import app.marquee.MarqueeView;

import drawing.Region;

import app.layout.RectBox;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ui.EditWndKeyboard;
import com.calralix.core.jcore.util.ColorUtil;

public class MarqueeOverlay implements OverlayHandler, PageSource
{
    /**
     * Static, so it holds the text from the most recent show() of any instance; it is stored
     * before a lone newline is blanked, so it can hold "\n".
     */
    static String lastText = "";
    public static int lastTextSize;
    public int textColor;
    public int textSize;
    TextItem owner;
    public MarqueeView marqueeView;///link to the created tv
    /**
     * Overwritten by every constructor with its owner's link target, so only the latest overlay's
     * value survives.
     */
    public static long anchor=0;
    /**
     * A backColor of 0 or -1 falls back to the item's background colour. The chosen value is
     * resolved through ColorTable once more, and under the half-tone profile it is blended with a
     * second colour.
     */
    public static long resolveColor(TextItem p) {
        long cFillColor = p.backColor;
        if (cFillColor == 0) {
            if (p.hasBackground()) {
                cFillColor = ColorTable.resolveColor(p.colors.background);
            }
            if (cFillColor == 0) {
                cFillColor = ColorTable.resolveColor(p.colors.background);
            }
        } else if (cFillColor == -1) {
            cFillColor = ColorTable.resolveColor(p.colors.background);
        }
        // Both the item's own fill and the fallback pass through this second resolve before any
        // blending.
        long backColor = ColorTable.resolveColor(cFillColor);

        if (CProfile.IsHalfTone()) {
            // The second colour is the alternate when the item is highlighted and has one;
            // otherwise it is the background.
            long altColor = ColorTable.resolveColor(p.isHighlighted()&&p.colors.hasAlternate()?p.colors.alternate:p.colors.background);
            
            // No blend happens when the second colour is 0xffffff or already equals the fill, so
            // backColor is returned unchanged.
            if (altColor != 0xffffff) {
                if (altColor != backColor) {
                    backColor = ColorTable.blendColors(backColor, altColor);
                }
            }
        }
        return backColor;
    }
    
    /**
     * Returns without touching the view when owner or marqueeView is null, the type is not
     * accepted, or the item is not ready.
     */
    public void show() {
    	if ( owner==null )
    		return;
    	if ( marqueeView==null )
    		return;
        // The font buffer's region drives two choices below: an odd width selects bold, and its
        // offset gives the text size.
        Region region = new Region(owner.font.buffer);
        int owner_type=owner.getType();
    	// Only item types 2, 9 and 24 get a marquee; any other type returns before the text is
    	// set.
    	if ( owner_type!=2 && owner_type!=9 && owner_type!=24 ) {
    		return;
    	}
        
        if ( !owner.isReady() ) {
        	return;
        }
        String m_str = owner.getValue().getM_str();
        lastText = m_str;
        if ( m_str.equals("\n") ) {
        	m_str="";
        }
        marqueeView.setText(m_str+"");
        // An odd width such as 5 sets the bold default typeface, while an even width leaves the
        // current typeface as it was.
        if ((region.width & 1) != 0) {
            Typeface tface = Typeface.defaultFromStyle(android.graphics.Typeface.BOLD);
            marqueeView.setCustomTypeface(tface);
        }
 
        textColor = ColorUtil.cachedHexToColor(owner.getTextColor());
        textSize = MyBuilderCoreView.toDisplay(region.getOffset());
        marqueeView.setTextSize(textSize);
        lastTextSize = textSize;
        owner.getWindow().RealizePalette();
        marqueeView.setTextColor(textColor);

        ///BG
        if (!owner.colors.isTransparent()) {
            // Half the panel's converted corner radius is used unless the minimum is larger. For
            // example, 20 becomes 10, and if the minimum (6 device pixels plus three outline
            // widths) is 14, 14 wins.
            float cornerRadius = MyBuilderCoreView.toDisplay(owner.getPanel().cornerRadius) / 2;
            float minRadius = MyBuilderCoreView.toDisplay(GridView.toDevicePixels(6) + owner.outline.width * 3);
            // the larger of the two radii wins
            cornerRadius = cornerRadius > minRadius ? cornerRadius : minRadius;
            PaintDrawable shape = new PaintDrawable(ColorUtil.cachedHexToColor(resolveColor(owner)));
            shape.setCornerRadius(cornerRadius);
            shape.getPaint().setStyle(Paint.Style.FILL);
            marqueeView.setBackgroundDrawable(shape);
        } else {
            // Transparent items get a clear background, then a 1-pixel stroke drawable whose paint
            // colour is set to 0.
            marqueeView.setBackgroundColor(0);

            // next is a border around the object
            ShapeDrawable shape = new PaintDrawable(ColorUtil.cachedHexToColor(resolveColor(owner)));
            shape.getPaint().setStyle(Paint.Style.STROKE);
            shape.getPaint().setStrokeWidth(1);
            shape.getPaint().setColor(0);
            marqueeView.setBackgroundDrawable(shape);
        }
        // The cast yields -1, the int with all 32 bits set.
        owner.setBorderColor((int) 4294967295L);
        {
            
            // Converting the border width to display units can round a positive width down to 0.
            // Forcing 1 keeps a visible inset; for example, borderWidth 1 converting to 0 gives
            // radius 1.
            int m_scale = owner.borderWidth;
            int radius = MyBuilderCoreView.toDisplay(m_scale);
            if ( radius==0 ) {
                if ( m_scale>0 ) {
                	radius=1;         
                }
            }
            TextItem item = owner;
        	int startIndex = item.index;
            // The bounds are adjusted by all four of the owner's insets before conversion to a
            // display rectangle.
            RectBox bounds = item.getBounds();
            bounds.moveLeft(owner.getInsets().getLeft());
            bounds.growRight(-owner.getInsets().getRight());
            bounds.moveTop(owner.getInsets().getTop());
            bounds.growBottom(-owner.getInsets().getBottom());
            owner.getPadding();
            MyBuilderCoreView.toDisplay(owner.getPadding().getX());
            MyBuilderCoreView.toDisplay(owner.getPadding().getY());
            MyBuilderCoreView.toDisplay(owner.getPadding().getX());
            MyBuilderCoreView.toDisplay(owner.getPadding().getY());
            Rect rect = MyBuilderCoreView.toDisplay(bounds).getRect();
            // Placement starts from the window scroll. A chart view takes precedence over a cell
            // painter; its x offset is added and its y offset subtracted.
            int left = (int) owner.getWindow().scrollX;
            int top = (int) owner.getWindow().scrollY;
            if (owner.getPanel().chartView != null || owner.getPanel().cellPainter != null) {
                if (owner.getPanel().chartView != null) {
                    left += owner.getPanel().chartView.getScrollOffset();
                    top -= owner.getPanel().chartView.computeScrollY();
                } else if (owner.getPanel().cellPainter != null) {
                    left += owner.getPanel().cellPainter.getScrollOffsetX();
                    top -= owner.getPanel().cellPainter.getScrollOffsetY();
                }
            }
            // Here && binds tighter than ||. The vertical scroll is applied with no parent
            // control, a parent whose fileSource.kind is not 1, or a parent whose peer panel is
            // shown; otherwise yOffset stays 0.
            int yOffset = 0;
            if (owner.getPanel().getParentControl() == null
                    || owner.getPanel().getParentControl().fileSource.kind != 1
                    || owner.getPanel().getParentControl().peerView != null && owner.getPanel().getParentControl().peerView.isPanelShown()) {
                yOffset = top;
            }
            owner.getWindow().layoutChanged = true;
            // When the parent control has a peer view, its display left/top are subtracted, so the
            // position becomes relative to that control.
            Point2 scrollOffset = new Point2(owner.getPanel().curObj);
            if (owner.getPanel().getParentControl() != null && owner.getPanel().getParentControl().peerView != null) {
                scrollOffset.offsetX(-MyBuilderCoreView.toDisplay(owner.getPanel().getParentControl().getBounds().getLeft()));
                scrollOffset.offsetY(-MyBuilderCoreView.toDisplay(owner.getPanel().getParentControl().getBounds().getTop()));
            }
            // The view shrinks by radius on each side and shifts by radius. For example, a 200x50
            // rect at (10,20) with radius 2 becomes 196x46 at (12,22) plus the offsets.
            int inset = radius * 2;
            // Detaching first lets show() run repeatedly, because Android's addView throws if the
            // child already has a parent.
            if (marqueeView.getParent() != null) {
                ((ViewGroup) marqueeView.getParent()).removeView(marqueeView);
            }
            parentLayout.addView(marqueeView,
                    new AbsoluteLayout.LayoutParams(rect.width() - inset, rect.height() - inset,
                    rect.left + scrollOffset.x + radius + left, rect.top + scrollOffset.y + yOffset + radius));
        }
    }
    
	/**
	 * Always -1 for this overlay.
	 */
	@Override
	public int GetPage() {
		return -1;
	}
    /**
     * The edit keyboard is dismissed before the overlay is set up. Speed is 100 divided by the
     * item's delay, so a delay of 50 gives 2.0.
     */
    public MarqueeOverlay( TextItem owner ) {
        EditWndKeyboard.dismissEditWnd(false, true);
        this.owner = owner;
		// Reduces to "container with an overlay", floating or not: then the panel's view group is
		// used. Otherwise the window's edit layout is used. The field is per overlay, so each overlay
		// keeps the layout picked at its own construction.
		parentLayout = owner.getPanel().getParentControl() != null && owner.getPanel().getParentControl().peerView != null && owner.getPanel().getParentControl().peerView.topLayoutUsed
                || owner.getPanel().getParentControl() != null && owner.getPanel().getParentControl().peerView != null ?
                owner.getPanel().getHostLayout() : owner.getPanel().getWindow().GetEditWndLayout();
        marqueeView = new MarqueeView( owner.getWindow().context );
        // A fresh id from the shared counter keeps each marquee distinct in its layout.
        marqueeView.setId(ShapeDrawables.nextViewId());
        marqueeView.setContentDescription("MarqueeView_" + owner.getName());
        marqueeView.setSpeed(100.0F / owner.props.getDelay());
        anchor = owner.link.target;
    }
    private ViewGroup parentLayout;
    /**
     * Replaces only the text, leaving layout, colours and lastText as they are; it does nothing
     * while owner or marqueeView is null.
     */
    public void setMessage(String m_str)
    {
    	if ( marqueeView==null )
    		return;
    	if ( owner==null )
    		return;

        marqueeView.setText(m_str);
    }
}
