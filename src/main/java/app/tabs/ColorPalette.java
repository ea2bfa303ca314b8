/*
 * Builds and searches a shared color table, and turns color text into packed color values.
 * ensureInit fills four fixed arrays once: 8 base, 8 extension, 40 named and 12 extra entries.
 * initPalette then copies the base, extension and named entries, plus eight user colors from the
 * profile, into the parallel lists colorValues and colorNames, where index i of one matches index
 * i of the other. parseColor tries hex, numeric and r,g,b forms, then palette names, then the
 * fixed arrays, and finally evaluates the text in the editor.
 */
package app.tabs;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;
import app.geom.TimestampedName;
import app.text.ByteUtil;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.names.TextUtils2;
import app.query.MacroScript;
import app.query.ColorTable;

public abstract class ColorPalette
{
	/**
	 * Packed color of each palette slot; after initPalette, slots 0-7 are base, 8-15 extension,
	 * 16-55 named and 56-63 user colors.
	 */
	static CWordArray colorValues=new CWordArray();
	/**
	 * Display names at the same indexes as colorValues; the eight user slots hold empty strings.
	 */
	static CStringArray colorNames=new CStringArray();
	static int paletteLimit=8;
	/**
	 * Number of slots searched by name, 56 after initPalette; the user slots lie beyond it.
	 */
	static int colorCount=0;
	static int totalColors=0;
	static boolean paletteReady=false;

	static TimestampedName[] basePalette=new TimestampedName[8];
	static TimestampedName[] extPalette=new TimestampedName[8];
	static TimestampedName[] namedPalette=new TimestampedName[40];
	static TimestampedName[] grayPalette=new TimestampedName[12];
	static int stride=4;
	static boolean initialized=false;

	static long buildColorFromHex(String redHex,String greenHex,String blueHex)
	{
		// Concatenates blue, green, red in that order, so red lands in the low byte:
		// ("FF","00","00") gives "0000FF", which is 255.
		return Long.parseLong(blueHex+greenHex+redHex,16);
	}

	static long intToColor(int v)
	{
		return v;
	}

	static void initBaseColors()
	{
		// Codes run from 0x1000001 to 0x1000008; initPalette copies them to slots 0-7.
		basePalette[0]=new TimestampedName(0x1000001L,"EDIT");
		basePalette[1]=new TimestampedName(0x1000002L,"VIEW");
		basePalette[2]=new TimestampedName(0x1000003L,"TITLE");
		basePalette[3]=new TimestampedName(0x1000004L,"LINE");
		basePalette[4]=new TimestampedName(0x1000005L,"TEXT");
		basePalette[5]=new TimestampedName(0x1000006L,"ALT1");
		basePalette[6]=new TimestampedName(0x1000007L,"ALT2");
		basePalette[7]=new TimestampedName(0x1000008L,"ALT3");
	}

	static void initExtColors()
	{
		// All eight start as 0xFFFFFF named Ext1-Ext8; initPalette overwrites each value but keeps
		// these names, which parseColor's direct search still compares against.
		extPalette[0]=new TimestampedName(0xFFFFFFL,"Ext1");
		extPalette[1]=new TimestampedName(0xFFFFFFL,"Ext2");
		extPalette[2]=new TimestampedName(0xFFFFFFL,"Ext3");
		extPalette[3]=new TimestampedName(0xFFFFFFL,"Ext4");
		extPalette[4]=new TimestampedName(0xFFFFFFL,"Ext5");
		extPalette[5]=new TimestampedName(0xFFFFFFL,"Ext6");
		extPalette[6]=new TimestampedName(0xFFFFFFL,"Ext7");
		extPalette[7]=new TimestampedName(0xFFFFFFL,"Ext8");
	}

