/*
 * A choice control that works in one of two modes, chosen by isMultiSelect. In multi-select mode a
 * single cell holds a list of CellItems, and each item has its own checked flag. Otherwise each
 * ChoiceGroup cell is one option. collectItems groups the option with its sibling cells, and
 * selection is kept in each cell's checkState. The group value is the index of the checked option,
 * or the rule value at that index when the group's first cell has a rule. setData, onCommand and
 * selectItem change the selection through selectChild or the item flags, then refresh and send
 * change notifications.
 */
package app.tabs;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.layout.RectBox;
import app.query.Rule;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VData;

public class ChoiceGroup extends CheckRadioGroup {

	public ChoiceGroup() {
	}

	public ChoiceGroup(ChoiceGroup object) {
		super(object);
	}

	// Walks back to the first cell of the group, then collects every choice
	// cell among the following siblings.
	public int collectItems(CObArray container) {
		Cell root = this;
		// The climb stops at a root-flagged cell, at a missing parent, or at a parent equal to
		// this cell.
		while (!root.isRoot()) {
			Cell parent = getController().parentOf(root, false);
			if (parent == null) {
				break;
			} else if (equals(parent)) {
				break;
			} else
				root = parent;
		}
		// The starting cell is tested before the root check, so the group runs from its
		// root-flagged cell up to, but not including, the next root-flagged sibling.
		do {
			int type = root.getType();
			if (type == 7) {
				container.appendElement(root);
			}
			root = getController().nextSibling(root, false);
		} while (root != null && !root.isRoot());
		// This counts every entry in the container, including any added before the call, so every
		// caller here passes a fresh array.
		return container.getCount();
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

	@Override
	public boolean hasSelection3() {
		// In single-choice mode only the cell that starts a group answers true.
		if (isMultiSelect())
			return true;
		else
			return isRoot();
	}

	@Override
	public void resetCache() {
		// This turns caching back on rather than clearing it; paint turns it off again on each
		// draw.
		setCacheEnabled(true);
	}

	@Override
	public void setCacheEnabled(boolean enable) {
		super.setCacheEnabled(enable);
	}

	@Override
	public void reset(int type) {
		resetLayout();
		setFocused(false);
		setPressed(false);
		clearMarks();
		// Multi-select unchecks every item, while single-choice mode only has the group's root
		// cell notify the controller.
		if (isMultiSelect()) {
			for (int i = 0; i < items.getCount(); ++i) {
				CellItem item = (CellItem) items.getAt(i);
				item.checked = false;
			}
		} else {
			if (isRoot())
				getController().notifyShown(this);
		}
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	@Override
	public void setData(VData data, int flags) {
		// Read before setDirty(false), so a pending value still forces the change notification at
		// the end.
		boolean dirty = hadValue();
		int lowFlags = flags & 0xff;
		setDirty(false);
		// The field value is written before the hidden check, so hidden cells still update their
		// field, but only when no value rule is set and the field name is non-empty.
		if (getValueRule() == null) {
			if (!StringUtil.isEmptyString(getFieldName())) {
				setFieldValue(getFieldName(), data, false, false, false);
			}
		}

		if (isHidden())
			return;
		// Captured before any change so the final comparison can detect an actual value change.
		VData old = getValueData();
		// Bit 4 clears editing on this cell, and in single-choice mode also on the group's first
		// cell.
		boolean clearEdit = (flags & 4) != 0;
		if (clearEdit)
			resetEdit();
		setEditing(false);
		if (isMultiSelect()) {
			setValueData(data);
			this.updateExtent();
			// Bit 8 suppresses the window item data update, the refresh and the value change
			// notification.
			if (lowFlags != 0 && ((flags & 8) == 0)) {
				getWindow().AddItemData(getItemKey(), data);
			}
		} else {
			CObArray container = new CObArray();
			int size = collectItems(container);
			// An empty group returns here, skipping the notification and invalidate.
			if (size < 1)
				return;

			ChoiceGroup head = (ChoiceGroup) container.get(0);
			if (clearEdit)
				head.resetEdit();
			head.setEditing(false);
			// The first cell's rule maps the incoming string to an index, so a string whose
			// indexFor is 2 selects the third choice; an index out of range leaves the selection
			// as it was.
			Rule rule = head.getRuleFor(true);
			if (rule != null) {
				int idx = rule.indexFor(getWindow(), data.getM_str());
				if (idx >= 0 && idx < size) {
					ChoiceGroup root = (ChoiceGroup) container.get(idx);
					selectChild(root);
				}
			} else {
				// Without a rule the integer is the index itself: 1 selects the second choice,
				// while -1 or size leaves the selection unchanged.
				int idx = data.getM_int();
				if (idx >= 0 && idx < size) {
					ChoiceGroup root = (ChoiceGroup) container.get(idx);
					selectChild(root);
				}
			}
			if (lowFlags != 0 && ((flags & 8) == 0)) {
				refresh(false);
			}
		}

		VData current = getValueData();
		// If old is null, no flag is set and nothing was pending, no notification is sent.
		if (lowFlags != 0 || dirty || (old != null && !old.equals(current))) {
			if ((flags & 8) == 0) {
				this.notifyValueChange(old, current);
			}
		}
		this.invalidate();
	}

	/**
	 * Gives the matching cell checkState 1 and every other choice in the group 0, so passing a
	 * cell outside the group clears them all; it always returns true.
	 */
	public boolean selectChild(Cell child) {
		CObArray container = new CObArray();
		int size = collectItems(container);
		for (int i = 0; i < size; ++i) {
			ChoiceGroup choice = (ChoiceGroup) container.get(i);
			choice.checkState = (choice.equals(child)) ? 1 : 0;
			choice.resetCache();
			choice.invalidate();

			// Choices whose script has block 6 (the change event) also get the group value applied.
			boolean hit = choice.getScript() != null
					&& choice.getScript().hasBlock(6);
			if (hit) {
				// The group value is read again on each pass, before the remaining choices' states
				// are updated.
				getController().applyValue(choice, getValueData());
				choice.getScript().runBlock(choice, 6, true);
				getController().notifyAdded(choice);
			}
		}
		return true;
	}

	@Override
	public void restoreValue() {
		if (isMultiSelect()) {
			setValueData(value);
			return;
		}
		// Only the group's root cell restores the states, each from the integer in that choice's
		// own stored value.
		if (!isRoot())
			return;
		CObArray buffer = new CObArray();
		int size = collectItems(buffer);
		for (int i = 0; i < size; ++i) {
			ChoiceGroup child = (ChoiceGroup) buffer.get(i);
			child.checkState = (child.value.getM_int());
			child.resetCache();
			child.invalidate();
		}
		refresh(false);
		getController().notifyStale(this);
	}

	@Override
	public VData getValueData() {
		// Returns a new VData built from the first checked item's value, or Empty when none is
		// checked.
		if (isMultiSelect()) { // multiple
			for (int i = 0; i < items.getCount(); ++i) {
				CellItem item = (CellItem) items.getAt(i);
				if (item.checked)
					return new VData(item.value);
			}
			return VData.Empty();
		}
		CObArray container = new CObArray();
		int count = collectItems(container);
		if (count < 1)
			return new VData(0);
		ChoiceGroup head = (ChoiceGroup) container.get(0);
		Rule rule = head.getRuleFor(true);
		for (int i = 0; i < count; ++i) {
			ChoiceGroup child = (ChoiceGroup) container.get(i);
			if (child.getCheckState() == 0)
				continue;
			// With the second choice checked and a rule of three values, this returns valueAt(1);
			// without a rule it returns VData(1).
			if (rule != null && rule.size() > i)
				return rule.valueAt(i);
			return new VData(i);
		}
		// With no choice checked, a group with a rule reports Empty, while a group without one
		// reports 0, the same value as when the first choice is checked.
		if (rule != null && rule.size() > 0)
			return VData.Empty();
		return new VData(0);
	}

	@Override
	public boolean setValueData(VData data) {

		if (isMultiSelect()) {
			for (int i = 0; i < items.getCount(); ++i) {
				CellItem item = (CellItem) items.getAt(i);
				// Each item whose value equals data is checked, so duplicate values leave several
				// checked and no match leaves none checked.
				item.checked = item.value.equals(data);
			}
		} else {
			int idx = data.getM_int();
			// Any nonzero integer selects this cell; zero does not clear the group.
			if (idx != 0)
				selectChild(this);
		}
		return true;
	}

	@Override
	public boolean validateInput() {
		return super.validateInput();
	}

	public void resetIndex() {
		// Clears only this choice, not its siblings.
		checkState = 0;
		resetCache();
		invalidate();
	}

	@Override
	public String getSelectionText() {
		if (isMultiSelect()) {
			for (int i = 0; i < items.getCount(); ++i) {
				CellItem item = (CellItem) items.getAt(i);
				if (item.checked)
					return item.text;
			}
			return "";
		} else {
			Rule rule = getValueRule();
			if (rule != null) {
				if (!rule.isLoaded()) {
					// The rule is loaded lazily on first use, then it resolves the current value
					// string into display text.
					rule.load(getWindow(), null, null, true);
				}
				String value = getValueData().getM_str();
				return rule.resolve(getWindow(), value).getM_str();
			} else {
				return getDisplayText();
			}
		}
	}

	@Override
	public boolean hasNewlines() {
		if ((flags & 0x2000) != 0)
			return false;
		else {
			if (StringUtil.isEmptyString(text))
				return false;
			else
				return StringUtil.indexOfNullSafe(text, "\\n") >= 0;
		}
	}

	@Override
	public boolean applyTextChange(String oldvalue, String newvalue) {
		return super.commitInput(oldvalue, newvalue);
	}

	@Override
	public int getType() {
		// collectItems matches this code when gathering the cells of a group.
		return 7;
	}

	@Override
	public void paint(CanvasDrawer g, RectBox box) {
		// The base face is painted before the visibility check, so an invisible cell still draws
		// it.
		super.paintSelf(g);
		if (!getController().isVisible(this))
			return;
		if (isMultiSelect()) {
			if (this.needsLayout())
				this.layoutText();
			setCacheEnabled(false);
			paintCells(g, !isCheckMode());
		} else {
			RectBox r = this.getFaceRect();
			int gap = GridView.toDevicePixels(1);
			if (this.needsLayout())
				this.parseAttributes();
			this.layoutText();
			setCacheEnabled(false);
			// Narrows the face rectangle to a square indicator whose width equals the row height.
			r.setRight(r.getLeft() + this.getRowHeight());
			if (isCheckMode()) {
				paintCheck(g, r, getCheckState(), isSelectedRow());
			} else {
				paintItem(g, r, getCheckState(), isSelectedRow());
			}
			// Read-only cells and cells with empty text stop after the indicator is drawn.
			if (isReadOnly())
				return;
			if (StringUtil.isEmptyString(getText()))
				return;
			drawContent(g);
			if (hasCursor()) {
				if (isOnTop()
						&& equals(getController().getFocused())) {
					r = this.getBounds();
					// The focused top cell resets the canvas over its bounds grown by one device
					// pixel on each side.
					r.inflate(gap, gap);
					GridView.resetCanvas(g, r);
					return;
				}
			}
		}
	}

	@Override
	public boolean onCommand() {
		if (isMultiSelect())
			return true;
		else {
			VData oldVal = getValueData();
			// Clicking a choice that is already checked does not uncheck it, and the base command
			// runs only on a new selection.
			if (getCheckState() == 0) {
				selectChild(this);
				super.executeCommand();
			}
			resetEdit();
			this.clearCache();
			setEditing(false);
			refresh(false);
			getController().notifyChanged(this, false);
			CObArray container = new CObArray();
			// The group's first cell is refreshed, and the change is reported only if the group
			// has at least one choice.
			if (collectItems(container) > 0) {
				ChoiceGroup child = (ChoiceGroup) container.get(0);
				child.resetEdit();
				child.clearCache();
				child.refresh(false);
				notifyValueChange(oldVal, getValueData());
			}
			if (!isAttached())
				return true;
			getWindow().SetMode(2);
			getController().notifySelection();
			return true;
		}
	}

	@Override
	public boolean selectItem(int index) {
		VData oldVal = getValueData();
		for (int i = 0; i < items.getCount(); ++i) {
			CellItem item = (CellItem) items.getAt(i);
			if (i == index)
				item.checked = true;
			else if (item.checked)
				item.checked = false;
			else
				continue;
			relayoutCell(item.bounds);
		}

		VData newVal = getValueData();
		resetEdit();
		this.clearCache();
		this.refresh(false);
		notifyValueChange(oldVal, newVal);
		getController().notifyChanged(this, false);
		super.executeCommand();
		if (!isAttached()) {
			return true;
		} else {
			getWindow().SetMode(2);
			getController().notifySelection();
			return true;
		}
	}

}
