/*
 * A text item that reads its base state, then a short of flag bits, and skips one more short when
 * bit 0x02 is set.
 */
package app.tabs;

import app.text2.BinaryReader;

public class ButtonItem extends TextItem {

	public ButtonItem() {
	}

	public ButtonItem(ButtonItem object) {
		super(object);
	}

	@Override
	public void readState(BinaryReader reader) {
		super.readState(reader);
		int priv = reader.readShort();
		if ((priv & 0x02) != 0)
			reader.readShort();
	}

	@Override
	public int getType() {
		return 20;
	}
}