	static void initNamedColors()
	{
		// Arguments read red, green, blue while the stored value is blue-green-red; the order of
		// entries here fixes named slots 16-55.
		long black=buildColorFromHex("00","00","00");
		namedPalette[0]=new TimestampedName(black,"Black");
		long brown=buildColorFromHex("99","33","00");
		namedPalette[1]=new TimestampedName(brown,"Brown");
		long oliveGreen=buildColorFromHex("33","33","00");
		namedPalette[2]=new TimestampedName(oliveGreen,"Olive Green");
		long darkGreen=buildColorFromHex("00","33","00");
		namedPalette[3]=new TimestampedName(darkGreen,"Dark Green");
		long darkTeal=buildColorFromHex("00","33","66");
		namedPalette[4]=new TimestampedName(darkTeal,"Dark Teal");
		long darkBlue=buildColorFromHex("00","00","80");
		namedPalette[5]=new TimestampedName(darkBlue,"Dark blue");
		long indigo=buildColorFromHex("33","33","99");
		namedPalette[6]=new TimestampedName(indigo,"Indigo");
		long darkGray=buildColorFromHex("3F","3F","3F");
		namedPalette[7]=new TimestampedName(darkGray,"Dark gray");
		long darkRed=buildColorFromHex("80","00","00");
		namedPalette[8]=new TimestampedName(darkRed,"Dark red");
		long orange=buildColorFromHex("FF","66","00");
		namedPalette[9]=new TimestampedName(orange,"Orange");
		long darkYellow=buildColorFromHex("80","80","00");
		namedPalette[10]=new TimestampedName(darkYellow,"Dark yellow");
		long green=buildColorFromHex("00","80","00");
		namedPalette[11]=new TimestampedName(green,"Green");
		long teal=buildColorFromHex("00","80","80");
		namedPalette[12]=new TimestampedName(teal,"Teal");
		long blue=buildColorFromHex("00","00","FF");
		namedPalette[13]=new TimestampedName(blue,"Blue");
		long blueGray=buildColorFromHex("66","66","99");
		namedPalette[14]=new TimestampedName(blueGray,"Blue gray");
		long gray=buildColorFromHex("7F","7F","7F");
		namedPalette[15]=new TimestampedName(gray,"Gray");
		long red=buildColorFromHex("FF","00","00");
		namedPalette[16]=new TimestampedName(red,"Red");
		long lightOrange=buildColorFromHex("FF","99","00");
		namedPalette[17]=new TimestampedName(lightOrange,"Light orange");
		long lime=buildColorFromHex("99","CC","00");
		namedPalette[18]=new TimestampedName(lime,"Lime");
		long seaGreen=buildColorFromHex("33","99","66");
		namedPalette[19]=new TimestampedName(seaGreen,"Sea green");
		long aqua=buildColorFromHex("33","CC","CC");
		namedPalette[20]=new TimestampedName(aqua,"Aqua");
		long lightBlue=buildColorFromHex("33","66","FF");
		namedPalette[21]=new TimestampedName(lightBlue,"Light blue");
		long violet=buildColorFromHex("80","00","80");
		namedPalette[22]=new TimestampedName(violet,"Violet");
		long lightGray=buildColorFromHex("BF","BF","BF");
		namedPalette[23]=new TimestampedName(lightGray,"Light gray");
		long pink=buildColorFromHex("FF","00","FF");
		namedPalette[24]=new TimestampedName(pink,"Pink");
		long gold=buildColorFromHex("FF","CC","00");
		namedPalette[25]=new TimestampedName(gold,"Gold");
		long yellow=buildColorFromHex("FF","FF","00");
		namedPalette[26]=new TimestampedName(yellow,"Yellow");
		long brightGreen=buildColorFromHex("00","FF","00");
		namedPalette[27]=new TimestampedName(brightGreen,"Bright green");
		long turquoise=buildColorFromHex("00","FF","FF");
		namedPalette[28]=new TimestampedName(turquoise,"Turquoise");
		long skyblue=buildColorFromHex("00","CC","FF");
		namedPalette[29]=new TimestampedName(skyblue,"Skyblue");
		long plum=buildColorFromHex("99","33","66");
		namedPalette[30]=new TimestampedName(plum,"Plum");
		long brightGray=buildColorFromHex("DF","DF","DF");
		namedPalette[31]=new TimestampedName(brightGray,"Bright gray");
		long rose=buildColorFromHex("FF","99","CC");
		namedPalette[32]=new TimestampedName(rose,"Rose");
		long tan=buildColorFromHex("FF","CC","99");
		namedPalette[33]=new TimestampedName(tan,"Tan");
		long lightYellow=buildColorFromHex("FF","FF","99");
		namedPalette[34]=new TimestampedName(lightYellow,"Light yellow");
		long lightGreen=buildColorFromHex("CC","FF","CC");
		namedPalette[35]=new TimestampedName(lightGreen,"Light green");
		long lightTurquoise=buildColorFromHex("CC","FF","FF");
		namedPalette[36]=new TimestampedName(lightTurquoise,"Light turquoise");
		long paleBlue=buildColorFromHex("99","CC","FF");
		namedPalette[37]=new TimestampedName(paleBlue,"Pale blue");
		long lavender=buildColorFromHex("CC","99","FF");
		namedPalette[38]=new TimestampedName(lavender,"Lavender");
		long white=buildColorFromHex("FF","FF","FF");
		namedPalette[39]=new TimestampedName(white,"White");
	}

