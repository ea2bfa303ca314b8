/*
 * Implements an edit box that shows its value as a row of equal-width character cells, with the
 * cell count from getWordLimit. The value is kept twice: as the text string and as the words array
 * with one entry per cell. rebuildWords fits text into words, and joinWords writes words back into
 * text, so every edit changes words at cursor, joins, then rebuilds. paint draws the cell shapes
 * through paintCell, then draws each glyph by setting the static currentWord and wordRect that
 * drawText reads. dataValue holds the committed value used by isModified, commitValue and, for
 * linked bound boxes, getText.
 */
package app.tabs;

import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.MacroScript;
import app.query.RunRecord;
import app.text.CharClass;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;

public class WordEditBox extends TextItem
{
    /**
     * Read two ways: by isHighlighted as a set of characters when bit 0x10 is set, and by paint as
     * comma-separated cell indices when any bit of 0xe0 is set.
     */
    private String highlightSpec;
    /**
     * One entry per cell, rebuilt from text by rebuildWords after every change to text, so the two
     * must be kept in step.
     */
    private CWordArray words;
    private VData dataValue;
    /**
     * Style bit flags. In paintCell, 1 selects rounded cells and 2 ovals. Bit 4 lays cells over
     * the inner rect shifted by the scroll offset. Bit 0x10 leaves cells holding a character from
     * highlightSpec undrawn, and 0x20, 0x40 and 0x80 select the frame and stroke variants.
     */
    private int cellStyle;
    /**
     * Gap between neighbouring cells; half of it is taken from each side of a cell, both in paint
     * and in getWordRect.
     */
    private int spacing;
    /**
     * Cell index where the next insert or delete applies; selectRange keeps it in 0..wordLimit,
     * and editing methods refuse to act at wordLimit itself.
     */
    private int cursor;
    // Glyph currently being drawn and its rectangle, shared with drawText
    static RectBox wordRect = new RectBox();
    static int currentWord = 0;

    public WordEditBox()
    {
        highlightSpec = "";
        words = new CWordArray();
        dataValue = new VData();
        cellStyle = 0;
        spacing = 0;
        cursor = 0;
    }

    public WordEditBox(WordEditBox other)
    {
        super(other);
        highlightSpec = "";
        words = new CWordArray();
        dataValue = new VData();
        cellStyle = 0;
        spacing = 0;
        cursor = 0;
        // Overwrites the defaults set just above; dataValue is not copied and stays a fresh empty
        // VData.
        cellStyle = other.cellStyle;
        spacing = other.spacing;
        highlightSpec = other.highlightSpec;
        cursor = other.cursor;
        words.assignFrom(other.words);
    }

