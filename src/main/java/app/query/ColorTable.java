/*
 * Keeps five rows of 18 packed colours, filled from profile settings, and serves the row chosen by
 * the current slot. load reads one character per named slot (MAIN, GRID, CODE, PRINT) and calls
 * loadSlot to overwrite rows 0–3. swapSlot changes which row the getters read, and for any slot
 * number 4 or above it refills row 4 using that number as the profile character. resolveColor
 * turns encoded colour values into palette entries, loading the profile lazily on first use.
 */
package app.query;

import app.text.ByteUtil;
import app.text2.StringUtil;
import com.calralix.core.def.CProfile;
import com.calralix.core.util.CStringArray;

public abstract class ColorTable {
	/**
	 * Row of palette read by the getters and resolveColor; starts at 0 and is set only by
	 * swapSlot.
	 */
	private static int paletteIndex;
    /**
     * Defaults until loadSlot overwrites them: entries 0–9 come from profile keys ending in
     * digits, entries 10–17 from keys ending in letters A..H.
     */
    public static final long[][] palette = {
    	{ 0xffffff	, 0xE0E0E0	, 0xC0C0C0	, 0x808080	, 0x000000	, 0xE0E0E0	, 0xE0E0E0	,
          0xE0E0E0	, 0xC00000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	,
          0x000000  , 0x000000  , 0x000000  , 0x000000		
    	},
    	{ 0xffffff	, 0xE0E0E0	, 0xC0C0C0	, 0x808080	, 0x000000	, 0xE0E0E0	, 0xE0E0E0	,
          0xE0E0E0	, 0xC00000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	,
          0x000000  , 0x000000  , 0x000000  , 0x000000		
    	},    	
    	{ 0xffffff	, 0xE0E0E0	, 0xC0C0C0	, 0x808080	, 0x000000	, 0xE0E0E0	, 0xE0E0E0	,
          0xE0E0E0	, 0xC00000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	,
          0x000000  , 0x000000  , 0x000000  , 0x000000  
    	},
		{ 0xffffff	, 0xEFEFEF	, 0xDFDFDF	, 0x000000	, 0x000000	, 0xEFEFEF	, 0xEFEFEF	,
		  0xEFEFEF	, 0xffffff	, 0x000000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	,
		  0x000000  , 0x000000  , 0x000000  , 0x000000
		},
		{ 0xffffff	, 0xE0E0E0	, 0xC0C0C0	, 0x808080	, 0x000000	, 0xE0E0E0	, 0xE0E0E0	,
          0xE0E0E0	, 0xC00000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	, 0x000000	,
          0x000000  , 0x000000  , 0x000000  , 0x000000  
		}        
    };    
	static CStringArray names = new CStringArray();
	static int slots[] = {0,0,0,0,0};
	static int slotCount = 0;
	/**
	 * lastSlot holds the character last loaded into row 4, so reselecting it skips the profile
	 * reads.
	 */
	static int currentSlot, lastSlot = -1;
	/**
	 * Entry 9 is filled from the profile key ending in digit 7.
	 */
	public static long getShadow(){
		if(!loaded)
			ensureLoaded();
		return palette[paletteIndex][9];
	}
	/**
	 * Entry 8 is filled from the profile key ending in digit 5.
	 */
	public static long getBorderColor(){
		if(!loaded)
			ensureLoaded();
		return palette[paletteIndex][8] ;
	}
	/**
	 * A top byte above 2 returns the value unchanged, bit 0x02000000 gives white, a value without
	 * bit 0x01000000 is already a colour, and otherwise the low 24 bits are a 1-based palette
	 * index.
	 */
	public static long resolveColor(long c) {
		if(c == -1L)
			return 0xffffffl;
		long level = c >> 24;
		if (level > 2)
			return c;
		if ((c & 0x02000000) != 0)
			return 0x00ffffff;
		if ((c & 0x01000000) == 0)
			return c;
		if (!loaded)
			ensureLoaded();
		// For example 0x01000009 gives idx 8, the border colour; indexes outside 1..18 give white.
		int idx = (int) (c & 0x00ffffff) - 1;	
			
		return idx >= 0 && idx < 18 ? palette[paletteIndex][idx] : 0xffffffl;
	}
	public static long dimColor(long color) {
		int b = ByteUtil.highByte(color), g = ByteUtil.midByte(color), r = ByteUtil.lowByte(color);
		// Each channel is scaled to 70% with integer division, so 200 becomes 140.
		return ByteUtil.packRgb((r * 7) / 10, (g * 7) / 10, (b * 7) / 10);
	}
	public static int getLuma(long color) {
		int b = ByteUtil.lowByte(color), g = ByteUtil.midByte(color), r = ByteUtil.highByte(color);
		// The weights add up to 1, so bytes of 0..255 give a result in 0..255 that contrastColor
		// can compare with 127.
		return (int)(0.299 * b + 0.587 * g + 0.114 * r);
	}
	public static void ensureLoaded() { load(false); }
	public static long blendColors(long c1, long c2) {
	    int r1 = ByteUtil.highByte(c1), g1 = ByteUtil.midByte(c1), b1 = ByteUtil.lowByte(c1);
	    int r2 = ByteUtil.highByte(c2), g2 = ByteUtil.midByte(c2), b2 = ByteUtil.lowByte(c2);
	    // Each byte pair is averaged with truncation, so 255 and 0 give 127.
	    return ByteUtil.packRgb((b1 + b2) / 2, (g1 + g2) / 2, (r1 + r2) / 2);
	}
	static boolean dirty;
	/**
	 * customized becomes true once any slot finds a lettered colour in the profile.
	 */
	static boolean loaded, customized;

