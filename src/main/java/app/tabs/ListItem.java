/*
 * A layout context with its own type code whose default constructor sets smooth to 0 and which
 * reads only base state.
 */
package app.tabs;

import app.text2.BinaryReader;

public class ListItem extends LayoutContext {

	public ListItem() {
		this.smooth = 0;
	}

	public ListItem(ListItem object) {
		super(object);
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
	}

	@Override
	public int getType() {
		return 22;
	}

}
