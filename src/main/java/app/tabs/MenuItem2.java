/*
 * A layout context with its own type code that reads only what its base class reads.
 */
package app.tabs;

import app.text2.BinaryReader;

public class MenuItem2 extends LayoutContext {

	public MenuItem2() {
	}

	public MenuItem2(MenuItem2 object) {
		super(object);
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

	@Override
	public int getType() {
		return 21;
	}

}
