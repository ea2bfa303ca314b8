/*
 * Shows a tree of MenuNode objects as a scrolling list of rows and handles painting, hit testing,
 * keyboard moves, check-mark selection, expand/collapse, deletion and script-driven properties.
 * The tree lives under rootNode, and rebuildNodes flattens it into nodes, the row list that
 * selectedIndex and firstVisibleRow index into. Most actions change a node, call rebuildNodes,
 * find the wanted node's row again and then invalidate, which reaches the screen only through
 * viewListener. getRowStride and getCellRect give the row and cell geometry that painting and hit
 * tests share. Names starting with '@' map through MacroScript.propertyCode to fields, and
 * "name.@prop" addresses a single node.
 */
package app.tabs;

import app.common.GridView;
import app.common.Point2;
import app.common.TextStyle;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.grid.ControlBase;
import app.grid2.ListOverlay;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.line.LineDrawer;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.FontRegistry;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.RunTable;
import app.session.AppSession;
import app.text2.StringUtil;
import app.text.NoOpHooks;
import app.text2.BinaryReader;
import app.text2.TextHelper;
import app.names.TextUtils2;
import app.view2.ReloadRegistry;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;
import drawing.ShapePath;

import java.util.Hashtable;

public class TreeView extends ControlBase {

	/**
	 * Gets list invalidation, visibility, data-change and view add/remove calls; most callers skip
	 * it when it is null.
	 */
	public ListOverlay viewListener = null;
	public int viewMode = 0;
	/**
	 * Takes a copy of layoutRect in readFrom.
	 */
	RectBox scrollBounds = new RectBox();
	/**
	 * getCellRect stores each row's text rectangle here, keyed by row index.
	 */
	Hashtable rowRects = new Hashtable();
	public int anchorIndex = -1;
	/**
	 * Root of the tree. Its numeric and text fields also carry the stored display settings that
	 * readFrom and loadProperties copy into this view.
	 */
	private MenuNode rootNode = new MenuNode();
	/**
	 * Flattened rows shown on screen. rebuildNodes refills it, and it holds at least the root
	 * after every rebuild.
	 */
	public CObArray nodes = new CObArray();
	/**
	 * Raw item script; itemSpecs holds the commands split out of it.
	 */
	private String itemSpec = "";
	private CStringArray itemSpecs = new CStringArray();
	/**
	 * Fallback field names for findMatch when the root macro gives no search columns.
	 */
	private CStringArray filterList = new CStringArray();
	/**
	 * Default font attributes; the glyph cache in font is built from these.
	 */
	private FontAttr defaultFormat = new FontAttr();
	/**
	 * The three message fields are expressions that deleteCurrent evaluates; a result of "No" (any
	 * case) suppresses the matching notice.
	 */
	private String deletedMessage = "";
	private String askDeleteMessage = "";
	private String deletingMessage = "";
	/**
	 * Last rectangle getCellRect produced for each cell kind, keyed by the cell number.
	 */
	Hashtable cellRects = new Hashtable();

	/**
	 * Created lazily by getContentWidth; its ascent sets the height of a row's text cell.
	 */
	private GlyphCache font;
	/** The print canvas the view is laid out for (as GridView.printContext); null on screen. */
	public CanvasDrawer urlDdx = null;
	/**
	 * Extra device pixels between rows, added by getRowStride(true) and the paint offsets.
	 */
	public int rowSpacing;
	/**
	 * Nonzero makes drawContent paint dotted connector lines.
	 */
	public int lineMode;
	/**
	 * Index in nodes of the row painted at the top.
	 */
	public int firstVisibleRow;
	/**
	 * Row index of the current node; -1 means no row is chosen.
	 */
	private int selectedIndex;
	/**
	 * When set, getCurrentNode returns this node instead of the row at selectedIndex.
	 */
	private MenuNode focusNode;
	/**
	 * Set from the command in applyCommand; isSelectMode tests it against 2.
	 */
	public int lastKey;
	/**
	 * While nonzero, clickSelect gives up at once, so plain clicks do not toggle expansion through
	 * selectWithToggle.
	 */
	private int expandOnSelect;
	private int descendantSelect;
	/**
	 * Nonzero makes a check-mark toggle recompute the parent's selection and lets partly selected
	 * parents get their own marker.
	 */
	private int onlyWhere;
	/**
	 * Nonzero makes selectAt stretch a row's hit area to the right edge of layoutRect.
	 */
	private int selectBlank;
	/**
	 * Color for the current-row frame, resolved through ColorTable when painted.
	 */
	public long defaultData;
	protected long selectFlags;
	protected int styleFlags;

	/**
	 * Copy constructor: deep-copies the root node and copies the settings, but starts with no
	 * focus node and lastKey 1. nodes is not copied; rebuildNodes fills it from the new tree so
	 * the rows point at this copy's nodes.
	 */
	public TreeView(TreeView other) {
		super(other);
		this.rootNode = new MenuNode(other.rootNode);
		this.defaultFormat.mergeFrom(other.defaultFormat);
		this.font = other.font;
		this.rowSpacing = other.rowSpacing;
		this.lineMode = other.lineMode;
		this.firstVisibleRow = other.firstVisibleRow;
		this.selectedIndex = other.selectedIndex;
		this.itemSpec = other.itemSpec;
		this.itemSpecs.assignFrom(other.itemSpecs);
		this.filterList.assignFrom(other.filterList);
		this.focusNode = null;
		this.lastKey = 1;
		this.expandOnSelect = other.expandOnSelect;
		this.descendantSelect = other.descendantSelect;
		this.onlyWhere = other.onlyWhere;
		this.selectBlank = other.selectBlank;
		this.defaultData = other.defaultData;
		this.selectFlags = other.selectFlags;
		this.styleFlags = other.styleFlags;
		this.askDeleteMessage = other.askDeleteMessage;
		this.deletingMessage = other.deletingMessage;
		this.deletedMessage = other.deletedMessage;
		rebuildNodes();
	}

	/**
	 * Fills run with one record per node collected from the tree, reading each record's values
	 * through readAttributes. With filtered set, only nodes whose isSelected is true go in, and
	 * nodes whose readAttributes returns false are skipped.
	 */
	public void collectNodes(RunTable run, boolean filtered, CStringArray columns) {
		run.sourceId = 9;
		run.currentRow = 0;
		run.filtered = true;
		run.autoSum = true;
		run.dirty = true;
		// Column names are added before hasColumns is computed, so that check counts them.
		if (columns != null) {
			for (int i = 0; i < columns.getCount(); ++i) {
				run.addColumn(columns.getAt(i));
			}
		}
		boolean hasColumns = run.getRowCount() > 0;
		CObArray nodes = new CObArray();
		// Passes false to the collection, where rebuildNodes passes true when it builds the row
		// list.
		this.rootNode.collectNodes(nodes, false);
		for (int i = 0; i < nodes.getCount(); ++i) {
			MenuNode node = (MenuNode) nodes.getAt(i);
			if (node != null && (!filtered || node.isSelected())) {
				VArray row = new VArray();
				row.reserve(run.getRowCount());
				if (node.readAttributes(run, row, hasColumns)) {
					TextStyle style = new TextStyle();
					style.primaryList = row;
					// Records go in at the end, and each startValue is its 1-based position: the
					// third record added gets 3.
					style.startValue = run.countVisible() + 1;
					run.insertRecord(run.countVisible(), style);
				}
			}
		}
	}

