/*
 * Draws a grid cell as a push button and runs its command when it is released. parseAttributes
 * reads the cell text and the control script's attribute entries to set itemKind, the images,
 * commandId and the Active and Check rule token lists; layoutButton then places imageRect, and
 * paint picks an image or a frame from the active, checked, hover and rule states. The pointer and
 * key handlers set checked while the button is held and clear it on release, and executeCommand
 * runs only when the release happens inside the frame. updateEnabled evaluates the rule lists into
 * expressionState and the active flag. An itemKind of -1 means the attributes are not parsed yet,
 * and several hooks reset it so the next parse runs again.
 */
package app.tabs;

import com.calralix.core.jcore.D;
import app.dialog2.MessageUtil;
import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.grid.GridView;
import app.image.ImageState;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.progress.ProgressTask;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.MacroScript;
import app.query.RunRecord;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

public class ButtonControl extends TextItem {
	/**
	 * Button kind: -1 means unparsed, 0 or -1 draws the default frame, 0xFF text, 0xFE radio and
	 * 0xFD check; any other positive value selects frame style itemKind - 1 in paint.
	 */
	protected int itemKind;
	/**
	 * Set by the Command attribute; executeCommand sends it to the parent window when it is above
	 * zero, and updateEnabled uses it to choose the enable test.
	 */
	protected int commandId;

	/**
	 * Pressed look: set while the button is held or dragged over and cleared on release; paint
	 * offsets the image and text by a pixel while it is true.
	 */
	private boolean checked;
	/**
	 * Last result of the Check rules; paint treats it like checked.
	 */
	private boolean expressionState;

	private ImageState imageSet = new ImageState();
	/**
	 * Device-pixel rectangle the image is drawn into; layoutButton computes it only while a normal
	 * image exists.
	 */
	private RectBox imageRect;
	private CStringArray activeRules = new CStringArray();
	private CStringArray checkRules = new CStringArray();
	/**
	 * Set by setPressed on image buttons; when true, getPreferredSize sizes the cell to the image.
	 */
	boolean customLayout;
	/** Non-zero: the button's command runs behind a progress dialog. */
	int runMode = 0;

	public ButtonControl() {
		imageRect = new RectBox();
		checked = false;
		expressionState = false;
		itemKind = -1;
		commandId = 0;
		imageRect.clear();
		setParseAttrs(32);
		// 设置不是自定义的button界面
		customLayout = false;
	}

	public ButtonControl(ButtonControl other) {
		super(other);
		imageRect = new RectBox();
		// The image set, flags and rule lists are copied from the source, but customLayout
		// restarts at false and runMode keeps its default of 0.
		imageSet = new ImageState(other.imageSet);
		checked = other.checked;
		expressionState = other.expressionState;
		itemKind = other.itemKind;
		commandId = other.commandId;
		activeRules.assignFrom(other.activeRules);
		checkRules.assignFrom(other.checkRules);
		imageRect = new RectBox(other.imageRect);
		setParseAttrs(32);
		customLayout = false;
	}

	@Override
	public boolean validateInput() {
		return runValidation();
	}

	public boolean runValidation() {
		// Non-system cells always pass; a system cell lets the script veto through event 20 before
		// the inherited validation runs.
		if (!isSystemCell()) {
			return true;
		}
		MacroScript script = getScript();
		if (script != null && !script.fireEvent(this, 20)) {
			return false;
		}
		return super.validateInput();
	}

	@Override
	public void onResize(Point2 m) {
		// A zero size change returns early, so the cached image layout is not recomputed.
		if (m.posX == 0 && m.posY == 0) {
			return;
		}
		super.onResize(m);
		resetCache();
	}

	public RectBox getFaceRect() {
		// Item bounds plus insets; this is both the hit-test area for presses and the box that
		// layoutButton aligns the image in.
		RectBox rect = getItemBounds(true);
		rect.add(getInsets());

		return rect;
	}

