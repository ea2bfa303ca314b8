/*
 * Picture button for one ItemCell in a CellStrip: it fits the item's left icon into the given cell
 * size, keeps a pressed image, and draws the item text centered on top. The constructor links the
 * cell and the item both ways and takes the MenuPanel from the strip for its active style. Its
 * touch listener shows the pressed image on press and forwards only the release to the touch
 * delegate, which is how CellStrip learns of a selection. onDraw takes font and color from the
 * item style or, while the cell is pressed, from the panel's active style.
 */
package app.cells;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ResourceHelper;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.ext.app.accessibility.AcsbPaint;

import app.button.PictureButton;
import app.draw.CanvasDrawer;
import app.grid.ItemCell;
import app.grid.MenuPanel;
import app.layout.RectBox;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;

public class Cell extends PictureButton {
	/**
	 * Size from the last onSizeChanged; used for the pressed rectangle.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Final scale factor chosen in the constructor.
	 */
	float scale2 = 1.0f;
	MenuPanel host = null;
	Paint textPaint = new Paint();
	Rect bounds = new Rect();

	/**
	 * Inactive while pressedBitmap is null. On DOWN it keeps in pressed2 whether the cell was
	 * already pressed, e.g. held as the selection. On UP the cell stays pressed and the delegate
	 * decides. On CANCEL or OUTSIDE it reverts only a cell that was not pressed before the touch.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (pressedBitmap == null)
				return false;
			ImageButton btn = (ImageButton)view;

			if (event.getAction()== MotionEvent.ACTION_DOWN){
				pressed2 = pressed;
				showPressed();
			}
			else if (event.getAction()== MotionEvent.ACTION_UP){
				showPressed();

				if (touchDelegate != null)
					touchDelegate.onTouch(view, event);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
				if (!pressed2)
					showNormal();
			}

			return false;
		}
	};

	boolean pressed2 = false;
	/**
	 * Both methods also set pressed, which onDraw reads to pick the text style.
	 */
	public void showNormal(){
		pressed = false;
		setImageBitmap(normalBitmap);
	}

	public void showPressed(){
		pressed = true;
		setImageBitmap(pressedBitmap);
	}
	
	public Cell(CellStrip parent, String[] paths, int height, int width, ItemCell item){
		super(CEditWnd.thisWnd.getJContext().getContext());
		this.item = item;
		item.frame = this;

		host = parent.model;

		resetStyle();
		// CellStrip always passes two slots, so this branch is taken whenever an item has no left
		// icon; both images use the blank drawable and the requested size is reported.
		if (paths == null || paths.length <= 1 || paths[0] == null) {
			normalBitmap = BitmapFactory.decodeResource(ResourceHelper.getResources(), ResourceHelper.getDrawableId("blank"));
			pressedBitmap = BitmapFactory.decodeResource(ResourceHelper.getResources(), ResourceHelper.getDrawableId("blank"));
			imageWidth = width;
			imageHeight = height;
		}
		else{
			try{
				Bitmap srcBitmap = BitmapCache.loadBitmapUncached(paths[0]);
				// A failed load returns before the accessibility and touch listener setup at the
				// end.
				if (srcBitmap == null)
					return;
				// E.g. width 246, height 100 and a 200x100 icon: scale1 is 1.23, and the
				// width-scaled height 123 reaches 100, so scale2 becomes 1.0.
				float scale1 = (float)width / srcBitmap.getWidth();
				scale2 = scale1;
				// fit to the height when the width-scaled image is too tall or no width is given
				if ((float)height <= scale1 * srcBitmap.getHeight() || width <= 0) {
					scale2 = (float) height / srcBitmap.getHeight();
				}

				float scale = scale2;

				// The target size goes through dipToPx, so imageWidth and imageHeight come from
				// the pixel-scaled bitmap.
				normalBitmap = (BitmapCache.scaleBitmap(paths[0],srcBitmap, new RectBox(0,0,
						MyBuilderCoreView.dipToPx(scale * srcBitmap.getWidth()),
						MyBuilderCoreView.dipToPx(scale * srcBitmap.getHeight()) ), true));
				setImageBitmap(normalBitmap);
				imageWidth = normalBitmap.getWidth();
				imageHeight = normalBitmap.getHeight();

				// Without a right icon the pressed image is the normal one.
				pressedBitmap = paths[1]!= null? BitmapCache.decodeBitmap(paths[1], true):normalBitmap;
				this.paths = paths;
			}
			catch(Exception e){
				D.err(e);
			}
		}
		AccessibilityUtils.DisableAccessibility(this);
		setOnTouchListener(touchListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = item.text;
		if (text.length() <= 0)
			return;
		textPaint.reset();
		textPaint.setAntiAlias(true);
		FontAttr style = item.style;
		// The text size is the glyph height of the cached font, converted with pxToDip.
		int textSize2 = GlyphCache.getDefault(style.fontId, style.fontSize, style.styleFlags).buffer.height;
		textPaint.setTextSize(MyBuilderCoreView.pxToDip(textSize2));
		if (pressed)
		{
			// A pressed cell takes its font and color from host.settings.activeStyle instead of
			// the item's own style.
			style = host.settings.activeStyle;
			textSize2 = GlyphCache.getDefault(style.fontId, style.fontSize, style.styleFlags).buffer.height;
			textPaint.setTextSize(MyBuilderCoreView.pxToDip(textSize2));
			style = host.settings.activeStyle;
			textPaint.setColor(ColorUtil.cachedHexToColor(ColorTable.resolveColor(style.colorValue)));
		}
		else{
			style = item.style;
			textPaint.setColor(ColorUtil.cachedHexToColor(ColorTable.resolveColor(style.colorValue)));
		}

		textPaint.getFontMetricsInt();

		textPaint.setPathEffect(null);
		textPaint.setStyle(Paint.Style.FILL);
		// first pass only measures the wrapped text height
		float offset = (float)CanvasDrawer.drawWrappedText(2, getWidth(), 2.0f, text, true, canvas, textPaint);

		// Centers the text vertically: view height 100 and text height 40 give an offset of 30;
		// taller text starts at 0.
		float offset2 = (getHeight() - offset) / 2;
		if (offset2 < 0)
			offset2 = 0;

		CanvasDrawer.drawWrappedText(2, getWidth(), (int)offset2, text, false, canvas, textPaint);
		if (pressed){
			// Pressed cells also get a rectangle over the full view size.
			AcsbPaint.DrawRect(canvas, new Rect(0, 0, viewWidth - 0, viewHeight - 0), host);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}
    String[] paths;
    ItemCell item;
}
