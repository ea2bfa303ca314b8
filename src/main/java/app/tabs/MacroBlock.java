/*
 * Keeps one row of a grid view: an ordered list of Cell items, plus the row's style settings, an
 * optional script filter and the host grid. Items are made by createItem or cloneItem from a type
 * code 0–26, by readItems from a binary stream, or by the copy constructor, and setHost attaches
 * them to the grid. Each item stores its slot through setIndex, and linked items also store a
 * row/column position. Every insert, copy, move and removal therefore renumbers the later items
 * and shifts those positions. Script actions go through filter, which validateItems reloads from
 * the script named by settings.text.
 */
package app.tabs;

import app.dialog2.MessageUtil;
import app.grid.ControlBase;
import app.grid.GridView;
import app.query.FontAttr;
import app.query.MacroScript;
import app.query.StyleInfo;
import app.text.TwipConverter;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.view2.ActionDispatcher;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import java.util.AbstractList;

public class MacroBlock extends TwipConverter implements RunMacro {
	public int selectedIndex = -1;
	public StyleInfo settings = new StyleInfo();
	/**
	 * Null after the no-arg constructor until validateItems loads a script; the copy constructor
	 * and copyItemRange share the same instance rather than copying it.
	 */
	private MacroScript filter = new MacroScript();
	public CObArray items = new CObArray();
	public int level = -1;
	/**
	 * shiftColumn, setLevel, isTextEmpty, validateItems and readItems use the host without a null
	 * check, so setHost must run before them.
	 */
	private GridView host = null;
	/**
	 * Changed by updateWindowItems only when it receives a non-negative column.
	 */
	public int columnIndex = -1;
	private int spacing = -1;

	// Copies an item with the constructor matching its type code.
	public static Cell cloneItem(Cell source) {
		if (source == null)
			return null;
		switch (source.getType()) {
		case 0:
			return new Cell(source);
		case 1:
			return new TextItem((TextItem) source);
		case 2:
			return new InputField((InputField) source);
		case 3:
			return new WordEditBox((WordEditBox) source);
		case 4:
			return new DocumentHost((DocumentHost) source);
		case 5:
			return new ButtonControl((ButtonControl) source);
		case 6:
			return new CheckRadioGroup((CheckRadioGroup) source);
		case 7:
			return new ChoiceGroup((ChoiceGroup) source);
		case 8:
			return new MacroItemTag8((MacroItemTag8) source);
		case 9:
			return new StayButton((StayButton) source);
		case 10:
			return new TimeAxisChart((TimeAxisChart) source);
		case 11:
			return new GraphView((GraphView) source);
		case 12:
			return new IconElement((IconElement) source);
		case 13:
			return new LayoutContext((LayoutContext) source);
		case 14:
			return new TextBoxView((TextBoxView) source);
		case 15:
			return new PlainControl((PlainControl) source);
		case 16:
			return new MacroItemTag16((MacroItemTag16) source);
		case 17:
			return new FieldEditBox((FieldEditBox) source);
		case 18:
			return new PressButton((PressButton) source);
		case 19:
			return new SortColumnView((SortColumnView) source);
		case 20:
			return new ButtonItem((ButtonItem) source);
		case 21:
			return new MenuItem2((MenuItem2) source);
		case 22:
			return new ListItem((ListItem) source);
		case 23:
			return new MacroItemTag23((MacroItemTag23) source);
		case 24:
			return new WrappedTextElement((WrappedTextElement) source);
		case 25:
			return new CaptionElement((CaptionElement) source);
		case 26:
			return new GroupObject((GroupObject) source);
		}
		// Codes outside 0–26 end here; insertItem and moveRange then return false, while the copy
		// constructor and copyItemRange skip the item.
		return null;
	}