	static void initGrayColors()
	{
		grayPalette[0]=new TimestampedName(0xFFFF00L,"Cyan");
		grayPalette[1]=new TimestampedName(0xFF00FFL,"Magenta");
		grayPalette[2]=new TimestampedName(0x7F7F00L,"DarkCyan");
		grayPalette[3]=new TimestampedName(0x7F007FL,"DarkMagenta");
		grayPalette[4]=new TimestampedName(0x1F1F1FL,"Gray87");
		grayPalette[5]=new TimestampedName(0x3F3F3FL,"Gray75");
		grayPalette[6]=new TimestampedName(0x5F5F5FL,"Gray62");
		grayPalette[7]=new TimestampedName(0x7F7F7FL,"Gray50");
		grayPalette[8]=new TimestampedName(0x9F9F9FL,"Gray37");
		grayPalette[9]=new TimestampedName(0xBFBFBFL,"Gray25");
		grayPalette[10]=new TimestampedName(0xDFDFDFL,"Gray12");
		grayPalette[11]=new TimestampedName(0xEFEFEFL,"Gray06");
	}

	public static void ensureInit()
	{
		// basePalette[0] stays null until the fillers run, so later calls return at once.
		if(basePalette[0]!=null)
			return;
		initBaseColors();
		initExtColors();
		initNamedColors();
		initGrayColors();
	}

	public static long parseFillColor(CEditWnd parent,String name)
	{
		// Case-insensitive keywords map to the fill codes -1, -2 and -3; other text goes to
		// parseColor, which also yields -1 for empty or unparseable input.
		if(StringUtil.compareIgnoreCase(name,"None")==0)
			return-1L;
		if(StringUtil.compareIgnoreCase(name,"Rect")==0)
			return-2L;
		if(StringUtil.compareIgnoreCase(name,"Hatch")==0)
			return-3L;
		return parseColor(parent,name);
	}

	public static int indexOfColorName(String name)
	{
		// Returns the first slot below colorCount whose name matches ignoring case, either as is
		// or with spaces removed, so "darkgreen" finds "Dark Green"; null, empty or unknown names
		// give -1.
		if(name==null||StringUtil.isEmptyString(name))
			return-1;

		initPalette();

		for(int i=0;i<colorCount;i++)
		{
			if(StringUtil.compareIgnoreCase(colorNames.getAt(i),name)==0)
				return i;
			if(TextUtils2.indexOfChar(colorNames.getAt(i),' ')>=0)
			{
				if(StringUtil.compareIgnoreCase(colorNames.getAt(i).replace(" ",""),name)==0)
					return i;
			}
		}
		return-1;
	}

	// Accepts a '#' hex value, a number or r,g,b triple, a palette name, or an expression evaluated in the editor.
	public static long parseColor(CEditWnd parent,String name)
	{
		if(StringUtil.isEmptyString(name))
			return-1L;

		try
		{
			// Hex digits are used as written with no byte reordering, so "#FF0000" gives 0xFF0000;
			// bad digits throw and end in -1.
			if(name.charAt(0)=='#')
				return Long.parseLong(name.substring(1),16);
			if(StringUtil.isDigitChar(name.charAt(0)))
			{
				CStringArray parts=StringUtil.splitByChar(name,',');
				// A single number is accepted only from 0 to 28 and returned as is; any other
				// value becomes 0xFFFFFF.
				if(parts.getCount()<3)
				{
					int v=StringUtil.parseIntValue(name);
					if(v<0||v>28)
						return 0xFFFFFFL;
					if(v==0)
						return 0L;
					return intToColor(v);
				}

				// Only the first three parts are used; Integer.parseInt throws on text such as "
				// 20", and the catch turns that into -1.
				parts.setSize(3);
				return ByteUtil.packRgb(Integer.parseInt(parts.getAt(0)),
					Integer.parseInt(parts.getAt(1)),
					Integer.parseInt(parts.getAt(2)));
			}

			int idx=indexOfColorName(name);
			if(idx>=0)
				return colorValues.getLong(idx);

			// With stride 4, each fixed array is searched only up to length/4: two base entries,
			// three extra entries and two extension entries.
			int count=basePalette.length;

			for(int j=0;j<count/stride;j++)
			{
				if(StringUtil.compareIgnoreCase(basePalette[j].name,name)==0)
					return basePalette[j].timestamp;
			}

			int ngrays=grayPalette.length;
			for(int i=0;i<ngrays/stride;i++)
			{
				if(StringUtil.compareIgnoreCase(grayPalette[i].name,name)==0)
					return grayPalette[i].timestamp;
			}

			int next=extPalette.length;
			for(int k=0;k<next/stride;k++)
			{
				if(StringUtil.compareIgnoreCase(extPalette[k].name,name)==0)
					return extPalette[k].timestamp;
			}

			if(parent==null)
				return-1L;

			// Each token is replaced by what MacroScript.loadDefaultScript returns for it, and the
			// results are joined with no separator before being read as a color.
			CStringArray tokens=StringUtil.splitTokens(name);
			for(int m=0;m<tokens.getCount();m++)
			{
				String val=MacroScript.loadDefaultScript(parent,tokens.getAt(m));
				tokens.set(m,val);
			}

			String joined=TextHelper.join(tokens,"");

			// A seven-character result starting with '#' is split into two-digit hex pairs at
			// positions 1, 3 and 5 and packed with ByteUtil.packRgb, unlike the raw '#' path
			// above.
			if(joined.length()==7&&joined.charAt(0)=='#')
			{
				String rHex=StringUtil.substringRange(joined,1,2);
				String gHex=StringUtil.substringRange(joined,3,2);
				String bHex=StringUtil.substringRange(joined,5,2);

				return ByteUtil.packRgb(TextUtils2.parseHex(rHex),
					TextUtils2.parseHex(gHex),
					TextUtils2.parseHex(bHex));
			}

			return VData.MakeData(parent,joined).getCOLORREF();
		}
		catch(Exception e)
		{
			return-1L;
		}
	}

