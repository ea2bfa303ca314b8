/*
 * Item type 16: a text item whose copying and state reading are those of TextItem.
 */
package app.tabs;

import app.text2.BinaryReader;

public class MacroItemTag16 extends TextItem {
	public MacroItemTag16(MacroItemTag16 other) {
		super(other);
	}

	public MacroItemTag16() {
	}

	@Override
	public int getType() {
		return 16;
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

}