    // Draws one character cell in the shape selected by the style bits
    public void paintCell(CanvasDrawer drawer, RectBox cellRect, boolean highlighted)
    {
        int style = cellStyle;
        // Bits are tested in priority order, so 1 wins over 2 and both win over 0x40 and 0x80;
        // exactly one shape variant is drawn per cell.
        if ((style & 1) != 0)
        {
            // Corner radius is a fifth of the shorter side, e.g. a 40x25 cell gets radius 5.
            int radius = StringUtil.minInt(cellRect.width(), cellRect.height()) / 5;
            drawer.drawRoundRect(cellRect, new Point2(radius, radius));
        } else if ((style & 2) != 0)
        {
            drawer.fillOval(cellRect);
        } else
        {
            if ((style & 0x40) != 0)
            {
                int lineHeight = CProfile.GetTboxLineHeight();
                // Highlighted cells get a stroke over the full height; others only over the bottom
                // height/lineHeight, e.g. height 30 and lineHeight 3 start the stroke 10 above the
                // bottom.
                int lineTop = highlighted ? cellRect.getTop() : cellRect.getBottom() - cellRect.height() / lineHeight;
                drawer.movePen(cellRect.getLeft(), lineTop);
            } else
            {
                if ((style & 0x80) == 0)
                {
                    drawer.drawRect(cellRect);
                    if (highlighted && (cellStyle & 0x20) != 0)
                    {
                        long frameColor = ColorTable.resolveColor(borderColor);
                        // Each style change is bracketed by backupState and restoreStateBackup so
                        // the next cell is drawn with the mode paint set up.
                        drawer.backupState();
                        drawer.setStyleParam(6, 0, frameColor);
                        drawer.drawRect(cellRect);
                        drawer.restoreStateBackup();
                        int lineScreen = CProfile.GetTboxLineScreen();
                        drawer.backupState();
                        drawer.setStyleParam(0, lineScreen, frameColor);
                        drawer.movePen(cellRect.getLeft(), cellRect.getTop());
                        drawer.moveTo(cellRect.getLeft(), cellRect.getBottom());
                        drawer.restoreStateBackup();
                    }
                    // Returning here skips the shared stroke below, so plain rectangle cells get
                    // no extra line.
                    return;
                }
                // With bit 0x80, unhighlighted cells get no mark at all.
                if (!highlighted)
                    return;
                int lineHeight = CProfile.GetTboxLineHeight();
                int lineTop = cellRect.getBottom() - cellRect.height() / lineHeight;
                drawer.movePen(cellRect.getLeft(), lineTop);
            }
            // Ends the stroke started by movePen at the bottom-left corner; both the 0x40 and 0x80
            // paths arrive here.
            drawer.moveTo(cellRect.getLeft(), cellRect.getBottom());
        }
    }

    @Override
    public void readState(BinaryReader reader)
    {
        super.readState(reader);
        int word = reader.readShort();
        // The low byte is cellStyle. Bit 0x100 means a spacing value follows and bit 0x200 means a
        // maximum length follows. Each read consumes the stream, so the order must stay.
        cellStyle = word & 0xff;
        if ((word & 0x100) != 0)
            spacing = reader.readShort();
        // highlightSpec is read only when a bit in 0xf0 is set; otherwise it keeps its previous value.
        if ((cellStyle & 0xf0) != 0)
            highlightSpec = CIO.Encode(reader);
        if ((word & 0x200) != 0)
            setMaxLength(reader.readShort());
        // Cursor returns to the first cell and words is refilled, so it matches text and the cell
        // count as they stand after the whole record is read.
        cursor = 0;
        rebuildWords();
    }

    @Override
    public boolean selectRange(int rangeStart, int rangeEnd)
    {
        int wordLimit = getWordLimit();
        // rangeEnd is ignored. An out-of-range start puts cursor at wordLimit, e.g. limit 5 and
        // start -1 give 5, where insertAtCursor refuses input.
        cursor = rangeStart;
        if (rangeStart < 0 || rangeStart > wordLimit)
            cursor = wordLimit;
        return true;
    }

