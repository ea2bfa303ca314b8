/*
 * Overlays a multi-line Android edit view on a grid text-box cell, styles it from the cell, copies
 * typed text back, and moves it to follow scrolling and the soft keyboard. The constructor stores
 * the cell in a static field that every instance reads, builds the view, and works out whether key
 * event 84 is enabled. show then calls attachEditor, waiting first for a pane's view if the grid
 * has one. attachEditor sets input type, filters, colors, shape, padding and position, then adds
 * the view. While editing, refreshLayout and updateLayout reposition it, and dismiss writes the
 * text back and removes it.
 */
package com.calralix.core.jcore.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.dialog2.MessageUtil;
import app.view.FontHolder;
import app.geom.Point2;
import app.grid.ContainerFrame;
import app.grid.ControlBase;
import app.grid.GridView;
import app.grid.TextBlock;
import app.grid.TextEditor;
import app.grid.TextLine;
import app.layout.RectBox;
import app.grid2.PageSource;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.tabs.Cell;
import app.tabs.TextBoxView;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.core.util.VData;
import com.calralix.ext.app.accessibility.AccessibilityUtils;
import com.calralix.viewer.R;

import java.util.Vector;

/**
 * Implements PageSource by reporting the page index of the grid that belongs to the static
 * session.
 */
public class MultiLineEditor  implements PageSource
{
	/**
	 * Inflated in the constructor and given id 1579033, so attachEditor and dismiss can find it
	 * inside parentLayout by that id.
	 */
	public MyEditMutiText editText;
	/**
	 * Chosen in attachEditor: the grid's container when a parent control with a peer view exists,
	 * otherwise the edit window's layout. refreshLayout, updateLayout and dismiss all act on it.
	 */
	private ViewGroup parentLayout;
	/**
	 * Set only when the session's macro has a block for event 84. It gates the text-watcher path
	 * that raises that event.
	 */
	boolean keyEnabled;
	/**
	 * Static, so each new instance replaces the cell seen by every other instance, including their
	 * listeners.
	 */
	static TextBoxView session;
	/**
	 * Grid mode captured at construction and written into the grid's currentRow by dismiss before
	 * the edited value is stored.
	 */
	static int cachedMode;

	public GridView getState() {
		return session.getGrid();
	}

	@Override
	public int GetPage() {
		return session.getGrid().pageIndex;
	}