	@Override
	public boolean collapseSelected() {
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			return false;
		}
		if (!node.hasChildren()) {
			node = node.getParent();
		}
		if (node == null) {
			return false;
		}
		if (!node.isDirty()) {
			node.refresh();
			if (!node.isDirty()) {
				node.dirty = true;
			}
			if (node.isActive()) {
				node.setExpand(1);
			}
		}
		MenuNode child = node.expandMacro();
		if (child == null) {
			return false;
		}
		// The rebuild must come first so the new child has a row to search for.
		this.rebuildNodes();
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			if (this.getNode(i) != child) {
				continue;
			}
			this.setCurrentRow(i, true);
			child.clearFocus();
			this.rebuildNodes();
			this.invalidate();
			return true;
		}
		return false;
	}

	@Override
	public boolean canDelete() {
		MenuNode node;
		if (!this.isTrue()) {
			return false;
		}
		if ((node = this.getCurrentNode()) == null) {
			return false;
		}
		if (!this.getEditWnd().IsPermitDelete()) {
			return false;
		}
		if (!node.hasMacroFlag(4)) {
			return false;
		}
		return true;
	}

	/**
	 * Paints the check box (cell 3) of marked rows. When button image 8 exists, image 9 marks a
	 * selected node, image 12 marks an unselected node with selected children under onlyWhere, and
	 * image 8 is used otherwise. Without that image, hex patterns and a filled square are drawn
	 * instead.
	 */
	public void paintRow(CanvasDrawer dc, int index) {
		ImageBuffer image;
		MenuNode node = (MenuNode) this.nodes.get(index);
		if (!node.isMarked()) {
			return;
		}
		RectBox box = this.getCellRect(index, 3, node);
		if ((image = CProfile.GetButtonImage(8)) != null) {
			int buttonId;
			if (node.isSelected()) {
				buttonId = 9;
				image = CProfile.GetButtonImage(buttonId);
			} else if (this.isOnlyWhere() && node.countSelected() > 0) {
				buttonId = 12;
				image = CProfile.GetButtonImage(buttonId);
			}
			image.drawTo(dc, box);
			return;
		}
		ButtonImages.drawHexPattern(dc, box.getLeft(), box.getTop(), 1L, 0);
		if (node.isSelected()) {
			int border = GridView.toDevicePixels(1);
			// Selected node: a second pattern is drawn over the base box with a 1-pixel border.
			ButtonImages.drawHexPattern(dc, box.getLeft(), box.getTop(), StringUtil.combineHexToLong(34, 161, 34), border);
		} else if (this.isOnlyWhere() && node.countSelected() > 0) {
			// Partly selected node: the box is shrunk by 3 device pixels on each edge and filled.
			int border = GridView.toDevicePixels(3);
			box.deflate(border, border);
			dc.fillRectWithColor(box, 10461087L);
		}
	}

	@Override
	public boolean canHandleText(String text) {
		return this.hasNodes();
	}

	/**
	 * Finds the first node named filter below the current node (subtree) or below the root, then
	 * opens the tree down to it. The level passed to onFlagEvent is the depth difference: starting
	 * at depth 1 with a match at depth 3 gives level 2.
	 */
	public boolean selectByName(String filter, boolean subtree) {
		if (!this.isTrue()) {
			return false;
		}
		MenuNode node = this.getCurrentNode();
		if (!subtree) {
			node = this.rootNode;
		}
		if (node == null) {
			return false;
		}
		MenuNode match = node.findDownById(filter);
		if (match != null) {
			return this.onFlagEvent(match.depth - node.depth, subtree, (String) null);
		}
		return false;
	}

	@Override
	public boolean canInsert() {
		if (!this.isTrue()) {
			return false;
		}
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			return false;
		}
		if (!this.getEditWnd().IsPermitInsert()) {
			return false;
		}
		if (node.hasMacroFlag(3)) {
			return true;
		}
		if (node.hasChildren()) {
			return false;
		}
		node = node.getParent();
		if (node == null) {
			return false;
		}
		return node.hasMacroFlag(3);
	}

	@Override
	public boolean canModify() {
		if (!this.isTrue()) {
			return false;
		}
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			return false;
		}
		if (!this.getEditWnd().IsPermitModify()) {
			return false;
		}
		return node.hasMacroFlag(30);
	}

	/**
	 * Passes expandOnly false, so this does nothing while expandOnSelect is nonzero.
	 */
	public boolean clickSelect(Point2 point) {
		return this.selectWithToggle(point, false);
	}

	/**
	 * The value goes through MacroScript.loadDefaultScript before being split, so itemSpec keeps
	 * the loaded text, not the raw value.
	 */
	public void setItems(String value) {
		this.itemSpecs.reset();
		this.itemSpec = MacroScript.loadDefaultScript(this.getEditWnd(), value);
		MacroScript.splitCommands(this.itemSpec, this.itemSpecs);
		this.invalidate();
	}

	/**
	 * Looks for name below the current node, then above it, then below the root. It refreshes
	 * every clean ancestor from the root downward and rebuilds the rows. It then repeats the same
	 * lookup on the rebuilt tree and selects the match without centering. Null or empty names and
	 * misses return false.
	 */
	public boolean selectNodeByName(String name) {
		if (name == null) {
			return false;
		}
		if (StringUtil.isEmptyString(name)) {
			return false;
		}
		MenuNode current = this.getCurrentNode();
		MenuNode match = current != null ? current.findDownById(name) : null;
		if (match == null && current != null) {
			match = current.findUpById(name);
		}
		if (match == null) {
			match = this.rootNode.findDownById(name);
		}
		if (match == null) {
			return false;
		}
		// Inserting at 0 orders the list root first, so outer levels are opened before inner ones.
		CObArray ancestors = new CObArray();
		MenuNode parent = match;
		while ((parent = parent.getParent()) != null) {
			ancestors.insertAt(0, parent);
		}
		for (int i = 0; i < ancestors.getCount(); ++i) {
			MenuNode ancestor = (MenuNode) ancestors.getAt(i);
			if (ancestor.isDirty()) continue;
			ancestor.refresh();
		}
		// The lookup below repeats the first one after the rebuild.
		this.rebuildNodes();
		match = current != null ? current.findDownById(name) : null;
		if (match == null && current != null) {
			match = current.findUpById(name);
		}
		if (match == null) {
			match = this.rootNode.findDownById(name);
		}
		if (match == null) {
			return false;
		}
		this.selectNodeAt(match, false);
		match.clearFocus();
		this.invalidate();
		return true;
	}

	@Override
	public CStringArray getItems() {
		return this.itemSpecs;
	}

	/**
	 * Out-of-range indexes, including -1 for no selection, give null instead of throwing.
	 */
	public MenuNode getNode(int index) {
		if (index < 0) {
			return null;
		}
		if (index >= this.nodes.getCount()) {
			return null;
		}
		return (MenuNode) this.nodes.get(index);
	}

	/**
	 * Searches the rows for the text stored under "_SEARCH_", wrapping round the list, and selects
	 * and centers the first row matching any search field. An empty search returns true without
	 * moving. When nothing matches, the edit window gets Notify(7), and the method still returns
	 * true.
	 */
	public boolean findMatch(boolean reverse) {
		MenuNode node;
		int i;
		VData search = this.getEditWnd().GetItemData("_SEARCH_");
		if (search.IsEmpty()) {
			return true;
		}
		StringBuffer columns = new StringBuffer();
		// Search columns come from macro block 52 as a comma list, then from filterList. A single
		// empty field name is the last fallback, so the loop always has at least one field.
		MacroScript script = this.rootNode.getMacro();
		if (script != null) {
			script.readValue(this, 52, columns);
		}
		CStringArray fields = new CStringArray();
		TextHelper.split(columns.toString(), fields, ',');
		if (fields.getCount() < 1) {
			fields.assignFrom(this.filterList);
		}
		if (fields.getCount() < 1) {
			fields.appendElement("");
		}
		if (reverse) {
			// Backward order for 5 rows with row 3 selected: 2, 1, 0, 4, then 3 itself last. With
			// nothing selected it stops after row 0.
			i = this.selectedIndex - 1;
			while (true) {
				if (i < 0) {
					i = this.nodes.getLastIndex();
				}
				node = this.getNode(i);
				for (int j = 0; j < fields.getCount(); ++j) {
					if (!node.matchesValue(fields.getAt(j), search.getM_str())) continue;
					this.setCurrentRow(i, true);
					node.clearFocus();
					this.rebuildNodes();
					this.invalidate();
					return true;
				}
				if (i == this.selectedIndex || (this.selectedIndex < 0 && i == 0)) {
					break;
				}
				--i;
			}
		} else {
			// Forward order for 5 rows with row 3 selected: 4, 0, 1, 2, then 3 itself last. With
			// nothing selected, the scan runs from 0 and stops after the last row.
			i = this.selectedIndex + 1;
			while (true) {
				if (i >= this.nodes.getCount()) {
					i = 0;
				}
				node = this.getNode(i);
				for (int j = 0; j < fields.getCount(); ++j) {
					if (!node.matchesValue(fields.getAt(j), search.getM_str())) continue;
					this.setCurrentRow(i, true);
					node.clearFocus();
					this.rebuildNodes();
					this.invalidate();
					return true;
				}
				if (i == this.selectedIndex || (this.selectedIndex < 0 && i == this.nodes.getLastIndex())) {
					break;
				}
				++i;
			}
		}
		this.getEditWnd().Notify(7);
		return true;
	}

	@Override
	public int getDepth() {
		MenuNode node = this.getCurrentNode();
		if (node != null) {
			return node.getKind();
		}
		return this.rootNode.getKind();
	}

	/**
	 * New views take the node-line, expand-on-select and select-blank settings from CProfile. They
	 * start with no selection and no font; font is loaded on first use.
	 */
	public TreeView(Context2 context) {
		super(context);
		this.firstVisibleRow = 0;
		this.selectedIndex = -1;
		this.font = null;
		this.rowSpacing = 0;
		this.lineMode = CProfile.GetControlInt("NodeLine");
		this.focusNode = null;
		this.lastKey = 1;
		this.expandOnSelect = CProfile.GetControlInt("ExpandSelect", 1);
		this.descendantSelect = 1;
		this.onlyWhere = 0;
		this.selectBlank = CProfile.GetControlInt("SelectBlank", 1);
		this.defaultData = NoOpHooks.toLongValue(13);
		this.selectFlags = -1L;
		this.styleFlags = this.defaultFormat.styleFlags;
		this.askDeleteMessage = CProfile.GetControlExpression("MsgAskDelete");
		this.deletingMessage = CProfile.GetControlExpression("MsgDeleting");
		this.deletedMessage = CProfile.GetControlExpression("MsgDeleted");
	}

	@Override
	public boolean hitTest(Point2 point) {
		if (!this.isTrue()) {
			return false;
		}
		if (!this.hasNodes()) {
			return false;
		}
		RectBox rect = this.getRectCopy();
		if (!rect.containsPoint(point)) {
			return false;
		}
		return (point.y - rect.getTop()) / this.getRowStride(true) + this.firstVisibleRow < this.nodes.getCount();
	}

	/**
	 * Paints the icon cell (cell 2). A node with its own image is centered inside the cell and
	 * drawn there. Otherwise a numbered icon picks a button state, and icons below 1 draw nothing.
	 */
	public void paintNodeMark(CanvasDrawer dc, int index) {
		int icon;
		MenuNode node = (MenuNode) this.nodes.get(index);
		if (node != null) {
			node.loadIcon();
		}
		RectBox box = this.getCellRect(index, 2, node);
		if (node != null && (node.font != null)) {
			app.geom.Point2 size = node.font.getSize();
			size.posX = GridView.toDevicePixels(size.posX);
			size.posY = GridView.toDevicePixels(size.posY);
			if (size.posX < box.width()) {
				// Centering example: a 20-pixel cell and a 12-pixel image move the left edge in by
				// (20-12)/2 = 4.
				box.setLeft(box.getLeft() + (box.width() - size.posX) / 2);
				box.setRight(box.getLeft() + size.posX);
			}
			if (size.posY < box.height()) {
				box.setTop(box.getTop() + (box.height() - size.posY) / 2);
				box.setBottom(box.getTop() + size.posY);
			}
			node.font.load(this.getEditWnd(), dc, box, this.sizeInfo.primaryColor);
			return;
		}
		icon = node != null ? node.getIcon() : 0;
		if (icon < 1) {
			return;
		}
		// icon % 100 is a 1-based image number. Above 100 the node's order wins when positive,
		// otherwise the number is bumped by one: icon 105 with order 0 gives 6, then state 5; icon
		// 7 gives state 6.
		int imageIndex = icon % 100;
		if (icon > 100) {
			int order = node != null ? node.getOrder() : 0;
			imageIndex = order > 0 ? order : imageIndex + 1;
		}
		int iconState = imageIndex - 1;
		ButtonImages.drawIconState(dc, box.getLeft(), box.getTop(), iconState, node != null && node.isDirty());
	}

	/**
	 * Paints the dotted tree lines for one row: a horizontal stub for active rows, then one
	 * vertical line per depth column. Each vertical line runs down only as far as the tree
	 * structure below the row requires.
	 */
	public void paintConnectors(CanvasDrawer dc, int index) {
		MenuNode node = this.getNode(index);
		int lineWidth = GridView.toDevicePixels(1);
		long lineColor = NoOpHooks.toLongValue(16);
		if (node.isActive()) {
			RectBox box = this.getCellRect(index, 4, node);
			int y = box.getTop();
			int x = box.getLeft();
			// Dots are placed every two line widths along the stub's row.
			int step = 2 * lineWidth;
			while (true) {
				x += step;
				if (x > box.getRight()) {
					break;
				}
				dc.fillOvalAt(x, y, lineColor);
			}
		}
		RectBox content = this.getContentRect();
		int rowHeight = this.getRowHeight();
		// Columns are at least 16 line widths wide, widened to the size of button image 5 when
		// that is larger.
		int tickStep = 16 * lineWidth;
		int boxSize = ButtonImages.getButtonSize(5);
		if (boxSize <= tickStep) {
			boxSize = tickStep;
		}
		int top = lineWidth + content.getTop() + (rowHeight + this.rowSpacing) * (index - this.firstVisibleRow);
		int center = rowHeight / 2 + top;
		// The first row's lines start at its own center; other rows start at the bottom of the row
		// above.
		int prevBottom = index == 0 ? center : top - this.rowSpacing;
		int maxDepth = node.getDepth();
		// Inactive rows draw no line in their own depth column.
		if (!node.isActive()) {
			--maxDepth;
		}
		for (int col = 0; col <= maxDepth; ++col) {
			int nextIndex = index + 1;
			int bottom;
			// Find where the vertical line for this depth ends
			while (true) {
				if (nextIndex < this.nodes.getCount()) {
					MenuNode next = this.getNode(nextIndex);
					if (next.getDepth() == col) {
						bottom = prevBottom + rowHeight + this.rowSpacing;
						break;
					}
					if (next.getDepth() >= col) {
						++nextIndex;
						continue;
					}
					if (col == node.getDepth()) {
						bottom = center;
						break;
					}
				}
				bottom = prevBottom;
				break;
			}
			// A scan that runs past the last row also ends the node's own column at the center.
			if (nextIndex >= this.nodes.getCount() && col == node.getDepth()) {
				bottom = center;
			}
			if (bottom > prevBottom) {
				int x = content.getLeft() + lineWidth + col * boxSize + boxSize / 2;
				if (boxSize > tickStep) {
					x += 2 * lineWidth;
				}
				int start = prevBottom - (rowHeight - boxSize) / 2 - this.layoutRect.getTop();
				int step = 2 * lineWidth;
				// Dot positions are snapped to a 2-line-width grid measured from layoutRect's top,
				// so dots from separate rows line up in one column.
				for (int y = start / step * step + this.layoutRect.getTop() + lineWidth; y <= bottom; y += step) {
					dc.fillOvalAt(x, y, lineColor);
				}
			}
		}
	}

	@Override
	public void draw(CanvasDrawer dc) {
		this.drawContent(dc, null);
	}

	@Override
	public boolean insertNode(boolean child) {
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			return false;
		}
		if (!this.getEditWnd().IsPermitInsert()) {
			return false;
		}
		MacroScript macro = node.getMacro();
		if (macro != null && !macro.hasCommand(this, 18)) {
			return false;
		}
		if (node.hasMacroFlag(3) && node.executeCommand(3)) {
			return true;
		}
		if (node.hasChildren()) {
			return false;
		}
		node = node.getParent();
		if (node == null) {
			return false;
		}
		if (!node.hasMacroFlag(3)) {
			return false;
		}
		this.refreshNode(node);
		node.clearFocus();
		if (!node.executeCommand(3)) {
			return false;
		}
		this.rebuildNodes();
		this.invalidate();
		return true;
	}

	/**
	 * Bit 0 of mode asks for selected nodes only and is cleared before the rest goes to
	 * RunTable.getValue; mode 3 means selected only and mode 2.
	 */
	public VData getColumnValue(String name, int mode) {
		boolean selectedOnly = (mode & 1) != 0;
		mode &= 0xFFFFFFFE;
		RunTable run = new RunTable();
		this.collectNodes(run, selectedOnly, null);
		return run.getValue(name, mode);
	}

	/**
	 * Returns an empty VData when hasValue fills nothing.
	 */
	public VData getNodeData(String nodeId, int field) {
		VData out = new VData();
		this.rootNode.hasValue(nodeId, out, field);
		return out;
	}

	public boolean setFlag(String nodeName, int flag) {
		return this.setNodeFlagged(nodeName, flag != 0);
	}

	@Override
	public boolean scrollToLast(boolean visibleList) {
		RectBox rect = this.getRectCopy();
		RectBox content = this.getContentRect();
		int extra = rect.height() - rect.height();
		int contentHeight = content.height();
		int header = GridView.toDevicePixels(1) * 17;
		int rowHeight = this.getRowHeight();
		int visibleRows = (contentHeight - header) / rowHeight;
		rect.setBottom(rect.getTop() + visibleRows * rowHeight + header + extra);
		GridView.snapToGrid(rect);
		return this.setBounds(rect);
	}

	@Override
	public void setDescendantSelect(boolean descendant) {
		this.descendantSelect = descendant ? 1 : 0;
	}

	@Override
	public void setOnlyWhere(boolean onlyWhere) {
		this.onlyWhere = onlyWhere ? 1 : 0;
	}

	/**
	 * Row height is the font ascent plus 4 device pixels, raised to button image 5's size plus 4
	 * and then to the default button size. Example: ascent 12 gives 16; a 10-pixel button gives
	 * 14, so 16 stays; a default size of 20 wins; includeSpacing with spacing 2 gives 22.
	 */
	public int getRowStride(boolean includeSpacing) {
		int maxSize;
		int extra = GridView.toDevicePixels(4);
		int width = this.getContentWidth() + extra;
		int variableExtra = ButtonImages.getButtonSize(5) + extra;
		if (width < variableExtra) {
			width = variableExtra;
		}
		if ((maxSize = ButtonImages.getDefaultSize()) > width) {
			width = maxSize;
		}
		if (includeSpacing) {
			return width + this.rowSpacing;
		}
		return width;
	}

	/**
	 * Repaints, then lets the current node report the change with the given flag.
	 */
	public void updateSelection(boolean notifyChange) {
		this.invalidate();
		MenuNode node = this.getCurrentNode();
		if (node != null) {
			node.notifyChange(notifyChange);
		}
	}

	/**
	 * Never centers; setCurrentRow scrolls only as far as needed to show the row.
	 */
	public void selectRow(int index) {
		this.setCurrentRow(index, false);
	}

	public void setLastKey(int key) {
		this.lastKey = key;
	}

	/**
	 * Turns the point into a row and tests it against that row's text cell. With trueOnly on an
	 * inactive control, any existing row counts as a hit. Otherwise the hit area is the text cell,
	 * stretched to the layout's right edge under selectBlank, joined with the expand-box cell.
	 */
	public boolean selectAt(Point2 point, boolean trueOnly) {
		RectBox clipRect = this.getRectCopy();
		if (!clipRect.containsPoint(point)) {
			return false;
		}
		int rowOffset = (point.y - clipRect.getTop()) / this.getRowStride(true);
		if (this.firstVisibleRow + rowOffset >= this.nodes.getCount()) {
			return false;
		}
		RectBox itemRect = this.getCellRect(this.firstVisibleRow + rowOffset, 0, (MenuNode) null);
		if (trueOnly) {
			if (!this.isTrue()) {
				return true;
			}
			if (this.selectBlank != 0) {
				itemRect.setRight(this.layoutRect.getRight());
			}
			// The union lets a click on the expand box count as a click on the row.
			itemRect.setToUnion(itemRect, this.getCellRect(rowOffset + this.firstVisibleRow, 1, (MenuNode) null));
		}
		return itemRect.containsPoint(point);
	}

	@Override
	public VData getDataValue(String propertyName) {
		return this.getProperty(propertyName, -1);
	}

	@Override
	public int getSelection(boolean selectedOnly) {
		if (selectedOnly) {
			return this.rootNode.countSelected();
		}
		int count = 0;
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			MenuNode node = (MenuNode) this.nodes.get(i);
			if (node == null) continue;
			if (!node.isSelected()) continue;
			++count;
		}
		return count;
	}

	@Override
	public void drawContent(CanvasDrawer dc, RectBox clip) {
		int count;
		int rowHeight;
		ShapePath region;
		super.drawContent(dc, clip);
		int border = GridView.toDevicePixels(1);
		RectBox rect = this.getRectCopy();
		RectBox clipRect = new RectBox();
		// Returns before touching the canvas when the clip misses the control.
		if (!clipRect.intersectWith(rect, clip)) {
			return;
		}
		if (!(region = new ShapePath()).addRectRegion(clipRect)) {
			return;
		}
		dc.saveState();
		dc.clipPath(region);
		int baseState = dc.setMode(1);
		boolean focused = this.equals(this.getEditWnd().GetCurObj());
		for (int i = this.firstVisibleRow; i < this.nodes.getCount(); ++i) {
			MenuNode node;
			RectBox box = this.getCellRect(i, 0, (MenuNode) null);
			// Rows whose text cell is empty are skipped.
			if (box.empty()) continue;
			node = (MenuNode) this.nodes.get(i);
			if (node.fill != 0L) {
				count = node.getDepth() - 1;
				// the fill area also serves as the bottom limit for the loop below
				rect = this.getContentRect();
				// The fill starts 2 borders in and a further 16 pixels for each level below the
				// first, so depth 3 is indented 2 + 32 pixels.
				int inset = 2 * border;
				rect.moveLeft(inset);
				if (count > 0) {
					rect.moveLeft(count * 16 * border);
				}
				rect.growRight(-border);
				rowHeight = this.getRowHeight();
				rect.moveTop(inset + (this.rowSpacing + rowHeight) * (i - this.firstVisibleRow));
				rect.setBottom(rect.getTop() + rowHeight + this.rowSpacing);
				dc.fillRectWithColor(rect, node.fill);
			}
			if (this.lineMode != 0) {
				this.paintConnectors(dc, i);
			}
			this.paintExpandBox(dc, i);
			this.paintRow(dc, i);
			this.paintNodeMark(dc, i);
			// The current row is framed with the resolved defaultData color; when this control is
			// the edit window's current object, the frame is also filled.
			boolean selected = node.equals(this.getCurrentNode());
			if (selected && this.hasNodes()) {
				RectBox current = new RectBox(box);
				current.moveLeft(-border);
				current.growBottom(2 * border);
				long color = ColorTable.resolveColor(this.defaultData);
				GridView.drawDoubleEdge(dc, current, color, color);
				if (focused) {
					current.growRight(border);
					current.growBottom(border);
					dc.fillRectWithColor(current, color);
				}
			}
			// Centers text of the node's preferred height inside a cell as tall as the font
			// ascent.
			int extraY = (this.getContentWidth() - node.getPreferredWidth()) / 2;
			node.paint(dc, box.getLeft(), box.getTop() + extraY + border + border, focused, selected);
			// Stops once a row reaches the bottom of rect, which is the content rect only after a
			// fill was painted.
			if (box.getBottom() >= rect.getBottom()) break;
		}
		dc.setMode(baseState);
		// Restores the state saved before clipping, so the border below is not clipped.
		dc.restoreSavedState(-1);
		new LineDrawer(this.sizeBorder).draw(dc, this.getRectCopy());
	}

	@Override
	public boolean handleKey(int key) {
		int nodeCount = this.nodes.getCount();
		int pageSize = this.getVisibleRowCount();
		MenuNode current = this.getCurrentNode();
		// shiftPressed (bit 0x80 of this value) makes F3 search backward.
		boolean shiftPressed = (NoOpHooks.defaultValue(16) & 0x80) != 0;
		if (key == 116) {
			if (CProfile.GetControlInt("F5Refresh", 1) != 0) {
				this.refresh();
			}
			return true;
		}
		switch (key) {
			case 32: {
				if (this.tryFind()) {
					return true;
				}
				return false;
			}
			case 33: {
				if (this.selectedIndex < 1) {
					return true;
				}
				// Page Up moves a page back but stops at row 0; with page 10, row 5 goes to 0.
				if ((this.selectedIndex -= pageSize) < 0) {
					this.selectedIndex = 0;
				}
				while (this.selectedIndex < this.firstVisibleRow) {
					--this.firstVisibleRow;
				}
				break;
			}
			case 34: {
				// Page Down does nothing when a full page would pass the end: 30 rows, page 10 and
				// row 25 give 35, so no move.
				int limit = this.selectedIndex + pageSize;
				if (limit >= nodeCount) {
					return true;
				}
				this.selectedIndex = limit;
				while (this.selectedIndex - pageSize > this.firstVisibleRow) {
					++this.firstVisibleRow;
				}
				break;
			}
			case 35: {
				this.selectedIndex = nodeCount - 1;
				while (this.selectedIndex - pageSize >= this.firstVisibleRow) {
					++this.firstVisibleRow;
				}
				break;
			}
			case 36: {
				if (this.selectedIndex < 1) {
					return true;
				}
				this.selectedIndex = 0;
				this.firstVisibleRow = 0;
				break;
			}
			case 37: {
				// A dirty current node is reset and the key ends there; otherwise Left behaves
				// like Up.
				if (current != null && current.isDirty()) {
					current.reset();
					this.rebuildNodes();
					this.invalidate();
					return true;
				}
			}
			// falls through to moving up
			case 38: {
				if (this.selectedIndex < 1) {
					return true;
				}
				--this.selectedIndex;
				while (this.selectedIndex < this.firstVisibleRow) {
					--this.firstVisibleRow;
				}
				break;
			}
			case 39: {
				// An expandable open node is refreshed and the row count re-read, because the
				// rebuild may add child rows for the move down.
				if (current != null && current.isExpandable() && current.isOpen()) {
					current.refresh();
					this.rebuildNodes();
					this.invalidate();
					nodeCount = this.nodes.getCount();
				}
			}
			// falls through to moving down
			case 40: {
				if (this.selectedIndex >= nodeCount - 1) {
					return true;
				}
				++this.selectedIndex;
				while (this.selectedIndex - pageSize >= this.firstVisibleRow) {
					++this.firstVisibleRow;
				}
				break;
			}
			case 112: {
				if (!CProfile.HelpF1()) {
					return false;
				}
				if (this.tryFind()) {
					return true;
				}
				return false;
			}
			case 113: {
				if (!CProfile.HelpF2()) {
					return false;
				}
				if (this.tryFind()) {
					return true;
				}
				return false;
			}
			case 114: {
				this.findMatch(shiftPressed);
				return true;
			}
			default: {
				return false;
			}
		}
		// selectedIndex has already moved, so setCurrentRow finds the same node and sends nothing.
		// The parent check below sends Notify(2048) when the move changes parent.
		this.selectRow(this.selectedIndex);
		this.updateCurrent();
		MenuNode next = this.getCurrentNode();
		if (!(current != null && next != null && current.getParent() == next.getParent())) {
			this.getEditWnd().Notify(2048);
		}
		return false;
	}

	@Override
	public void setFocus(boolean gotFocus) {
		this.OnUpdateView();
	}

	@Override
	public boolean onTouchUp(Point2 point) {
		RectBox rect = this.getRectCopy();
		if (rect.containsPoint(point)) {
			int rowOffset = (point.y - rect.getTop()) / this.getRowStride(true);
			if (this.firstVisibleRow + rowOffset < this.nodes.getCount()) {
				RectBox cell = this.getCellRect(this.firstVisibleRow + rowOffset, 0, (MenuNode) null);
				if (cell.containsPoint(point) && cell.getRight() > rect.getRight()) {
					this.getNode(rowOffset + this.firstVisibleRow);
				}
			}
		}
		return true;
	}

	@Override
	public boolean activateRow(int index) {
		if (!this.hasNodes()) {
			return false;
		}
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			this.selectRow(0);
			node = this.getCurrentNode();
			if (node == null) {
				return false;
			}
		}
		node.clearFocus();
		this.invalidate();
		this.getEditWnd().SetMode(5);
		this.getEditWnd().SetCurObj(this);
		return true;
	}

	/**
	 * Replaces the filter list with the commands split from value.
	 */
	public void setFilters(String value) {
		this.filterList.reset();
		MacroScript.splitCommands(value, this.filterList);
	}

	@Override
	public boolean selectByPath(String path) {
		MenuNode node = this.getCurrentNode();
		if (path != null && !StringUtil.isEmptyString(path)) {
			node = this.findNodeByName(path);
		} else if (node != null) {
			node = node.getParent();
		}
		if (node == null) {
			node = this.rootNode;
		}
		this.selectNodeAt(node, false);
		node.removeBuilt();
		this.rebuildNodes();
		this.invalidate();
		return true;
	}

	/**
	 * Toggles expansion of the row under the point. Without expandOnly, the method needs
	 * expandOnSelect off and the point inside the expand box widened by 3 pixels. A dirty node is
	 * reset and a clean one refreshed. The previously current node then gets its row back, or the
	 * clicked row is selected when that node vanished.
	 */
	public boolean selectWithToggle(Point2 point, boolean expandOnly) {
		int i = 0;
		if (!expandOnly && this.expandOnSelect != 0) {
			return false;
		}
		RectBox clientRect = this.getRectCopy();
		if (!clientRect.containsPoint(point)) {
			return false;
		}
		int relativeRow = (point.y - clientRect.getTop()) / this.getRowStride(true);
		if (this.firstVisibleRow + relativeRow >= this.nodes.getCount()) {
			return false;
		}
		int visibleRow = relativeRow + this.firstVisibleRow;
		MenuNode node = this.getNode(visibleRow);
		if (node == null) return false;
		// Only nodes that are dirty or expandable, with a nonzero expand setting, can toggle.
		if (!node.isDirty() && !node.isExpandable()) return false;
		if (node.getExpand() == 0) return false;
		if (!expandOnly) {
			if (!node.isOpen()) return false;
			RectBox buttonRect = this.getCellRect(visibleRow, 1, node);
			int hitPadding = GridView.toDevicePixels(3);
			buttonRect.inflate(hitPadding, hitPadding);
			if (!buttonRect.containsPoint(point)) return false;
		}
		MenuNode currentNode = this.getCurrentNode();
		if (node.isDirty()) {
			node.reset();
		} else {
			node.refresh();
		}
		// Clearing the index stops rebuildNodes from clamping it and calling updateCurrent on a
		// stale row.
		this.selectedIndex = -1;
		this.rebuildNodes();
		for (; i < this.nodes.getCount(); ++i) {
			if (this.getNode(i).equals(currentNode)) {
				this.selectedIndex = i;
				break;
			}
		}
		// Example: row 7 is a child of row 5; collapsing row 5 removes row 7, so row 5 becomes
		// current.
		if (i >= this.nodes.getCount()) {
			this.selectedIndex = visibleRow;
			this.updateCurrent();
		}
		this.invalidate();
		return true;
	}

	@Override
	public String getDisplayText(String nodeName) {
		if (nodeName == null) {
			return this.rootNode.getScript();
		}
		if (StringUtil.isEmptyString(nodeName)) {
			return this.rootNode.getScript();
		}
		MenuNode node = this.findNodeByName(nodeName);
		if (node == null) {
			return TextUtils2.emptyString();
		}
		return node.getScript();
	}

	@Override
	public boolean startEditing(boolean shiftKey) {
		if (!this.isTrue()) {
			return false;
		}
		MenuNode currentNode = this.getCurrentNode();
		if (currentNode == null) {
			return false;
		}
		if (!this.getEditWnd().IsPermitModify()) {
			return false;
		}
		MacroScript script = currentNode.getMacro();
		if (script != null && !script.hasCommand(this, 17)) {
			return false;
		}
		return currentNode.isCurrent();
	}

	@Override
	public boolean applyCommand(int command) {
		if (!super.applyCommand(command)) {
			return false;
		}
		if (command == 8) {
			return true;
		}
		this.lastKey = command;
		this.rootNode.clearAll(true);
		this.rootNode.rebuildMacro();
		this.rebuildNodes();
		this.rebuildNodes();
		if (this.hasNodes()) {
			this.rootNode.refresh();
			this.rebuildNodes();
			this.updateCurrent();
		}
		this.invalidate();
		this.rootNode.executeCommand(39);
		return true;
	}

	@Override
	public void applyQuery(String expr) {
		CStringArray parts = new CStringArray();
		TextHelper.tokenize(expr, parts);
		if (parts.getCount() < 1) {
			return;
		}
		String action = parts.getAt(0);
		int mode = StringUtil.compareIgnoreCase(action, "toggle") == 0 ? 2 : VData.MakeData(this.getEditWnd(), action).getM_int();
		parts.removeAt(0);
		if (parts.getCount() > 0 && parts.getAt(0).equals(",")) {
			parts.removeAt(0);
		}
		boolean hasDescendant = parts.getCount() > 0 && StringUtil.compareIgnoreCase(parts.getAt(0), "descendant") == 0;
		if (hasDescendant) {
			parts.removeAt(0);
			if (parts.getCount() > 0 && parts.getAt(0).equals(",")) {
				parts.removeAt(0);
			}
		}
		if (parts.getCount() > 0 && StringUtil.compareIgnoreCase(parts.getAt(0), "where") == 0) {
			parts.removeAt(0);
		}
		VArray where = new VArray();
		where.parseTokens(this.getEditWnd(), parts, 0);
		this.rootNode.applySelection(mode, hasDescendant ? 1 : 0, where);
		this.invalidate();
	}

	@Override
	public void setProperty(String pathExpr, String value) {
		this.rootNode.replaceText(pathExpr, value);
	}

	@Override
	public boolean goToFirst(int key, boolean moveOnly) {
		if (!this.isTrue()) {
			return false;
		}
		if (key == 36) {
			if (this.nodes.getCount() > 0) {
				this.selectedIndex = 0;
				this.firstVisibleRow = 0;
				this.updateCurrent();
				this.invalidate();
				if (this.equals(this.getEditWnd().GetCurObj())) {
					this.getEditWnd().SetMode(5);
				}
				this.getEditWnd().Notify(2048);
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateRect(RectBox changedRect) {
		if (this.viewListener != null) {
			this.viewListener.invalidateList();
		}
	}

	@Override
	public boolean onClick(Point2 point) {
		if (this.clickSelect(point)) {
			return true;
		}
		if (!this.handleClickRow(point, true)) {
			return false;
		}
		this.invalidate();
		if (this.equals(this.getEditWnd().GetCurObj())) {
			String parentId;
			String formName = this.getFormName();
			MenuNode node = this.getCurrentNode();
			String nodeName = "";
			if (node != null && node != this.rootNode) {
				if (MacroScript.isIdentifier(node.getNodeId())) {
					nodeName = node.getNodeId();
					formName = String.format("%s.%s", this.getFormName(), nodeName);
				}
			}
			if (!formName.equals(parentId = this.getEditWnd().GetItemData("_CELLID_").getM_str())) {
				this.getEditWnd().AddItemData("_LASTID_", new VData(parentId));
				this.getEditWnd().AddItemData("_CELLID_", new VData(formName));
				this.getEditWnd().AddItemData("_NODEID_", new VData(nodeName));
				this.getEditWnd().AddItemData("_FORMID_", new VData(this.getFormName()));
				this.getEditWnd().PostMessage(5376, 5649);
			}
			this.getEditWnd().SetMode(5);
			return true;
		}
		return false;
	}

	@Override
	public boolean queryList(String expr, int flags, int style, CStringArray columns) {
		RunTable tmp = new RunTable();
		this.collectNodes(tmp, (flags & 0x400) != 0, columns);
		return tmp.runSql(this.getEditWnd(), expr, flags & 0xFFFFF8FF, style);
	}

	@Override
	public boolean resetPaging(String parentId, int flags) {
		MenuNode parent;
		this.expandAll();
		if ((flags & 1) != 0 && (parentId == null || StringUtil.isEmptyString(parentId))) {
			this.selectedIndex = 0;
			parent = this.rootNode;
		} else {
			parent = this.getCurrentNode();
			if (parentId != null && !StringUtil.isEmptyString(parentId)) {
				parent = this.findNodeByName(parentId);
			} else if (parent != null) {
				parent = parent.getParent();
			}
			if (parent == null) {
				parent = this.rootNode;
			}
		}
		this.selectNodeAt(parent, false);
		parent.refreshText();
		parent.removeBuilt();
		parent.refresh();
		this.rebuildNodes();
		this.updateCurrent();
		this.invalidate();
		if (this.viewListener != null) {
			this.viewListener.notifyDataChanged();
		}
		return true;
	}

	/**
	 * Clamps row to the valid range and scrolls so it is shown. With center, the row is kept
	 * within the first half of the page: page 10, row 17 and top 0 move the top to 13. A row above
	 * the top puts the top half a page before it. Notify(2048) goes out unless the node is
	 * unchanged or shares the previous node's parent.
	 */
	public void setCurrentRow(int row, boolean center) {
		MenuNode first = this.getCurrentNode();
		if (row >= this.nodes.getCount()) {
			row = this.nodes.getCount() - 1;
		}
		this.selectedIndex = row < 0 ? 0 : row;
		int visible = this.getVisibleRowCount();
		// When every row fits, the list is scrolled to the top and the page is not halved.
		if (this.nodes.getCount() <= visible) {
			this.firstVisibleRow = 0;
		} else if (center) {
			visible /= 2;
		}
		while (this.selectedIndex >= this.firstVisibleRow + visible) {
			++this.firstVisibleRow;
		}
		if (this.selectedIndex < this.firstVisibleRow) {
			this.firstVisibleRow = center ? this.selectedIndex - visible : this.selectedIndex;
		}
		if (this.firstVisibleRow < 0) {
			this.firstVisibleRow = 0;
		}
		MenuNode second = this.getCurrentNode();
		if (second.equals(first)) {
			return;
		}
		if (first != null && first.getParent().equals(second.getParent())) {
			return;
		}
		this.getEditWnd().Notify(2048);
	}

	/** Selects the node named key; unless selectOnly, its action runs too. */
	public boolean selectNode(String key, boolean selectOnly) {
		MenuNode node = this.findNodeByName(key);
		// A failed lookup passes null, which selectNode rejects, so selectAndExecute is not
		// reached.
		if (!this.selectNode(node)) {
			return false;
		}
		return selectOnly || node.selectAndExecute();
	}

	/**
	 * Refreshes each clean node with children from node up to the root, so node gets a row. It
	 * rebuilds, then selects that row centered and clears its focus. Returns false when node is
	 * null or still has no row.
	 */
	public boolean selectNode(MenuNode node) {
		if (node == null) {
			return false;
		}
		MenuNode parent = node;
		while (parent != null) {
			if (parent.hasChildren() && !parent.isDirty()) {
				parent.refresh();
			}
			parent = parent.getParent();
		}
		// A -1 index avoids the clamp and updateCurrent call inside rebuildNodes.
		this.selectedIndex = -1;
		this.rebuildNodes();
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			MenuNode existing = this.getNode(i);
			if (existing == null || !existing.equals(node)) continue;
			this.setCurrentRow(i, true);
			existing.clearFocus();
			return true;
		}
		return false;
	}

	/**
	 * Draws the expand box only for open nodes that are dirty or expandable; the box style follows
	 * !isDirty.
	 */
	public void paintExpandBox(CanvasDrawer dc, int index) {
		MenuNode node = this.getNode(index);
		if (!node.isDirty() && !node.isExpandable()) {
			return;
		}
		boolean expanded = node.isOpen();
		if (!expanded) {
			return;
		}
		RectBox box = this.getCellRect(index, 1, node);
		ButtonImages.drawExpand(dc, box.getLeft(), box.getTop(), !node.isDirty());
	}

	/**
	 * Selects node's row centered; nodes without a row are left alone.
	 */
	public void refreshNode(MenuNode node) {
		this.selectNodeAt(node, true);
	}

	/**
	 * Handles a click on a row: selects it, or just refreshes it when it is already selected in
	 * the current object. A click inside the check box of a marked node in an active control
	 * toggles its selection. The toggle spreads to descendants or the parent as configured, and
	 * macro command 31 runs with "_SELECT_" set to 1 or 0. Otherwise a click on the widened expand
	 * box toggles expansion. Returns false only on a miss or when no node is current.
	 */
	public boolean handleClickRow(Point2 point, boolean notifyChange) {
		if (!this.selectAt(point, true)) {
			return false;
		}
		RectBox clientRect = this.getRectCopy();
		int rowIndex = (point.y - clientRect.getTop()) / this.getRowStride(true);
		if (this.selectedIndex == this.firstVisibleRow + rowIndex && this.equals(this.getEditWnd().GetCurObj())) {
			this.updateSelection(notifyChange);
		} else {
			this.getEditWnd().SetCurObj(this);
			MenuNode previous = this.getCurrentNode();
			this.selectedIndex = this.firstVisibleRow + rowIndex;
			this.updateSelection(notifyChange);
			MenuNode current = this.getCurrentNode();
			// Notify(2048) is sent when the click moves to a node with another parent, or when
			// there was no node before or after.
			if (!(previous != null && current != null && previous.getParent() == current.getParent())) {
				this.getEditWnd().Notify(2048);
			}
		}
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			return false;
		}
		if (node.isMarked() && this.isTrue() && this.getCellRect(this.selectedIndex, 3, node).containsPoint(point)) {
			node.selected = !node.selected;
			if (this.isDescendantSelect()) {
				node.setSelectedRecursive(node.selected);
			}
			if (this.isOnlyWhere()) {
				MenuNode parent = node.getParent();
				if (parent != null) {
					parent.updateSelection();
				}
			}
			if (node.hasMacroFlag(31)) {
				this.getEditWnd().AddItemData("_SELECT_", new VData(node.selected ? 1 : 0));
				node.executeCommand(31);
			}
			this.getEditWnd().SetMode(5);
		} else {
			if (!node.isDirty() && !node.isExpandable()) {
				return true;
			}
			if (!node.isOpen()) {
				return true;
			}
			RectBox buttonRect = this.getCellRect(this.selectedIndex, 1, node);
			int hitPadding = GridView.toDevicePixels(3);
			buttonRect.inflate(hitPadding, hitPadding);
			if (!buttonRect.containsPoint(point)) {
				return true;
			}
			if (node.isDirty()) {
				node.reset();
			} else {
				node.refresh();
			}
			this.rebuildNodes();
		}
		this.invalidate();
		return true;
	}

	@Override
	public boolean onFlagEvent(int direction, boolean fromCurrent, String targetExpr) {
		if (!this.isTrue()) {
			return false;
		}
		if (targetExpr != null && !StringUtil.isEmptyString(targetExpr)) {
			VArray actions = new VArray();
			actions.pushParsed(this.getEditWnd(), targetExpr);
			this.getEditWnd().PushData();
			CObArray matches = new CObArray();
			CStringArray names = new CStringArray();
			CStringArray values = new CStringArray();
			this.rootNode.collectMatches(1, actions, names, values, matches);
			this.getEditWnd().PopData();
			if (matches.getCount() < 1) {
				return false;
			}
			for (int i = 0; i < matches.getCount(); ++i) {
				for (MenuNode node = (MenuNode) matches.getAt(i); node != null; node = node.getParent()) {
					if (node.hasChildren() && !node.isDirty()) {
						node.refresh();
					}
				}
			}
		} else {
			int level = direction < 0 ? 100 : direction;
			MenuNode current = this.getCurrentNode();
			if (!fromCurrent) {
				current = this.rootNode;
			}
			if (current == null) {
				return false;
			}
			if (!current.updateToLevel(level)) {
				return false;
			}
		}
		this.rebuildNodes();
		this.invalidate();
		return true;
	}

	@Override
	public boolean setProperty(String propertyName, VData value) {
		if (super.setProperty(propertyName, value)) {
			return true;
		}
		if (propertyName != null && propertyName.charAt(0) == '@') {
			switch (MacroScript.propertyCode(propertyName.substring(1))) {
				case 302: {
					this.deletedMessage = value.getM_str();
					return true;
				}
				case 303: {
					this.askDeleteMessage = value.getM_str();
					return true;
				}
				case 304: {
					this.deletingMessage = value.getM_str();
					return true;
				}
				case 307: {
					this.defaultData = ColorPalette.parseColor(this.getEditWnd(), value.getM_str());
					return true;
				}
				case 342: {
					this.setFilters(value.getM_str());
					return true;
				}
				case 344: {
					this.rootNode.hint = value.getM_str();
					return true;
				}
				case 347: {
					this.setItems(value.getM_str());
					return true;
				}
				case 400: {
					FontAttr format = new FontAttr();
					format.setFontId(FontRegistry.indexOfData(value));
					this.applyFontAttr(format, 1);
					return true;
				}
				case 401: {
					// Sizes of 3 or less are accepted and ignored.
					if (value.getM_int() > 3) {
						FontAttr format = new FontAttr();
						format.fontSize = value.getM_int();
						this.applyFontAttr(format, 4);
					}
					return true;
				}
				case 402: {
					FontAttr format = new FontAttr();
					format.styleFlags = TextHelper.parseFontStyle(value.getM_str());
					this.applyFontAttr(format, 16);
					return true;
				}
				case 512: {
					this.expandOnSelect = value.getM_int();
					return true;
				}
				case 513: {
					// Stored in device pixels; getPropertyInto converts back to logical units.
					this.rowSpacing = GridView.toDevicePixels(value.getM_int());
					this.invalidate();
					return true;
				}
				case 514: {
					this.lineMode = value.getM_int();
					this.invalidate();
					return true;
				}
				case 563: {
					this.selectFlags = ColorPalette.parseColor(this.getEditWnd(), value.getM_str());
					return true;
				}
				case 565: {
					this.styleFlags = TextHelper.parseFontStyle(value.getM_str());
					return true;
				}
				default: {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Passing null returns getCurrentNode to following selectedIndex.
	 */
	public void setFocusNode(MenuNode node) {
		this.focusNode = node;
	}

	@Override
	public boolean updateRecords(int direction, VArray actions, CStringArray names, CStringArray values, boolean updateView) {
		MenuNode current = this.getCurrentNode();
		// Without a current node, a forward search is widened to direction 0 for the collection.
		if (direction > 0 && current == null) {
			direction = 0;
		}
		this.getEditWnd().PushData();
		CObArray matches = new CObArray();
		this.rootNode.collectMatches(direction, actions, names, values, matches);
		this.getEditWnd().PopData();
		if (matches.getCount() > 0) {
			int offset;
			int index = -1;
			if (current != null) {
				for (index = 0; index < matches.getCount(); ++index) {
					MenuNode match = (MenuNode) matches.getAt(index);
					if (!match.equals(current)) continue;
					break;
				}
				if (index >= matches.getCount()) {
					index = -1;
				}
			}
			if (direction == -1) {
				offset = index - 1;
				if (offset < 0) {
					offset = matches.getLastIndex();
				}
			} else {
				offset = index + 1;
				if (offset >= matches.getCount()) {
					offset = 0;
				}
			}
			MenuNode selected = (MenuNode) matches.getAt(offset);
			if (selected != null && this.selectNode(selected)) {
				if (updateView) {
					this.getEditWnd().SetCurObj(this);
					this.getEditWnd().SetMode(5);
				}
				this.invalidate();
				AppSession.setResultCode(0);
				return true;
			}
		}
		AppSession.setResultCode(2);
		return false;
	}

	@Override
	public boolean setNodeData(String nodeId, long color) {
		FontAttr format = new FontAttr();
		format.colorValue = color;
		boolean ok = this.rootNode.applyStyleTo(nodeId, format, 8);
		if (ok) {
			this.invalidate();
		}
		return ok;
	}

	@Override
	public boolean setNodeFlagged(String nodeName, boolean flag) {
		if (nodeName == null) {
			return super.setNodeFlagged(null, flag);
		}
		if (StringUtil.isEmptyString(nodeName)) {
			return super.setNodeFlagged(null, flag);
		}
		MenuNode node = this.findNodeByName(nodeName);
		if (node == null) {
			return false;
		}
		if (node.showByDefault == flag) {
			return false;
		}
		node.showByDefault = flag;
		// The current node is read before the rebuild, since selectedIndex may point to another
		// node afterwards.
		MenuNode current = this.getCurrentNode();
		this.rebuildNodes();
		this.selectedIndex = -1;
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			if (!this.nodes.getAt(i).equals(current)) continue;
			this.selectedIndex = i;
			break;
		}
		this.invalidate();
		return true;
	}

	@Override
	public boolean queryColumns(String gotoExpr, String doExpr, CStringArray promptArgs, CStringArray promptValues, boolean updateView) {
		if (StringUtil.isEmptyString(gotoExpr)) {
			return false;
		}
		this.getEditWnd().PushData();
		MenuNode match = this.rootNode.findMatch(gotoExpr, doExpr, promptArgs, promptValues);
		this.getEditWnd().PopData();
		if (match == null) {
			AppSession.setResultCode(2);
			return false;
		}
		if (!this.selectNode(match)) {
			AppSession.setResultCode(2);
			return false;
		}
		if (updateView) {
			this.getEditWnd().SetCurObj(this);
			this.getEditWnd().SetMode(5);
		}
		this.invalidate();
		AppSession.setResultCode(0);
		return true;
	}

	@Override
	public void readFontAttr(FontAttr format) {
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			node = this.rootNode;
		}
		format.mergeFrom(node.style);
	}

	@Override
	public VData getProperty(String propertyName, int context) {
		MenuNode current;
		if (propertyName != null && propertyName.length() > 0 && propertyName.charAt(0) == '@') {
			VData out = new VData();
			if (this.getPropertyInto(propertyName, out)) {
				return out;
			}
		}
		int propIndex = TextUtils2.indexOf(propertyName, ".@");
		if (propIndex > 0) {
			String nodeName = null;
			String subPropertyName = null;
			if (propertyName != null) {
				nodeName = propertyName.substring(0, propIndex);
			}
			if (propertyName != null) {
				subPropertyName = propertyName.substring(propIndex + 2);
			}
			int code = MacroScript.propertyCode(subPropertyName);
			if (code == 257) {
				MenuNode namedNode = this.findNodeByName(nodeName);
				if (namedNode == null) {
					return new VData();
				}
				return new VData(namedNode.showByDefault ? 1 : 0);
			}
			current = this.getCurrentNode();
			if (current != null && StringUtil.compareIgnoreCase(current.getNodeId(), nodeName) == 0) {
				switch (code) {
					case 344: {
						return new VData(current.hint);
					}
					case 400: {
						return new VData(FontRegistry.getFontName(current.style.fontId));
					}
					case 401: {
						return new VData(current.style.fontSize);
					}
					case 402: {
						return new VData(current.style.styleFlags);
					}
					case 404: {
						return new VData((int) current.style.colorValue);
					}
				}
				return new VData();
			}
			return new VData();
		}
		current = this.getCurrentNode();
		if (current == null) {
			return new VData();
		}
		return current.getValue(propertyName);
	}

	/**
	 * Computes a row's cell rectangles left to right: indent, expand box (1), check box (3), icon
	 * (2), then text (any other number); cell 4 is the horizontal connector. Example with border
	 * 1, depth 2, box 9, marker 13, icon 16, left 0: indent unit 16 gives x 34. An active row adds
	 * 14 (48), a marked row 17 (65), an icon 16 (81), and padding 4 puts the text at 85. node is
	 * not read; the row comes from index.
	 */
	public RectBox getCellRect(int index, int cell, MenuNode node) {
		MenuNode rowNode = (MenuNode) this.nodes.get(index);
		RectBox clientRect = this.getContentRect();
		int border = GridView.toDevicePixels(1);
		int rowHeight = this.getRowHeight();
		int minButtonSize = ButtonImages.getDefaultSize();
		int rectSize = ButtonImages.getButtonSize(5);
		int toggleWidth = 5 * border + rectSize;
		int minIndent = 16 * border;
		int indentUnit = StringUtil.maxInt(rectSize, minIndent);
		int baseRowHeight = ButtonImages.getButtonSize(8);
		int markerSpacing = 2 * border;
		int cellPadding = 4 * border;
		int baseX = clientRect.getLeft() + markerSpacing + rowNode.getDepth() * indentUnit;
		// Rows are stacked by height plus spacing, counted from firstVisibleRow.
		int baseY = clientRect.getTop() + markerSpacing + (rowHeight + this.rowSpacing) * (index - this.firstVisibleRow);
		if (cell == 4) {
			if (indentUnit > minIndent) {
				baseX += markerSpacing;
			}
			int lineY = baseY + rowHeight / 2 - border;
			// A zero-height rectangle at the row's middle, from the middle of the indent column to
			// just past its end.
			RectBox out = new RectBox(baseX + indentUnit / 2 - border, lineY, baseX + indentUnit + markerSpacing, lineY);
			this.cellRects.put(cell, out);
			return out;
		}
		if (cell == 1) {
			if (!rowNode.isActive()) {
				// Inactive rows get an empty expand box, which is not stored in cellRects.
				return new RectBox(0, 0, 0, 0);
			}
			int gap = (rowHeight - rectSize) / 2;
			this.cellRects.put(cell, new RectBox(baseX += markerSpacing, baseY += gap, baseX + rectSize, baseY + rectSize));
			return new RectBox(baseX, baseY, baseX + rectSize, baseY + rectSize);
		}
		if (cell == 3) {
			baseX += rowNode.isActive() ? toggleWidth : 0;
			int gap = (rowHeight - baseRowHeight) / 2;
			this.cellRects.put(cell, new RectBox(baseX += border, baseY += gap, baseX + baseRowHeight, baseY + baseRowHeight));
			return new RectBox(baseX, baseY, baseX + baseRowHeight, baseY + baseRowHeight);
		}
		if (cell == 2) {
			baseX += rowNode.isActive() ? toggleWidth : 0;
			baseX += rowNode.isMarked() ? baseRowHeight + cellPadding : 0;
			int gap = (rowHeight - minButtonSize) / 2;
			this.cellRects.put(cell, new RectBox(baseX, baseY += gap, baseX + minButtonSize, baseY + minButtonSize));
			return new RectBox(baseX, baseY, baseX + minButtonSize, baseY + minButtonSize);
		}
		baseX += rowNode.isActive() ? toggleWidth : 0;
		baseX += rowNode.isMarked() ? baseRowHeight + cellPadding : 0;
		baseX += rowNode.icon > 0 ? minButtonSize : 0;
		baseX += cellPadding;
		app.geom.Point2 brushSize = rowNode.createBrush();
		int contentHeight = this.getContentWidth();
		brushSize.posY = contentHeight;
		// The text cell is as tall as the font ascent, centered in taller rows.
		if (contentHeight < rowHeight) {
			baseY += (rowHeight - contentHeight) / 2 - markerSpacing;
		}
		RectBox out = new RectBox(baseX, baseY, baseX + brushSize.posX + border, baseY + contentHeight);
		this.rowRects.put(index, out);
		this.cellRects.put(cell, out);
		return out;
	}

	@Override
	public boolean getPropertyInto(String propertyName, VData target) {
		if (super.getPropertyInto(propertyName, target)) {
			return true;
		}
		if (propertyName != null && propertyName.charAt(0) == '@') {
			switch (MacroScript.propertyCode(propertyName.substring(1))) {
				case 302: {
					target.operatorSet(this.deletedMessage);
					return true;
				}
				case 303: {
					target.operatorSet(this.askDeleteMessage);
					return true;
				}
				case 304: {
					target.operatorSet(this.deletingMessage);
					return true;
				}
				case 307: {
					target.operatorSet(this.defaultData);
					return true;
				}
				case 342: {
					target.operatorSet(TextHelper.join(this.filterList, ","));
					return true;
				}
				case 344: {
					target.operatorSet(this.rootNode.hint);
					return true;
				}
				case 347: {
					target.operatorSet(TextHelper.join(this.itemSpecs, ","));
					return true;
				}
				case 356: {
					target.operatorSet(this.getCurrentDepth());
					return true;
				}
				case 400: {
					target.operatorSet(FontRegistry.getFontName(this.defaultFormat.fontId));
					return true;
				}
				case 401: {
					target.operatorSet(this.defaultFormat.fontSize);
					return true;
				}
				case 402: {
					target.operatorSet(this.defaultFormat.styleFlags);
					return true;
				}
				case 512: {
					target.operatorSet(this.expandOnSelect);
					return true;
				}
				case 513: {
					target.operatorSet(GridView.toLogicalPixels(this.rowSpacing));
					return true;
				}
				case 514: {
					target.operatorSet(this.lineMode);
					return true;
				}
				case 515: {
					target.operatorSet(this.getCurrentState());
					return true;
				}
				case 516: {
					target.operatorSet(this.isCurrentSelected());
					return true;
				}
				case 517: {
					target.operatorSet(this.isCurrentOpen());
					return true;
				}
				case 563: {
					target.operatorSet(this.selectFlags);
					return true;
				}
				case 565: {
					target.operatorSet(this.styleFlags);
					return true;
				}
				default: {
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public int getItemCount(boolean reserved, boolean visibleOnly) {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return 0;
		}
		MenuNode parent = current.getParent();
		if (parent == null) {
			return 0;
		}
		return parent.getVisibleChildCount();
	}

	@Override
	public double getNumber(String expr, boolean useRoot) {
		double total = 0.0;
		if (expr == null || StringUtil.isEmptyString(expr)) {
			return total;
		}
		if (useRoot) {
			return this.rootNode.getNumericValue(expr, true);
		}
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			MenuNode node = (MenuNode) this.nodes.get(i);
			if (node == null) continue;
			if (!node.isSelected()) continue;
			total += node.getNumericAttribute(expr);
		}
		return total;
	}

	@Override
	public void moveBy(app.geom.Point2 size) {
		if (size.posX == 0 && size.posY == 0) {
			return;
		}
		super.moveBy(size);
		this.updateLayout();
	}

	@Override
	public void setActive(boolean active) {
		if (this.viewListener != null) {
			this.viewListener.setVisible(active);
		}
	}

	/**
	 * Removes node's row from nodes without touching the tree, then shifts indexes after it. With
	 * row 2 removed, selection 5 becomes 4. When the selected row itself is removed, the index
	 * stays and points at the following row, clamped to the last. A top row past the end resets to
	 * 0.
	 */
	public void removeNode(MenuNode node) {
		if (node == null) {
			return;
		}
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			MenuNode existing = (MenuNode) this.nodes.get(i);
			if (existing == null || !existing.equals(node)) continue;
			this.nodes.removeAt(i);
			if (this.selectedIndex > i) {
				--this.selectedIndex;
			}
			if (this.selectedIndex >= this.nodes.getCount()) {
				this.selectedIndex = this.nodes.getLastIndex();
			}
			if (this.firstVisibleRow > i) {
				--this.firstVisibleRow;
			}
			if (this.firstVisibleRow < this.nodes.getCount()) break;
			this.firstVisibleRow = 0;
			break;
		}
	}

	@Override
	public boolean scaleTo(Point2 zoomCenter, double scaleX, double scaleY) {
		if (scaleX == 1.0 && scaleY == 1.0) {
			return false;
		}
		if (!super.scaleTo(zoomCenter, scaleX, scaleY)) {
			return false;
		}
		this.updateLayout();
		return true;
	}

	@Override
	public boolean onStringEvent(int commandId, String nodeId) {
		MenuNode current = this.getCurrentNode();
		if (nodeId != null) {
			if (!StringUtil.isEmptyString(nodeId)) {
				current = this.findNodeByName(nodeId);
			}
		}
		if (current != null) {
			return current.executeCommand(commandId);
		}
		return false;
	}

	@Override
	public void readFrom(BinaryReader reader) {
		super.readFrom(reader);
		if ((reader.readShort() & 1) != 0) {
			this.itemSpec = CIO.Encode(reader);
		}
		this.defaultFormat.readFrom(reader);
		this.styleFlags = this.defaultFormat.styleFlags;
		this.rootNode.load(reader);
		FontAttr attr = this.defaultFormat;
		if (this.urlDdx != null) {
			GlyphCache cache = new GlyphCache();
			this.font = cache.create(attr.fontId, attr.fontSize, attr.styleFlags, 1.0, 1.0, 0);
		} else {
			this.font = GlyphCache.getOrCreate(attr.fontId, attr.fontSize, attr.styleFlags, 1.0, 1.0, 0);
		}
		this.rowSpacing = GridView.toDevicePixels(this.rootNode.left);
		int resolvedLineMode = this.rootNode.top;
		if (resolvedLineMode > 0) {
			this.lineMode = resolvedLineMode - 1;
		}
		this.rootNode.setBorderWidth(this.defaultFormat.fontSize);
		this.scrollBounds.assign(this.layoutRect);
		if (!StringUtil.isEmptyString(this.itemSpec)) {
			MacroScript.splitCommands(this.itemSpec, this.itemSpecs);
		}
		this.rebuildNodes();
	}

	@Override
	public boolean applyFontAttr(FontAttr format, int flags) {
		if (this.getCurrentNode() != null) {
			MenuNode node = this.getCurrentNode();
			if (node != null) {
				node.style.copyFields(format, flags);
			}
			if ((flags & 4) != 0) {
				this.defaultFormat.fontSize = format.fontSize;
				this.rootNode.setBorderWidth(format.fontSize);
			}
		} else {
			this.defaultFormat.copyFields(format, flags);
			this.rootNode.applyStyle(format, flags);
		}
		this.font = GlyphCache.getDefault(this.defaultFormat.fontId, this.defaultFormat.fontSize,
				this.defaultFormat.styleFlags);
		this.invalidate();
		return true;
	}

	@Override
	public boolean setFontAttr(String nodeId, FontAttr format, int flags, boolean viewChanged) {
		boolean ok = this.rootNode.applyStyleTo(nodeId, format, flags);
		if (ok) {
			if (nodeId == null || StringUtil.compareIgnoreCase(this.rootNode.getNodeId(), nodeId) == 0) {
				this.defaultFormat.copyFields(format, flags);
				FontAttr attr = this.defaultFormat;
				this.font = GlyphCache.getDefault(attr.fontId, attr.fontSize, attr.styleFlags);
				this.rebuildNodes();
			}
			this.invalidate();
		}
		return ok;
	}

	/**
	 * includeSelf is passed on as the center flag; a node without a row leaves the selection
	 * unchanged.
	 */
	public void selectNodeAt(MenuNode node, boolean includeSelf) {
		for (int i = 0; i < this.nodes.getCount(); ++i) {
			if (!this.getNode(i).equals(node)) continue;
			this.setCurrentRow(i, includeSelf);
			return;
		}
	}

	/**
	 * Handles a row click reported with its row index. The row is selected with notification. On a
	 * marked node in an active control, the check mark toggles with no box hit test. Otherwise an
	 * expandable or dirty open node toggles expansion. The expansion path writes to viewListener,
	 * so a listener is expected to be attached.
	 */
	public boolean handleRowClickAt(MenuNode node, int rowIndex, Point2 point) {
		this.selectedIndex = rowIndex;
		this.updateSelection(true);
		if (node == null) {
			return false;
		}
		if (node.isMarked() && this.isTrue()) {
			node.selected = !node.selected;
			if (this.isDescendantSelect()) {
				node.setSelectedRecursive(node.selected);
			}
			if (this.isOnlyWhere()) {
				MenuNode parent = node.getParent();
				if (parent != null) {
					parent.updateSelection();
				}
			}
			if (node.hasMacroFlag(31)) {
				this.getEditWnd().AddItemData("_SELECT_", new VData(node.selected ? 1 : 0));
				node.executeCommand(31);
			}
			this.getEditWnd().SetMode(5);
			this.invalidate();
			return true;
		}
		if (!node.isDirty() && !node.isExpandable()) {
			return true;
		}
		if (!node.isOpen()) {
			return true;
		}
		if (node.isDirty()) {
			node.reset();
		} else {
			node.refresh();
		}
		this.rebuildNodes();
		this.viewListener.selectedPosition = rowIndex;
		this.invalidate();
		this.viewListener.notifyDataChanged();
		return true;
	}

	@Override
	public boolean setPropertyValue(String propertyName, VData value, int reserved) {
		if (propertyName != null && propertyName.charAt(0) == '@') {
			return this.setProperty(propertyName, value);
		}
		int propIndex = TextUtils2.indexOf(propertyName, ".@");
		if (propIndex > 0) {
			String nodeName = null;
			String subPropertyName = null;
			if (propertyName != null) {
				nodeName = propertyName.substring(0, propIndex);
			}
			if (propertyName != null) {
				subPropertyName = propertyName.substring(propIndex + 2);
			}
			int code = MacroScript.propertyCode(subPropertyName);
			if (code == 257) {
				MenuNode node = this.findNodeByName(nodeName);
				if (node == null) {
					return false;
				}
				this.setFlag(nodeName, value.getM_int());
				return true;
			}
			MenuNode current = this.getCurrentNode();
			if (current != null && StringUtil.compareIgnoreCase(current.getNodeId(), nodeName) == 0) {
				switch (code) {
					case 344: {
						current.hint = value.getM_str();
						return true;
					}
					case 400: {
						FontAttr format = new FontAttr();
						format.setFontId(FontRegistry.indexOfData(value));
						current.applyFont(format, 1);
						return true;
					}
					case 402: {
						FontAttr format = new FontAttr();
						format.styleFlags = TextHelper.parseFontStyle(value.getM_str());
						current.applyFont(format, 16);
						return true;
					}
					case 404: {
						FontAttr format = new FontAttr();
						format.colorValue = ColorPalette.parseColor(this.getEditWnd(), value.getM_str());
						current.applyFont(format, 8);
						return true;
					}
					default: {
						return false;
					}
				}
			}
			return false;
		}
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return false;
		}
		return current.setValue(propertyName, value);
	}

	@Override
	public boolean onStringFlag(String expr, String value, boolean reserved) {
		if (expr != null && !StringUtil.isEmptyString(expr)) {
			if (!reserved) {
				MenuNode node = this.findNodeByName(expr);
				if (node != null) return node.setScript(value);
				return false;
			}
			return this.rootNode.setScriptFor(expr, value);
		}
		return this.rootNode.setScript(value);
	}

	@Override
	public String getFormName() {
		return this.rootNode.getNodeId();
	}

	@Override
	public boolean refresh() {
		return super.refresh();
	}

	@Override
	public void onRemove() {
		if (this.viewListener != null) {
			this.viewListener.OnRemoveView();
		}
	}

	@Override
	public MacroScript getScript() {
		return this.rootNode.getMacro();
	}

	@Override
	public MacroScript getEventScript() {
		return this.rootNode.ensureMacro();
	}

	@Override
	public void reset() {
		if (ReloadRegistry.onView(this)) {
			return;
		}
		this.rootNode.clearAll(true);
		this.rebuildNodes();
		this.invalidate();
	}

	@Override
	public boolean selectNextRow() {
		return this.scrollToLast(false);
	}

	@Override
	public int getSelectionIndex() {
		return this.getItemCount(false, false);
	}

	@Override
	public boolean hasPendingEdit() {
		MenuNode node = this.getCurrentNode();
		if (node == null) {
			return false;
		}
		return node.pushToWindow();
	}

	@Override
	public void OnRemoveView() {
		if (this.viewListener != null) {
			this.viewListener.OnRemoveView();
		}
	}

	@Override
	public void OnUpdateView() {
		if (this.viewListener != null) {
			this.viewListener.OnUpdateView();
		}
	}

	@Override
	public boolean updateLayout() {
		return false;
	}

	@Override
	public int getTypeCode() {
		return 78;
	}

	@Override
	public void refreshLayout() {
		this.toggleCurrent();
		this.resetCurrentMarks();
		this.resetCurrentFlags();
	}

	public MenuNode getCurrentNode() {
		MenuNode focusNode = this.focusNode;
		return focusNode == null ? this.getNode(this.selectedIndex) : focusNode;
	}

	/**
	 * Shrinks the control rectangle by its border: 1 pixel for border styles 100 and 101, 2 pixels
	 * from 102 up. The vertical inset is applied twice.
	 */
	public RectBox getContentRect() {
		RectBox rect = this.getRectCopy();
		int border = GridView.toDevicePixels(1);
		int level = this.sizeBorder.lineIndex;
		int inset = level >= 100 ? border : 0;
		if (level >= 102) {
			inset = 2 * border;
		}
		if (inset > 0) {
			rect.inflate(-inset, -inset);
		}
		rect.inflate(0, -inset);
		return rect;
	}

	public int getCurrentDepth() {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return 0;
		}
		return current.getDepth();
	}

	/**
	 * Rounds down: 200 pixels with a 22-pixel stride give 9 full rows.
	 */
	public int getVisibleRowCount() {
		RectBox rect = this.getContentRect();
		int height = rect.height();
		int rowHeight = this.getRowStride(true);
		return height / rowHeight;
	}

	@Override
	public void invalidate() {
		this.invalidateRect(null);
	}

	public int getRowHeight() {
		return this.getRowStride(false);
	}

	/**
	 * Returns the font ascent, used as the height of a row's text cell. Creates the font from
	 * defaultFormat when none exists yet.
	 */
	public int getContentWidth() {
		if (this.font == null) {
			FontAttr attr = this.defaultFormat;
			this.font = GlyphCache.getDefault(attr.fontId, attr.fontSize, attr.styleFlags);
		}
		return this.font.getAscent();
	}

	/**
	 * 1 when the current node has visible children; 2 when it has none but is dirty or expandable
	 * and open; 0 otherwise or with no current node.
	 */
	public int getCurrentState() {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return 0;
		}
		if (current.getVisibleChildCount() > 0) {
			return 1;
		}
		boolean expandable = current.isDirty() || current.isExpandable();
		if (!expandable) {
			return 0;
		}
		if (!current.isOpen()) {
			return 0;
		}
		return 2;
	}

	@Override
	public boolean hasNodes() {
		return this.rootNode.isEnabled();
	}

	public boolean isSelectMode() {
		return this.lastKey == 2;
	}

	public boolean isCurrentOpen() {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return false;
		}
		return current.isExpandable();
	}

	public boolean isCurrentSelected() {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return false;
		}
		return current.isDirty();
	}

	public boolean isCurrentExpanded() {
		MenuNode current = this.getCurrentNode();
		if (current != null && current.isSelected()) return true;
		return false;
	}

	/**
	 * Repaints only when syncing the current node from the window reports a change.
	 */
	public boolean toggleCurrent() {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return false;
		}
		if (current.syncFromWindow()) {
			this.invalidate();
			return true;
		}
		return false;
	}

	public boolean selectRowAt(Point2 point) {
		return this.handleClickRow(point, false);
	}

	public void updateCurrent() {
		this.updateSelection(false);
	}

	@Override
	public void setFilter(String value) {
		this.rootNode.setNodeId(value);
		this.rebuildNodes();
	}

	public boolean findNext() {
		return this.findMatch(false);
	}

	@Override
	public void setAllExpanded(boolean expanded) {
		this.rootNode.setEnabled(expanded);
	}

	@Override
	public boolean isDescendantSelect() {
		return this.descendantSelect != 0;
	}

	/**
	 * Searching from a key needs edit mode 5, at least two rows and the Code/FindTree profile
	 * setting left on.
	 */
	public boolean tryFind() {
		if (this.getEditWnd().GetMode() != 5) {
			return false;
		}
		if (this.nodes.getCount() < 2) {
			return false;
		}
		if (CProfile.GetInt("Code", "FindTree", 1) == 0) {
			return false;
		}
		return this.findNext();
	}

	/**
	 * Looks above the current node first, then below it, then below the root; selectNodeByName
	 * checks below before above.
	 */
	public MenuNode findNodeByName(String nodeName) {
		if (nodeName == null) {
			return null;
		}
		if (StringUtil.isEmptyString(nodeName)) {
			return null;
		}
		MenuNode node = this.getCurrentNode();
		if (node != null) {
			node = node.findUpById(nodeName);
		}
		if (node != null) {
			return node;
		}
		node = this.getCurrentNode();
		if (node != null) {
			node = node.findDownById(nodeName);
		}
		if (node != null) {
			return node;
		}
		return this.rootNode.findDownById(nodeName);
	}

	@Override
	public boolean isOnlyWhere() {
		return this.onlyWhere != 0;
	}

	public void expandAll() {
		this.setAllExpanded(true);
	}

	public void resetCurrentFlags() {
		this.setCurrentFlag(0);
	}

	public void resetCurrentMarks() {
		this.setCurrentMark(0);
	}

	/**
	 * Attaches the root to this view and collects the shown rows. With no rows collected, the root
	 * itself becomes the only row. The indexes are then clamped to the last row: with 10 rows, row
	 * 9 selected and 6 rows left, row 5 becomes selected and updateCurrent runs.
	 */
	public void rebuildNodes() {
		this.nodes.reset();
		this.rootNode.attach(this);
		this.rootNode.collectNodes(this.nodes, true);
		if (this.nodes.getCount() < 1) {
			this.nodes.appendElement(this.rootNode);
		}
		int last = this.nodes.getCount() - 1;
		if (this.selectedIndex > last) {
			this.selectedIndex = last;
			this.updateCurrent();
		}
		if (this.firstVisibleRow > last) {
			this.firstVisibleRow = last;
		}
		this.updateLayout();
	}

	/**
	 * Sets the expand setting of the current node, if any.
	 */
	public void setCurrentFlag(int flags) {
		MenuNode current = this.getCurrentNode();
		if (current != null) {
			current.setExpand(flags);
		}
	}

	/**
	 * Sets the icon number of the current node, if any.
	 */
	public void setCurrentMark(int mark) {
		MenuNode current = this.getCurrentNode();
		if (current != null) {
			current.setIcon(mark);
		}
	}

	@Override
	public boolean deleteCurrent() {
		MenuNode current = this.getCurrentNode();
		if (current == null) {
			return false;
		}
		MacroScript macro = current.getMacro();
		if (macro == null) {
			return false;
		}
		if (!this.getEditWnd().IsPermitDelete()) {
			return false;
		}
		if (!current.hasMacroFlag(4)) {
			return false;
		}
		// The node's hint can be replaced by macro block 57; a non-empty hint must be accepted
		// before deletion goes on.
		StringBuffer hint = new StringBuffer(current.hint);
		if (macro.hasBlock(57)) {
			macro.readValue(this, 57, hint);
		}
		if (!StringUtil.isEmptyBuffer(hint)) {
			current.pushToWindow();
			if (!this.getEditWnd().CanProcess(this, hint, 4)) {
				return false;
			}
		}
		if (!macro.hasCommand(this, 19)) {
			return false;
		}
		String deletePrompt = !StringUtil.isEmptyString(this.askDeleteMessage) ? VData.MakeData(this.getEditWnd(), this.askDeleteMessage).getM_str() : "";
		// the ask-delete text is evaluated but its result is not used
		StringUtil.compareIgnoreCase(deletePrompt, "No");
		macro.runCommand(this, 23, false);
		String deletingMessage = "";
		if (!StringUtil.isEmptyString(this.deletingMessage)) {
			deletingMessage = VData.MakeData(this.getEditWnd(), this.deletingMessage).getM_str();
		}
		// An empty message still gives a notice with empty text; only a result of "No" suppresses
		// it.
		if (StringUtil.compareIgnoreCase(deletingMessage, "No") != 0) {
			this.getEditWnd().Notify(32, deletingMessage);
		}
		int previousSelection = this.selectedIndex;
		int previousDepth = current.getDepth();
		if (!current.processClick()) {
			this.getEditWnd().Notify(0);
			return false;
		}
		this.rebuildNodes();
		this.invalidate();
		String deletedMessage = "";
		if (!StringUtil.isEmptyString(this.deletedMessage)) {
			deletedMessage = VData.MakeData(this.getEditWnd(), this.deletedMessage).getM_str();
		}
		if (StringUtil.compareIgnoreCase(deletedMessage, "No") != 0) {
			this.getEditWnd().Notify(4, deletedMessage);
		}
		this.getEditWnd().SetCurObj(this);
		if (!Context2.GetFocus(this.getEditWnd())) {
			this.getEditWnd().SetFocus();
		}
		MenuNode next = this.getCurrentNode();
		// When the same index now holds a node at another depth, the row above is selected:
		// deleting the last child at row 8 leaves a shallower row there, so row 7 is chosen.
		if (this.selectedIndex == previousSelection && next.getDepth() != previousDepth) {
			this.selectRow(this.selectedIndex - 1);
		}
		next = this.getCurrentNode();
		if (next != null) {
			next.clearFocus();
		}
		return true;
	}

	@Override
	public boolean insertAfter() {
		return this.insertNode(false);
	}

	@Override
	public void refreshIfActive() {
		if (this.isTrue()) {
			this.invalidate();
		}
	}

	/** Copies the display settings stored on the root node into this view. */
	@Override
	public void loadProperties() {
		MenuNode root = this.rootNode;
		// Stored settings use value plus one, with 0 meaning keep the current value: gapX 3 gives
		// deleteMode 2, top 1 gives lineMode 0.
		if (root.gapX > 0) this.deleteMode = root.gapX - 1;
		this.rowSpacing = GridView.toDevicePixels(root.left);
		// padY and padX are copied without the plus-one offset.
		this.onlyWhere = root.padY;
		this.descendantSelect = root.padX;
		if (root.top > 0) this.lineMode = root.top - 1;
		if (root.right > 0) this.expandOnSelect = root.right - 1;
		if (root.bottom > 0) this.selectBlank = root.bottom - 1;
		if (root.marginY > 0) this.styleFlags |= 1;
		// -1 marks an unset color for both the frame color and selectFlags.
		if (root.borderColor != -1L) this.defaultData = root.borderColor;
		if (root.fillColor != -1L) this.selectFlags = root.fillColor;
		// deleteCurrent passes these fields to VData.MakeData, so the root's plain texts are
		// quoted first.
		if (!StringUtil.isEmptyString(root.footerText)) this.deletedMessage = TextUtils2.quoteString(this.rootNode.footerText);
		if (!StringUtil.isEmptyString(this.rootNode.titleText)) this.askDeleteMessage = TextUtils2.quoteString(this.rootNode.titleText);
		if (!StringUtil.isEmptyString(this.rootNode.subtitleText)) this.deletingMessage = TextUtils2.quoteString(this.rootNode.subtitleText);
	}
}