	// Maps the special codes 0x2000000..0x2000003 to 0, -1, -2 and -3.
	public static long normalizeColor(long color)
	{
		// The -1, -2 and -3 results equal the codes parseFillColor returns for None, Rect and
		// Hatch.
		if(color==33554432L)
			return 0L;
		if(color==33554433L)
			return-1L;
		if(color==33554434L)
			return-2L;
		if(color==33554435L)
			return-3L;

		return color;
	}

	public static int initPalette()
	{
		ensureInit();

		// The lists are built once; repeat calls only return the stored count.
		if(initialized)
			return totalColors;
		initialized=true;

		ColorTable.ensureLoaded();

		// The profile value holds up to three ';'-separated names for base slots 5, 6 and 7;
		// setSize(3) makes the list exactly three long.
		CStringArray parts=StringUtil.splitByChar(CProfile.GetString("Color","AltName"),';');
		parts.setSize(3);

		int count=basePalette.length;

		int i=0;
		for(i=0;i<count;i++)
		{
			colorValues.appendLong(basePalette[i].timestamp);

			String tmp="";
			// Slots 0-4 always take a loaded string; slots 5-7 take a profile name, e.g. i=6 reads
			// parts[1], and fall back to string 6400+i when that name is empty.
			if(i>4)
				tmp=parts.getAt(i-5);
			if(StringUtil.isEmptyString(tmp))
				tmp=TextHelper.loadString(6400+i);
			colorNames.appendElement(tmp);
		}

		colorValues.getCount();

		paletteReady=true;
		paletteLimit=16;

		TextHelper.split(CProfile.GetString("Color","ExtName"),parts,';');
		parts.truncate(8);

		for(i=0;i<8;i++)
		{
			// Extension codes run from 0x100000B (i=0) to 0x1000012 (i=7); missing names become
			// ExtA to ExtH.
			long c=0x1000000L+i+11;
			String tmp=parts.getAt(i);
			if(tmp==null)
				tmp="";
			if(tmp.isEmpty())
				tmp=String.format("Ext%c",65+i);
			colorValues.appendLong(c);
			colorNames.appendElement(tmp);
			extPalette[i].timestamp=c;
		}

		count=namedPalette.length;
		for(i=0;i<count;i++)
		{
			colorValues.appendLong(namedPalette[i].timestamp);
			colorNames.appendElement(namedPalette[i].name);
		}

		// Only base, extension and named slots are searchable by name: 8+8+40 = 56.
		colorCount=colorValues.getCount();

		// User-defined colors follow the named ones and carry no name.
		for(i=0;i<8;i++)
		{
			long c=-1;
			String s=StringUtil.formatInt("User%d",i+1);
			// User1 to User8 come from the profile; an unset value (-1) becomes 0xFFFFFF.
			c=CProfile.GetColor(s);
			if(c==-1)
				c=0xFFFFFF;
			colorValues.appendLong(c);
			colorNames.appendElement("");
		}

		totalColors=colorValues.getCount();
		return totalColors;
	}
}