	/**
	 * Uses the same code-to-class mapping as cloneItem, so the two switches must change together;
	 * readItem feeds it the low byte of a stored tag.
	 */
	public static Cell createItem(int type) {
		switch (type) {
		case 0:
			return new Cell();
		case 1:
			return new TextItem();
		case 2:
			return new InputField();
		case 3:
			return new WordEditBox();
		case 4:
			return new DocumentHost();
		case 5:
			return new ButtonControl();
		case 6:
			return new CheckRadioGroup();
		case 7:
			return new ChoiceGroup();
		case 8:
			return new MacroItemTag8();
		case 9:
			return new StayButton();
		case 10:
			return new TimeAxisChart();
		case 11:
			return new GraphView();
		case 12:
			return new IconElement();
		case 13:
			return new LayoutContext();
		case 14:
			return new TextBoxView();
		case 15:
			return new PlainControl();
		case 16:
			return new MacroItemTag16();
		case 17:
			return new FieldEditBox();
		case 18:
			return new PressButton();
		case 19:
			return new SortColumnView();
		case 20:
			return new ButtonItem();
		case 21:
			return new MenuItem2();
		case 22:
			return new ListItem();
		case 23:
			return new MacroItemTag23();
		case 24:
			return new WrappedTextElement();
		case 25:
			return new CaptionElement();
		case 26:
			return new GroupObject();
		}
		return null;
	}

	/**
	 * Appends without setting the item's index or host and always reports success.
	 */
	public boolean addItem(Cell item) {
		this.items.appendElement(item);
		return true;
	}

	/**
	 * Clones the item and inserts the copy right after it, renumbers the rest and activates the
	 * copy; a negative index duplicates the last item.
	 */
	public boolean duplicateItem(int index) {
		return insertItem(index, true);
	}

	/**
	 * An out-of-range index yields null instead of throwing.
	 */
	public Cell getItem(int index) {
		Cell item = null;
		if ((index >= 0) && (index < this.items.getCount())) {
			Object element = this.items.get(index);
			item = (Cell) element;
		}
		return item;
	}

	public String getCaption() {
		return this.settings.text;
	}

	/**
	 * Tests settings.comment, not the text that getCaption returns.
	 */
	public boolean hasCaption() {
		return !StringUtil.isEmptyString(this.settings.comment);
	}

	/**
	 * Counts items of type 14 or repeatable ones and stops at the second; for types [14, 0, 14] it
	 * returns true at slot 2, while a single such item gives false.
	 */
	public boolean hasMultipleBlocks() {
		int i = 0;
		for (int j = 0; j < this.items.getCount(); j++) {
			Object element = this.items.get(j);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			if ((item.getType() == 14) || (item.isRepeatable())) {
				i++;
				if (i <= 1)
					continue;
				return true;
			}
		}
		return false;
	}

	public boolean isOptionOne() {
		return this.settings.isBlock();
	}

	public boolean isOptionTwo() {
		return this.settings.isLine();
	}

	public boolean isOptionThree() {
		return this.settings.isCell();
	}

	public boolean isOptionFour() {
		return this.settings.isEmpty();
	}

	public boolean isOptionFive() {
		return this.settings.isHeader();
	}

	public boolean isOptionSix() {
		return this.settings.isHidden();
	}

	/**
	 * Settings are copied through the StyleInfo copy constructor, and items are duplicated with
	 * cloneItem. An item of unknown type is dropped, so the copy can be shorter than other.
	 */
	public MacroBlock(MacroBlock other) {
		this.host = other.host;
		this.settings = new StyleInfo(other.settings);
		this.filter = other.filter;
		this.columnIndex = other.columnIndex;
		for (int i = 0; i < other.items.getCount(); i++) {
			Cell item = cloneItem((Cell) other.items.get(i));
			if (item == null)
				continue;
			this.items.appendElement(item);
		}
		this.level = other.level;
		this.spacing = other.spacing;
	}

	public MacroBlock() {
		// Overrides the field initializer, so both filter runners return false until validateItems
		// runs.
		this.filter = null;
		this.columnIndex = -1;
		this.spacing = -1;
	}