    @Override
    public void paint(CanvasDrawer drawer, RectBox bounds)
    {
        super.paintSelf(drawer);
        CWordArray highlightCodes = new CWordArray();
        // With any of bits 0x20, 0x40 or 0x80 set, highlightSpec is read as comma-separated cell indices,
        // so "0,3" marks the first and fourth cells. isHighlighted reads the same highlightSpec as a set
        // of characters.
        if ((cellStyle & 0xe0) != 0)
        {
            CStringArray tokens = new CStringArray();
            TextHelper.split(highlightSpec, tokens, ',');
            for (int index = 0; index < tokens.getCount(); index++)
                highlightCodes.appendLong(StringUtil.parseIntValue(tokens.getAt(index)));

        }
        // Drawer state is saved in three layers, and they are undone in reverse order before
        // glyphs are drawn, so glyphs use the drawer's earlier mode.
        drawer.saveState();
        int savedMode = drawer.setMode(1);
        drawer.backupState();
        drawer.setStyleMode(5);
        int wordLimit = getWordLimit();
        RectBox baseRect;
        // This choice of base rectangle and scroll shift is repeated in getWordRect, and the two
        // must agree or glyphs drift out of their cells.
        if ((cellStyle & 4) != 0)
            baseRect = getInnerRect();
        else
            baseRect = getContentBounds(false);

        if ((cellStyle & 4) != 0)
            baseRect.add(new RectBox(getScrollOffset(), 0, 0, 0));
        // Integer division; width 100 with 8 cells gives 12 per cell and leaves 4 pixels unused.
        // getWordLimit is at least 1, so this cannot divide by zero.
        int cellWidth = baseRect.width() / wordLimit;
        // Without bit 4 but with any of 0xe0, a frame is drawn around the whole row, inset by half
        // the spacing.
        if ((cellStyle & 4) == 0 && (cellStyle & 0xe0) != 0)
        {
            baseRect.inflate(-spacing / 2, 0);
            GridView.drawImage(drawer, baseRect);
            if ((cellStyle & 0x20) != 0)
            {
                int lineScreen = CProfile.GetTboxLineScreen();
                long frameColor = ColorTable.resolveColor(borderColor);
                drawer.backupState();
                drawer.setStyleParam(0, lineScreen, frameColor);
                drawer.drawRect(baseRect);
                drawer.restoreStateBackup();
            } else
            {
                drawer.drawRect(baseRect);
            }
        }
        // Cells whose character appears in highlightSpec (isHighlighted) get no background or shape at
        // all. Cells whose index is listed in highlightCodes are drawn with highlighted set.
        for (int wordIndex = 0; wordIndex < wordLimit; wordIndex++)
            if (!isHighlighted(wordIndex))
            {
                RectBox variantRect = new RectBox(baseRect);
                // With bit 4 the first cell keeps the row's left edge and the last keeps its right
                // edge. Otherwise, with left 0, cellWidth 20 and spacing 4, cell 2 spans 42 to 58.
                if (wordIndex > 0 || (cellStyle & 4) == 0)
                    variantRect.setLeft(variantRect.getLeft() + wordIndex * cellWidth + spacing / 2);
                if (wordIndex < wordLimit - 1 || (cellStyle & 4) == 0)
                    variantRect.setRight(variantRect.getLeft() + cellWidth - spacing);
                GridView.drawImage(drawer, variantRect);
                boolean highlightVariant = false;
                // Linear scan of the parsed indices; repeated indices have no extra effect.
                for (int codeIndex = 0; codeIndex < highlightCodes.getCount(); codeIndex++)
                    if (highlightCodes.getIntAt(codeIndex) == wordIndex)
                        highlightVariant = true;

                paintCell(drawer, variantRect, highlightVariant);
            }

        drawer.restoreStateBackup();
        drawer.setMode(savedMode);
        drawer.restoreSavedState(-1);
        for (int wordIndex = 0; wordIndex < words.getCount(); wordIndex++)
        {
            // Codes of 32 and below, such as spaces and the zero padding from rebuildWords, leave
            // the cell blank.
            currentWord = words.getIntAt(wordIndex);
            if (currentWord > 32)
            {
                wordRect = getWordRect(wordIndex);
                drawer.setColor(ColorTable.resolveColor(getTextColor()));
                paintDefault(drawer);
            }
        }

    }

    @Override
    public boolean insertText(String inputText, boolean replace)
    {
        return insertAtCursor(inputText, replace);
    }

