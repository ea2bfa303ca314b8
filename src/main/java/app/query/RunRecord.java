/*
 * Holds one record's fixed fields (four strings, size, anchor, alignment and a flag word) plus a
 * list of TaggedText entries keyed by integer code. The entries are kept in ascending code order
 * so that lookups can stop early. Each named getter or setter maps to one code and goes through
 * getString/getInt or setEntryText/setIntEntry, which store numbers as decimal text. readFrom
 * fills a record from a BinaryReader in a fixed order that must match the stream's layout.
 * copyFrom and the copy constructor duplicate each entry, so a copy does not share TaggedText
 * objects with its source.
 */
package app.query;

import app.geom.TaggedText;
import app.names.TextUtils2;
import app.text.CharClass;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

public class RunRecord implements RunDefs
	{
	public int align;
	public int anchor;
	public String body;
	public String label;
	public String note;
	public String summary;
	/**
	 * Sorted ascending by TaggedText.code, and findEntry depends on that order, so entries should
	 * go in through addEntry or the setters and not be appended directly.
	 */
	public CObArray entries;
	/**
	 * Bit word read by the is... accessors. Some accessors test the same bit: isActive and
	 * isPrinting both test 1, isEnabled and isReadOnly both test 2, and isCollapsed, isSpaced and
	 * isWrapped all test 128.
	 */
	public int flags;
	public int height;
	public int width;

/**
 * The strings start empty and the size starts at 1 by 1; with no entries, every string getter
 * returns TextUtils2.emptyString() and every number getter returns 0.
 */
public RunRecord()
	{
	label = "";
	note = "";
	summary = "";
	body = "";
	entries = new CObArray();
	width = 1;
	height = 1;
	anchor = 0;
	align = 0;
	flags = 0;
	}


// Keeps the entries sorted by code.
public void addEntry(TaggedText p_field)
	{
	// Inserts before the first entry with a strictly larger code, so a code that is already
	// present gets the new entry after it. With codes 1, 5, 9, adding 5 gives 1, 5, 5, 9, and
	// findEntry keeps returning the earlier 5.
	for(int i = 0; i < entries.getCount(); i++)
		{
		TaggedText cps = (TaggedText)entries.getAt(i);

		if(cps.code > p_field.code)
			{
			entries.insertAt(i, p_field);

			return;
			}
		}

	// Reached when no larger code exists, including on an empty list, so the new entry goes last.
	entries.appendElement(p_field);
	}


/**
 * Splits the value at ESC characters. The first piece goes to code 13 via setTrailer and the
 * second to code 53 via setCaption; empty or missing pieces leave those entries untouched.
 */
void applyAttributes(String p_field)
	{
	if(p_field.isEmpty()) return;

	CStringArray field = new CStringArray();

	TextHelper.split(p_field, field, '\u001b', true, false);

	if(field.getCount() > 0 && !field.getAt(0).isEmpty()) setTrailer(field.getAt(0));

	if(field.getCount() > 1 && !field.getAt(1).isEmpty()) setCaption(field.getAt(1));

	}


public void clearCode()
	{
	// Null changes only an entry that already exists, leaving it with null text, which getString
	// then returns; when there is no code 9 entry, nothing is added.
	setCode(null);
	}


public void clearEntries()
	{
	entries.reset();
	}


public void clearStyleCode()
	{
	setStyleCode(null);
	}


public void clearSubtitle()
	{
	setSubtitle(null);
	}


public void copyFrom(RunRecord p_source)
	{
	label = p_source.label;
	note = p_source.note;
	summary = p_source.summary;
	body = p_source.body;
	width = p_source.width;
	height = p_source.height;
	anchor = p_source.anchor;
	align = p_source.align;
	flags = p_source.flags;

	// Drops this record's entries first, so the source's list replaces them instead of merging
	// with them; each source entry is copied, so later edits to either record do not reach the
	// other.
	clearEntries();

	for(int i = 0; i < p_source.entries.getCount(); i++)
		{
		TaggedText src = (TaggedText)p_source.entries.getAt(i);

		TaggedText o = new TaggedText(src);

		entries.appendElement(o);
		}

	}


public CObArray copyEntries(CObArray p_entryList)
	{
	CObArray copy = new CObArray();

	// A null list yields a new empty list, so the copy constructor always ends up with a non-null
	// entries list.
	if(p_entryList == null) return copy;

	for (Object ex: p_entryList) 
		{
		TaggedText cps = (TaggedText)ex;
		TaggedText nf = new TaggedText(cps);
		copy.addElement(nf);
		}

	return copy;
	}


// Entries are sorted by code, so the search stops at the first larger code.
public TaggedText findEntry(int p_key)
	{
	// Null slots are skipped. Because codes ascend, the scan gives up as soon as it passes p_key:
	// looking for 7 among 1, 5, 9 stops at 9 and returns null.
	for(int i = 0; i < entries.getCount(); i++)
		{
		TaggedText field = (TaggedText)entries.getAt(i);

		if(field == null) continue;

		if(field.code == p_key) return field;

		if(field.code > p_key) return null;
		}

	return null;
	}


public String getAccent()
	{
	return getString(14);
	}


public String getAltLabel()
	{
	return getString(16);
	}


public int getAccentValue()
	{
	return getInt(54);
	}


public String getAltText()
	{
	return getString(4);
	}


/**
 * Reads through getInt, so the result is always within the int range; setLongEntry narrows values
 * the same way.
 */
public long getLong(int p_key)
	{
	return getInt(p_key);
	}


public long getOffsetX()
	{
	return getLong(24);
	}


public long getOffsetY()
	{
	return getLong(25);
	}


public long getStartTime()
	{
	return getLong(23);
	}


public String getBadge()
	{
	return getString(19);
	}


public int getBadgeValue()
	{
	return getInt(20);
	}


public int getDepth()
	{
	return getInt(21);
	}


public String getBorderName()
	{
	return getString(30);
	}


public int getBottomGap()
	{
	return getInt(48);
	}


public String getColorName()
	{
	return getString(47);
	}


public int getColBreak()
	{
	return getInt(50);
	}


public long getColSpacing()
	{
	return getLong(26);
	}


public String getCode()
	{
	return getString(9);
	}


public String getDefaultText()
	{
	return getString(53);
	}


public String getFillText()
	{
	return getString(5);
	}


public String getFontFace()
	{
	return getString(39);
	}


public String getFootText()
	{
	return getString(34);
	}


public String getFooter()
	{
	return getString(15);
	}


public String getFormatName()
	{
	return getString(29);
	}


public String getGroupText()
	{
	return getString(33);
	}


public String getLeader()
	{
	return getString(0);
	}


public String getLabelText()
	{
	return getString(1);
	}


public int getLeftGap()
	{
	return getInt(38);
	}


public String getLink()
	{
	return getString(6);
	}


// Turns the mask pattern held in note into control-character codes.
public String getMaskedText()
	{
	// A note that StringUtil.isEmptyString reports as empty is returned unchanged.
	if(StringUtil.isEmptyString(note)) return note;

	String out = "";

	// By default a five-character "mask=" prefix is assumed and skipped, and '*' is turned into
	// code 3.
	int i = 5;

	boolean mask = true;

	// When this check reports that the first five characters don't match "mask=", parsing starts
	// at index 0 and '*' is copied unchanged.
	if(StringUtil.regionNotEqualsIgnoreCase(note, "mask=", 5))
		{
		i = 0;
		mask = false;
		}

	while(i < note.length())
		{
		char c = note.charAt(i);

		// A quote character starts a literal run that is copied up to the same quote character.
		// The closing quote is skipped by the i++ below, and an unmatched quote copies the rest of
		// the note.
		if(CharClass.isQuote(c))
			{
			while(++i < note.length() && note.charAt(i) != c) out += note.charAt(i);
			}

		else
			{
			// Uppercasing makes the letter codes case-insensitive, so 'm' and 'M' both give 13;
			// characters with no code are copied in their original case. Example: "mask=0*'ab'"
			// gives code 1, then code 3, then "ab".
			char uc = ("" + c).toUpperCase().charAt(0);

			switch(uc)
				{
				case '0':
					out += (char)1;
					break;

				case '*':
					out += (char)(mask ? 3 : c);
					break;

				case 'M':
					out += (char)13;
					break;

				case 'D':
					out += (char)4;
					break;

				case 'Y':
					out += (char)25;
					break;

				case 'X':
					out += (char)24;
					break;

				case '#':
					out += (char)2;
					break;

				default:
					out += c;
					break;
				
				}

			}

		i++;
		}

	return out;
	}


public String getPrefix()
	{
	return getString(32);
	}


public String getPlaceholder()
	{
	return getString(31);
	}


public String getPrefixText()
	{
	return getString(18);
	}


public String getPart()
	{
	return getString(12);
	}


public int getRowCount()
	{
	return getInt(22);
	}


public long getRowSpacing()
	{
	return getLong(27);
	}


public String getRemark()
	{
	return getString(28);
	}


public int getSpan()
	{
	return getInt(90);
	}


public String getStyleName()
	{
	return getString(2);
	}


public int getStretch()
	{
	return getInt(37);
	}


public String getSuffix()
	{
	return getString(8);
	}


public String getSymbol()
	{
	return getString(17);
	}


public String getSymbolText()
	{
	return getString(35);
	}


public String getTitleText()
	{
	return getString(10);
	}


public String getTooltip()
	{
	return getString(13);
	}


public int getTopGap()
	{
	return getInt(36);
	}


public String getTopText()
	{
	return getString(3);
	}


public int getWeight()
	{
	return getInt(52);
	}


/**
 * Returns the stored text, which can be null after a clear... call; a missing code gives
 * TextUtils2.emptyString().
 */
public String getString(int p_key)
	{
	TaggedText field = findEntry(p_key);

	if(field != null) return field.text;

	return TextUtils2.emptyString();
	}


public RunRecord(RunRecord p_source)
	{
	label = p_source.label;
	note = p_source.note;
	summary = p_source.summary;
	body = p_source.body;
	width = p_source.width;
	height = p_source.height;
	flags = p_source.flags;
	anchor = p_source.anchor;
	align = p_source.align;
	// copyEntries copies each entry, so this record owns its own TaggedText objects.
	entries = copyEntries(p_source.entries);
	}


public void setAccentValue(int p_value)
	{
	setIntEntry(54, p_value);
	}


public void setAltText(String p_alt)
	{
	setEntryText(4, p_alt);
	}


/**
 * Code 42 is where readFrom stores the colour value.
 */
public void setLongValue(long p_value)
	{
	setLongEntry(42, p_value);
	}


public void setLongEntry(int p_key, long p_value)
	{
	// The cast keeps only the low 32 bits, so a long above Integer.MAX_VALUE is stored wrapped.
	setIntEntry(p_key, (int)p_value);
	}


public void setIntEntry(int p_key, int p_value)
	{
	// An existing entry is overwritten with the decimal text, even for 0; for example, 12 becomes
	// "12".
	TaggedText field = findEntry(p_key);

	if(field != null)
		{
		field.text = "" + p_value;

		return;
		}

	// Without an existing entry, 0 is not stored; getInt returns 0 for a missing code anyway, so
	// both cases read the same.
	if(p_value != 0) addEntry(new TaggedText(p_key, p_value));
	}


public void setEntryText(int p_key, String p_text)
	{
	TaggedText field = findEntry(p_key);

	if(field != null)
		{
		field.text = p_text;

		return;
		}

	// Null or empty text never creates an entry, but an existing entry is overwritten with
	// whatever is passed, null included.
	if(p_text != null && !StringUtil.isEmptyString(p_text)) addEntry(new TaggedText(p_key, p_text));
	}


// The first value is a bit mask telling which of the optional values follow.
public void readFrom(BinaryReader p_in)
	{
	// Each set bit means one value follows. The reads must stay in this exact order, which is not
	// bit order (8 comes after 128, and 512 after 8192), or later values land in the wrong fields.
	int numEntries = p_in.readShort();

	if((numEntries & 1) != 0) label = CIO.Encode(p_in);

	if((numEntries & 2) != 0) note = CIO.Encode(p_in);

	if((numEntries & 4) != 0) summary = CIO.Encode(p_in);

	if((numEntries & 16) != 0) setLabelText(CIO.Encode(p_in));

	if((numEntries & 32) != 0) setLeader(CIO.Encode(p_in));

	if((numEntries & 64) != 0) setSuffixText(CIO.Encode(p_in));

	if((numEntries & 128) != 0) setPrefixText(CIO.Encode(p_in));

	if((numEntries & 8) != 0) setTooltipText(CIO.Encode(p_in));

	if((numEntries & 1024) != 0) body = CIO.Encode(p_in);

	if((numEntries & 4096) != 0) setMark(CIO.Encode(p_in));

	if((numEntries & 16384) != 0) setCaptionText(CIO.Encode(p_in));

	if((numEntries & 8192) != 0) applyAttributes(CIO.Encode(p_in));

	if((numEntries & 512) != 0) setHeaderText(CIO.Encode(p_in));

	// Bits 2048 and 256 carry short values after all the strings, and width is read whatever the
	// bits say.
	if((numEntries & 2048) != 0) anchor = p_in.readShort();

	if((numEntries & 256) != 0) align = p_in.readShort();

	width = p_in.readShort();

	// Bit 32768 selects 32-bit height and flags instead of 16-bit ones; comparing the int with
	// 0.0F works the same as a nonzero test.
	if((numEntries & 32768) != 0.0F)
		{
		height = p_in.readInt();
		flags = p_in.readInt();
		}

	else
		{
		height = p_in.readShort();
		flags = p_in.readShort();
		}

	// From here every value is read in a fixed order regardless of the mask. Entries that existed
	// before readFrom are overwritten, even with 0 or empty text, while missing ones are created
	// only for nonzero or nonempty values.
	CIO io = new CIO(p_in);

	setBadgeValue(io.GetInt());
	setSymbolText(io.Get());
	setAnnotation(io.Get());
	setPrefixCode(io.Get());
	setTopGap(io.GetInt());
	setStretchValue(io.GetInt());
	setLeftGap(io.GetInt());
	setHeading(io.Get());
	setFootText(io.Get());
	setRowBreak(io.GetInt());
	setDepthValue(io.GetInt());
	setFontCode(io.Get());

	long col = io.GetColor();

	// A colour equal to 0x02000000 is not stored; any other value goes under code 42.
	if(col != 0x02000000) setLongValue(col);

	setRightGap(io.GetInt());
	setPadding(io.GetInt());
	setLimitValue(io.GetInt());
	setBottomGap(io.GetInt());
	setColBreak(io.GetInt());
	// This value is read and discarded so that the following reads stay aligned with the stream.
	io.Get();

	setWeightValue(io.GetInt());
	setAccentValue(io.GetInt());
	}


/**
 * Applies MacroScript.replaceText to body and then to entries with codes 0, 1, 17 and 18, the
 * codes written by setLeader, setLabelText, setSuffixText and setPrefixText. Other entries, and
 * entries with null or empty text, are left as they are.
 */
public void replaceText(String p_searchText, String p_replaceText)
	{
	StringBuffer o = new StringBuffer(body);

	MacroScript.replaceText(o, p_searchText, p_replaceText);

	body = o.toString();

	for(int i = 0; i < entries.getCount(); i++)
		{
		TaggedText tc = (TaggedText)entries.getAt(i);

		if(tc == null) continue;

		if(StringUtil.isEmptyString(tc.text)) continue;

		switch(tc.code)
			{
			case 0:
			case 1:
			case 17:
			case 18:
				{
				StringBuffer o1 = new StringBuffer(tc.text);
				MacroScript.replaceText(o1, p_searchText, p_replaceText);
				tc.text = o1.toString();
				break;
				}

			default:
				break;
			}

		}

	}


public void setAnnotation(String p_annotation)
	{
	setEntryText(31, p_annotation);
	}


public void setBottomGap(int p_gap)
	{
	setIntEntry(48, p_gap);
	}


public void setBadgeValue(int p_badgeValue)
	{
	setIntEntry(20, p_badgeValue);
	}


public void setCaption(String p_caption)
	{
	setEntryText(53, p_caption);
	}


public void setCaptionText(String p_captionText)
	{
	setEntryText(14, p_captionText);
	}


public void setCode(String p_code)
	{
	setEntryText(9, p_code);
	}


public void setColBreak(int p_colBreak)
	{
	setIntEntry(50, p_colBreak);
	}


public void setDefaultText(String p_defaultText)
	{
	setEntryText(10, p_defaultText);
	}


public void setDepthValue(int p_depth)
	{
	setIntEntry(41, p_depth);
	}


public void setEndTime(long p_timeEnd)
	{
	setLongEntry(25, p_timeEnd);
	}


public void setMaster(String p_master)
	{
	setEntryText(8, p_master);
	}


public void setFontCode(String p_fontCode)
	{
	setEntryText(39, p_fontCode);
	}


public void setFootText(String p_footText)
	{
	setEntryText(34, p_footText);
	}


public void setHeaderText(String p_header)
	{
	setEntryText(47, p_header);
	}


public void setHeading(String p_group)
	{
	setEntryText(33, p_group);
	}


public void setHorizontalOffset(long p_offset)
	{
	setLongEntry(24, p_offset);
	}


public void setIconPath(String p_iconPath)
	{
	setEntryText(12, p_iconPath);
	}


public void setLabelText(String p_label)
	{
	setEntryText(1, p_label);
	}


public void setLeader(String p_leader)
	{
	setEntryText(0, p_leader);
	}


public void setLeftGap(int p_gap)
	{
	setIntEntry(38, p_gap);
	}


public void setLimitValue(int p_limit)
	{
	setIntEntry(45, p_limit);
	}


public void setMark(String p_mark)
	{
	setEntryText(6, p_mark);
	}


public void setOffsetX(long p_timeColSpacing)
	{
	setLongEntry(26, p_timeColSpacing);
	}


public void setOffsetY(long p_timeRowSpacing)
	{
	setLongEntry(27, p_timeRowSpacing);
	}


public void setPadding(int p_padding)
	{
	setIntEntry(44, p_padding);
	}


public void setPrefixCode(String p_prefixCode)
	{
	setEntryText(32, p_prefixCode);
	}


public void setPrefixText(String p_prefixText)
	{
	setEntryText(18, p_prefixText);
	}


public void setRef(String p_move)
	{
	setEntryText(7, p_move);
	}


public void setRemark(String p_remark)
	{
	setEntryText(28, p_remark);
	}


public void setRightGap(int p_gap)
	{
	setIntEntry(43, p_gap);
	}


public void setRowBreak(int p_rowBreak)
	{
	setIntEntry(40, p_rowBreak);
	}


public void setSpacing(int p_spacing)
	{
	setIntEntry(22, p_spacing);
	}


public void setStepTime(long p_timeUnit)
	{
	setLongEntry(23, p_timeUnit);
	}


public void setStepValue(int p_timeValue)
	{
	setIntEntry(21, p_timeValue);
	}


public void setStretchValue(int p_stretch)
	{
	setIntEntry(37, p_stretch);
	}


public void setStyleCode(String p_styleCode)
	{
	setEntryText(2, p_styleCode);
	}


public void setSubtitle(String p_subtitle)
	{
	setEntryText(3, p_subtitle);
	}


public void setSuffixText(String p_suffix)
	{
	setEntryText(17, p_suffix);
	}


public void setSymbolText(String p_symbolText)
	{
	setEntryText(35, p_symbolText);
	}


public void setTitleInner(String p_titleInner)
	{
	setEntryText(5, p_titleInner);
	}


public void setTooltipText(String p_tooltipText)
	{
	setEntryText(19, p_tooltipText);
	}


public void setTopGap(int p_gap)
	{
	setIntEntry(36, p_gap);
	}


public void setTrailer(String p_part)
	{
	setEntryText(13, p_part);
	}


public void setUnit(String p_unit)
	{
	setEntryText(11, p_unit);
	}

public String getUnitText()
	{
	return getString(11);
	}


public void setWeightValue(int p_format)
	{
	setIntEntry(52, p_format);
	}


/**
 * A missing code, null text or text that is not a decimal int all give 0: a stored "12" gives 12,
 * and "1.5" gives 0.
 */
public int getInt(int p_key)
	{
	TaggedText field = findEntry(p_key);

	if(field != null)
		{
		try
			{
			return Integer.parseInt(field.text);
			}

		catch(Exception e) {}

		return 0;
		}

	return 0;
	}


public boolean isActive()
	{
	return (flags & 1) != 0;
	}


public boolean isBlank()
	{
	return (flags & 64) != 0;
	}


public boolean isCentered()
	{
	return (flags & 256) != 0;
	}


public boolean isCollapsed()
	{
	return (flags & 128) != 0;
	}


public boolean isDirty()
	{
	return (flags & 1024) != 0;
	}


public boolean isEnabled()
	{
	return (flags & 2) != 0;
	}


public boolean isFixed()
	{
	return (flags & 4) != 0;
	}


public boolean isHeaderRow()
	{
	return (flags & 2048) != 0;
	}


public boolean isHidden()
	{
	return (flags & 4096) != 0;
	}


public boolean isItalic()
	{
	return (flags & 32) != 0;
	}


public boolean isLocked()
	{
	return (flags & 16) != 0;
	}


/**
 * Tests the same bit as isActive, so the two always agree.
 */
public boolean isPrinting()
	{
	return (flags & 1) != 0;
	}


/**
 * Tests the same bit as isEnabled.
 */
public boolean isReadOnly()
	{
	return (flags & 2) != 0;
	}


public boolean isRequired()
	{
	return (flags & 8) != 0;
	}


/**
 * Tests the same bit as isCollapsed and isWrapped.
 */
public boolean isSpaced()
	{
	return (flags & 128) != 0;
	}


public boolean isStrike()
	{
	return (flags & 8192) != 0;
	}


public boolean isUnderline()
	{
	return (flags & 512) != 0;
	}


public boolean isWrapped()
	{
	return (flags & 128) != 0;
	}


/**
 * Runs CTokenArray.replaceTokens on body and on each entry's text, passing null for a null entry,
 * and returns true if any call returned true. The loop does not stop at the first hit, so every
 * entry is passed.
 */
public boolean matchesTokens(CStringArray p_tc, CStringArray p_tagValues)
	{
	boolean found = CTokenArray.replaceTokens(body, p_tc, p_tagValues);

	for(int j = 0; j < entries.getCount(); j++)
		{
		TaggedText entry = (TaggedText)entries.getAt(j);

		String s = entry != null ? entry.text : null;

		boolean thisFound = CTokenArray.replaceTokens(s, p_tc, p_tagValues);
		if(thisFound) found = true;
		}

	return found;
	}

}
