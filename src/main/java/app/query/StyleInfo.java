/*
 * Style record for one element, read from a binary stream in which a leading 16-bit flag word says
 * which optional fields follow. readFrom reads the fields in a fixed order, and that order must
 * match the order in which the stream was written. The copy constructor duplicates every field,
 * and the predicates classify the element by type and a style bit.
 */
package app.query;

import app.text2.BinaryReader;
import com.calralix.core.io.CIO;

public class StyleInfo {
	/**
	 * One flag bit per optional field in the stream.
	 */
	final int FLAG_ONE = 1, FLAG_TWO = 2;
	final int FLAG_FOUR = 4, FLAG_EIGHT = 8;
	final int FLAG_SIXTEEN = 0x10, FLAG_THIRTYTWO = 0x20;
	final int FLAG_SIXTYFOUR = 0x40, FLAG_128 = 0x80;
	final int FLAG_256 = 0x100, FLAG_512 = 0x200;
	public int type = 0;
	public String text = "",tip = "",comment = "",name = "";
	public int style;
	public int align = 0, span = 0, pad = 0, border = 0;

	public void readFrom(BinaryReader rs) {
		int flag = rs.readShort();
		if ((flag & FLAG_ONE) != 0)
			type = rs.readShort();
		if ((flag & FLAG_TWO) != 0)
			text = CIO.Encode(rs);
		if ((flag & FLAG_FOUR) != 0)
			align = rs.readShort();
		if((flag & FLAG_EIGHT) != 0)
			style = rs.readShort();
		if ((flag & FLAG_SIXTEEN) != 0)
			tip = CIO.Encode(rs);
		if ((flag & FLAG_THIRTYTWO) != 0)
			comment = CIO.Encode(rs);
		// name (0x200) is read before span, pad and border even though its bit is higher; the
		// stream order depends on this.
		if ((flag & FLAG_512) != 0)
			name = CIO.Encode(rs);
		// span and pad default to align unless stored explicitly
		span = pad = align;
		if ((flag & FLAG_SIXTYFOUR) != 0)
			span = rs.readShort();
		if ((flag & FLAG_128) != 0)
			pad = rs.readShort();
		if ((flag & FLAG_256) != 0)
			border = rs.readShort();
		new CIO(rs);
	}

	public boolean isEmpty() { return type == 0; }
	public boolean isBlock() { return type == 2; }
	public boolean isHeader() { return type == 1; }
	public boolean isLine() { return type == 3; }
	public boolean isCell() { return type == 4; }
	/**
	 * Tests bit 0x0800 of style.
	 */
	public boolean isHidden() { return (style & 0x0800)!= 0; }
	public StyleInfo(){}
	public StyleInfo(StyleInfo org){
		type = org.type;
		text = org.text;
		align = org.align;
		span = org.span;
		pad = org.pad;
		border = org.border;
		style = org.style;
		tip = org.tip;
		comment = org.comment;
		name = org.name;
	}
}
