package app.tabs;

import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.grid.GridView;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.Rule;
import app.query.RunRecord;
import app.text2.BinaryReader;
import app.text2.TextHelper;
import app.text2.StringUtil;
import app.query.ColorTable;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;
import drawing.Region;

/**
 * A form item: the base of the items a grid row holds (type code 0). The text, input, button,
 * check, chart and image items extend it. It knows its grid (and through it the form window),
 * its place in the grid (row, column, index in its row block), its bounds, its value and its
 * state and style flags; the hooks below are what an item of no particular kind does, and the
 * item classes override them.
 */
public class Cell {
	// Where the item sits.
	protected GridView grid = null;
	public int row = -1;
	public int col = -1;
	public int index = -1;
	public int groupId = 0;
	public int level = 0;

	// What it shows and holds.
	public String name = "";
	public String caption = "";
	public String displayText = "";
	public VData value = new VData();
	public RectBox bounds = new RectBox();
	public RectBox textRect = new RectBox();
	public int styleFlags = 0;
	public int state = 0;
	public int status = 0;
	public int options = 0;
	public int parseAttrs = 0;
	public int maxLength = 0;
	public int alignment = 0;
	// Margins around the item's text and its minimum height (none unless the definition sets them).
	public int marginLeft = 0;
	public int marginTop = 0;
	public int marginRight = 0;
	public int marginBottom = 0;
	public int minHeight = 0;
	public long color = 0;
	// The item's run record: its texts and settings keyed by entry (app.query.RunRecord).
	public RunRecord record = new RunRecord();
	// The image an image or sort-column item loaded and draws.
	public ImageBuffer cachedLayout = null;

	// State the setters keep and the predicates report.
	protected boolean enabled = true;
	protected boolean hidden = false;
	protected boolean focused = false;
	protected boolean active = true;
	protected boolean selected = false;
	protected boolean highlighted = false;
	protected boolean modified = false;
	protected boolean dirty = false;
	protected boolean edited = false;
	protected boolean editing = false;
	protected boolean pending = false;
	protected boolean touched = false;
	protected boolean valid = true;
	protected boolean changed = false;
	protected boolean refreshFlag = false;
	protected boolean paintEnabled = true;
	protected boolean imagesLoaded = false;
	protected boolean stroking = false;
	protected boolean marked = false;
	protected boolean shown = true;

	// The item's native view while it has one, and the accessibility proxy view standing for it.
	public android.view.View cellView = null;
	public android.widget.TextView formItem = null;

	public Cell() {
	}

	public Cell(Cell other) {
		copyFrom(other);
	}

	/** Copies the place, value, bounds, flags and state of src; the grid link is shared. */
	public void copyFrom(Cell src) {
		if (src == null)
			return;
		grid = src.grid;
		row = src.row;
		col = src.col;
		index = src.index;
		groupId = src.groupId;
		level = src.level;
		name = src.name;
		caption = src.caption;
		displayText = src.displayText;
		value = new VData(src.value);
		record = new RunRecord(src.record);
		bounds = new RectBox(src.bounds);
		textRect = new RectBox(src.textRect);
		styleFlags = src.styleFlags;
		state = src.state;
		options = src.options;
		parseAttrs = src.parseAttrs;
		maxLength = src.maxLength;
		alignment = src.alignment;
		color = src.color;
		enabled = src.enabled;
		hidden = src.hidden;
		shown = src.shown;
	}

	public int getType() {
		return 0;
	}

	// ---- the grid and the window ----

	public void attachGrid(GridView grid) {
		this.grid = grid;
	}

	public void attach(GridView grid) {
		attachGrid(grid);
	}

	public GridView getGrid() {
		return grid;
	}

	public GridView getPage() {
		return grid;
	}

	public GridView getForm() {
		return grid;
	}

	public GridView getMdi() {
		return grid;
	}

	public GridView getOwner() {
		return grid;
	}

	public GridView getController() {
		return grid;
	}

	public GridView getCell() {
		return grid;
	}

	public GridView getPanel() {
		return grid;
	}

	public boolean isAttached() {
		return grid != null;
	}

	public boolean isGridCell() {
		return grid != null;
	}

	public CEditWnd getWindow() {
		return (grid == null) ? null : grid.getEditWnd();
	}

	public CEditWnd getEditWnd() {
		return getWindow();
	}

	public CEditWnd getDocument() {
		return getWindow();
	}

	public CEditWnd document() {
		return getWindow();
	}

	public CEditWnd getView() {
		return getWindow();
	}

	public CEditWnd getHost() {
		return getWindow();
	}

	public CEditWnd getParentView() {
		return getWindow();
	}

	public CEditWnd getCoreView() {
		return getWindow();
	}

	public MacroScript getScript() {
		return (grid == null) ? null : grid.getScript();
	}

	public MacroScript getMacro() {
		return getScript();
	}

	public MacroScript getMacroScript() {
		return getScript();
	}

	public MacroScript macroScript() {
		return getScript();
	}

	/** Runs the item's macro event eventId through the grid's script. */
	public boolean fireEvent(int eventId) {
		MacroScript script = getScript();
		if (script == null)
			return false;
		return script.fireEvent(this, eventId);
	}

	public void sendEvent(int eventId) {
		fireEvent(eventId);
	}

	// ---- place ----

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getColumn() {
		return col;
	}

	public int getColumnIndex() {
		return col;
	}

	public int getRowIndex() {
		return row;
	}

	public void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public boolean isLinked() {
		return row >= 0 && col >= 0;
	}

	public int getIndex() {
		return index;
	}

	public int getItemIndex() {
		return index;
	}