	@Override
	public void paint(CanvasDrawer canvas, RectBox bounds) {
		// A cell that the grid won't let be edited paints as a plain text item with no button
		// face.
		if (!getGrid().canEditCell(this)) {
			super.paint(canvas, bounds);
			return;
		}
		if (isHighlighted()) {
			super.paintSelf(canvas);
		}
		// Attributes are parsed lazily here so that itemKind and the images are current before any
		// drawing choice depends on them.
		if (isAttrsDirty()) {
			parseAttributes();
		}
		layoutText();
		RectBox rect = getFaceRect();
		int px_1 = app.common.GridView.toDevicePixels(1); // pixels
		boolean useFrameImage = isUseFrameImage();
		boolean expressionSelect = false;
		if (useFrameImage) {
			rect.adjust(0, 0, px_1, px_1);
		}
		// Image choice order: the disabled image when inactive (the normal image is drawn locked
		// if none exists), then the pressed image when checked or expressionState and a down image
		// exists, then the hover image when this is the grid's hover cell, otherwise the normal
		// image shifted one pixel while checked.
		if (imageSet.normalImage != null) {
			if (!isActive()) {
				imageSet.normalImage.setLocked(true);
				ImageBuffer nIMG = imageSet.disabledImage;
				if (nIMG == null) {
					imageSet.normalImage.drawLayer(canvas, imageRect, imageSet.normalParam, 150, -1, 0, imageSet.mode);
				} else {
					nIMG.loadSized(getEditWnd(), canvas, imageRect, D.TRANS_COLOR, isSystemCell(), imageSet.disabledParam, 0, -1, imageSet.mode);
				}
			} else if (checked || expressionState ? hasDownImage() : false) {
				imageSet.pressedImage.loadSized(getEditWnd(), canvas, imageRect, D.TRANS_COLOR, isSystemCell(), imageSet.pressedParam, 0, -1, imageSet.mode);
			} else if (hasHoverImage() && equals(getGrid().getHoverCell())) {
				imageSet.overImage.loadSized(getEditWnd(), canvas, imageRect, D.TRANS_COLOR, isSystemCell(), imageSet.overParam, 0, -1, imageSet.mode);
			} else {
				RectBox targetRect = new RectBox(imageRect);
				if (checked) {
					targetRect.offsetByPoint(new app.common.Point2(px_1, px_1));
				}
				imageSet.normalImage.loadSized(getEditWnd(), canvas, targetRect, D.TRANS_COLOR, isSystemCell(), imageSet.normalParam, 0, -1,
						imageSet.mode);
			}
		}
		else if (itemKind <= 0) {
			// With no image and itemKind 0 or -1, themed cells draw the selection frame unless the
			// locked-cell test sends them to the plain paint.
			if (isThemed()) {
				if ((!isSystemCell() || !equals(getGrid().getHoverCell()) || !CProfile.IsSortButton())
						&& getGrid().isCellLocked(this)) {
					super.paintSelf(canvas);
				} else {
					// A hovered themed cell uses the canvas cell rect shrunk by one pixel and sets
					// expressionSelect, which forces dark text further down.
					if (equals(getGrid().getHoverCell())) {
						rect = getCanvasCellRect();
						rect.inflate(-px_1, -px_1);
						expressionSelect = true;
					}
					long nClrBackGround = CProfile.GetButtonColor();
					app.common.GridView.drawSelectionFrame(canvas, rect, (checked || expressionState), isThemed(), nClrBackGround);
				}
			} else {
				MacroBlock rowProfile = getGrid().getRow(getRowIndex());
				// Non-themed cells in design mode whose row lacks option five paint as plain
				// items; otherwise they get the plain button frame.
				if (getGrid().isDesignMode() && rowProfile != null && !rowProfile.isOptionFive()) {
					super.paintSelf(canvas);
				} else {
					long nClrBackGround = CProfile.GetButtonColor();
					app.common.GridView.drawSelectionFrame(canvas, rect, (checked || expressionState), isThemed(), nClrBackGround);
				}
			}
		} else if (!isTextMode()) {
			// Positive kinds other than text map to frame style index itemKind - 1.
			ButtonImages.drawFrameExt(canvas, rect, itemKind - 1, (checked || expressionState), isUseFrameImage());
		} else {
			super.paintSelf(canvas);
		}
		// draw button text
		if (!isActive()) {
			// Inactive text is drawn twice, in white offset by one pixel and then in grey in
			// place, and the saved colour is restored so textStyle is left unchanged.
			long selected_font_color = textStyle.colorValue;
			textStyle.colorValue = 0xffffff;
			drawItem(canvas, px_1, px_1);
			textStyle.colorValue = 0xbfbfbf;
			drawContent(canvas);
			textStyle.colorValue = selected_font_color;
		} else {
			// Pressed text shifts by one device pixel to match the shifted face.
			int offsetPixel = (checked || expressionState) ? px_1 : 0;
			long selected_font_color = textStyle.colorValue;
			// On the hover frame, text with a luma above 128 is switched to colour 0 for this draw
			// only; the original is restored right after.
			if (expressionSelect && (ColorTable.getLuma(ColorTable.resolveColor(selected_font_color)) > 128)) {
				textStyle.colorValue = 0;
			}
			drawItem(canvas, offsetPixel, offsetPixel);
			textStyle.colorValue = selected_font_color;
			// For the highlighted last cell with non-empty text, the canvas is reset over the text
			// bounds, raised one pixel and grown by the press offset.
			if (isHighlighted() && equals(getGrid().getLastCell()) && !StringUtil.isEmptyString(text)) {
				RectBox textRect = getTextBounds();
				textRect.moveTop(-px_1);
				textRect.expand(offsetPixel, offsetPixel);
				app.common.GridView.resetCanvas(canvas, textRect);
			}
		}
		// draw sort mark
		int indent = getIndent();
		// The sort mark is drawn only when getIndent finds a column; a sort colour of 0 falls back
		// to the text colour.
		if (indent != 0) {
			long sort_color = CProfile.GetSortColor(false);
			drawSortMark(canvas, indent, sort_color == 0 ? textStyle.colorValue : sort_color, checked);
		}
	}