	public boolean insertItem(int index, boolean inPlace) {
		Object source;
		// A negative index selects the last item; an empty list then fails the range check below.
		if (index < 0)
			index = this.items.getCount() - 1;
		if ((index < 0) || (index >= this.items.getCount()))
			return false;
		// The post-increment makes index the slot right after the source.
		source = (Cell) this.items.get(index++);
		if (source == null)
			return false;
		Cell copy = cloneItem((Cell) source);
		if (copy == null)
			return false;
		if (!inPlace)
			index = this.items.getCount();
		if (index >= this.items.getCount()) {
			this.items.appendElement(copy);
		} else {
			this.items.insertAt(index, copy);
		}
		int i = copy.getIndex();
		// Every item from the copy's slot on is renumbered, keeping the copy's first index; with
		// three items and index 1, the copy lands in slot 2 and the old slot-2 item becomes slot
		// 3.
		for (int j = index; j < this.items.getCount(); j++)
			((Cell) this.items.get(j)).setIndex(i, j);
		copy.onInserted();
		// A copied item of type 7 starts again from state 0.
		if (copy.getType() == 7)
			copy.setState(0);
		if (copy.isLinked()) {
			int j = copy.getRow();
			int k = copy.getCol();
			// A linked copy whose column is at or past the source slot is repointed to the copy's
			// own slot.
			if (k >= index - 1)
				copy.setPosition(j, index);
		}
		if (!inPlace)
			return true;
		copy.activate();
		return true;
	}

	public int getFirstHeight() {
		int i = 0;
		// Returns 0 for an empty list or a null first item.
		if (this.items.getCount() < 1)
			return 0;
		AbstractList list = this.items;
		Cell first = (Cell) list.get(0);
		if (first != null)
			i = first.getHeight();
		return i;
	}

	/**
	 * Takes the largest length among non-linked items; the result is 0 when there are none.
	 */
	public int getMaxLength() {
		int i = 0;
		for (int j = 0; j < this.items.getCount(); j++) {
			Cell item = (Cell) this.items.get(j);
			if ((item == null) || (item.isLinked()))
				continue;
			int k = item.getMaxLength();
			if (k <= i)
				continue;
			i = k;
		}
		return i;
	}

	public int getSpacing() {
		return this.spacing;
	}

	public int getColumnIndex() {
		return this.columnIndex;
	}