    @Override
    public boolean insertAtCursor(String inputText, boolean replace)
    {
        // Refusals happen before any state changes, so a rejected input leaves words, text and
        // cursor untouched.
        if (!isWritable())
        {
            reportError(256);
            return false;
        }
        if (isBound() && (isProtected() || getForm().isBusy()))
            return false;
        int length = StringUtil.length(inputText);
        if (isSingleByte())
        {
            // One high character rejects the whole input, not just that character.
            for (int charIndex = 0; charIndex < length; charIndex++)
                if (CharClass.isHighChar(inputText.charAt(charIndex)))
                    return false;

        }
        if (isNumeric())
        {
            for (int charIndex = 0; charIndex < length; charIndex++)
            {
                char currentChar = inputText.charAt(charIndex);
                // Numeric boxes accept only digits, plus, minus and space; any other character
                // rejects all of the input.
                if (!StringUtil.isDigitChar(currentChar) && currentChar != '+' && currentChar != '-' && currentChar != ' ')
                    return false;
            }

        }
        int wordLimit = getWordLimit();
        // A cursor at wordLimit, as left by an out-of-range selectRange, blocks insertion.
        if (cursor < 0 || cursor >= wordLimit)
            return false;
        CWordArray newWords = new CWordArray();
        TextHelper.appendChars(newWords, inputText);
        // Everything from the cursor onward is cut before inserting, so typing replaces the rest
        // of the value rather than shifting it right.
        if (cursor < words.getCount())
            words.resize(cursor);
        words.insertAll(cursor, newWords.toArray());
        // Trims overflow past the last cell. With limit 5 and cursor 4, inserting "xy" loses 'y',
        // and cursor becomes 6 and is then clamped to 4.
        words.resize(wordLimit);
        // Text is rebuilt from words, cased, and split again, so case changes reach the cells.
        joinWords();
        applyCase();
        rebuildWords();
        // With replace set, cursor stays on the same cell.
        if (!replace)
        {
            cursor += newWords.getCount();
            if (cursor >= wordLimit)
                cursor = wordLimit - 1;
        }
        // Change notifications run only after words and text are consistent.
        markEdited();
        fireChanged();
        setPending(false);
        invalidate();
        return true;
    }

    public void paintDefault(CanvasDrawer drawer)
    {
        drawText(drawer, 0, 0);
    }

    public void drawText(CanvasDrawer drawer, int offsetX, int offsetY)
    {
        // Relies on paint having set currentWord and wordRect first; code 0 or an empty conversion
        // draws nothing.
        if (currentWord == 0)
            return;
        String glyphText = TextHelper.charToString(currentWord);
        if (StringUtil.isEmptyString(glyphText))
            return;
        // Offsets are added to the glyph rectangle's top-left corner; paintDefault passes zero for
        // both.
        int drawX = wordRect.getLeft() + offsetX;
        int drawY = wordRect.getTop() + offsetY;
        int savedMode = drawer.setMode(1);
        drawer.setFlags(font.styleFlags);
        drawer.drawTextAt(drawX, drawY, glyphText);
        drawer.restoreFont();
        drawer.setMode(savedMode);
    }

    @Override
    public boolean onArrowKey(int key)
    {
        if (!isEditable())
            return false;
        if (!isWritable())
            return false;
        int adjustedCursor = cursor;
        int wordLimit = getWordLimit();
        // Cursor is clamped into 0..wordLimit before moving, so a cursor left at wordLimit steps
        // back to the last cell on '%' or '&'.
        if (adjustedCursor < 0)
            adjustedCursor = 0;
        if (adjustedCursor > wordLimit)
            adjustedCursor = wordLimit;
        switch (key)
        {
        case '%':
        case '&':
            // '%' and '&' step back one cell and fail on the first cell; '\'' and '(' step forward
            // and fail on the last cell.
            if (adjustedCursor < 1)
                return false;
            adjustedCursor--;
            break;

        case '\'':
        case '(':
            if (adjustedCursor >= wordLimit - 1)
                return false;
            adjustedCursor++;
            break;

        case '$':
            adjustedCursor = 0;
            break;

        case '#':
            adjustedCursor = wordLimit - 1;
            break;
        }
        // Other keys leave the cursor unchanged and succeed only if it already lies inside a cell.
        if (adjustedCursor < 0 || adjustedCursor >= wordLimit)
            return false;
        cursor = adjustedCursor;
        return true;
    }