	public CStringArray getActiveRules() {
		return activeRules;
	}

	public CStringArray getCheckRules() {
		return checkRules;
	}

	public RectBox getFrameRect() {
		return getFaceRect();
	}

	public int getCommandId() {
		return commandId;
	}

	public boolean hasDownImage() {
		return imageSet.pressedImage != null;
	}

	public boolean hasHoverImage() {
		return imageSet.overImage != null;
	}

	public boolean isCheckMode() {
		return itemKind == 0xFD;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean setPressed(boolean bStretch) {
		// Image buttons (type 5 with a normal image) store bStretch as customLayout, snap the
		// bounds to the grid when it is true, then resize to the floored preferred size; other
		// buttons defer to the parent class.
		if (getType() == 5 && imageSet.normalImage != null) {
			this.customLayout = bStretch;
			if (bStretch) {
				RectBox rect = getBounds();
				app.common.GridView.snapToGrid(rect);
				setBounds(rect);
				resetCache();
			}
			Point2 sz = getPreferredSize();
			resetCache();
			app.common.GridView.floorPoint(sz);
			resizeTo(sz.posX, sz.posY);
			return true;
		}

		return super.setPressed(bStretch);
	}

	@Override
	public void onActivate() {
		redraw();
		super.onActivate();
	}

	/**
	 * Computes imageRect, the rectangle the button image is drawn into. It starts from the image's
	 * native size, is optionally scaled to the cell, then is aligned by the cell flags. Nothing is
	 * recomputed when caching is off or there is no normal image.
	 */
	public void layoutButton(boolean cache) {
		super.clearCache(cache);

		if (cache == false || imageSet.normalImage == null) {
			return;
		}

		RectBox boundingRect = new RectBox(getFaceRect());
		int px_1 = app.common.GridView.toDevicePixels(1); // pixels
		RectBox cellRect = getBounds();
		// When the face is inset from the cell on the left or top, the box grows one pixel right
		// or down.
		if (boundingRect.getLeft() > cellRect.getLeft()) {
			boundingRect.growRight(px_1);
		}
		if (boundingRect.getTop() > cellRect.getTop()) {
			boundingRect.growBottom(px_1);
		}

		Point2 imageSize = imageSet.normalImage.getSize();
		imageRect = new RectBox(boundingRect);
		// The image starts at its native size times the pixel unit, e.g. a 16x16 image with px_1
		// of 2 gives a 32x32 rect at the face's top-left.
		imageRect.setRight(imageRect.getLeft() + imageSize.posX * px_1);
		imageRect.setBottom(imageRect.getTop() + imageSize.posY * px_1);
		if (isUseFrameImage() || (!isThemed() && CProfile.IsResizeButton())) {
			// scale the image to the cell size
			int nImageWidth = imageRect.width() < 1 ? 1 : imageRect.width();
			int nImageHeight = imageRect.height() < 1 ? 1 : imageRect.height();

			app.common.Point2 ptNew = imageRect.topLeft();

			// The ratios stretch the image to the face, e.g. a 64-pixel face over a 32-pixel image
			// gives 2.0.
			double xRatio = (double) boundingRect.width() / nImageWidth;
			double yRatio = (double) boundingRect.height() / nImageHeight;

			app.common.GridView.scaleAround(imageRect, ptNew, xRatio, yRatio, isSystemCell());

			// Scaling may move the rect, so it is shifted back to the face's top-left corner.
			Point2 nOffset = new Point2(boundingRect.getLeft() - imageRect.getLeft(),
					boundingRect.getTop() - imageRect.getTop());
			imageRect.offsetByPoint(new app.common.Point2(nOffset.posX, nOffset.posY));
		}

		int nHorizontal_pos = 0;
		// horizontal display
		if ((getFlags() & 2) != 0) {
			nHorizontal_pos = boundingRect.width() - imageRect.width();
		} else if ((getFlags() & 0x40) != 0) {
			nHorizontal_pos = (boundingRect.width() - imageRect.width()) / 2;
		}

		// vertical aligntment
		int nVertical_pos = 0;
		// Flag bit 8 aligns the image to the bottom and 0x80 centres it vertically; with neither,
		// it stays at the top.
		if ((getFlags() & 8) != 0) {
			nVertical_pos = boundingRect.height() - imageRect.height();
		} else if ((getFlags() & 0x80) != 0) {
			nVertical_pos = (boundingRect.height() - imageRect.height()) / 2;
		}

		// pixel align
		nHorizontal_pos = nHorizontal_pos / px_1 * px_1;
		nVertical_pos = nVertical_pos / px_1 * px_1;
		if (nHorizontal_pos < 0) {
			nHorizontal_pos = 0;
		}
		if (nVertical_pos < 0) {
			nVertical_pos = 0;
		}
		imageRect.offsetByPoint(new app.common.Point2(nHorizontal_pos, nVertical_pos));
	}

	@Override
	public boolean onSelectChange(boolean bCellLocked) {
		// A locked, data-bound, editable system cell without script block 1 takes its value from
		// the edit window's item data when that item exists; in every case itemKind is then reset
		// and the attributes are parsed again.
		boolean imageSelect = bCellLocked && isDataBound() && isSystemCell() && !isReadOnly()
				&& (getScript() == null || !getScript().hasBlock(1));
		if (imageSelect && getEditWnd().IsItem(getItemKey())) {
			setData(getEditWnd().GetItemData(getItemKey()));
		} else {
			super.onSelectChange(bCellLocked);
		}

		itemKind = -1;
		if (getType() == 5) {
			parseAttributes();
		}
		redraw();

		return true;
	}

	@Override
	public int acceptDrop(app.common.Point2 pt) {
		if (!isSystemCell()) {
			return 0;
		}

		if (!canFocus()) {
			return 0;
		}

		if (!isActive()) {
			return 0;
		}

		if (!getGrid().canEditCell(this)) {
			return 0;
		}

		if (isMultiSelect()) {
			if (findItemIndex(pt) >= 0) {
				checked = true;
				return 6;
			}
			return 2;
		}

		RectBox itemRect = getFrameRect();
		// The point is adjusted for the grid headers before the hit test against the frame.
		if (!itemRect.containsPoint(getGrid().adjustForHeaders(pt))) {
			return 2;
		}

		checked = true;
		return 6;
	}

	@Override
	public int dropItem(app.common.Point2 pt) {
		if (!isSystemCell()) {
			return 0;
		}
		if (!canFocus()) {
			return 0;
		}
		if (!isActive()) {
			return 0;
		}
		if (!getGrid().canEditCell(this)) {
			return 0;
		}
		if (!getFrameRect().containsPoint(getGrid().adjustForHeaders(pt))) {
			checked = false;
			invalidateRect(getCanvasCellRect());
			return 2;
		}

		if (checked) {
			checked = false;
			if (isMultiSelect()) {
				int wId = findItemIndex(pt);
				if (wId >= 0) {
					selectItem(wId);
				}
				return 0;
			}
			// The frame is taken before onCommand runs, so the area invalidated is the one the
			// button had when it was pressed.
			RectBox buttonRect = getFrameRect();
			onCommand();
			invalidateRect(buttonRect);
			if (getGrid().cellPainter != null) {
				getGrid().cellPainter.getView().invalidate();
			}
		}

		return 0;
	}

	public int findItemIndex(app.common.Point2 pt) {
		// No sub-items here: this returns -1, and the multi-select branches only call it when
		// isMultiSelect is true.
		return -1;
	}

	public boolean selectItem(int wId) {
		return false;
	}

	@Override
	public boolean onArrowKey(int data) {
		if (!isActive()) {
			return false;
		}
		// Key code 32 on a system cell shows the button pressed; onKeyUp with the same code
		// releases it and runs the command.
		if (isSystemCell() && data == 32) {
			checked = true;
			redraw();
			return true;
		}
		return super.onArrowKey(data);
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

	@Override
	public void setData(VData value, int clickType) {
		// Cells that are not data-bound ignore incoming values.
		if (!isDataBound()) {
			return;
		}

		super.setData(value, clickType);
	}

	@Override
	public boolean onCommand() {
		return executeCommand();
	}

	public boolean executeCommand() {
		CEditWnd pWnd = getEditWnd();
		GridView grid = getGrid();

		pWnd.UpdateWindow();
		grid.isDraggable();
		// The command id is read before the script runs, so the id sent to the parent is the value
		// the button had when it was pressed.
		int command = this.commandId;

		MacroScript script = getScript();
		// With script block 32, a selected, expanded cell runs the script on the whole grid;
		// otherwise a collapsed cell is first made active, and the script runs on this cell,
		// behind a progress task when runMode is non-zero.
		if (script != null && script.hasBlock(32)) {
			if (isCellSelected() && !grid.isCollapsed(this)) {
				MessageUtil.vibrateIfEnabled();
				script.runOnGrid(grid, 32, true);
			} else {
				if (grid.isCollapsed(this)) {
					grid.setActiveCell(this);
				}
				int runMode = this.runMode;
				MessageUtil.vibrateIfEnabled();
				if (runMode != 0) {
					ProgressTask.runWithProgress(this);
				} else {
					script.runOnCell(this, 32, true);
				}
			}
		} else if (grid.isCellLocked(this)) {
			MessageUtil.vibrateIfEnabled();
			Cell pCell = grid.findLinkedCell(this.getLinkKey());
			if (pCell != null) {
				grid.applySortString(pCell.getItemKey(), true);
			}
		}

		// The command reaches the parent only when the window handle is non-zero and the hook
		// accepts it; the method returns true on every path.
		if (pWnd.GetSafeHwnd() != 0L) {
			if (NoOpHooks.acceptAny(Long.valueOf(pWnd.GetSafeHwnd()))) {
				grid.resetCursor();
				if (command > 0) {
					pWnd.CommandToParent(command);
				}
			}
		}

		return true;
	}

	// 获取按钮类型，并且添加图片
	public void parseAttributes() {
		// Parsing runs only while itemKind is negative; onAttach, onSelectChange and onPrepare
		// reset it to -1 to force a new parse.
		if (itemKind >= 0) {
			return;
		}

		imageSet.clear();
		boolean useImageThemes = getType() == 5;
		if (isDataBound()) {
			itemKind = 0;
		} else {
			itemKind = getValueScript().getM_int();
		}

		// 解析被修饰的属性
		String value = getText();
		// For image buttons, text "TEXT" gives kind 0xFF, a number gives that kind, and anything
		// else is split on commas, with backslashes doubled in the first entry before it is
		// quoted, and loaded as the normal image.
		if (useImageThemes && !StringUtil.isEmptyString(value)) {
			if (StringUtil.compareIgnoreCase(value, "TEXT") == 0) {
				itemKind = 0xFF;
			} else if (TextUtils2.isNumericText(value)) {
				itemKind = StringUtil.parseIntValue(value);
			} else {
				CStringArray list = new CStringArray();
				TextHelper.split(value, list, ',');
				if (list.getCount() > 0) {
					list.setAt(0, TextUtils2.quoteSingle(StringUtil.replaceLiteral(list.getAt(0), "\\", "\\\\")));
				}
				imageSet.loadImageWith(getEditWnd(), 0, list, this);
			}
		} else if ((getType() == 6) && (StringUtil.parseIntValue(value) > 0)) {
			itemKind = 0xFE;
		} else if ((getType() == 7) && (StringUtil.parseIntValue(value) > 0)) {
			itemKind = 0xFD;
		}

		// 解析cell中的宏脚本
		MacroScript script = MacroScript.loadControlScript(this, getScriptText());
		// Without a script, only the layout is refreshed.
		if (script == null) {
			resetCache();
			return;
		}

		StringBuffer strBuff = new StringBuffer();
		int i = 0;
		// Value entries under 81 are read by index until readValueAt fails; an "=" after the name
		// is dropped and entries with fewer than two tokens are skipped, so "Image = a.png" yields
		// name Image and list [a.png].
		while (script.readValueAt(this, 81, strBuff, i)) {
			CStringArray list = new CStringArray();
			MacroScript.splitBuffer(strBuff, list);
			if (list.getCount() > 1 && list.getAt(1).equals("=")) {
				list.removeAt(1);
			}
			if (list.getCount() < 2) {
				// The index must advance before continue, or the same entry would be read forever.
				i++;
				continue;
			}

			String attrName = list.getAt(0);
			list.removeAt(0);

			// Image buttons accept style, Image, DownImage and HoverImage (slots 0, 1, 2),
			// Stretch, Command, Active and Check; other buttons accept only style Radio or Check,
			// Active and Check.
			if (useImageThemes) {
				if (StringUtil.compareIgnoreCase(attrName, "style") == 0) {
					if (StringUtil.compareIgnoreCase(list.getAt(0), "TEXT") == 0) {
						itemKind = 0xFF;
					} else {
						itemKind = VData.MakeData(getEditWnd(), list.getAt(0)).getM_int();
					}
				} else if (StringUtil.compareIgnoreCase(attrName, "Image") == 0) {
					imageSet.loadImageWith(getEditWnd(), 0, list, this);
				} else if (StringUtil.compareIgnoreCase(attrName, "DownImage") == 0) {
					imageSet.loadImageWith(getEditWnd(), 1, list, this);
				} else if (StringUtil.compareIgnoreCase(attrName, "HoverImage") == 0) {
					imageSet.loadImageWith(getEditWnd(), 2, list, this);
				} else if (StringUtil.compareIgnoreCase(attrName, "Stretch") == 0) {
					imageSet.setMode(VData.MakeData(getEditWnd(), list.getAt(0)).getM_int());
				} else if (StringUtil.compareIgnoreCase(attrName, "Command") == 0) {
					commandId = MacroScript.buttonCode(TextUtils2.unquote(list.getAt(0)));
					// Enabled state is recomputed at once, since updateEnabled chooses its test
					// from commandId.
					updateEnabled();
				} else if (StringUtil.compareIgnoreCase(attrName, "Active") == 0) {
					// A leading "=" and then "when" are stripped, and the remainder is re-joined
					// and tokenized, so "Active when x > 0" stores the tokens of "x > 0".
					if (list.getCount() > 0 && list.getAt(0).equals("=")) {
						list.removeAt(0);
					}
					if (list.getCount() > 0 && StringUtil.compareIgnoreCase(list.getAt(0), "when") == 0) {
						list.removeAt(0);
					}
					TextHelper.tokenize(TextHelper.join(list, " "), activeRules);
					updateEnabled();
				} else if (StringUtil.compareIgnoreCase(attrName, "Check") == 0) {
					if (list.getCount() > 0 && list.getAt(0).equals("=")) {
						list.removeAt(0);
					}
					if (list.getCount() > 0 && StringUtil.compareIgnoreCase(list.getAt(0), "when") == 0) {
						list.removeAt(0);
					}
					TextHelper.tokenize(TextHelper.join(list, " "), checkRules);
				}
			} else if (StringUtil.compareIgnoreCase(attrName, "style") == 0)
			{
				if (StringUtil.compareIgnoreCase(list.getAt(0), "Radio") == 0) {
					itemKind = 0xFE;
				} else if (StringUtil.compareIgnoreCase(list.getAt(0), "Check") == 0) {
					itemKind = 0xFD;
				}
			} else if (StringUtil.compareIgnoreCase(attrName, "Active") == 0) {
				if (list.getCount() > 0 && list.getAt(0).equals("=")) {
					list.removeAt(0);
				}
				if (list.getCount() > 0 && StringUtil.compareIgnoreCase(list.getAt(0), "when") == 0) {
					list.removeAt(0);
				}
				TextHelper.tokenize(TextHelper.join(list, " "), activeRules);
			} else if (StringUtil.compareIgnoreCase(attrName, "Check") == 0) {
				if (list.getCount() > 0 && list.getAt(0).equals("=")) {
					list.removeAt(0);
				}
				if (list.getCount() > 0 && StringUtil.compareIgnoreCase(list.getAt(0), "when") == 0) {
					list.removeAt(0);
				}
				TextHelper.tokenize(TextHelper.join(list, " "), checkRules);
			}
			i++;
		}
		// The image set may have changed, so imageRect is laid out again.
		resetCache();
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public void onAttach(RunRecord pRecord) {
		super.onAttach(pRecord);
		if (getType() == 5) {
			setParseAttrs(32);
		}

		// Attaching always forces a fresh parse of the attributes.
		itemKind = -1;
		parseAttributes();
	}

	@Override
	public void updateEnabled() {
		CEditWnd pWnd;

		// Only system cells with a theme update their state; all others return at once.
		if (!isSystemCell()) {
			return;
		}

		if (!isThemed()) {
			return;
		}

		// Check rules are evaluated to a boolean, with a redraw only when the result changes.
		if ((getType() == 5) && (checkRules.getCount() > 0)) {
			pWnd = getEditWnd();
			boolean v = VData.MakeData(pWnd, checkRules, 0).IsTrue();
			if (v != expressionState) {
				expressionState = v;
				redraw();
			}
		}

		boolean enable;
		enable = isActive();
		// Priority: the Active rules first, then permission 0x10 for commands 0x0B0B and 0x0B0C,
		// then the edit window's insert, modify, delete or update test for 0x0B01 to 0x0B04; any
		// other command keeps the current state.
		if (activeRules.getCount() > 0) {
			pWnd = getEditWnd();
			enable = VData.MakeData(pWnd, activeRules, 0).IsTrue();
		} else if (commandId == 0x0B0B || commandId == 0x0B0C) {
			pWnd = getEditWnd();
			enable = pWnd.IsPermit(0x10);
		} else {
			switch (commandId) {
				case 0x0B01:
					enable = getEditWnd().CanInsert();
					break;
				case 0x0B02:
					enable = getEditWnd().CanModify();
					break;
				case 0x0B03:
					enable = getEditWnd().CanDelete();
					break;
				case 0x0B04:
					enable = getEditWnd().CanUpdate();
					break;
			}
		}

		// setActive and redraw run only on an actual change.
		if (isActive() == enable) {
			return;
		}
		setActive(enable);
		redraw();
	}

	@Override
	public RectBox getContentBounds(boolean flag) {
		RectBox r = super.getContentBounds(flag);
		// When the masked flags 0x43 equal exactly 1, the content box is returned untouched.
		if ((getFlags() & 0x43) == 1) {
			return r;
		}
		// inset text box
		if (getIndent() != 0) {
			Point2 sz = getDisplayMetrics();
			int nRight = app.common.GridView.toDevicePixels(12);

			if ((r.width() - nRight) > sz.posX) {
				r.growRight(-nRight);
			}
		}
		return r;
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		if (isAttrsDirty()) {
			parseAttributes();
		}
	}

	@Override
	public int onDragOver(app.common.Point2 pt) {
		// During a drag, checked follows whether the point is inside the frame, with a repaint
		// only on change; a held multi-select button keeps 6 without testing the point.
		if (!isSystemCell()) {
			return 0;
		}
		if (!getEditWnd().IsDragging()) {
			return 0;
		}
		if (!getGrid().canEditCell(this)) {
			return 0;
		}

		if (isMultiSelect() && checked) {
			return 6;
		}
		RectBox buttonRect = getFrameRect();
		boolean inRect = buttonRect.containsPoint(getGrid().adjustForHeaders(pt));
		if (checked != inRect) {
			checked = inRect;
			invalidateRect(buttonRect);
		}
		return 6;
	}

	@Override
	public boolean isDropTarget() {
		return true;
	}

	@Override
	public void resetOnLoad() {
		super.resetOnLoad();
		resetCache();
	}

	@Override
	public boolean canFocus() {
		// Non-system cells can always focus; system cells must be active, visible, uncovered and
		// at least 1x1.
		if (!isSystemCell()) {
			return true;
		}
		if (!isActive()) {
			return false;
		}
		if (isHidden()) {
			return false;
		}
		if (isCovered()) {
			return false;
		}
		return getWidth() >= 1 && getHeight() >= 1;
	}

	@Override
	public boolean hasNewlines() {
		// Flag 0x2000 turns multi-line text off; frame-image buttons are always multi-line, and
		// other buttons are multi-line when the text holds a literal backslash-n pair or a CRLF.
		if ((flags & 0x2000) != 0) {
			return false;
		}

		if (StringUtil.isEmptyString(text)) {
			return false;
		}

		return isUseFrameImage() || (StringUtil.indexOfNullSafe(text, "\\n") >= 0) || (StringUtil.indexOfNullSafe(text, "\r\n") >= 0);
	}

	@Override
	public int onLeave() {
		redraw();
		super.onLeave();
		// Repaints to clear the hover look and always returns 2.
		return 2;
	}

	@Override
	public boolean onKeyDown(int data) {
		if (data == 32) {
			MessageUtil.vibrateIfEnabled();
		}
		return super.onKeyDown(data);
	}

	@Override
	public void onKeyUp(int data) {
		if (!isActive()) {
			return;
		}
		if (isSystemCell() && data == 32) {
			checked = false;
			redraw();
			executeCommand();
			return;
		}
		super.onKeyUp(data);
	}

	@Override
	public boolean onPrepare() {
		itemKind = -1;
		return super.onPrepare();
	}

	@Override
	public int getIndent() {
		// Returns the grid index of the sort column, or 0 for non-system or unlocked cells, a
		// failed script read, or an empty key.
		if (!isSystemCell()) {
			return 0;
		}
		if (!getGrid().isCellLocked(this)) {
			return 0;
		}
		StringBuffer content = new StringBuffer();
		MacroScript script = getScript();
		// The key comes from the script's block 32 value 82 when that block exists, else from the
		// linked cell's item key.
		if (script != null && script.hasBlock(32)
				&& !script.readValue(this, 32, 82, content)) {
			return 0;
		}

		if (StringUtil.isEmptyBuffer(content)) {
			Cell linkCell = getGrid().findLinkedCell(getLinkKey());
			if (linkCell != null) {
				content = new StringBuffer(linkCell.getItemKey());
			}
		}
		// Only the text before the first comma is used, trimmed, so "Name, desc" looks up "Name".
		int position = StringUtil.indexOfChar(content.toString(), ',');
		if (position >= 0) {
			content = new StringBuffer(content.substring(0, position));
		}
		content = new StringBuffer(content.toString().trim());
		if (StringUtil.isEmptyBuffer(content)) {
			return 0;
		}
		return getGrid().findIndex(content.toString());
	}

	@Override
	public void setCacheEnabled(boolean wEnable) {
		// Enabling or disabling the cache maps straight onto the image layout.
		layoutButton(wEnable);
	}

	@Override
	public void setChecked(boolean value) {
		this.checked = value;
		redraw();
	}

	@Override
	public Point2 getPreferredSize() {
		Point2 sz;
		ImageBuffer pImageSave;
		// For a custom-layout image button, the preferred size is the image size in device pixels
		// plus the existing margins between getFaceRect() and the cell on every side.
		if ((pImageSave = imageSet.normalImage) != null && customLayout) {
			RectBox rcBounds;
			sz = pImageSave.getSize();
			sz.posX = app.common.GridView.toDevicePixels(sz.posX);
			sz.posY = app.common.GridView.toDevicePixels(sz.posY);
			rcBounds = getFaceRect();
			RectBox cellRect = getBounds();
			// E.g. a 20-pixel image with the face inset 2 pixels on the left and 3 on the right
			// gives a width of 25.
			sz.posX += rcBounds.getLeft() - cellRect.getLeft();
			sz.posX += cellRect.getRight() - rcBounds.getRight();
			sz.posY += rcBounds.getTop() - cellRect.getTop();
			sz.posY += cellRect.getBottom() - rcBounds.getBottom();
			return sz;
		}
		if (getGrid().isDesignMode()) {
			return super.getPreferredSize();
		}

		sz = super.getPreferredSize();
		// Outside design mode, button height is raised to at least 24 device pixels.
		int minSize = app.common.GridView.toDevicePixels(24);

		if (sz.posY < minSize) {
			sz.posY = minSize;
		}
		return sz;
	}

	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public void resetCache() {
		// Resetting always performs a full cached layout of the image rectangle.
		layoutButton(true);
	}

	public boolean isRadioMode() {
		return itemKind == 0xFE;
	}

	public boolean isTextMode() {
		return itemKind == 0xFF;
	}

	/** The button's press-and-drag state. */
	private DragState dragState = new DragState(this);

	public DragState getDragState() {
		return dragState;
	}

	/** Whether the held button is under point (grid coordinates): a release there runs its command. */
	public boolean moveTo(app.common.Point2 point) {
		return getFrameRect().containsPoint(point);
	}

	/** A press can take the button for a drag while it is live (a system cell). */
	public boolean isGrabbable() {
		return isSystemCell();
	}
}