	/**
	 * The background step is empty. It only delays fireEvent(84) to onPostExecute on the UI
	 * thread, after the current afterTextChanged call has returned.
	 */
	class DelayedKeyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			session.fireEvent(84);
		}
	}

	/**
	 * Color given to setPendingTouch while typing and restored onto the cell by dismiss.
	 * attachEditor decides its value.
	 */
	long savedColor = 0l;
	/**
	 * Top layout width and height taken at construction. Its y value is the base for the window's
	 * measure height.
	 */
	public app.common.Point2 screenSize = null; 
	
	/**
	 * Height left above the keyboard. Example: screen height 1000, layoutState 40 and
	 * keyboardHeight 400 give 40 + 1000 - 400 = 640. With keyboardHeight 0 it assumes half the
	 * screen: 500 + 40 = 540.
	 */
	public int getAvailableHeight()
	{
		int screenHeight = session.getWindow().GetItemData("_ScreenH_").getM_int();
		int inputHeight = session.getWindow().layoutState + screenHeight - session.getWindow().keyboardHeight;
		if( session.getWindow().keyboardHeight == 0 )
			inputHeight = (screenHeight/2 + session.getWindow().layoutState);
		
		return inputHeight;
	}
	
	/**
	 * A highlight color of 0 falls back to the cell background when focus is transparent, then to
	 * the key focus color (key cells, unless key color is kept), then to the cell focus color. If
	 * that is still 0, the background is used. A value of -1 also means background. In half-tone
	 * mode the result is blended with the row background unless that background is 0xFFFFFF or
	 * equals the focus color.
	 */
	private static long resolveFocusColor(Cell cell) {
		long focusColor = cell.getHighlightColor();
		if (focusColor == 0) {
			if (cell.isFocusTransparent())
				focusColor = ColorTable.resolveColor(cell.colors.background);
			else if (cell.isKeyCell() && CProfile.GetKeepKeyColor() == 0) {
				focusColor = CProfile.GetKeyFocusColor();
			} else
				focusColor = CProfile.GetCellFocusColor();
			if (focusColor == 0)
				focusColor = ColorTable.resolveColor(cell.colors.background);
		} else if (focusColor == -1)
			focusColor = ColorTable.resolveColor(cell.colors.background);

		focusColor = ColorTable.resolveColor(focusColor);
		if (CProfile.IsHalfTone()) {
			long backColor = ColorTable.resolveColor(cell.isAlternateRow() && cell.colors.hasAlternate() ? cell.colors.alternate : cell.colors.background); 
			if(backColor != 0xFFFFFFL && backColor != focusColor)
				focusColor = ColorTable.blendColors(focusColor, backColor);
		}
		return focusColor;
	}

	/**
	 * The parameter shadows the static session: the empty-text test and the grid lookups near the
	 * top use the parameter, and the rest uses the static field.
	 */
	private void attachEditor(final TextBoxView session) {
		// The constructor returns early for a locked cell and leaves editText null, so nothing is
		// attached in that case.
		if (MultiLineEditor.session == null || editText == null)
			return;
		if(session.getText().isEmpty())
			return;
		MultiLineEditor.session.getGrid().startEdit();
		if (session.getGrid().getParentControl() != null && session.getGrid().getParentControl().peerView != null)
			parentLayout = session.getGrid().getContainer();
		else
			parentLayout = session.getGrid().getEditWindow().GetEditWndLayout();
		// A view that still has a parent cannot be added again, so any earlier placement is
		// removed before the later addView.
		parentLayout.removeView(editText);
		
		// Returning here after the removal leaves no editor shown for a cell that cannot be
		// edited.
		if(!MultiLineEditor.session.canEdit()) return;
		
		MultiLineEditor.session.getWindow().SelectObject(MultiLineEditor.session.getGrid());

		editText.setPrompt(MultiLineEditor.session.getEditText());
		
		String text = MultiLineEditor.session.getValue().getM_str();
		// drop a single trailing line break
		if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
			text = text.substring(0, text.length() - 1);
		}

		// Editable cells get a multi-line keyboard with no suggestions. Keyboard mode 9 also adds
		// the email-address variation.
		if (!(MultiLineEditor.session.getGrid().isEditBlocked() || MultiLineEditor.session.isReadOnly() || disabled)) {
			int useInputType = 
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				
			useInputType |= InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
			useInputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
				
			if (MultiLineEditor.session.keyboardMode == 9) {
				useInputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			} 

			editText.setInputType(useInputType);
			editText.setPadding(0,0,0,0);
			editText.setMaxLines(Integer.MAX_VALUE);
			editText.setHorizontallyScrolling(false);
			editText.setFocusableInTouchMode(true);
			editText.setTransformationMethod(null);
			
			try
			{
				// lineSpace is a percentage added to normal spacing: 20 gives a multiplier of 1.2.
				// Any failure to reach the first text block is ignored, and the default spacing
				// stays.
				TextBlock textBlock = (TextBlock)(((TextEditor)MultiLineEditor.session.frame.getParentBase()).lines.get(0));
				editText.setLineSpacing(0, (textBlock.lineSpace + 100.0f) / 100.0f);
			}
			catch( Exception e ) {}
		}
		else {
			try
			{
				TextBlock textBlock = (TextBlock)(((TextEditor)MultiLineEditor.session.frame.getParentBase()).lines.get(0));
				editText.setLineSpacing(0, (textBlock.lineSpace + 100.0f) / 100.0f);
			}
			catch( Exception e ) {}
			
			// Read-only branch: a null key listener blocks typing, while the scroller and
			// scrolling movement method still let long text scroll.
			editText.setKeyListener(null);
			editText.setVerticalScrollBarEnabled(true);
			editText.setMaxLines(Integer.MAX_VALUE);
			MyBuilderCoreView coreView = MultiLineEditor.session.getWindow().coreView;
			Activity a = MyBuilderCoreView.activity;
			Scroller s = new Scroller(a);
			editText.setScroller(s);
			editText.setMovementMethod(new ScrollingMovementMethod());
		}
		
		// A length filter is added when maxLength is above 0, and the name filter when name input
		// is set. setFilters is called only when at least one filter exists.
		Vector<InputFilter> maxFilterList = new Vector<InputFilter>();
		if (MultiLineEditor.session.maxLength > 0) {	
			int max = MultiLineEditor.session.maxLength;
			maxFilterList.add(new InputFilter.LengthFilter(max));
		}

		// only word letter
		if (MultiLineEditor.session.isNameInput())	
			maxFilterList.add(EditTextLayer.nameFilter);

		InputFilter[] filterArray = new InputFilter[maxFilterList.size()];
		maxFilterList.toArray(filterArray);
			
		if (maxFilterList.size() > 0)
			editText.setFilters(filterArray);

		// alignment
		ContainerFrame frame = MultiLineEditor.session.frame;
		// Horizontal bits are tested in order 0x01 left, 0x40 center, 0x02 right, and the first
		// match wins, so 0x41 gives left. Vertical bits come from frameStyle the same way: 0x04
		// top, 0x80 center, 0x08 bottom.
		int cellValign = frame.alignment;
		int gravity = Gravity.NO_GRAVITY;
		if ((cellValign & 0x01) > 0)
			gravity |= Gravity.LEFT;
		else if ((cellValign & 0x40) > 0)
			gravity |= Gravity.CENTER_HORIZONTAL;
		else if ((cellValign & 0x02) > 0)
			gravity |= Gravity.RIGHT;
		if ((frame.frameStyle & 0x04) != 0)
			gravity |= Gravity.TOP;
		else if ((frame.frameStyle & 0x80) != 0)
			gravity |= Gravity.CENTER_VERTICAL;
		else if ((frame.frameStyle & 0x08) != 0)
			gravity |= Gravity.BOTTOM;
		gravity |= Gravity.AXIS_CLIP;

		editText.setGravity(gravity);

		// One trailing break was already dropped above, so a stored value of two breaks arrives
		// here as "\n" and opens as empty text.
		if (text.equals("\n")) {
			text = "";
		}
		text.replace("\\n", System.getProperty("line.separator"));
		editText.setText(text);

		// Read-only or disabled cells lose the filters set above, and the block filter becomes the
		// only filter.
		if ((MultiLineEditor.session.isReadOnly()) || disabled) {
			InputFilter[] blockFilterArray = new InputFilter[1];
			blockFilterArray[0] = EditTextLayer.blockFilter;
			editText.setFilters(blockFilterArray);
		}

		// Reset here and recomputed from the border width further down, before any position is
		// derived from it.
		padding = 0;

		final LayerEditText editRef = editText;																	
		// This caret position is overridden below by the isAtEnd() choice.
		editRef.setSelection(editRef.length());
	
		TextLine textLine = (TextLine) (((TextBlock) (((TextEditor)MultiLineEditor.session.frame.getParentBase()).lines.get(0))).lines.getAt(0));
		TextEditor editor = (TextEditor)MultiLineEditor.session.frame.getParentBase();
		GlyphCache style = editor.getChildStyle();
		// Bit 0 of the style buffer width selects bold. The text size is the style offset
		// converted to display pixels.
		if((style.buffer.width & 1) != 0)
			editRef.setTypeface(FontHolder.typeface, Typeface.BOLD);
		editRef.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			MyBuilderCoreView.toDisplay(style.buffer.getOffset()));

		MultiLineEditor.session.getGrid().applyColor();
		FontAttr line = new FontAttr();
		editor.readFontAttr(line);
		long foreground = ColorTable.resolveColor(line.colorValue);
		ControlBase parent = editor.getParent();
		
		// A parent with type code 70 passes the foreground through its border cell's color filter
		// when that cell has one.
		if(parent != null && parent.getTypeCode() == 70)
		{
			Cell control = (TextBoxView) ((ContainerFrame)parent).border;
			if (control.hasColorFilter())
				foreground = control.filterColor(foreground);
		}
		// Editable cells save TextLine.nextId, or the foreground when nextId is -1. Blocked,
		// read-only or disabled cells save the foreground.
		boolean ctrlColorRequired = !(MultiLineEditor.session.getGrid().isEditBlocked() || MultiLineEditor.session.isReadOnly() || disabled); 
		savedColor = ctrlColorRequired ?
			(TextLine.nextId == -1 ? foreground : TextLine.nextId) :
				foreground;
		editRef.setTextColor(ColorUtil
			.cachedHexToColor(foreground));
		
		// The cell's own color is overwritten while the editor is open. dismiss puts savedColor
		// back.
		MultiLineEditor.session.setColor(0xFFFFFFFFL);
		RectShape shape;
		// Only corners where the cell's bounds share a corner with the grid's bounds are rounded,
		// using half the grid's corner radius. RoundRectShape reads radius pairs in the order
		// top-left, top-right, bottom-right, bottom-left, which matches def, hdr, fft, ftr.
		if (MultiLineEditor.session.getGrid().isAlignOn()) {
			float radius = MyBuilderCoreView.toDisplay(MultiLineEditor.session.getGrid().cornerRadius) / 2;
			boolean def = MultiLineEditor.session.getGrid().getBounds().topLeft()
					.isSameAs(MultiLineEditor.session.getBounds().topLeft());
			boolean hdr = MultiLineEditor.session.getGrid().getBounds().topRight()
					.isSameAs(MultiLineEditor.session.getBounds().topRight());
			boolean ftr = MultiLineEditor.session.getGrid().getBounds().bottomLeft()
					.isSameAs(MultiLineEditor.session.getBounds().bottomLeft());
			boolean fft = MultiLineEditor.session.getGrid().getBounds().bottomRight()
					.isSameAs(MultiLineEditor.session.getBounds().bottomRight());

			float def_cr = def ? radius : 0;
			float hdr_cr = hdr ? radius : 0;
			float ftr_cr = ftr ? radius : 0;
			float fft_cr = fft ? radius : 0;

			float r[] = { def_cr, def_cr, hdr_cr, hdr_cr, fft_cr, fft_cr,
					ftr_cr, ftr_cr };
			shape = new RoundRectShape(r, null, null);
		} else {
			Cell cell = MultiLineEditor.session;
			// Without grid rounding, style flag 0x10 with outline type 0 rounds the matching
			// corners by 6 device pixels plus three times the outline width. Otherwise the shape
			// is a plain rectangle.
			if ((cell.styleFlags & 0x10) != 0
					&& cell.outlineType == 0) {
				float radius = MyBuilderCoreView
						.toDisplay(app.common.GridView.toDevicePixels(6)
								+ cell.outline.width * 3);

				boolean def = MultiLineEditor.session.getGrid().getBounds().topLeft()
						.isSameAs(MultiLineEditor.session.getBounds().topLeft());
				boolean hdr = MultiLineEditor.session.getGrid().getBounds().topRight()
						.isSameAs(MultiLineEditor.session.getBounds().topRight());
				boolean ftr = MultiLineEditor.session.getGrid().getBounds().bottomLeft()
						.isSameAs(MultiLineEditor.session.getBounds().bottomLeft());
				boolean fft = MultiLineEditor.session.getGrid().getBounds().bottomRight()
						.isSameAs(MultiLineEditor.session.getBounds().bottomRight());

				float def_cr = def ? radius : 0;
				float hdr_cr = hdr ? radius : 0;
				float ftr_cr = ftr ? radius : 0;
				float fft_cr = fft ? radius : 0;

				float r[] = { def_cr, def_cr, hdr_cr, hdr_cr, fft_cr, fft_cr,
						ftr_cr, ftr_cr };
				shape = new RoundRectShape(r, null, null);
			} else
				shape = new RectShape();
		}
		ShapeDrawable drawable = new ShapeDrawable(shape);

		// Blocked, read-only and disabled cells keep their normal background. Editable cells show
		// the resolved focus color.
		if (MultiLineEditor.session.getGrid().isEditBlocked() || MultiLineEditor.session.isReadOnly() || disabled)	
		{
			//blocked 인경우 배경을 원위치로 하였다 
			drawable.getPaint().setColor(ColorUtil.cachedHexToColor(ColorTable
					.resolveColor(MultiLineEditor.session.colors.background)));
		}
		else
			drawable.getPaint().setColor(ColorUtil.cachedHexToColor(ColorTable.resolveColor(resolveFocusColor(MultiLineEditor.session))));
			
		editRef.setBackgroundDrawable(drawable);

		// Half the border width in display pixels, rounded down. Any nonzero border keeps at least
		// 1 pixel: a border that floors to 0 becomes 1. It shrinks the view by 2 * padding and
		// shifts it in by padding.
		padding = MyBuilderCoreView.toDisplayFloor(MultiLineEditor.session.borderWidth / 2);
		if (padding == 0 && MultiLineEditor.session.borderWidth > 0)
			padding = 1;

		// 표 여백 설정 적용
		int hpadding = MyBuilderCoreView.toDisplay(MultiLineEditor.session.getPadding().posX);
		int vpadding = MyBuilderCoreView.toDisplay(MultiLineEditor.session.getPadding().posY);
		editRef.setPadding(hpadding, vpadding, hpadding, vpadding);				
		
		//Setting EditView Parmas
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		editRef.setLayoutParams(params);
	
		final TextBoxView current = MultiLineEditor.session;
		
		// In design mode, parents are barred from intercepting touches until ACTION_UP. The
		// listener returns false, so the edit view still handles every touch itself.
		editRef.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(current.getGrid().isDesignMode()) {
	        		if(event.getAction() == MotionEvent.ACTION_UP)
	        			current.getGrid().cellPainter.setDisallowIntercept(false);
	        		else
	        			current.getGrid().cellPainter.setDisallowIntercept(true);
	        	}
	        	current.getGrid().getEditWnd().AdjustScrollTouchEvent(event);
	            return false;
	        }
	    });
		
		if (!((MultiLineEditor.session.getGrid().isEditBlocked() || MultiLineEditor.session.isReadOnly())	|| disabled)) {

			// On each focus change the view asks for focus again. 50 ms later the keyboard is
			// shown on gain or hidden on loss.
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					editRef.requestFocus();
					editRef.postDelayed(
								hasFocus ? 
										new Runnable() { 
											@Override
											public void run() { 
												InputMethodManager inputMgr = (InputMethodManager) current.getWindow().context.getSystemService(Context.INPUT_METHOD_SERVICE); 
												inputMgr.showSoftInput(editRef, 0); } 
										} :
										new Runnable() { 
											@Override
											public void run() { 
												InputMethodManager inputMgr = (InputMethodManager) current.getWindow().context.getSystemService(Context.INPUT_METHOD_SERVICE); 
												inputMgr.hideSoftInputFromWindow(editRef.getWindowToken(), 0); } 
										}, 
											50);
				}
			});

			editText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only ACTION_DOWN events for keys present in blockedKeys are consumed. Other
					// keys fall through to the checks below.
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& MultiLineEditor.session.blockedKeys.size() > 0
							&& MultiLineEditor.session.blockedKeys.get(keyCode) != null)
						return true;

					// Delete, and Enter on auto-size cells, recompute the cell's auto height with
					// isSettingMobileData raised around the call. This runs for both down and up
					// events, since the action is not checked. Returning false still lets the key
					// reach the view.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						try {

							MultiLineEditor.session.getWindow().isSettingMobileData = true;
							MultiLineEditor.session.updateAutoHeight();
							MultiLineEditor.session.getWindow().isSettingMobileData = false;
						} catch (Exception e) {
							D.err(e);
						}
						return false;
					}
					
					if(keyCode == KeyEvent.KEYCODE_ENTER && MultiLineEditor.session.isAutoSize()) {
						try {

							MultiLineEditor.session.getWindow().isSettingMobileData = true;
							MultiLineEditor.session.updateAutoHeight();
							MultiLineEditor.session.getWindow().isSettingMobileData = false;
						} catch (Exception e) {
							D.err(e);
						}
						return false;
					}
					
					return false;
				}
			});

			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// In batch mode every change is pushed to the cell at once, with a
						// pending-touch color of 0.
						if(MultiLineEditor.session.getGrid().batchMode)
						{
							String text = editText.getText().toString();
							MultiLineEditor.session.getWindow().isSettingMobileData = true;
							if (MultiLineEditor.session.getGrid().cellPainter != null)
								MultiLineEditor.session.getGrid().cellPainter.setPendingTouch(MultiLineEditor.session, 0L);
							MultiLineEditor.session.setText(text);
							MultiLineEditor.session.getWindow().isSettingMobileData = false;
						}
						
						if (keyEnabled) {
							try {
								// Key state is reset before setText so the event is not raised
								// twice, then event 84 is raised once through DelayedKeyTask.
								MultiLineEditor.session.resetKeyState();//prevent double call of event
								String text = editText.getText().toString();
								MultiLineEditor.session.getWindow().isSettingMobileData = true;
								if (MultiLineEditor.session.getGrid().cellPainter != null)
									MultiLineEditor.session.getGrid().cellPainter.setPendingTouch(MultiLineEditor.session, savedColor);
								MultiLineEditor.session.setText(text);
								if(keyEnabled)
									new DelayedKeyTask().execute();
								MultiLineEditor.session.getWindow().isSettingMobileData = false;
							} catch (Exception e) {
								D.err(e);
							}
						}
					} catch (Exception e) {
						D.err(e);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

		}
		
		// Keyboard modes 1 and 2 pass a private IME option for the default input language. Other
		// values set nothing.
		if (MultiLineEditor.session.keyboardMode != -1) {
			switch (MultiLineEditor.session.keyboardMode) {
			case 1:
				editText.setPrivateImeOptions("defaultInputmode=korea");
				break;
			case 2:
				editText.setPrivateImeOptions("defaultInputmode=english;");
				break;
			}
		}

		// The same inset adjustment is made in refreshLayout and updateLayout. Changing it in one
		// place only would make the view jump on the next relayout.
		RectBox margin = MultiLineEditor.session.getBounds();
		margin.moveLeft(MultiLineEditor.session.getInsets().getLeft());
		margin.moveTop(-MultiLineEditor.session.getInsets().getTop());
		margin.growRight(MultiLineEditor.session.getInsets().getRight());
		margin.growBottom(-MultiLineEditor.session.getInsets().getBottom());

		int paddingLeft = editText.getPaddingLeft();
		int paddingTop = editText.getPaddingTop();
		int paddingRight = editText.getPaddingRight();
		int paddingBottom = editText.getPaddingBottom();

		editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		Rect rc = MyBuilderCoreView.toDisplay(margin).getRect();
		
		// Design mode adds the painter's X offset and subtracts its Y offset, matching
		// refreshLayout and updateLayout.
		scrollX = (int)MultiLineEditor.session.getWindow().scrollX; 
		scrollY = (int)MultiLineEditor.session.getWindow().scrollY;
		
		if(MultiLineEditor.session.getGrid().isDesignMode())
		{
			scrollX += MultiLineEditor.session.getGrid().cellPainter.getScrollOffsetX();
			scrollY -= MultiLineEditor.session.getGrid().cellPainter.getScrollOffsetY();			
		}
		
		// A panel of kind 1 that is not on the top layout gets no vertical scroll offset.
		topOffset = scrollY; 
		if (MultiLineEditor.session.getGrid().getParentControl() != null && MultiLineEditor.session.getGrid().getParentControl().fileSource.kind == 1 && !MultiLineEditor.session.getGrid().getParentControl().fileSource.useTopLayout )
			topOffset = 0;
			
		// Marks the window as editing. dismiss clears this flag.
		MultiLineEditor.session.getWindow().editActive = true;

		origin = MultiLineEditor.session.getGrid().getOrigin();
		
		// Example: a cell 100 pixels high with padding 1 gives an edit height of 98. top is
		// shifted by the origin, the scroll offset and padding.
		editHeight = rc.height() - padding * 2;		
		top = rc.top + origin.posY
		+ topOffset + padding;

		if (!(MultiLineEditor.session.getGrid().isEditBlocked() || MultiLineEditor.session
				.isReadOnly()) && !disabled) {
			int inputHeight = 0;
			// When layoutState is nonzero, this editor is registered as the window's keyboard
			// panel. A cell taller than the space above the keyboard is cut to inputHeight - 2 *
			// padding. Example: height 700, available 640, padding 1 gives 638. maxHeight records
			// the keyboard height.
			if (MultiLineEditor.session.getWindow().layoutState != 0) {
				MultiLineEditor.session.getWindow().keyboardPanel = this;
				inputHeight = getAvailableHeight();
				if (rc.height() > inputHeight) {
					int heightAdj = rc.height();
					heightAdj += inputHeight; 
					heightAdj -= rc.height(); 
					heightAdj -= padding * 2;
					editHeight = heightAdj;
					maxHeight = MultiLineEditor.session.getWindow().keyboardHeight;
					editText.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Ignored while hidden is true. Otherwise updateLayout(true) reapplies
							// the shortened height.
							if(hidden)								
								return;
				            InputMethodManager inputMgr = (InputMethodManager) current.getWindow().context.getSystemService(Context.INPUT_METHOD_SERVICE); 
							updateLayout(true);
						}
					});
					editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					editText.setMinHeight(editHeight);
				}
			}
		}		
		// The window's measure height becomes the screen height minus the keyboard height.
		if (MultiLineEditor.session.getWindow().layoutState != 0 && maxHeight > 0)
			MultiLineEditor.session.getWindow().setMeasureHeight(screenSize.y - maxHeight);
		
	    try
	    {
			// remove a stale editor view left in the layout
			View foundView = 
				parentLayout.findViewById(1579033);
			if(foundView != null)
				parentLayout.removeView(foundView);    
	    }
	    catch( Exception e ) 
	    { D.err(e); }
	    
	    if(MultiLineEditor.session.isAtEnd())
	    {
	    	editText.setSelection(editText.length());
	    }
	    else
	    {
	    	editText.setSelection(0);
	    }
		
		// Width is the cell width minus 2 * padding. x is cell left + grid origin x + scrollX +
		// padding, and y is the top computed above.
		parentLayout.addView(
			editText,
				new AbsoluteLayout.LayoutParams(
					rc.width() - padding * 2, editHeight, rc
							.left
							+ origin.posX
							+ scrollX + padding, top));

		if( MultiLineEditor.session.getGrid().isEditBlocked() || 
			MultiLineEditor.session.isReadOnly() || 
			disabled )
			editText.setSelection(0);
		else
		{		
			// Editable cells take focus, and the keyboard is requested after 1000 ms.
			editText.requestFocus();
			new Handler().postDelayed( 
					new Runnable() {
						@Override
						public void run() {
							InputMethodManager inputMgr = 
							(InputMethodManager) current.getWindow().context.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMgr.showSoftInput(editRef, 0);
						}
						
					}, 1000);
		}
	}

	public MultiLineEditor(TextBoxView session) {
		// A locked cell only shows a message. The static session stays as it was and editText
		// stays null, so attachEditor and dismiss return at once.
		if (session.isLocked() == true) {
			MessageUtil.show(session);
			return;
		}
		
		//Dismiss Key Board if opend
		EditWndKeyboard.dismissKeyboard();
		    
		//initialize view		
		final int mode = session.getGrid().getMode();		
		// Must be set before screenSize and the later reads, which go through the static field.
		MultiLineEditor.session = session;
		screenSize = new app.common.Point2(
			session.getWindow().topLayout.getWidth(), 
			MultiLineEditor.session.getWindow().topLayout.getHeight());
		cachedMode = mode;
		//Layout
		LayoutInflater transInflater = 
			(LayoutInflater)session.getWindow().getJContext().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = transInflater.inflate(R.layout.miapscutomviews, null);		
		editText = (MyEditMutiText)content.findViewById(R.id.myeditmultitext);
		editText.setEditor(this);
		// This id is the one attachEditor and dismiss search for.
		editText.setId(1579033);
		
		//Setting EditView Parmas
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		editText.setLayoutParams(params);
		editText.setTypeface(FontHolder.typeface);
		editText.setFocusableInTouchMode(true);
		disabled = false;
		boolean readOnly =
			MultiLineEditor.session.getGrid().isEditBlocked() || MultiLineEditor.session.isReadOnly();
		// Wrapping is turned on only when the cell is edit-blocked or read-only.
		editText.setWrapText(readOnly);		
		
		MacroScript macro = MultiLineEditor.session.getMacro();
		if (macro != null && macro.hasBlock(84)) 
			keyEnabled = true;
	}
	
	/**
	 * Set in attachEditor from the window scroll, the design-mode painter offsets and the grid
	 * origin.
	 */
	int scrollX;
	int scrollY;
	int padding;
	int topOffset;
	Point2 origin = new Point2();
	/**
	 * Recomputes the position without the padding inset. It keeps the shortened edit height only
	 * while layoutState is nonzero and the IME accepts text. Otherwise it uses the full cell
	 * height and resets the measure height to the screen height when maxHeight is set. Failures
	 * are logged.
	 */
	public void refreshLayout() {
		try {
			RectBox margin = session.getBounds();
			margin.moveLeft(session.getInsets().getLeft());
			margin.moveTop(-session.getInsets().getTop());
			margin.growRight(session.getInsets().getRight());
			margin.growBottom(-session.getInsets().getBottom());
			Rect rc = MyBuilderCoreView.toDisplay(margin).getRect();

			int scrollx = (int)session.getWindow().scrollX; 
			int scrolly = (int)session.getWindow().scrollY;
			if(session.getGrid().isDesignMode())
			{
				scrollx += session.getGrid().cellPainter.getScrollOffsetX();
				scrolly -= session.getGrid().cellPainter.getScrollOffsetY();	
			}
			
			if (session.getGrid().getParentControl() != null && session.getGrid().getParentControl().fileSource.kind == 1 && !session.getGrid().getParentControl().fileSource.useTopLayout)
				scrolly = 0;
			session.getWindow().editActive = true;

			Point2 offset = session.getGrid().getOrigin();
			
			int editHeight = rc.height();
			if (session.getWindow().layoutState != 0	&& isImeAccepting()) {
				editHeight = this.editHeight;	
				if (maxHeight > 0)
					session.getWindow().setMeasureHeight(screenSize.y - maxHeight);
			} else if (session.getWindow().layoutState != 0 && maxHeight > 0)
				session.getWindow().setMeasureHeight( screenSize.y);
			
			parentLayout.updateViewLayout(
				editText,
					new AbsoluteLayout.LayoutParams(
						rc.width(), editHeight, rc
						.left
						+ offset.posX
						+ scrollx, 
						rc.top + offset.posY
							+ scrolly));
			
		} catch (Exception e) {
			D.err(e);
		}
	}
	
	/**
	 * Any failure, including a missing window or context, counts as not accepting text.
	 */
	public boolean isImeAccepting()
	{
		try
		{
			InputMethodManager inputMgr = 
				(InputMethodManager) session.getWindow().context.getSystemService(Context.INPUT_METHOD_SERVICE);
			session.getWindow().context.getSystemService(Context.INPUT_METHOD_SERVICE);
			return inputMgr.isAcceptingText();
		}
		catch( Exception e )
		{ return false; }
	}
	
	/**
	 * Set by attachEditor. refreshLayout and updateLayout reuse it as the keyboard-shortened
	 * height.
	 */
	public int editHeight = 0;
	public int top = 0;
	
	/**
	 * Does nothing when layoutState is 0. With adjust true it uses the stored edit height and the
	 * screen height minus the keyboard. With false it uses the full cell height and the full
	 * screen height.
	 */
	public void updateLayout(boolean adjust) {
		try {
			if (session.getWindow().layoutState == 0)
				return;

			RectBox margin = session.getBounds();
			margin.moveLeft(session.getInsets().getLeft());
			margin.moveTop(-session.getInsets().getTop());
			margin.growRight(session.getInsets().getRight());
			margin.growBottom(-session.getInsets().getBottom());
			Rect rc = MyBuilderCoreView.toDisplay(margin).getRect();
			int scrollx = (int)session.getWindow().scrollX; 
			int scrolly = (int)session.getWindow().scrollY;
			if(session.getGrid().isDesignMode())
			{
				scrollx += session.getGrid().cellPainter.getScrollOffsetX();
				scrolly -= session.getGrid().cellPainter.getScrollOffsetY();	
			}
			if (session.getGrid().getParentControl() != null && session.getGrid().getParentControl().fileSource.kind == 1 && !session.getGrid().getParentControl().fileSource.useTopLayout )
				scrolly = 0;

			session.getWindow().editActive = true;

			Point2 offset = session.getGrid().getOrigin();
			int editHeight = rc.height();
			editHeight = adjust ? this.editHeight : editHeight;	
			applyMeasureHeight(adjust);
			parentLayout.updateViewLayout(
					editText,
					new AbsoluteLayout.LayoutParams(rc .width(), editHeight, rc .left + offset.posX+ scrollx, rc.top + offset.posY+ scrolly));
		} catch (Exception e) {
			D.err(e);
		}
	} 

	/**
	 *  adjust measure height 
	 */
	private void applyMeasureHeight(boolean adjust) {
		// Neither branch changes anything when layoutState is 0 or no keyboard height was
		// recorded.
		if(adjust)
		{
			if (session.getWindow().layoutState != 0 && maxHeight > 0)
				session.getWindow().setMeasureHeight(screenSize.y - maxHeight);
		}
		else
		{
			if (session.getWindow().layoutState != 0 && maxHeight > 0)
				session.getWindow().setMeasureHeight(screenSize.y);
		}
	}
	
	/**
	 * With a pane, attachment waits 100 ms and then checks for the pane's view up to 21 times,
	 * posting each next check 100 ms later on the handler's thread. If the view never appears, nothing
	 * is attached.
	 */
	public void show(final TextBoxView session) {
		// Without a parent control, attachEditor runs at once on the caller's thread.
		if( session.getGrid().getParentControl() != null ) {
			final Handler  handler = new Handler();
			handler.postDelayed(
				new Runnable() {
					// The counter lives on the runnable itself, and that same runnable is
					// reposted, so the count carries across retries.
					int tries = 0;
					@Override
					public void run() {
						// wait for the pane's view before attaching
						tries++;
						if (session.getGrid().getParentControl().peerView != null) {
							attachEditor(session);
							return;
						}
						if (tries <= 20)
							handler.postDelayed(this, 100);
					}				
				}, 
			100);			
		}
		else
			attachEditor(session);
	}
	
	/**
	 * Read by the click listener that attachEditor sets up.
	 */
	public boolean hidden = true;
	public void dismiss() {
		if(session == null || editText == null)
			return;
		View layout = parentLayout;
		// Acts only when parentLayout holds a view with the editor's id.
		if(layout != null && layout.findViewById(1579033) != null)
		{
			// Text is written back only from a visible, editable editor. currentRow is set to the
			// cached mode before the value is stored with code 4 and the grid view updated.
			if(editText.isShown() && !session.isReadOnly() && !session.getGrid().isEditBlocked() && !disabled) {
				//Exchange property	
				session.getGrid().currentRow = cachedMode;					
				session.setValue(new VData(editText.getText().toString()), 4);	
				session.getGrid().updateView(false);					
			}

			if (session.getGrid().isDesignMode())
				if(session.getGrid().cellPainter != null)
					session.getGrid().closeResources();
			// Removes the overlay and clears the window's keyboard panel and edit flag. Failures
			// while hiding the keyboard or resetting accessibility focus are ignored.
			session.setColor(this.savedColor);
			parentLayout.removeView(editText);
			session.getGrid().getEditWindow().keyboardPanel = null;
			session.getGrid().getEditWindow().editActive = false;
			try
			{
				EditTextLayer.hideSoftKeyboard(session.getGrid().getEditWindow().activity);			   
				AccessibilityUtils.ResetFocus(session);	    			  		    			
			}
			catch(Exception e){}			
			
			// The measure height goes back to the full screen height only when attachEditor
			// shortened it.
			if(session.getWindow().layoutState != 0 && maxHeight > 0)
				applyMeasureHeight(false);
		}
	}

	public TextBoxView getSession() {
		return MultiLineEditor.session;
	}
	
	/**
	 * Reset to false by the constructor. When true, attachEditor treats the cell as read-only and
	 * dismiss writes nothing back.
	 */
	public boolean disabled = false;
	/**
	 * Keyboard height recorded when the editor was cut above the keyboard. While it is 0, the
	 * window's measure height is never changed.
	 */
	public int maxHeight = 0;
}
