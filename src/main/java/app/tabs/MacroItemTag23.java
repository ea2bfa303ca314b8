/*
 * Item type 23: behaves as type 16, including copying and state reading, but reports code 23.
 */
package app.tabs;

import app.text2.BinaryReader;

public class MacroItemTag23 extends MacroItemTag16 {
	public MacroItemTag23(MacroItemTag23 other) {
		super(other);
	}

	public MacroItemTag23() {
	}

	@Override
	public int getType() {
		return 23;
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

}
