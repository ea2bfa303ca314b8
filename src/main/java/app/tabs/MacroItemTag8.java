/*
 * Item type 8: an input field that reports code 8 and leaves copying and state reading to
 * InputField.
 */
package app.tabs;

import app.text2.BinaryReader;

public class MacroItemTag8 extends InputField {
	public MacroItemTag8(MacroItemTag8 other) {
		super(other);
	}

	public MacroItemTag8() {
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

}