	/** Sets the row block (getIndex(), as MacroBlock keeps it: setIndex(item.getIndex(), i)) and the index in it (getGroupId()). */
	public void setIndex(int block, int index) {
		this.index = block;
		this.groupId = index;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	// ---- bounds ----

	public RectBox getBounds() {
		return new RectBox(bounds);
	}

	public void setBounds(RectBox r) {
		bounds = new RectBox(r);
	}

	public int getWidth() {
		return bounds.width();
	}

	public int getHeight() {
		return bounds.height();
	}

	public void resizeTo(int cx, int cy) {
		bounds.setRight(bounds.getLeft() + cx);
		bounds.setBottom(bounds.getTop() + cy);
	}

	public void setSize(int cx, int cy) {
		resizeTo(cx, cy);
	}

	public RectBox getTextRect() {
		return new RectBox(textRect);
	}

	public void setTextRect(RectBox r) {
		textRect = new RectBox(r);
	}

	// ---- value ----

	public VData getValue() {
		return value;
	}

	public VData getData() {
		return value;
	}

	public VData getCurrentValue() {
		return value;
	}

	public VData currentValue() {
		return value;
	}

	public void setValue(VData data, int mode) {
		value = new VData(data);
	}

	/** Takes text as the item's value and shows it. */
	public boolean setValue(String text, boolean flag) {
		value = new VData(text);
		setText(text);
		return true;
	}

	public void setData(VData data, int mode) {
		loadData(data, mode);
	}

	public boolean hasValue() {
		return value != null && !value.IsNull();
	}

	// ---- style and state flags ----

	public int getStyleFlags() {
		return styleFlags;
	}

	public void addStyle(int flags) {
		styleFlags |= flags;
	}

	public void removeStyle(int flags) {
		styleFlags &= ~flags;
	}

	public void addState(int flags) {
		state |= flags;
	}

	public void clearState() {
		state = 0;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void applyState(int state) {
		setState(state);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOptions() {
		return options;
	}

	public void setParseAttrs(int attrs) {
		parseAttrs = attrs;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	public void setColor(long c) {
		color = c;
	}

	public long getColor() {
		return color;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean setEnabled(boolean enabled) {
		this.enabled = enabled;
		return true;
	}

	public boolean isDisabled() {
		return !enabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isShown() {
		return shown && !hidden;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public boolean isFocused() {
		return focused;
	}

	public boolean hasFocus() {
		return focused;
	}

	public boolean hasInputFocus() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean onFocusChanged(boolean focused) {
		setFocused(focused);
		return true;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSelected() {
		return selected;
	}

	public void select() {
		selected = true;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void clearHighlight() {
		highlighted = false;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void markModified() {
		modified = true;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean wasEdited() {
		return edited;
	}

	public void setEditedFlag(boolean edited) {
		this.edited = edited;
	}

	public void markEdited() {
		edited = true;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setInvalid(boolean invalid) {
		this.valid = !invalid;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setChangedFlag(boolean changed) {
		this.changed = changed;
	}

	public boolean isTextChanged() {
		return changed;
	}

	public void setRefreshFlag(boolean refresh) {
		refreshFlag = refresh;
	}

	public void setPaintEnabled(boolean enabled) {
		paintEnabled = enabled;
	}

	public void setImagesLoaded(boolean loaded) {
		imagesLoaded = loaded;
	}

	public void setStroking(boolean stroking) {
		this.stroking = stroking;
	}

	public boolean isMarked() {
		return marked;
	}

	public void mark() {
		marked = true;
	}

	// ---- text ----

	public String getText() {
		return displayText;
	}

	public void setText(String text) {
		displayText = (text == null) ? "" : text;
	}

	public String getDisplayText() {
		return getText();
	}

	public boolean hasText() {
		return getText() != null && getText().length() > 0;
	}

	public String getCaption() {
		return caption;
	}

	public boolean hasCaption() {
		return caption != null && caption.length() > 0;
	}

	public void replaceText(String oldText, String newText) {
		if (displayText != null && oldText != null && oldText.length() > 0)
			displayText = displayText.replace(oldText, newText == null ? "" : newText);
	}

	public boolean replaceTokens(CStringArray source, CStringArray target) {
		return CTokenArray.replaceTokens(displayText, source, target);
	}

	// ---- drawing ----

	public void invalidate() {
		if (grid != null)
			grid.invalidate();
	}

	public void invalidate(RectBox r) {
		invalidate();
	}

	public void invalidateRect(RectBox r) {
		invalidate();
	}

	public void redraw() {
		invalidate();
	}

	public void repaint() {
		invalidate();
	}

	public void refresh() {
		invalidate();
	}

	// ---- hooks and queries the item kinds override ----

	public int acceptDrop(app.common.Point2 pt) {
		return 0;
	}

	public boolean acceptsInput() {
		return false;
	}

	public boolean acceptsKeys() {
		return false;
	}

	/** Makes the item the active one; returns the activation state (0: not activated). */
	public int activate() {
		setActive(true);
		invalidate();
		return 0;
	}

	public boolean applyAttribute(String name, VData value) {
		return false;
	}

	public boolean applyBinding(String szButtonName, String s) {
		return false;
	}

	public void applyData(RunRecord record) {
	}

	public boolean applyFont(FontAttr lpFont, int nMask, boolean bUndoable) {
		return false;
	}

	public void applyRun(RunRecord run) {
	}

	public boolean applySelect(boolean bSelect) {
		return false;
	}

	public void applySize(Point2 pt) {
	}

	public void applyStyle(FontAttr style) {
	}

	public boolean applyStyleWithFlags(FontAttr styleData, int mask, boolean updateTitle) {
		return false;
	}

	public boolean applyTextChange(String displayText, String updatedText) {
		return false;
	}

	public void beginUpdate() {
	}

	public boolean canAccept(int ch) {
		return false;
	}

	public boolean canEdit() {
		return false;
	}

	public boolean canEditInPlace() {
		return false;
	}

	public boolean canFitHeight() {
		return false;
	}

	public boolean canFocus() {
		return isFocusable();
	}

	public boolean canHandleKey(int n) {
		return false;
	}

	public boolean canPress() {
		return false;
	}

	public boolean canSelect() {
		return false;
	}

	public boolean canToggle() {
		return false;
	}

	public boolean checkEditAllowed() {
		return false;
	}

	public boolean checkNumberSize(int pos) {
		return false;
	}

	public boolean checkState() {
		return false;
	}

	public boolean checkSuggestion() {
		return false;
	}

	public void clampSelection() {
	}

	public void clear() {
	}

	public void clear(int flags) {
	}

	public void clearName(int controlStyle) {
	}

	public void clearSelection() {
	}

	public boolean commit(boolean acceptKey) {
		return true;
	}

	public boolean commitDeferred(boolean b) {
		return false;
	}

	public void commitValue() {
	}

	public void copyFormatFrom(Cell other) {
	}

	public void createFrame() {
	}

	public void deleteBack() {
	}

	public void deleteSelection() {
	}

	public void draw(CanvasDrawer _canvas) {
	}

	public void draw(CanvasDrawer g, RectBox arect) {
		paint(g, arect);
	}

	public int dropColumn(app.common.Point2 curPt) {
		return 0;
	}

	public int dropItem(app.common.Point2 pt) {
		return 0;
	}

	public void endEdit() {
	}

	public int enterEdit() {
		return 0;
	}

	public boolean exportText() {
		return false;
	}

	public boolean exposesAttributes() {
		return false;
	}

	public int findChildAt(app.common.Point2 pt) {
		return 0;
	}

	public void flushInput() {
	}

	public int getAlignment() {
		return alignment;
	}

	public String getBinding() {
		return "";
	}

	public RectBox getContentBounds(boolean footer) {
		return new RectBox(bounds);
	}

	public RectBox getCurrentState() {
		return new RectBox();
	}

	public VData getDataValue() {
		return value;
	}

	public Region getDefaultRegion() {
		return null;
	}

	public String getDisplayText(int[] ta) {
		return getText();
	}

	public String getSelectionText() {
		return getText();
	}

	public String getDisplayValue() {
		return getText();
	}

	public String getEditText() {
		return getText();
	}

	public String getExportText() {
		return getText();
	}

	public int getFlags() {
		return styleFlags;
	}

	public GlyphCache getFont() {
		return null;
	}

	public int getFreeSpace() {
		return 0;
	}

	public int getIndent() {
		return 0;
	}

	public RectBox getInnerBounds() {
		return new RectBox(bounds);
	}

	public int getItemSpacing() {
		return 0;
	}

	public RectBox getLayoutBounds() {
		return new RectBox(bounds);
	}

	public int getMaxChars() {
		return maxLength;
	}

	public int getMaxLines() {
		return 0;
	}

	public int getMaxWidth(app.common.Point2 point2) {
		return 0;
	}

	public int getMinWidth(app.common.Point2 point2) {
		return 0;
	}

	public Point2 getMinimumSize() {
		return new Point2(bounds.width(), bounds.height());
	}

	public int getOffset() {
		return 0;
	}

	public int getOverflowHeight() {
		return 0;
	}

	public RectBox getPaddedBounds(boolean design) {
		return new RectBox(bounds);
	}

	public Region getPaint() {
		return null;
	}

	public Point2 getPreferredSize() {
		return new Point2(bounds.width(), bounds.height());
	}

	public int getPreferredWidth(app.common.Point2 point2) {
		return 0;
	}

	public String getPromptText() {
		return "";
	}

	public boolean getProperty(String szHeadingSpec, VData result) {
		return false;
	}

	public int getRowHeight() {
		return 0;
	}

	public int getScrollOffset() {
		return 0;
	}

	public int[] getSelectionState(int offset, int x, int y) {
		return new int[0];
	}

	public GlyphCache getStyle() {
		return null;
	}

	public int[] getTabStops(int nRight, int nWidth, int nPadRight) {
		return new int[0];
	}

	public RectBox getTextClip() {
		return new RectBox();
	}

	public RectBox getTextRect(boolean flag) {
		return new RectBox(bounds);
	}

	public int getTextStyle() {
		return 0;
	}

	public VData getValueData() {
		return value;
	}

	public VData getValueForRead() {
		return value;
	}

	public String getValueText() {
		return getText();
	}

	public int getWordLimit() {
		return 0;
	}

	public boolean handleKey(int key) {
		return false;
	}

	public boolean hasContent() {
		return hasText();
	}

	public boolean hasExplicitBounds() {
		return false;
	}

	public boolean hasNewlines() {
		return false;
	}

	public boolean hasPrimaryBullet() {
		return false;
	}

	public boolean hasSecondaryBullet() {
		return false;
	}

	public boolean hasSelection3() {
		return false;
	}

	public boolean hasValidFrame() {
		return false;
	}

	public int hitTest(app.common.Point2 p) {
		return 0;
	}

	public int indexOf(app.common.Point2 point) {
		return 0;
	}

	public void initData() {
	}

	public boolean initialize() {
		return true;
	}

	public boolean insertCharacter(int ch) {
		return false;
	}

	public boolean insertLineBreak(boolean bReady) {
		return false;
	}

	public boolean insertText(String s, boolean oneline) {
		return false;
	}

	public void invalidateLayout() {
	}

	public boolean isAnimated() {
		return false;
	}

	public boolean isAtEnd() {
		return atEnd;
	}

	/** Records whether the last key sent to the item was End (35). */
	public void setAtEnd(boolean atEnd) {
		this.atEnd = atEnd;
	}

	public boolean isAutoFit() {
		return false;
	}

	public boolean isAutoSize() {
		return false;
	}

	public boolean isBlank() {
		return false;
	}

	public boolean isBound() {
		return false;
	}

	public boolean isClearable() {
		return false;
	}

	public boolean isClickable() {
		return false;
	}

	public boolean isCompact() {
		return false;
	}

	public boolean isContainer() {
		return false;
	}

	public boolean isDrawable() {
		return false;
	}

	public boolean isDropTarget() {
		return false;
	}

	public boolean isEditable() {
		return isWritable();
	}

	public boolean canTakeInput() {
		return false;
	}

	public boolean isEditable4() {
		return false;
	}

	public boolean isEditableType() {
		return false;
	}

	public boolean isEditingAllowed() {
		return false;
	}

	public boolean isFilterInput() {
		return false;
	}

	public boolean isFocusable() {
		return canInteract();
	}

	public boolean isGroup() {
		return false;
	}

	public boolean isInput() {
		return false;
	}

	public boolean isInputComplete() {
		return false;
	}

	public boolean isInputEnabled() {
		return false;
	}

	public boolean isModal() {
		return false;
	}

	public boolean isNumberOnly() {
		return false;
	}

	public boolean isOptionEnabled() {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public boolean isResizable() {
		return false;
	}

	public boolean isRichText() {
		return false;
	}

	public boolean isTextCell() {
		return false;
	}

	public boolean isTextInput() {
		return false;
	}

	public boolean isTextItem() {
		return false;
	}

	public boolean isToggle() {
		return false;
	}

	public boolean isVisible() {
		return isShown();
	}

	public boolean isWordListEnabled() {
		return false;
	}

	public void loadData(VData t) {
	}

	public void loadData(VData r, int k) {
		setValue(r, k);
	}

	public void loadFrom(VData t, int vmode) {
	}

	public int locate(app.common.Point2 p) {
		return 0;
	}

	public void markOneByte() {
	}

	public boolean measure() {
		return false;
	}

	public int measure(app.common.Point2 p) {
		return 0;
	}

	public int measureAt(app.common.Point2 ptPoint) {
		return 0;
	}

	public int measureWidth(int group, boolean withGap) {
		return 0;
	}

	public boolean measureWith(boolean a) {
		return false;
	}

	public void moveBy(Point2 delta) {
		bounds.expand(delta.posX, delta.posY);
	}

	public void moveCursor(int pos, int mode) {
	}

	public void offset(Point2 pt) {
		bounds.expand(pt.posX, pt.posY);
	}

	public boolean onAction(int key) {
		return false;
	}

	public void onActivate() {
	}

	public boolean onArrowKey(int key) {
		return false;
	}

	public void onAttach(RunRecord pRecord) {
	}

	public boolean onCommand() {
		return false;
	}

	public void onDetach() {
	}

	public int onDrag(app.common.Point2 pLoc) {
		return 0;
	}

	public int onDragOver(app.common.Point2 pt) {
		return 0;
	}

	public void onIndexChanged(int n) {
	}

	public boolean onKey(int key) {
		return false;
	}

	public boolean onKeyDown(int data) {
		return false;
	}

	public void onKeyUp(int data) {
	}

	public void onLayoutPass() {
	}

	public int onLeave() {
		return 0;
	}

	public void onLevelChange(int n) {
	}

	public boolean onLoaded() {
		return false;
	}

	public int onMouseDown(app.common.Point2 curPt) {
		return 0;
	}

	public int onPointer(app.common.Point2 point2) {
		return 0;
	}

	public int onPointerDown(app.common.Point2 pt) {
		return 0;
	}

	public int onPointerUp(app.common.Point2 pt) {
		return 0;
	}

	public boolean onPrepare() {
		return true;
	}

	public int onPressStart(app.common.Point2 pLoc) {
		return 0;
	}

	public int onReleaseCheck(app.common.Point2 pLoc) {
		return 0;
	}

	public void onReset() {
	}

	public void onReset(RunRecord rec) {
	}

	public void onResize(Point2 m) {
	}

	public void onScroll(int incr) {
	}

	public boolean onSelectChange(boolean bCellLocked) {
		return false;
	}

	public int onTouch(app.common.Point2 point2) {
		return 0;
	}

	public int onTouchDown(app.common.Point2 point) {
		return 0;
	}

	public int onTouchMove(app.common.Point2 point) {
		return 0;
	}

	public int onTouchUp(app.common.Point2 point) {
		return 0;
	}

	public void onUpdate() {
	}

	public void onUpdate2() {
	}

	public void paint(CanvasDrawer brush, RectBox r) {
	}

	public boolean paintHint(CanvasDrawer pDC, long dwFlags) {
		return false;
	}

	public void paintSelf(CanvasDrawer canvas) {
	}

	public boolean pasteEmpty() {
		return false;
	}

	public void readFont(FontAttr fa) {
	}

	/** The item's rectangle (form units, as a control's) and its name; the item classes read the rest after it. */
	public void readState(BinaryReader bst) {
		CIO.Serialize(bst, bounds);
		name = CIO.Encode(bst);
	}

	public void rebuildFont() {
	}

	public void recalculate() {
	}

	public void recordUndo() {
	}

	public void recycle() {
	}

	public void refreshAttributes() {
	}

	public void refreshCaret() {
	}

	public void refreshEditor() {
	}

	public void refreshText() {
	}

	public boolean refreshWindow() {
		return false;
	}

	public void releaseImage(int n) {
	}

	public void reload() {
	}

	/** Clears the item's value and text and its edit flags. */
	public void reset(int flags) {
		value = new VData();
		setText("");
		setChangedFlag(false);
		setEditedFlag(false);
		invalidate();
	}

	public boolean reset(boolean b) {
		return false;
	}

	public void resetCache() {
	}

	public void resetCaption(RunRecord info) {
	}

	public void resetContent() {
	}

	public void resetContent(int levels) {
	}

	public void resetDataValue() {
	}

	public void resetEditState() {
	}

	public void resetFont() {
	}

	public void resetInput() {
	}

	public void resetLayout() {
	}

	public void resetOnLoad() {
	}

	public void resetText() {
		setText("");
	}

	public void resetValue(int mode) {
		value = new VData();
	}

	public boolean resizeToImage(boolean resize) {
		return false;
	}

	public void restoreValue() {
	}

	public void scrollTo(int where) {
	}

	public void scrollToCursor() {
	}

	public void selectAll() {
	}

	public void selectIndex(int n) {
	}

	public boolean selectRange(int rangeStart, int rangeEnd) {
		return false;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setBackground(int group, String path) {
	}

	public void setBinding(String s) {
	}

	public void setBlankMode(boolean blank) {
	}

	public boolean setBounds(RectBox r, boolean aspectLocked) {
		setBounds(r);
		return true;
	}

	public void setCacheEnabled(boolean value) {
	}

	public void setCaption(String newCaption, boolean update) {
		caption = (newCaption == null) ? "" : newCaption;
		if (update)
			invalidate();
	}

	public void setChecked(boolean value) {
	}

	public void setCheckColor(long paintColor) {
	}

	public void setData(VData value) {
		setValue(value, 0);
	}

	public void setEditWindow(CEditWnd wnd) {
	}

	public void setExplicitBounds(RectBox r) {
		setBounds(r);
	}

	public void setFieldValue(String fieldSql, VData fieldValue, boolean propagateRead, boolean refreshWrite, boolean autoConnect) {
	}

	public boolean setFlags(int newFlags) {
		styleFlags = newFlags;
		return true;
	}

	public boolean setFlagsMasked(int value) {
		return false;
	}

	public boolean setFocusActive(boolean focus) {
		return false;
	}

	public void setFontEffects(long dwFlags) {
	}

	public void setMaxChars(int length) {
		maxLength = length;
	}

	public void setMaxLines(int h) {
	}

	public void setOptions(CStringArray values) {
	}

	public void setOrientation(int ort) {
	}

	public boolean setParagraphStyle(int nID) {
		return false;
	}

	public boolean setPosition(int position) {
		return false;
	}

	public boolean setPressed(boolean bStretch) {
		return false;
	}

	public boolean setProperty(String name, VData data) {
		return false;
	}

	public boolean setSelection(int start, int end) {
		return false;
	}

	public void setSourceValue(String value) {
	}

	public void setTextAndRefresh(String newText, boolean resetFirst) {
	}

	public boolean setTextStyle(int nFlags) {
		return false;
	}

	public void setTitle(String text) {
	}

	public void setValue(VData data) {
		setValue(data, 0);
	}

	public void showKeyboardDelayed() {
	}

	public boolean showsIcon() {
		return false;
	}

	public boolean supportsSelection() {
		return false;
	}

	public boolean supportsZoom() {
		return false;
	}

	public void syncFrameBounds(boolean relative) {
	}

	public void syncValue() {
	}

	public void updateBounds(RectBox r) {
	}

	public void updateDisplayState() {
	}

	public boolean updateDisplayValue() {
		return false;
	}

	public void updateEnabled() {
	}

	public void updateFrameBounds() {
	}

	public void updateHighlight() {
	}

	public void updateSuggestion() {
	}

	public boolean validate() {
		return true;
	}

	public boolean validate(boolean flag) {
		return true;
	}

	public boolean validateInput() {
		return true;
	}

	public void clearValue() {
		value = new VData();
	}

	public void commitValue(boolean flag) {
	}

	public void invalidateView() {
		invalidate();
	}

	public void refresh(boolean flag) {
	}

	public void refreshDisplay() {
		invalidate();
	}

	public void refreshView(boolean relayout) {
		invalidate();
	}

	public void setFont(FontAttr font, int mask) {
		applyFont(font, mask, false);
	}

	// ---- the item's definition and state queries, notifications and actions ----

	public boolean isNumeric() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isRunMode() {
		return getWindow() != null && getWindow().IsRunning();
	}

	public boolean hasMask() {
		return !StringUtil.isEmptyString(getMaskPattern());
	}

	public boolean isNullable() {
		return false;
	}

	/** A live item of a running window, as TextBoxView tests isLive(): only such a button validates, takes a press or a drop and runs its command. */
	public boolean isSystemCell() {
		return isLive();
	}

	public boolean isLive() {
		return isAttached() && isRunMode();
	}

	public boolean hasLabel() {
		return hasCaption();
	}

	public boolean isWritable() {
		return isEnabled() && !isReadOnly();
	}

	public String getMaskPattern() {
		return "";
	}

	public void storeFieldValue() {
		if (getWindow() != null && !StringUtil.isEmptyString(getFieldName()))
			getWindow().AddItemData(getFieldName(), new VData(value));
	}

	public boolean isVertical() {
		return false;
	}

	public boolean isDateField() {
		return false;
	}

	public boolean isIntegerOnly() {
		return false;
	}

	public Rule getRule(boolean flag) {
		return null;
	}

	public void refreshLayout() {
		invalidate();
	}

	public int getFieldSize() {
		return 0;
	}

	public boolean isLockedRow() {
		return false;
	}

	public boolean isSignedType() {
		return false;
	}

	public boolean isCodeType() {
		return false;
	}

	public void notifyChanged() {
		changed = true;
	}

	public Rule getTextRule() {
		return null;
	}

	public boolean isLabelShown() {
		return hasLabel();
	}

	public String getFieldName() {
		return name;
	}

	public boolean isDateType() {
		return false;
	}

	public boolean isYearMonthType() {
		return false;
	}

	public Rule getLookup() {
		return null;
	}

	public boolean isPlainStyle() {
		return false;
	}

	public RectBox getInsets() {
		return new RectBox(0, 0, 0, 0);
	}

	public void reportError(int code) {
		setStatus(code);
	}

	public GridView getOwnerControl() {
		return getGrid();
	}

	public boolean isRepeatCell() {
		return false;
	}

	public int getDecimals() {
		return -1;
	}

	public boolean isDefaultZero() {
		return false;
	}

	public boolean isTimeType() {
		return false;
	}

	public void showErrorCode(int id, int type) {
		TextHelper.showMessage(getWindow(), id, type, "");
	}

	public RectBox getCellRect() {
		return getBounds();
	}

	public Point2 getPadding() {
		return new Point2(0, 0);
	}

	public RectBox getItemRect() {
		return getBounds();
	}

	public int getPaddingLeft() {
		return getPadding().posX;
	}

	public Rule getRule() {
		return null;
	}

	public boolean isReference() {
		return false;
	}

	public boolean isAutoNumber() {
		return false;
	}

	public void notifyOwner(boolean flag) {
	}

	public void finishUpdate() {
	}

	public void prepareEdit() {
		setEditing(true);
	}

	public boolean isThemed() {
		return false;
	}

	public boolean isDateInput() {
		return false;
	}

	public boolean isTimeInput() {
		return false;
	}

	public boolean isDateTimeInput() {
		return false;
	}

	public boolean needsLayout() {
		return false;
	}

	public boolean isRoot() {
		return getGrid() == null || getGrid().parentOf(this, false) == null;
	}

	public void resetEdit() {
		setEditing(false);
	}

	public boolean isLookup() {
		return false;
	}

	public String getLabel() {
		return caption;
	}

	public boolean isRequired() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}

	public void commitString(String text, int mode) {
		setValue(new VData(text), mode);
	}

	public boolean isLookupType() {
		return false;
	}

	public boolean isRangeType() {
		return false;
	}

	public boolean isDefaulted() {
		return false;
	}

	public void flushEdit(boolean keep) {
		setEditing(keep);
	}

	public boolean isMonochrome() {
		return false;
	}

	public boolean isEditMode() {
		return !isRunMode();
	}

	public boolean isUseFrameImage() {
		return false;
	}

	public boolean isDataBound() {
		return !StringUtil.isEmptyString(getBinding());
	}

	public String getItemKey() {
		return name;
	}

	public String getDataField() {
		return getBinding();
	}

	public boolean isRowCell() {
		return false;
	}

	public CEditWnd getEditor() {
		return getWindow();
	}

	public boolean canInteract() {
		return isEnabled() && isShown();
	}

	public boolean isSelectColumn() {
		return false;
	}

	public void notifyChange(boolean second) {
		changed = true;
	}

	public void updateView() {
		invalidate();
	}

	public boolean isGrouped() {
		return false;
	}

	public String getMaskName() {
		return "";
	}

	public boolean isPassword() {
		return false;
	}

	public void refreshState() {
		invalidate();
	}

	public void showMessage(int id, int type) {
		TextHelper.showMessage(getWindow(), id, type, "");
	}

	public Point2 getBaseSize() {
		return new Point2(bounds.width(), bounds.height());
	}

	public VData getBaseDir() {
		return new VData("");
	}

	public boolean isEditAllowed() {
		return isEditable() && isWritable();
	}

	public boolean isInputBlocked() {
		return false;
	}

	public String getPattern(boolean flag) {
		return "";
	}

	public void updateCaret() {
		invalidate();
	}

	public void updateSelection() {
		invalidate();
	}

	public boolean isDateTimeType() {
		return false;
	}

	public String getFormatPattern() {
		return "";
	}

	public VData getFormatData() {
		return new VData("");
	}

	public boolean isCalcMode() {
		return false;
	}

	public boolean hasCustomValue() {
		return false;
	}

	public void showMessage(String text, int type) {
		TextHelper.showMessage(getWindow(), text, type);
	}

	public boolean isProtected() {
		return false;
	}

	public int getStartIndex() {
		return 0;
	}

	public void init() {
	}

	public void release() {
	}

	public boolean isPinned() {
		return false;
	}

	public boolean isUpdating() {
		return false;
	}

	public boolean isEditing() {
		return editing;
	}

	public boolean isListInput() {
		return false;
	}

	public boolean isRadioStyle() {
		return false;
	}

	public void fireValueChanged(VData oldValue, VData newValue) {
		changed = true;
	}

	public boolean isInstantEdit() {
		return false;
	}

	public void notifyValueChange(VData oldValue, VData newValue) {
		changed = true;
	}

	public Rule getCustomRule() {
		return null;
	}

	public void clearCache() {
	}

	public boolean isDigitOnly() {
		return false;
	}

	public boolean isDate() {
		return false;
	}

	public boolean isKeyboardInput() {
		return !isPickerInput() && !isLookupInput();
	}

	public boolean isCurrent() {
		return isFocused();
	}

	public void deleteSelection2() {
		deleteSelection();
	}

	public void onTextChanged() {
		changed = true;
	}


	public String getInputFormat() {
		return "";
	}

	public String getSuffix(int[] offsets) {
		return "";
	}

	public boolean hasDependents() {
		return false;
	}

	/** Converts a length of the item's definition (margins) to device pixels. */
	public int toPixels(int length) {
		return app.common.GridView.toDevicePixels(length);
	}

	public long adjustColor(long color) {
		return color;
	}

	public long resolveColor(long color) {
		return ColorTable.resolveColor(color);
	}

	public boolean isFloating() {
		return false;
	}

	public VData getDefaultName() {
		return new VData("");
	}

	public void fail(int code) {
		setStatus(code);
	}

	public boolean isPercent() {
		return false;
	}

	public boolean isDecimalMode() {
		return false;
	}

	public boolean isNotEmptyFail() {
		return false;
	}

	public void clearDateValue() {
		clearValue();
	}

	public void resetState(boolean flag) {
	}

	public void commitData(VData data, int mode) {
		setValue(data, mode);
	}

	public VData getMinValue() {
		return new VData();
	}

	public VData getMaxValue() {
		return new VData();
	}

	public boolean isEmptyAllowed() {
		return true;
	}

	public String getAllowedChars() {
		return "";
	}

	public void onInserted() {
	}

	public boolean hasSelection() {
		return isSelected();
	}

	public Point2 getDisplayMetrics() {
		return new Point2(bounds.width(), bounds.height());
	}

	public boolean isAttrsDirty() {
		return dirty;
	}

	public RectBox getCanvasCellRect() {
		return getBounds();
	}

	public String getLinkKey() {
		return "";
	}

	public int getCellHeight() {
		return bounds.height();
	}

	public void addHighlightEdge(int value) {
	}

	public boolean isMultiLine() {
		return false;
	}

	public void postCommand(int command) {
		if (getWindow() != null)
			getWindow().PostMessage(command, 0);
	}

	public boolean isEditOnly() {
		return false;
	}


	public void notifyBlocked(int code) {
		setStatus(code);
	}

	public boolean isDisposed() {
		return false;
	}

	public String getFormat() {
		return "";
	}

	public RectBox getClientRect() {
		return getBounds();
	}

	public void updateDependents() {
	}

	public int getColumnCount() {
		return 0;
	}

	public Rule getValueRule() {
		return null;
	}

	public Rule getRuleFor(boolean flag) {
		return null;
	}

	public boolean isSelectedRow() {
		return false;
	}

	public RectBox clientRect() {
		return getBounds();
	}

	public int drawMode() {
		return 0;
	}

	public RectBox getInnerRect() {
		return getBounds();
	}

	public void fireChanged() {
		changed = true;
	}

	public void updateState() {
		invalidate();
	}

	public String getLevelText() {
		return "";
	}

	public boolean isPickerInput() {
		return false;
	}

	public boolean isLookupInput() {
		return false;
	}

	public void performAction(int value) {
	}

	public boolean isGroupHead() {
		return false;
	}

	public boolean isHiddenInRun() {
		return false;
	}

	public boolean isAlwaysVisible() {
		return false;
	}

	public boolean hasImage() {
		return false;
	}

	public void drawImage(CanvasDrawer canvas) {
	}

	/** Fills the bounds of an item with a background image with color (true: the item is drawn); -1 or no image: nothing is drawn, the item draws its text. */
	public boolean drawBackground(CanvasDrawer canvas, long color) {
		if (color == -1 || !hasBackgroundImage())
			return false;
		canvas.fillRectWithColor(getBounds(), ColorTable.resolveColor(color));
		return true;
	}

	public String getMaskText(boolean flag) {
		return "";
	}

	public boolean relayout(boolean all) {
		invalidate();
		return true;
	}

	public boolean getVisibleRect(RectBox r) {
		r.assign(bounds);
		return isShown();
	}

	public boolean isDisplayOnly() {
		return false;
	}

	public boolean allowsOverflow() {
		return false;
	}

	public int getExpandState() {
		return 0;
	}

	public RectBox getExpandRect() {
		return new RectBox(0, 0, 0, 0);
	}

	public void drawPlaceholder(CanvasDrawer canvas) {
	}

	public boolean hasBackgroundImage() {
		return false;
	}

	public boolean getCompareMode() {
		return false;
	}

	public void rebuildList() {
	}

	public boolean isColorLocked() {
		return false;
	}

	public long getRunColor() {
		return color;
	}

	public long getHighlightColor() {
		return color;
	}

	public boolean isAutoScale() {
		return false;
	}

	public boolean isKeepAspect() {
		return false;
	}

	public void setLoaded(boolean loaded) {
		setImagesLoaded(loaded);
	}

	public boolean isPassiveMode() {
		return false;
	}

	public boolean isDisabledKey() {
		return false;
	}

	public int getWidthUnits() {
		return bounds.width();
	}

	public int getHeightUnits() {
		return bounds.height();
	}

	public boolean isCalculated() {
		return false;
	}

	public boolean isOverwrite() {
		return false;
	}

	public boolean isHiddenValue() {
		return false;
	}

	public void commitDouble(double number, int mode) {
		setValue(new VData(number), mode);
	}

	public boolean isAttached2() {
		return isAttached();
	}

	public void closeEditor() {
		setEditing(false);
	}

	public boolean isBlankPlaceholder() {
		return false;
	}

	public boolean isDefaultZero2() {
		return false;
	}

	public int getMinLength() {
		return 0;
	}

	public String getErrorMessage() {
		return "";
	}

	public boolean isRequiredFail() {
		return false;
	}

	public boolean skipsValidation() {
		return false;
	}

	public String getValidationText() {
		return "";
	}

	public boolean matchesDefault(String text) {
		return false;
	}

	public boolean hasPendingFocus() {
		return pending;
	}

	public RectBox getDefaultBounds() {
		return getBounds();
	}

	public boolean isTextLocked() {
		return false;
	}

	public void cancelPending() {
		setPending(false);
	}

	public Rule findRule(int value) {
		return null;
	}

	public int getUnit() {
		return 0;
	}

	public boolean isFormatted() {
		return false;
	}

	public String getRuleSource() {
		return "";
	}

	public boolean isRepeatable() {
		return false;
	}

	public void initWithDef() {
	}

	public void applyFlag(boolean flag) {
	}

	public void resetOnExport() {
	}

	public RectBox getPaneRect() {
		return getBounds();
	}

	public boolean isPropsChanged() {
		return dirty;
	}

	public RectBox getItemBounds(boolean footer) {
		return getContentBounds(footer);
	}

	public RectBox getTextBounds() {
		return getTextRect();
	}

	public void drawSortMark(CanvasDrawer canvas, int indent, long color, boolean checked) {
	}

	public void clearCache(boolean flag) {
	}

	public boolean isCellSelected() {
		return false;
	}

	public VData getValueScript() {
		return new VData();
	}

	public String getScriptText() {
		return "";
	}

	public boolean isCovered() {
		return false;
	}

	public boolean hasAutoHeight() {
		return false;
	}

	public boolean isSizeFixed() {
		return sizeFixed;
	}

	public int getCellWidth() {
		return bounds.width();
	}

	public void clearBinding() {
		setBinding("");
	}

	public RectBox getClipRect() {
		return getBounds();
	}

	public boolean paintCustom(CanvasDrawer canvas) {
		return false;
	}

	public long resolveFlags(long flags) {
		return flags;
	}

	public boolean clearsOnEntry() {
		return false;
	}

	public void onCaretMoved() {
		invalidate();
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean allowsMarkup() {
		return false;
	}

	public boolean isRowEnd() {
		return false;
	}

	public void addUndo(String text, int value) {
	}

	public boolean isPaintSuppressed(CanvasDrawer canvas) {
		return false;
	}

	public void refreshChildren() {
	}

	public android.graphics.Rect getContentRect() {
		return getContentBounds(false).getRect();
	}

	public RectBox getHitRect() {
		return getBounds();
	}

	public int getButtonWidth(int value) {
		return 0;
	}

	public RectBox getIconRect() {
		return getBounds();
	}

	public void raiseError(int code) {
		setStatus(code);
	}

	public boolean isImmediateUpdate() {
		return false;
	}

	public RectBox getButtonRect() {
		return new RectBox(0, 0, 0, 0);
	}

	public RectBox adjustRect(RectBox r) {
		return r;
	}

	/** Sets entry index of the item's record to the data's text. */
	public void setItemText(int index, VData data) {
		record.setEntryText(index, data.getM_str());
	}

	public boolean hasRule() {
		return getRule() != null;
	}

	public String getRawText() {
		return getText();
	}

	public boolean isConditional() {
		return false;
	}

	public boolean isConditionMet() {
		return true;
	}

	public boolean isGrayed() {
		return !isEnabled();
	}

	public void drawMultilineText(CanvasDrawer canvas, String text) {
	}

	public boolean isFocusFrame() {
		return false;
	}

	public VData getInputData() {
		return value;
	}

	public Point2 getDefaultSize() {
		return new Point2(bounds.width(), bounds.height());
	}

	public boolean isGroupMacro() {
		return false;
	}

	public void setActiveState(boolean active) {
		setActive(active);
	}

	public boolean failsRule() {
		return false;
	}

	public boolean failsRequired() {
		return false;
	}

	public boolean isBoxStyle() {
		return false;
	}

	public void clearMarks() {
	}

	public boolean hadValue() {
		return hasValue();
	}

	public boolean hasCursor() {
		return false;
	}

	public boolean isOnTop() {
		return false;
	}

	public void relayoutCell(RectBox r) {
		invalidate(r);
	}

	public void fireAction() {
		MacroScript script = getScript();
		if (script != null)
			script.runOnCell(this, 32, true);
	}

	public String getTarget() {
		return "";
	}

	public VData rangeStart() {
		return new VData();
	}

	public VData rangeEnd() {
		return new VData();
	}

	public boolean isVerticalValid() {
		return true;
	}

	public boolean hasHorizontalErrors() {
		return false;
	}

	public boolean isAwaitingData() {
		return false;
	}

	public int cellWidth() {
		return bounds.width();
	}

	public int cellHeight() {
		return bounds.height();
	}

	public boolean isSingleByte() {
		return false;
	}

	public VData getDefaultValue() {
		return new VData();
	}

	public int getItemWidth() {
		return bounds.width();
	}

	public int getItemHeight() {
		return bounds.height();
	}

	public boolean isSearchField() {
		return false;
	}

	public boolean isSearching() {
		return false;
	}

	public String getRangeMessage() {
		return "";
	}

	public boolean isValidationSkipped() {
		return false;
	}

	public boolean isHorizontalBar() {
		return false;
	}

	public boolean isBusy() {
		return false;
	}

	public boolean hasError() {
		return false;
	}

	public int countItems() {
		return 0;
	}

	public int valueEight() {
		return 0;
	}

	public VData focusedItem() {
		return new VData();
	}

	public RectBox getPlotBounds() {
		return getBounds();
	}

	// ---- values the macro commands set on the item ----
	public VData hintData = new VData();
	public VData tipData = new VData();
	public VData iconData = new VData();
	public VData imageData = new VData();
	public int borderColor = 0;
	public int precision = 0;
	public int backColor = 0;
	public int borderWidth = 0;
	protected boolean atEnd = false;

	public void setHint(VData data) {
		hintData = new VData(data);
		invalidate();
	}

	public void setTip(VData data) {
		tipData = new VData(data);
	}

	public void setIcon(VData data) {
		iconData = new VData(data);
		invalidate();
	}

	public void setImage(VData data) {
		imageData = new VData(data);
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setPrecision(int precision) {
		this.precision = precision;
		invalidate();
	}

	public void setBackColor(int color) {
		backColor = color;
		invalidate();
	}

	public void setBorder(int width) {
		borderWidth = width;
		invalidate();
	}

	/** A back colour set on the item (setBackColor) is its background. */
	public boolean hasBackground() {
		return backColor != 0;
	}

	public long blendBackground(long textColor) {
		return ColorTable.blendColors(textColor, ColorTable.resolveColor(backColor));
	}

	/** The list input item (DocumentHost, type 4) answers true. */
	public boolean isListBox() {
		return false;
	}

	public boolean isComboBox() {
		return false;
	}

	public boolean isGrid() {
		return false;
	}

	/** The sort column item (SortColumnView, type 19) answers true. */
	public boolean isSortCell() {
		return false;
	}

	// ---- the in-place editor's colour and input tests; the base item has none of these set ----
	public boolean isFocusTransparent() {
		return false;
	}

	public boolean isKeyCell() {
		return false;
	}

	public boolean isAlternateRow() {
		return false;
	}

	public boolean hasColorFilter() {
		return false;
	}

	public long filterColor(long color) {
		return color;
	}

	public boolean isNameInput() {
		return false;
	}

	public boolean isAlphanumeric() {
		return false;
	}

	public boolean isBlankWhenZero() {
		return false;
	}

	// The item's background colours (own and alternate-row).
	public ItemColors colors = new ItemColors();
	// The item's outline (its width widens the rounded corner of the in-place views).
	public app.geom.Size outline = new app.geom.Size();

	/** The queued run's context: cell id, last id, "this" and _ME_, separated by \f (null: none). */
	public String data = null;

	/** Non-zero when the item's image is turned by the file's EXIF orientation; plain items are not. */
	public int getRotation() {
		return 0;
	}

	/** The display format set by the window (SetFormat). */
	public String format = "";

	/** The group key set by the window (SetGroupKey). */
	public String groupKey = "";

	/** The choice list set by the window (SetList) and whether its entries are keys. */
	public String listText = "";
	public boolean listKeyed = false;

	/** The filter of the choice list (SetListFilter). */
	public String listFilter = "";

	/** Set when the item must not be left empty (NoEmpty). */
	public boolean needData = false;

	/** Set when the item sends change notices (SetNotify). */
	public boolean notify = false;

	// The item keeps its size (set for items that cannot stretch).
	protected boolean sizeFixed = false;

	/** Sets whether the item keeps its size (isSizeFixed). */
	public void setFixed(boolean fixed) {
		sizeFixed = fixed;
	}

	/** Whether the item is checked; a plain item is not (ButtonControl answers its own state). */
	public boolean isChecked() {
		return false;
	}

	/** The item's border drawing mode (0: none); ContainerFrame redraws its strip for a non-zero one. */
	public int borderMode = 0;

	public int getMode() {
		return borderMode;
	}

	// The outline's line type; the in-place editor rounds its corners only for type 0.
	public int outlineType = 0;

	/** Parts the date value holds: year and month for a year-month item, else year, month and day. */
	public int getDatePartCount() {
		return isYearMonthType() ? 2 : 3;
	}

	/**
	 * Applies one attribute of style (which: 1 font, 2 size, 4 colour) to the item, limited to the
	 * parts in mask (FontAttr.copyFields bits: 1 font, 4 size, 8 colour).
	 */
	public void applyStyle(FontAttr style, int which, int mask) {
		int bits = ((which & 1) != 0 ? 1 : 0) | ((which & 2) != 0 ? 4 : 0) | ((which & 4) != 0 ? 8 : 0);
		applyStyleWithFlags(style, bits & mask, false);
	}

	/** Extends the selection by the next key; the base item has no text selection. */
	public void extendSelection() {
	}

	/** The item of its grid that its link key names (as ButtonControl finds it); null when there is none. */
	public Cell getLinkedCell() {
		return getGrid() == null ? null : getGrid().findLinkedCell(getLinkKey());
	}

	/** The item's selection mode (a grid that loses the focus sets 2 on its selected last item). */
	public int selectionMode = 0;

	public void setSelectionMode(int mode) {
		selectionMode = mode;
	}
}
