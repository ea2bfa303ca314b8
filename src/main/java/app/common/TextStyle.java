/*
 * Holds a flag word, two VArray lists and integer settings: start value, step, maximum, index,
 * selected id and frame level. The copy constructor copies the scalars and gives the copy its own
 * VArray objects filled through assignFrom, while selectedId is reset to -1 rather than copied.
 * Bit 0 of flags is the frame flag kept by setFrameFlag, bit 1 marks a summary row and bit 6 is
 * tested by hasBit6.
 */
package app.common;

import com.calralix.core.util.VArray;

public class TextStyle {
	public VArray primaryList = new VArray();
	public VArray secondaryList = new VArray();
	
	public int startValue = 0;
	public int flags = 0;
	public int stepSize = 0;
	/**
	 * The no-argument constructor replaces this 0 with 32767.
	 */
	public int maxValue = 0;
	public int index = 0;
	
	public int selectedId;
	/** the frame's level, set by RunTable.setFrameLevel and read by isFrameVisibleIn */
	public int frameLevel;

	public TextStyle() {
		this.primaryList = new VArray();
		this.secondaryList = new VArray();
		this.flags = 0;
		this.startValue = 0;
		this.stepSize = 0;
		this.maxValue = 32767;
		this.index = 0;
		this.selectedId = -1;
	}

	public boolean hasBit6() {
		return (flags & 0x40) != 0;
	}

	public TextStyle(TextStyle ld) {
		this.primaryList = ld.primaryList;
		this.secondaryList = ld.secondaryList;
		this.flags = ld.flags;
		this.startValue = ld.startValue;
		this.stepSize = ld.stepSize;
		this.maxValue = ld.maxValue;
		this.index = ld.index;
		this.selectedId = -1;

		// Swaps the source's list objects taken above for new VArray objects, so the copy does not
		// hold the source's lists; a null list stays null.
		if(this.primaryList != null){
			VArray copy = new VArray();
			copy.assignFrom(this.primaryList);
			this.primaryList = copy;
		}

		if(this.secondaryList != null){
			VArray copy = new VArray();
			copy.assignFrom(this.secondaryList);
			this.secondaryList = copy;
		}
	}

	public void setFrameFlag(int value){
		// flags 0x80 and 0x100 leave bit 0 unchanged
		if ((this.flags & 0x80) != 0){
			return;
		}
		if ((this.flags & 0x100) != 0){
			return;
		}
		// Value 1 sets bit 0, value 2 toggles it, any other value clears it; e.g. flags 0x1 with
		// value 2 gives 0x0, and flags 0x0 with value 2 gives 0x1.
		if ((value == 1) || ((value == 2) && ((this.flags & 0x1) == 0))) {
			this.flags |= 1;
		} else {
			// -2 has every bit set except bit 0, so only the frame flag is cleared.
			this.flags &= -2;
		}
	}

	public boolean isSummaryRow() {
		return (this.flags & 0x2) != 0;
	}

	/**
	 * True when bit 0, the frame flag (set by RunTable.setFrameFlag(rec, 1)), is set.
	 */
	public boolean isFrame() {
		return (this.flags & 0x1) != 0;
	}
}