    @Override
    public void applyData(RunRecord record)
    {
        super.applyData(record);
        // Words are refilled from the new record's text and the cursor returns to the first cell.
        rebuildWords();
        cursor = 0;
        resetCursor();
    }

    @Override
    public boolean pasteEmpty()
    {
        // Both arguments are ignored by applyTextChange, which resets to the default value.
        return applyTextChange((String)null, (String)null);
    }

    @Override
    public int getType()
    {
        return 3;
    }

    @Override
    public boolean applyTextChange(String oldValue, String newValue)
    {
        // Refuses when the row index lies past the form's record count; otherwise text becomes the
        // default value.
        if (getRowIndex() >= getForm().getRecordCount())
            return false;
        setText(getDefaultValue().getM_str());
        resetCache();
        invalidate();
        return true;
    }

    public boolean resetCursor()
    {
        return selectRange(0, 0);
    }

    @Override
    public void onActivate()
    {
        // Value is synced before the base activation runs.
        syncValue();
        super.onActivate();
    }

    @Override
    public void scrollToCursor()
    {
    }

    @Override
    public boolean onPrepare()
    {
        super.onPrepare();
        // The argument differs by insert mode, but clear in this class does not read it.
        clear(getForm().isInsertMode() ? 2 : 1);
        setDirty(false);
        setTouched(false);
        updateState();
        return true;
    }