	public static void loadSlot(int ch, int slot) {
		// Row 4 is shared by every slot number of 4 or more, so it is reloaded only when the
		// character changes.
		if (slot == 4) {
			if (ch == lastSlot)
				return;
			lastSlot = ch;
		}
		slots[slot] = ch;
		// profile keys 1..9,0 map onto palette indexes 0-3, 8, 4, 9, 5-7
		for (int i = 0; i < 10; i++) {
			long color = CProfile.GetColor(String.format("%c%d", ((char)ch), (i+1)%10));
			// Keys 8, 9 and 0 fall back to entry 1 of this row, which key 2 may already have set
			// earlier in this same loop.
			if(color == -1 && i > 6)
				color = palette[slot][1];
			if (color == -1)
				continue;
			// Mapping example: i=4 goes to 8, i=5 to 4, i=6 to 9, i=7 to 5.
			int idx = i;			
			if (i == 4)
				idx = 8;
			else if (i == 6)
				idx = 9;
			else if (i > 6)
				idx -= 2;
			else if (i > 4)
				idx--;		
			palette[slot][idx] = color;
		}
		// Row 0 resets entries 10–17 to white, while the other rows start from row 0's values and
		// so inherit its lettered colours.
		for (int i = 0; i < 8; i++) {
			int value = (int) (slot > 0 ?  palette[0][10 + i] : 0xffffff);		
			palette[slot][10 + i] = value;
		}
		for (int i = 0; i < 8; i++) {			
			long color = CProfile.GetColor(String.format("%c%c", (char)ch, (char)('A' + i)));
			// Reading stops at the first missing letter, so letters after a gap keep the inherited
			// value.
			if(color == -1)
				break;
			else
				customized = true;
			palette[slot][10 + i] = color;
		}		
	}
	/**
	 * Returns the previous slot; selecting the current slot returns at once without reloading.
	 */
	public static int swapSlot(int slot) {		
		int old = currentSlot;
		if(old == slot)
			return slot;
		currentSlot = slot;
		dirty = false;
			
		paletteIndex = slot;
		if(slot < 4)
			return old;
		paletteIndex = 4;
		loadSlot(slot, paletteIndex);
		return old;
	}
	public static void load(boolean reload) {
		if (loaded && !reload)
			return;
		String[] keys = { "MAIN", "GRID", "CODE", "PRINT" };
		String mainCh = "B";
		for (int i = 0; i < keys.length; i++) {
			String ch = CProfile.GetProfileClient("Color", keys[i]);
			if (StringUtil.isEmptyString(ch))
				ch = CProfile.GetString("Color", keys[i], i < 3 ? mainCh : "P");
			loadSlot(ch.charAt(0), i);			
			if (i == 0)
				mainCh = ch;
		}
		loaded = true;
		// Forces the next selection of a slot of 4 or more to reread row 4 from the profile.
		lastSlot = -1;
	}
	/** Black on a light colour, white on a dark one (luma above or below 128). */
	public static long contrastColor(long color) {
		// Encoded values are resolved first, so palette indexes work here as well.
		return getLuma(resolveColor(color)) > 127 ? 0L : 0xffffffL;
	}
}