	public void updateWindowItems(int column) {
		ControlBase control = this.host;
		if (control == null)
			return;
		CEditWnd editWnd = control.getEditWnd();
		if (column >= 0)
			this.columnIndex = column;
		// The host's elapsed value is used as the new colour; -1 disables the recolouring below.
		long l = this.host.getElapsed();
		int j;
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			if (item.isLinked())
				continue;
			if (l != -1L) {
				long code = item.getColor();
				// In design mode, an unprotected item whose colour equals either of these two
				// codes takes the elapsed value, if the host allows summing it in this column.
				if (((code == 16777217L) || (code == 16777215L)) && (this.host.isDesignMode()) && (!item.isProtected())
						&& (this.host.canSumCell(item, column)))
					item.setColor(l);
			}
			// Only enabled items that have a selection, or whose name the edit window knows, get
			// fresh data; unbound ones with a name read it from the edit window.
			if ((!item.isEnabled()) || ((!item.hasSelection()) && (!editWnd.IsItem(item.getName()))))
				continue;
			item.initData();
			if (item.isBound())
				continue;
			String str = item.getName();
			if (StringUtil.isEmptyString(str))
				continue;
			item.setData(editWnd.GetItemData(str), 1);
		}
		// The second pass runs after every unbound item has its data, so bound items are notified
		// of a selection change only once the whole row is loaded.
		for (j = 0; j < this.items.getCount(); j++) {
			Object element = this.items.get(j);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			if ((item.isLinked()) || (!item.isEnabled()) || ((!item.hasSelection()) && (!editWnd.IsItem(item.getName())))
					|| (!item.isBound()))
				continue;
			item.onSelectChange(true);
		}
	}

	public void applyStateToItems(int state) {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			if ((item.isLinked()) || (!item.isEnabled()))
				continue;
			item.applyState(state);
			// For state 1, an item also becomes fixed exactly when its record's stretch is 0.
			if (state != 1)
				continue;
			item.setFixed(item.record.getStretch() == 0);
		}
	}

	public boolean runFilterAction(int action) {
		if (this.filter == null)
			return false;
		// Actions 32 and 33 that the filter has a block for are dispatched instead of run, unless
		// the host's macroValue is 2; the third argument below is true only for action 1.
		if (((action == 32) || (action == 33)) && (this.filter.hasBlock(action)) && (this.host.macroValue != 2)) {
			MessageUtil.vibrateIfEnabled();
			ActionDispatcher.dispatchAction(this, action);
			return true;
		}
		return this.filter.runFilterFor(getHost(), action, action == 1);
	}

	public boolean runFilterIfAllowed(int action) {
		if (this.filter == null)
			return false;
		// Unlike runFilterAction, this has no dispatch path and runs only actions the filter has a
		// block for.
		if (this.filter.hasBlock(action))
			return this.filter.runFilterFor(getHost(), action, action == 1);
		return false;
	}

	public void setAllEnabledFlag(int flag) {
		// Any nonzero flag hides every item; zero shows them.
		setAllItemsFlag(flag != 0);
	}

	public void setItemsLevel(int height) {
		for (int i = 0; i < this.items.getCount(); i++) {
			Cell item = (Cell) this.items.get(i);
			// Every slot must hold an item; each keeps its width and takes the new height.
			item.resizeTo(item.getWidth(), height);
		}
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void shiftColumn(int column) {
		boolean bool = this.host.hasPendingLoad();
		for (int i = 0; i < this.items.getCount(); i++) {
			Cell item = (Cell) this.items.get(i);
			if (item == null)
				continue;
			// j is the shift from the item's old index; for example, index 4 moved to column 6
			// gives 2, so a linked row of 10 becomes 12.
			int j = column - item.getIndex();
			item.setIndex(column, i);
			if (!item.isLinked())
				continue;
			int k = item.getRow();
			int m = item.getCol();
			k += j;
			// While a load is pending, the shifted position snaps to the row of the host cell
			// found there, if that row is non-negative.
			if (bool) {
				Cell target = this.host.getCell(k, m);
				if ((target != null) && (target.getRow() >= 0))
					k = target.getRow();
			}
			item.setPosition(k, m);
		}
	}

	public void setLevel(int level) {
		boolean bool = this.host.hasPendingLoad();
		for (int i = 0; i < this.items.getCount(); i++) {
			Cell item = (Cell) this.items.get(i);
			if (item == null)
				continue;
			// Same renumbering as shiftColumn, but the new level is also recorded afterwards.
			int j = level - item.getIndex();
			item.setIndex(level, i);
			if (!item.isLinked())
				continue;
			int k = item.getRow();
			int m = item.getCol();
			k += j;
			if (bool) {
				Cell target = this.host.getCell(k, m);
				if ((target != null) && (target.getRow() >= 0))
					k = target.getRow();
			}
			item.setPosition(k, m);
		}
		this.level = level;
	}

	public Cell setItemAt(int index, Cell item) {
		// Returns the item that was replaced, without releasing it; an out-of-range index returns
		// null.
		if ((index >= 0) && (index < this.items.getCount()))
			return (Cell) this.items.set(index, item);
		return null;
	}

	public boolean moveItems(int from, int to, int target) {
		int i;
		// target is a slot in the list after the range is removed; with A,B,C,D, moveItems(0,0,2)
		// yields B,C,A,D.
		if (from == target)
			return false;
		CObArray moved = new CObArray();
		for (i = from; i <= to; i++)
			moved.appendElement(this.items.get(i));
		this.items.deleteRange(from, to - from + 1);
		this.items.insertAll(target, moved.toArray());
		for (i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// j is the distance between the item's new slot and its start index; linked items
			// shift their column by it.
			int j = i - item.getStartIndex();
			item.setIndex(item.getIndex(), i);
			if (!item.isLinked())
				continue;
			item.setPosition(item.getRow(), item.getCol() + j);
		}
		return true;
	}

	public void setCaption(String caption) {
		this.settings.text = caption;
	}

	/**
	 * Every item slot must be non-null, since each item is rewritten too.
	 */
	public void replaceText(String oldText, String newText) {
		StringBuffer commentBuffer = new StringBuffer(this.settings.comment);
		StringBuffer textBuffer = new StringBuffer(this.settings.text);
		MacroScript.replaceText(commentBuffer, oldText, newText);
		MacroScript.replaceText(textBuffer, oldText, newText);
		this.settings.comment = commentBuffer.toString();
		this.settings.text = textBuffer.toString();
		for (int i = 0; i < this.items.getCount(); i++)
			((Cell) this.items.get(i)).replaceText(oldText, newText);
	}

	public void readItems(BinaryReader reader) {
		Cell item;
		// A leading short is read and discarded before the settings and the item count.
		reader.readShort();
		this.settings.readFrom(reader);
		int i = CIO.SerializeCount(reader);
		int j;
		// hostRef chooses between initWithDef and a plain init, applied after readItem's own init;
		// each item is attached to the host before its state is read.
		if (getHost().hostRef != null) {
			for (j = 0; j < i; j++) {
				item = readItem(reader);
				if (item == null)
					continue;
				item.initWithDef();
				item.attachGrid(getHost());
				item.readState(reader);
				this.items.appendElement(item);
			}
		} else {
			for (j = 0; j < i; j++) {
				item = readItem(reader);
				if (item == null)
					continue;
				item.init();
				item.attachGrid(getHost());
				item.readState(reader);
				this.items.appendElement(item);
			}
		}
	}

	/**
	 * Copies items from..to (inclusive) and inserts the copies right after to, carrying over
	 * selection and mark; with range 1..2, the copies take slots 3 and 4.
	 */
	public boolean moveRange(int from, int to, boolean activate) {
		int i = to + 1;
		for (int j = from; j <= to; j++) {
			Cell source = (Cell) this.items.get(j);
			if (source == null)
				return false;
			Cell copy = cloneItem(source);
			if (copy == null)
				return false;
			this.items.insertAt(i + j - from, copy);
			copy.onInserted();
			if (copy.getType() == 7)
				copy.setState(0);
			if (source.isSelected())
				copy.select();
			if (source.isMarked())
				copy.mark();
			if (!activate)
				continue;
			copy.activate();
		}
		// Items past the copies whose slot no longer matches their start index are renumbered, and
		// linked ones shift their column by the same offset.
		for (int j = i; j < this.items.getCount(); j++) {
			Cell item = (Cell) this.items.get(j);
			int k = item.getIndex();
			if (j == item.getStartIndex())
				continue;
			int m = j - item.getStartIndex();
			item.setIndex(k, j);
			if (!item.isLinked())
				continue;
			item.setPosition(item.getRow(), item.getCol() + m);
		}
		return true;
	}

	public void setAllItemsFlag(boolean hidden) {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if (element == null)
				continue;
			((Cell) element).setHidden(hidden);
		}
	}

	public boolean fillItems(int column, int count, int width, int height) {
		// Slots 0..count-1 are then filled with fresh text items sized width by height and indexed
		// in the given column; this always reports success.
		this.items.truncate(count);
		for (int i = 0; i < count; i++) {
			TextItem textItem = new TextItem();
			textItem.init();
			textItem.attachGrid(this.host);
			textItem.setIndex(column, i);
			textItem.resizeTo(width, height);
			this.items.setAt(i, textItem);
		}
		return true;
	}

	public void removeItems(int column, int start, int count) {
		// i is the exclusive end of the removed range.
		int i = start + count;
		if (i < this.items.getCount()) {
			Cell item = (Cell) this.items.get(i);
			if ((item != null) && (item.isLinked())) {
				int j = item.getRow();
				int k = item.getCol();
				// If the item just after the range links into the removed part of this column, it
				// first copies that linked cell's content.
				if ((j == column) && (start <= k) && (k < i)) {
					Cell linked = this.getHost().getCell(j, k);
					if (linked != null)
						item.copyFrom(linked);
				}
			}
		}
		for (int m = start; m < i; m++) {
			Object element = this.items.get(m);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// Each removed item is registered with the host before it is released.
			this.getHost().registerItem(item);
			item.release();
		}
		this.items.deleteRange(start, count);
		for (int m = start; m < this.items.getCount(); m++) {
			Cell item = (Cell) this.items.get(m);
			if (item == null)
				continue;
			item.setIndex(column, m);
			if (!item.isLinked())
				continue;
			int j = item.getRow();
			int k = item.getCol();
			// Links at or past start move back by count; with start 2 and count 3, column 7
			// becomes 4.
			if (k < start)
				continue;
			k -= count;
			// A link that pointed into the removed range is cleared to (-1,-1) for the first item
			// after the range in the same column; otherwise it is clamped to start.
			if (k < start)
				if ((m == start) && (j == column)) {
					j = -1;
					k = -1;
				} else {
					k = start;
				}
			item.setPosition(j, k);
		}
	}

	public GridView getHost() {
		return this.host;
	}

	// The low byte of the stored tag selects the item type.
	public Cell readItem(BinaryReader reader) {
		// The high byte is ignored; codes above 26 give null, which readItems skips.
		int i = reader.readShort() & 0xFF;
		Cell item = createItem(i);
		if (item == null)
			return null;
		item.init();
		return item;
	}

	/**
	 * Returns true if the comment, the text or any item changed; every item is visited even after
	 * a hit.
	 */
	public boolean replaceTokens(CStringArray source, CStringArray target) {
		boolean bool = CTokenArray.replaceTokens(this.settings.comment, source, target);
		if (CTokenArray.replaceTokens(this.settings.text, source, target))
			bool = true;
		for (int i = 0; i < this.items.getCount(); i++) {
			if (!((Cell) this.items.get(i)).replaceTokens(source, target))
				continue;
			bool = true;
		}
		return bool;
	}

	public boolean applyToItems(boolean flag) {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// Linked items, disabled items and types 13, 21 and 22 are left unchanged.
			if ((item.isLinked()) || (!item.isEnabled()) || (item.getType() == 13) || (item.getType() == 21)
					|| (item.getType() == 22))
				continue;
			item.applyFlag(flag);
		}
		return true;
	}

	public boolean replaceItem(int index, Cell item, boolean release) {
		if ((index >= 0) && (index < this.items.getCount())) {
			Cell previous = (Cell) this.items.get(index);
			// The old item is released only when release is true.
			if ((previous != null) && (release))
				previous.release();
			this.items.setAt(index, item);
			return true;
		}
		return false;
	}

	public boolean copyItemsFrom(MacroBlock other) {
		// Fills the same slots with other's items directly, not through cloneItem; slots beyond
		// other's count keep their items.
		for (int i = 0; i < other.items.size(); i++)
			this.items.setAt(i, other.items.getAt(i));
		return true;
	}

	public void setHost(GridView host) {
		this.host = host;
		// Every non-null item is attached to the same grid.
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if (element == null)
				continue;
			((Cell) element).attachGrid(host);
		}
	}

	public void copyItemRange(MacroBlock other, int start, int end) {
		this.settings = new StyleInfo(other.settings);
		this.filter = other.filter;
		this.columnIndex = other.columnIndex;
		// end is exclusive and capped at other's count; an item of unknown type leaves its slot
		// unchanged.
		while ((start < other.items.getCount()) && (start < end)) {
			Cell item = cloneItem((Cell) other.items.get(start));
			if (item != null)
				this.items.set(start, item);
			start++;
		}
		this.level = other.level;
		this.spacing = other.spacing;
	}

	public MacroScript getFilter() {
		return this.filter;
	}

	public boolean isTextEmpty() {
		if (StringUtil.isEmptyString(this.settings.comment))
			return true;
		// A non-empty comment is evaluated through the host's edit window, and a true result also
		// counts as empty.
		VData data = VData.MakeData(this.host.getEditWnd(), this.settings.comment);
		if (data.IsTrue())
			return true;
		return false;
	}

	public boolean validateItems() {
		// Reloads the filter before checking items, so the runFilter methods use whichever script
		// settings.text names at this point.
		this.filter = MacroScript.loadScriptNamed(this.host.getEditWnd(), this.settings.text, "");
		boolean bool = true;
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			if (item.isLinked())
				continue;
			// Disabled items with no prompt or bullets are not counted as failures; only those
			// whose style carries flag 0x800 get scheduleFit.
			if ((!item.isEnabled()) && (item.getType() != 14) && (StringUtil.isEmptyString(item.getPromptText()))
					&& (!item.hasPrimaryBullet()) && (!item.hasSecondaryBullet())) {
				FontAttr fontAttr = new FontAttr();
				item.applyStyle(fontAttr);
				if ((fontAttr.styleFlags & 0x800) == 0)
					continue;
				// The item is scheduled with a 500 delay.
				this.host.scheduleFit(item, 500, true);
				continue;
			}
			// A failed onPrepare marks the result false, but the remaining items are still
			// checked.
			if (item.onPrepare())
				continue;
			bool = false;
		}
		return bool;
	}

	public void clearItems() {
		// Releases each non-null item before the list is emptied.
		for (int i = 0; i < this.items.getCount(); i++) {
			Cell item = (Cell) this.items.get(i);
			if (item == null)
				continue;
			item.release();
		}
		this.items.reset();
	}

	public void prepareItems() {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// Linked items are skipped; the others reset their load state.
			if (item.isLinked())
				continue;
			item.resetOnLoad();
		}
	}

	public void resetItems() {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// Only enabled, non-linked items are reset.
			if ((item.isLinked()) || (!item.isEnabled()))
				continue;
			item.onReset();
		}
	}

	public SortColumnView extractStartItem() {
		Object element;
		if (this.items.getCount() < 2)
			return null;
		// Every type-19 item after the first is replaced through the host, even when the method
		// returns null.
		for (int i = 1; i < this.items.getCount(); i++) {
			element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			if (item.getType() != 19)
				continue;
			getHost().replaceCell(item.getIndex(), i, 1);
		}
		element = this.items.get(0);
		if ((element == null) || (!(element instanceof SortColumnView)))
			return null;
		SortColumnView sortColumnView = (SortColumnView) element;
		if (sortColumnView.getType() != 19)
			return null;
		// Type 3 marks a row led by a sort column; markAsSimple sets type 1.
		this.settings.type = 3;
		for (int j = 0; j < this.items.getCount(); j++) {
			element = this.items.get(j);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			item.resetOnExport();
		}
		return sortColumnView;
	}

	public void markAsSimple() {
		this.settings.type = 1;
	}

	public void finishItems() {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// Linked items are skipped; the others reset their text.
			if (item.isLinked())
				continue;
			item.resetText();
		}
	}

	public void refreshItems() {
		for (int i = 0; i < this.items.getCount(); i++) {
			Object element = this.items.get(i);
			if ((element == null) || (!(element instanceof Cell)))
				continue;
			Cell item = (Cell) element;
			// Only enabled, non-linked items refresh their display state.
			if ((item.isLinked()) || (!item.isEnabled()))
				continue;
			item.updateDisplayState();
		}
	}

	/** The row keeps its height: a check item does not shrink it. */
	public boolean fixedHeight = false;

	public boolean isFixedHeight() {
		return fixedHeight;
	}

	/** The row is the host grid's current row. */
	public boolean isActiveRow() {
		// Compares identity with the row the host returns for its selected index; with no host,
		// this is false.
		return host != null && host.getRow(host.getSelectedRow()) == this;
	}
}