    @Override
    public int onLeave()
    {
        // Returns 0 when the box cannot take input, else 2 after the base leave handling.
        if (!canTakeInput())
            return 0;
        if (isBound())
            invalidate();
        super.onLeave();
        scrollToCursor();
        return 2;
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    @Override
    public boolean canTakeInput()
    {
        // Unbound boxes always accept input; bound ones need every condition below, including a
        // size of at least 1x1.
        if (!isBound())
            return true;
        if (!isEnabled())
            return false;
        if (isLinked())
            return false;
        if (isLocked())
            return false;
        if (isHidden())
            return false;
        if (getItemWidth() >= 1 && getItemHeight() >= 1 && !getForm().isReadOnly() && getForm().getInputState(this) != 2)
            return !isSearchField() || !isSearching();
        return false;
    }

    @Override
    public boolean isFocusable()
    {
        return true;
    }

    @Override
    public void layoutText()
    {
    }

    public void rebuildWords()
    {
        words.reset();
        TextHelper.appendChars(words, text);
        int wordCount = words.getCount();
        int wordLimit = getWordLimit();
        // With flag 2 the value is right-aligned: limit 5 keeps "CDEFG" of "ABCDEFG" and pads "AB"
        // to 0,0,0,A,B. Otherwise it is only truncated from the right, and a short value stays
        // short.
        if ((getFlags() & 2) != 0)
        {
            if (wordCount > wordLimit)
                words.deleteRange(0, wordCount - wordLimit);
            if (wordCount < wordLimit)
                words.insertRepeatedInt(0, 0, wordLimit - wordCount);
        }
        else if (wordCount > wordLimit)
        {
            words.resize(wordLimit);
        }
    }

    @Override
    public VData getData()
    {
        return dataValue;
    }

    @Override
    public void initData()
    {
        // Linked boxes keep dataValue as set by setText; others snapshot the current text and
        // clear the dirty and touched flags.
        if (!isLinked())
        {
            dataValue = new VData(getText());
            setDirty(false);
            setTouched(false);
            updateState();
        }
    }

    @Override
    public String getText()
    {
        // Linked bound boxes report the stored value; others report the trimmed text.
        if (isLinked() && isBound())
            return dataValue.getM_str();
        else
            return TextUtils2.trimDefault(text);
    }

    public RectBox getWordRect(int wordIndex)
    {
        int wordCount = words.getCount();
        int wordLimit = getWordLimit();
        int glyphCode = 0;
        // An index past the stored entries or a zero code yields a zero-width rectangle.
        if (wordIndex >= 0 && wordIndex < wordCount)
            glyphCode = words.getIntAt(wordIndex);
        int glyphWidth = 0;
        if (glyphCode != 0)
            glyphWidth = font.getCharWidth(glyphCode);
        int glyphHeight = font.lineSpacing;
        RectBox baseRect;
        if ((cellStyle & 4) != 0)
            baseRect = getInnerRect();
        else
            baseRect = getContentBounds(false);
        if ((cellStyle & 4) != 0)
            baseRect.add(new RectBox(getScrollOffset(), 0, 0, 0));
        int slotWidth = baseRect.width() / wordLimit;
        int slotHeight = baseRect.height();
        int padding = GridView.toDevicePixels(1);
        // Glyphs are centred in their slot. With width 100, 5 cells, padding 1, spacing 4 and
        // glyph width 8, slack is 3, so cell 1 starts at 20+1+2+3=26.
        int glyphLeft = wordIndex * slotWidth + baseRect.getLeft() + padding + spacing / 2;
        int glyphTop = baseRect.getTop() + padding;
        int horizontalSlack = (slotWidth - glyphWidth - padding * 2 - spacing) / 2;
        int verticalSlack = (slotHeight - glyphHeight - padding * 2) / 2;
        if (horizontalSlack > 0)
            glyphLeft += horizontalSlack;
        if (verticalSlack > 0)
            glyphTop += verticalSlack;
        // Padding is added to the top a second time, so glyphs sit one padding lower than
        // horizontal centring would suggest.
        glyphTop += padding;
        return new RectBox(glyphLeft, glyphTop, glyphLeft + glyphWidth, glyphTop + glyphHeight);
    }

    public boolean isHighlighted(int wordIndex)
    {
        // Only with bit 0x10, and only for stored cells; the cell's code is matched against every
        // character of highlightSpec.
        if ((cellStyle & 0x10) == 0)
            return false;
        if (wordIndex >= words.getCount())
            return false;
        int glyphCode = words.getIntAt(wordIndex);
        CWordArray highlightCodes = new CWordArray();
        TextHelper.appendChars(highlightCodes, highlightSpec);
        for (int codeIndex = 0; codeIndex < highlightCodes.getCount(); codeIndex++)
            if (highlightCodes.getIntAt(codeIndex) == glyphCode)
                return true;

        return false;
    }

    @Override
    public boolean onKey(int key)
    {
        if (!isEditable())
            return false;
        if (!hasFocus())
            return false;
        if (!isWritable() && isBound())
        {
            reportError(256);
            return false;
        }
        if (isBound() && (isProtected() || getForm().isBusy()))
            return false;
        // A space with a macro handler for event 52 triggers onKeyDown(5) and is not inserted.
        if (key == 32 && getMacroScript() != null && getMacroScript().hasHandler(52))
        {
            onKeyDown(5);
            return false;
        } else
        {
            // Any other key is inserted as one character and advances the cursor.
            return insertAtCursor(TextHelper.charToString(key), false);
        }
    }

    @Override
    public void deleteSelection()
    {
        if (!isWritable())
        {
            reportError(256);
            return;
        }
        if (!hasFocus())
            return;
        int wordLimit = getWordLimit();
        if (cursor < 0 || cursor >= wordLimit)
            return;
        // Removes the cell at the cursor and shifts later cells left; rebuildWords then pads or
        // trims again, and the cursor does not move.
        if (cursor < words.getCount())
            words.removeAt(cursor);
        joinWords();
        rebuildWords();
        markEdited();
        fireChanged();
        setPending(false);
        invalidate();
    }

    @Override
    public int getWordLimit()
    {
        // Never below 1, e.g. a base limit of 0 gives 1, which keeps the width divisions valid.
        return StringUtil.maxInt(super.getWordLimit(), 1);
    }

    @Override
    public void syncValue()
    {
        // Syncs only when the box can take input.
        if (!canTakeInput())
        {
            return;
        } else
        {
            invalidate();
            super.syncValue();
            return;
        }
    }

    @Override
    public boolean onKeyDown(int key)
    {
        // Passes the key to the base only for bound, input-capable, writable boxes.
        if (!isBound())
            return false;
        if (!canTakeInput())
            return false;
        if (!isWritable())
            return false;
        else
            return super.onKeyDown(key);
    }

    @Override
    public boolean validateInput()
    {
        // Unbound or input-blocked boxes always pass validation.
        if (!isBound())
            return true;
        if (!canTakeInput())
            return true;
        MacroScript macroScript = getMacroScript();
        // The macro event 20 can veto validation before any other check.
        if (macroScript != null && !macroScript.fire(this, 20))
            return false;
        if (!super.validateInput())
            return false;
        String word = getText();
        // Out-of-range values show the range message and fail.
        if (!isInRange(word))
        {
            String errorMessage = getRangeMessage();
            TextHelper.showMessage(getParentView(), errorMessage, 5121);
            return false;
        }
        if (isValidationSkipped())
            return true;
        if (getMacroScript() == null)
            return true;
        // With skip-unchanged set, an unchanged value passes here.
        if (getForm().isSkipUnchanged() && StringUtil.compareStringToData(word, dataValue) == 0)
            return true;
        // Past the skip checks, multi-line and password boxes fail and all others pass.
        if (isMultiLine())
            return false;
        return !isPassword();
    }

    @Override
    public boolean isModified()
    {
        // Linked boxes never count as modified.
        if (isLinked())
            return false;
        VData currentValue = getValue();
        // With the compare-empty profile set, both values being empty counts as unchanged.
        if (CProfile.IsCompareEmpty() && StringUtil.isEmptyData(dataValue) && StringUtil.isEmptyData(currentValue))
            return false;
        else
            return dataValue != null && !dataValue.equals(currentValue);
    }

    @Override
    public void commitValue()
    {
        // Only unlinked boxes commit dataValue.
        if (!isLinked())
            setValue(dataValue, 4);
    }

    public void clearValue()
    {
        clear(0);
    }

    @Override
    public void onReset()
    {
        // Clears before the base reset runs.
        clearValue();
        super.onReset();
    }

    @Override
    public void setText(String value)
    {
        text = value;
        if (isNumeric())
            text = "" + Math.round(StringUtil.parseLeadingDouble(value));
        if (isBound())
        {
            if (isDateField() && TextUtils2.isEmptyDate(text))
                text = "";
            if (isLinked())
                dataValue = new VData(value);
        }
        applyCase();
        rebuildWords();
        invalidate();
    }

    @Override
    public void clear(int flags)
    {
        clearState();
        // Linked bound boxes also drop their stored value.
        if (isLinked() && isBound())
            dataValue = VData.Empty();
        text = "";
        rebuildWords();
        invalidate();
    }

    public boolean isInRange(String value)
    {
        VData rangeStart = getMinValue();
        VData rangeEnd = getMaxValue();
        // No bounds means any value passes; an empty date passes when the box is not required.
        if (rangeStart.IsNull() && rangeEnd.IsNull())
            return true;
        if (!isRequired() && TextUtils2.isEmptyDate(value))
            return true;
        // Both bounds are inclusive and each is optional.
        return (rangeStart.IsNull() || StringUtil.compareStringToData(value, rangeStart) >= 0) && (rangeEnd.IsNull() || StringUtil.compareStringToData(value, rangeEnd) <= 0);
    }

    @Override
    public boolean setPosition(int position)
    {
        // Same clamping as selectRange.
        return selectRange(position, 0);
    }

    @Override
    public boolean isAtEnd()
    {
        if (!isBound())
            return false;
        if (!super.isAtEnd())
            return false;
        else
            return cursor >= getWordLimit();
    }

    public void joinWords()
    {
        int wordCount = words.getCount();
        text = "";
        // Every entry is appended, padding included, so text carries the cell layout.
        for (int index = 0; index < wordCount; index++)
            text = text + words.getChar(index);

    }
}
