package app.tabs;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import app.common.GridView;
import app.common.Timestamp;
import app.draw.CanvasDrawer;
import app.dialog2.MessageUtil;
import app.format.SqlFormatter;
import app.geom.Point2;
import app.grid2.EditWindow;
import app.grid3.MarqueeOverlay;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.HolidayCalendar;
import app.query.MacroScript;
import app.query.RichRun;
import app.query.Rule;
import app.query.RunRecord;
import app.query.RunTable;
import app.text.CharClass;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import app.view2.SelectQuery;

import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.ui.EditTextLayer;
import com.calralix.core.jcore.ui.InputField2;
import com.calralix.core.jcore.util.PriorityAsyncTask;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import java.util.Iterator;

public class InputField extends TextItem
{
	public static char maskChar;
	VData savedValue;

	public int languageId = -1;
	public int caretPos = -1;
	public boolean suggestEnabled = true;
	public boolean forcedKeyboard = false;
	public boolean focusActive = true;
	public int keypadType = -1;
	
	VData dataValue = new VData();
	public SourceValue sourceValue = new SourceValue();
	CObArray itemList = new CObArray(); 
	
	public boolean locked = false;
	
	private DelayedEditorTask pendingTask = null;
	boolean focusPending = false;
	boolean pendingFlag = false;
 
	class DelayedEditorTask extends PriorityAsyncTask<String, Void, Void> 
	{
		InputField owner;
		public DelayedEditorTask(InputField _owner)
		{
			owner = _owner;
		}
		
		@Override
		protected Void doInBackground(String... inputs) 
		{
			SystemClock.sleep(100);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			editLayer = new EditTextLayer(InputField.this);
			editLayer.SetEditText(owner);
			pendingTask = null;
		}
	}

	class DelayedCommitTask extends AsyncTask<Void, Void, Void> 
	{
		boolean commitFlag;
		public DelayedCommitTask(boolean _commitFlag)
		{
			commitFlag = _commitFlag;
		}
		
		@Override
		protected Void doInBackground(Void... inputs) 
		{
			SystemClock.sleep(10);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			superCommit(commitFlag);
		}
	}
	
	public InputField()
	{
	}
	
	/**
	 * The editable range of the text: {first mask slot, one past the last mask slot, 1} when the
	 * item has a mask, else {0, text length, 0}.
	 */
	public int[] getBounds(int start, int end)
	{
		String strMask = getMaskPattern();
		if ( !hasMask() )
			return new int[] { 0, getLength(), 0 };
		int nLeft = 0;
		while ( nLeft < strMask.length() && !CharClass.isControlMarker(strMask.charAt(nLeft)) )
			nLeft++;
		int nRight = strMask.length();
		while ( nRight > nLeft && !CharClass.isControlMarker(strMask.charAt(nRight - 1)) )
			nRight--;
		return new int[] { nLeft, nRight, 1 };
	}

	public boolean resetSelection() 
	{
		return setSelection(0, 0);
	}

	@Override
	public boolean checkNumberSize(int pos)
	{
		boolean rc = true;
		
		if ( !isAttached() )
			return true;
		
		if ( !isNumeric() )
			return true;
		
		if ( hasMask() )
			return true;

		int intSize = sourceValue.getPrecision();
		if ( intSize < 1 && getFieldSize() > 0)
			intSize = CProfile.GetNumberSize(getFieldSize());
		
		if ( intSize < 1 )
			return true;
			
		String strNew = text;
		
		if ( pos < 0 ) 
			pos = cursorPos;
		
		int count = 1;
		if ( hasSelection() )
		{
			pos = StringUtil.minInt(selectionStart, selectionEnd);
			count = StringUtil.maxInt(selectionStart, selectionEnd) - pos;
			if ( count < 1 ) 
				return false;
		}

		strNew = StringUtil.removeRange(strNew, pos, count);
		strNew = StringUtil.replaceLiteral(strNew, ",", "");
		strNew = StringUtil.trimLeadingChar(strNew, '-');
		
		int pointPos = StringUtil.indexOfChar(strNew, '.');
		if ( pointPos >= 0 )
			strNew = strNew.substring(0, pointPos);

		if ( strNew.length() > intSize )
			return false;
		
		return rc;
	}
	
	public void readInput(BinaryReader reader)
	{
		super.readState(reader);
		
		if ( sourceValue.getLabelCount() > 0 )
			eventHandler = new MarqueeOverlay(this);
	}
	
	@Override
	public boolean commit(boolean acceptKey)
	{
		if ( hasLock() )
		{
			new DelayedCommitTask(acceptKey).execute();
			return true;
		}
		return super.commit(acceptKey);
	}
	
	@Override
	public int moveCaret(int oldPos, int direction)
	{
		if ( isDateField() )
			return super.moveCaret(oldPos, direction);

		layoutText();
		
		int nChar = getLength();
		
		if ( oldPos < 0 ) 
			oldPos = 0;
		if ( oldPos > nChar ) 
			oldPos = nChar;
		
		int ta[] = getBounds(0, 0);
		int nLeft = ta[0];
		int nRight = ta[1];
		int bHasMask = ta[2];
		
		int i;
		String strMask = getMaskPattern();
		switch ( direction )
		{
		case 1:
		case 4:
			if ( oldPos < 1 )
				return -1;
			if ( bHasMask != 0 )
			{
				if ( oldPos <= nLeft ) 
					return -1;
				if ( oldPos > nRight )
					return -1;
				if ( isNumeric() )
				{
					if ( text.charAt(oldPos - 1) == ' ' )
						return -1;
					else
						return oldPos - 1;
				}
				
				while ( --oldPos > nLeft && oldPos >= 1 && hasMask() && !CharClass.isControlMarker(strMask.charAt(oldPos)) )
					;
			}
			break;
		case 2:
		case 8:
			if ( oldPos >= nChar )
				return -1;

			if ( bHasMask == 0 )
			{
				oldPos = oldPos + 1;
				break;
			}
			if ( oldPos < nLeft ) 
				return -1;
			if ( oldPos >= nRight )
				return -1;
			if ( isNumeric() )
				return oldPos + 1;
			
			// skip literal characters of the mask
			while ( oldPos < nRight && ++oldPos < nChar && hasMask() && !CharClass.isControlMarker(strMask.charAt(oldPos)) )
				;
			break;
		case 32:
			if ( bHasMask == 0 )
				return nChar;
			if ( isNumeric() )
			{
				for ( i = nRight; i > nLeft && text.charAt(i - 1) == ' '; i--)
					;
				if ( i > nLeft )
					nRight = i;
			}
			return nRight;
			
		case 16:
			if ( bHasMask == 0 )
				return 0;
			
			if ( isNumeric() )
			{
				for ( i = nLeft; i < nRight && text.charAt(i) == ' '; i++ )
					;
				if ( i < nRight )
					nLeft = i;
			}
			return nLeft;

		default:
			break;
		}

		if ( oldPos >= 0 && oldPos <= nChar )
			return oldPos;

		return -1;		
	}
	
	/** True unless this input is still waiting for its editor to open. */
	public boolean canEnter()
	{
		return !focusPending;
	}

	/** An input item takes typed text in a running form (TextItem's isEditable is the design-time text item's). */
	@Override
	public boolean isEditable()
	{
		return true;
	}

	@Override
	public boolean isInputEnabled()
	{
		if ( !isAttached() ) 
			return true;

		if ( !isEditable() )
			return false;
		else if ( isLockedRow() )
			return false;
		else if ( isPassiveMode() )
			return false;
		else if ( isDisabledKey() )
			return false;
		else if ( getWidthUnits() < 1 || getHeightUnits() < 1 )
			return false;
		else if ( getCell().isFrozen() )
			return false;

		int nState = getCell().getInputState(this);
		if ( nState == 2 )
			return false;
		else if ( isReadOnly() )
			return false;
		else if ( isCalculated() && isOverwrite() )
			return false;

		return true;
	}
	
	@Override
	public boolean validate()
	{
		return validate(true);
	}
	
	@Override
	public boolean setFocusActive(boolean focus)
	{
	    super.setFocusActive(focus);
	    
		focusActive = focus;
		return true;
	}

	public InputField(InputField copy)
	{
		super(copy);
		dataValue = new VData(copy.dataValue);
		for ( int i = 0 ; i < copy.itemList.getCount(); i++ )
		{
			RichRun run = (RichRun) copy.itemList.getAt(i);
			RichRun runCopy = new RichRun(run);
			itemList.add(runCopy);
		}
	}
	
	@Override
	public void draw(CanvasDrawer _canvas) 
	{
		if ( itemList.getCount() < 1 && text.length() > 0 )
			RichRun.parseHtml(text, textStyle, flags, itemList);
		if ( itemList.getCount() > 0 )
		{
			RectBox bound = super.getContentBounds(true);
			bound.offsetByPoint(new app.common.Point2(getOffset(), 0));
			int nStyle = getStyleFlags(); 
			int oldBak = _canvas.setMode(1);
			
			RichRun.paint(_canvas, itemList, bound, nStyle);
			_canvas.setMode(oldBak);
		}
	}

	@Override
	public boolean setSelection(int startPos, int endPos)	
	{
		int nChar = getLength();
		
		int ta[] = getBounds(startPos, endPos); 
		int nLeft = ta[0];
		int nRight = ta[1];
		int bHasMask = ta[2];

		if ( startPos < 0 || startPos > nChar )
			startPos = nChar;
		if ( endPos > nChar )
			endPos = nChar;

		if ( hasMask() && bHasMask != 0)
		{
			if ( !isSignedType() && !isCodeType() && !isNullable() )
			{
				if ( nLeft < 0 || nLeft > nChar )
					nLeft = 0;
				if ( nRight < 0 || nRight > nChar )
					nRight = nChar;

				for( ; nRight > nLeft; nRight--)
					if ( text.charAt(nRight - 1) != ' ' )
						break;
				for(; nLeft < nRight; nLeft++)
					if ( text.charAt(nLeft) != ' ' )
						break;
			}
			
			if ( startPos < nLeft )
				startPos = nLeft;
			else if ( startPos > nRight )
				startPos = nRight;
			
			if ( endPos > nRight )
				endPos = nRight;
		}
		
		if ( isNumeric() && endPos <= startPos )
			startPos = findDecimalPoint();
		
		selectionEnd = selectionStart = cursorPos = startPos;
		if ( endPos > startPos )
			selectionEnd = endPos; 
		
		return true;
	}
	
	@Override
	public boolean insertText(String pData, boolean bSelect)
	{
		return insertInput(pData, bSelect);
	}
	
	public boolean insertInput(String pData, boolean bSelect)
	{
		String strInput = pData;
		if ( !isEditAllowed() )
		{
			fail(256);
			return false;
		}
		
		if ( isAttached() )
		{
			if ( isInputBlocked() || getCell().isSecondaryActive() )
				return false;
		}

		int nData = StringUtil.length(pData);
		if ( nData < 1 ) 
			return false;

		if ( !hasMask() && !isNumeric() )
			return super.insertText(pData, bSelect);
	
		if ( isFilterInput() )
		{
			for(int i = 0 ; i < nData ; i++)
				if ( CharClass.isNonAscii(pData.charAt(i)) )
					return false;
		}
					
        String strMask = getPattern(true);

		clampSelection();

		if ( isNumeric() )
		{
			String strAcc = "";
			char ch;

			int nDash = 0; 
			for(int i = 0 ; i < nData; i++)
			{
				ch = pData.charAt(i);
				if( StringUtil.isDigitChar(ch) )
					strAcc = strAcc + ch;
				else if ( ch == '.' && !isIntegerOnly() )
					strAcc = strAcc + ch;
				else if ( ch == '-' )
					nDash = 1;
				else if ( ch == '+' )
					strAcc = strAcc + "000";
			}

			if( StringUtil.isEmptyString(strAcc) && nDash == 0) 
				return false;
			
			if ( hasMask() )
			{
				if ( hasSelection() )
					deleteSelection();
				
				int nPoint = findDecimalPoint();
				int nBefore = 0;
				for (int i = nPoint - 1; i >= cursorPos; i--)
					if ( CharClass.isControlMarker(strMask.charAt(i)) )
						nBefore++;
				
				String strValue = getText();
				int pointPos = TextUtils2.indexOfChar(strValue, '.');
				if ( pointPos < 0 )
					pointPos = strValue.length();
				
				for (char inputCh : strAcc.toCharArray())
				{
					if ( inputCh == '.' )
					{
						if ( nPoint >= cursorPos )
							cursorPos = nPoint + 1;
					}
					else if ( nPoint >= cursorPos )
					{
						// integer part: digits are pushed in front of the decimal point
						strValue = StringUtil.insertChar(strValue, -nBefore + pointPos, inputCh);
						pointPos++;
					}
					else
					{
						int pos = cursorPos + pointPos - nPoint;
						if ( pos < strValue.length() )
						{
							strValue = StringUtil.setCharAt(strValue, pos, inputCh);
							cursorPos++;
						}
					}
				}
				
				if ( nDash != 0 && !StringUtil.isEmptyString(strValue) )
				{
					if ( strValue.charAt(0) == '-' )
						strValue = StringUtil.removeCharAt(strValue, 0);
					else
						strValue = StringUtil.insertChar(strValue, 0, '-');
				}
				setText(strValue);
			}
			else
			{
				if ( !strAcc.equals(".") )
				{
					int intSize = sourceValue.getPrecision();
					if ( intSize < 1 && getFieldSize() > 0)
						intSize = CProfile.GetNumberSize(getFieldSize());

					boolean fixedLength;
					if ( intSize <= 0 )
					{
						intSize = sourceValue.getDefaultSize();
						if ( intSize >= 1 )
						{
							fixedLength = false;
						}
						else
						{
							intSize = 16;
							fixedLength = true;
						}
					}
					else
					{
						fixedLength = true;
					}
					
					if ( intSize > 0 )
					{
						String strCheck = text;
						if ( selectionEnd > selectionStart )
							strCheck = StringUtil.removeRange(strCheck, selectionStart, selectionEnd - selectionStart);
						
						if ( fixedLength == false || StringUtil.indexOfChar(strCheck, '.') < 0 || StringUtil.indexOfChar(strCheck, '.') >= selectionStart )
						{
							strCheck = StringUtil.trimLeadingChar(StringUtil.replaceLiteral(strCheck, ",", ""), '-');
							
							if ( fixedLength ) 
							{
								int pointPos = StringUtil.indexOfChar(strCheck, '.');
								if ( pointPos >= 0 )
									strCheck = strCheck.substring(0, pointPos);
							}
							
							if ( strCheck.length() + strAcc.length() > intSize )
								return false;
						}
					}
				}
				
				if ( hasSelection() )
					deleteSelection();

				if ( text.length() >= 30 )
					return false;
						
				if ( strAcc.equals(".") && TextUtils2.indexOfChar(text, '.') >= 0 )
				{
					if ( text.length() > cursorPos + 1 && text.charAt(cursorPos) == '.' )
						cursorPos++;
					return false;
				}
				
				int offset = text.length() - cursorPos;
				if ( offset < 0 )
					offset = 0;

				text = StringUtil.insertString(text, cursorPos, strAcc);
				if ( StringUtil.isEmptyString(text) )
					text = "0";
				
				int decimalAllowed = getDecimals();
				if ( decimalAllowed < 1 )
				{
					if ( getFieldSize() > 0 )
						decimalAllowed = CProfile.GetDecimalSize(getFieldSize());
					else
					 	decimalAllowed = -1;
				}

				if ( nDash != 0 )
				{
					if ( text.charAt(0) == '-' )
						text = StringUtil.removeCharAt(text, 0);
					else
						text = StringUtil.insertChar(text, 0, '-');
				}
				else if ( decimalAllowed >= 0 )
				{
					int pointPos = TextUtils2.indexOfChar(text, '.');
					if ( pointPos >= 0 )
					{
						if ( decimalAllowed > 0 )
						{
							int over = text.length() - pointPos - 1 - decimalAllowed;
							if ( over > 0 )
							{
								text = text.substring(0, text.length() - over);
								offset -= over;
								if ( offset < 0 )
									offset = 0;
							}
						}
						else
						{
							offset -= text.length() - pointPos;
							if ( offset < 0 )
								offset = 0;
							text = text.substring(0, pointPos);
						}
					}
				}
				
				text = TextUtils2.addThousandsSeparators(text, true);
				cursorPos = text.length() - offset;
			}
		}
		else if ( !isSignedType() && !isCodeType() )
		{
			if ( hasMask() )
			{
				if ( hasSelection() )
					deleteSelection();
				
				int ta[] = getBounds(0, 0); 
				int nLeft = ta[0];
				int nRight = ta[1];
				if ( ta[2] == 0 )
					return false;
				
				if ( cursorPos < nLeft || cursorPos >= nRight ) 
					return false;
					
				for( ; nLeft < nRight; nLeft++)
				{
					if ( strMask.charAt(nLeft) == '-' || strMask.charAt(nLeft) == '/' )
					{
						strInput = TextUtils2.removeChar(TextUtils2.removeChar(pData, '-'), '/');
						break;
					}
				}
				
				// pad the text up to the mask length
				for (int i = text.length() ; i < strMask.length() ; i++)
				{
					char ch = strMask.charAt(i);
					if ( ch == '\u0002' )
						text = text + ' ';
					else if ( !CharClass.isControlMarker(ch) )
						text = text + ch;
					else 
						text = text + '0';
				}
				
				int inputPos = 0;
				while ( inputPos < strInput.length() && cursorPos < text.length() && cursorPos < strMask.length() )
				{
					char ch = strMask.charAt(cursorPos);
					if ( CharClass.isControlMarker(ch) )
					{
						char chInput = strInput.charAt(inputPos);
						inputPos++;
						if ( ch == '\u0001' && (chInput < '0' || chInput > '9') )
							chInput = '0';
						text = StringUtil.setCharAt(text, cursorPos, chInput);
					}
					cursorPos++;
				}
				
				int i;
				for (i = cursorPos ; i < getLength() && !CharClass.isControlMarker(strMask.charAt(i)); i++)
					;
				if ( i < getLength() )
					cursorPos = i;
			}
		}
		else
		{
			String strAcc = "";
			for (int i = 0 ; i < nData ; i++)
			{
				if ( StringUtil.isDigitChar(pData.charAt(i)) ) 
					strAcc = strAcc + pData.charAt(i);
			}
	
			if ( StringUtil.isEmptyString(strAcc) ) 
				return false;
		
			if ( hasSelection() )
				deleteSelection();
			
			if ( isDateField() )
			{
				text = StringUtil.insertString(text, cursorPos, strAcc);
				cursorPos = cursorPos + strAcc.length();
			}
			else
			{
				int ta[] = getBounds(0, 0); 
				int nLeft = ta[0];
				int nRight = ta[1];
				if ( ta[2] == 0 )
					return false;
				
				if ( cursorPos < nLeft || cursorPos >= nRight ) 
					return false;

				if ( isDefaultZero() && text.isEmpty() )
				{
					text = strMask;
					text = StringUtil.replaceLiteral(StringUtil.replaceLiteral(strMask, "\u0001", "0"), "\u0002", "0");
				}
				
				int inputPos = 0;
				while ( inputPos < strAcc.length() && cursorPos < getLength() && cursorPos < strMask.length() )
				{
					if ( CharClass.isControlMarker(strMask.charAt(cursorPos)) )
					{
						text = StringUtil.setCharAt(text, cursorPos, strAcc.charAt(inputPos));
						inputPos++;
					}
					cursorPos++;
				}
			
				int i;
				for (i = cursorPos ; i < getLength() && !CharClass.isControlMarker(strMask.charAt(i)); i++)
					;
				if ( i < getLength() )
					cursorPos = i;
			}
		}

		selectionEnd = selectionStart = cursorPos;
		if ( bSelect )
			selectionEnd = cursorPos + nData;

		updateCaret();
		updateSelection();
		refreshView(false);
		
		if ( isNullable() && StringUtil.isEmptyString(getMaskPattern()) )
			sourceValue.clear();
		
		applyCase();
		storeFieldValue();
		notifyChanged();
		
		return true;
	}
	
	@Override
	public boolean applySelect(boolean bSelect) 
	{
		return super.applySelect(bSelect);
	}
	
    public void setIntValue(int data, int mode)
   	{
   		if ( isNumeric() && !isIntegerOnly() )
   		{
   			setNumberValue(data, mode);
   			return;
   		}
   		
   		String strFormat = "%d";
   		if ( data > 0 && (isSignedType() || isCodeType() || isNumeric() || isNullable()) )
   			strFormat = String.format("%%0%dd", countDigits());
   		
   		String strText = String.format(strFormat, data);
   		if ( isNullable() && !StringUtil.isEmptyString(getMaskPattern()) )
   		{
			String strPattern = getPattern(true);
			String newMask = ""; 
			int k = 0;
			for (int i = 0; i < strPattern.length(); i++)
			{
				char ch = strPattern.charAt(i);
				if ( CharClass.isControlMarker(ch) )
				{
					if ( k < strText.length() )
					{
						newMask = newMask + strText.charAt(k);
						k++;
						continue;
					}
					if ( ch == '\u0001' || ch == '\u0003' )
						newMask = newMask + '0';
					else if ( ch == '\u0002' )
						newMask = newMask + ' ';
				}
				else if ( ch == '\u0018' && !(i >= 1 && strPattern.charAt(i - 1) == '\u0018') )
				{
					newMask = newMask + getWindow().GetItemData("_SITE_").getM_str();
				}
			}
			
			commitString(newMask, mode);
   		}
   		else
			commitString(strText, mode);
	}
	
	@Override
	public boolean handleKey(int key) 
	{
		if ( !isInput() )
			return false;
		if ( !isEditAllowed() ) 
			return false;

		return super.handleKey(key);
	}

	@Override
    public void setText(String data)
    {
		String strData = data;
		String strZero = "0";
		String strAcc = "";
		boolean separator = true;
		
		if ( isAttached() )
		{
			if ( isReadOnly() )
				return;

			if ( isRichText() )
			{
				clearItems();
				text = data;
				dataValue = new VData(text);
				return;
			}

			String strValue;
			if ( isNumeric() )
			{
		    	if ( isLockedRow() || !getCell().isLinked() )
		    	{
		    		dataValue = new VData(data);
		    	
					String strCode;
					if ( StringUtil.isEmptyString(data) && !StringUtil.isEmptyString(sourceValue.getCodeText()) )
		    			strCode = sourceValue.getCodeText();
					else if ( TextUtils2.isEmptyDate(data) && !StringUtil.isEmptyString(sourceValue.getTextAlt()) ) 
						strCode = sourceValue.getTextAlt();
					else
						strCode = "";

					if ( !StringUtil.isEmptyString(strCode) )
					{
						strCode = StringUtil.removeCharAt(strCode, 0);
						if ( !StringUtil.isEmptyString(strCode) && strCode.charAt(0) == '>' )
						{
							setFlags(192);
							strCode = StringUtil.removeCharAt(strCode, 0);
						}
					
						super.setText(strCode);
						return;
					}
					
					if ( (flags & 0x80000) != 0 && !TextUtils2.isDigits(data) )
					{
						super.setText(data);
						return;
					}
		    	}
		    	
				if ( StringUtil.isEmptyString(data) && !isDefaultZero() )
					strValue = "0";
				else
					strValue = strData;
			}
			else
				strValue = strData;
			
			if ( getCell().isSecondaryActive() )
			{
				String strName = getFieldName();
				if ( strName.length() == 3 && strName.toUpperCase().charAt(0) == 'D' )
				{
					dataValue = new VData(strValue);
					super.setText(String.format("%2d", StringUtil.parseIntValue(data) % 100));
					return;
				}
			}
			
	    	if ( isLockedRow() || !getCell().isLinked() )
	    		dataValue = new VData(strValue);
		}
		
		if ( data != null && !StringUtil.isEmptyString(data) && data.charAt(0) == '\u007f' )
		{
	    	text = TextUtils2.trimDefault(data.substring(1)); 
	    	dataValue = new VData("");
			sourceValue.clear();
			setFlags(getStyleFlags() & 0x8c | 0x40);
			storeFieldValue();
			RectBox bound = getContentBounds(false);
			setBounds(bound);
			getWindow().AddItemData(getFieldName(), new VData(text));
			return;
		}
		
		if ( isHiddenValue() )
		{
	    	text = data;
			dataValue = new VData("");
			sourceValue.clear();
			int nFlags = getStyleFlags() & 0x8c;
			if ( (flags & 2) != 0 )
				setFlags(nFlags | 1);
			storeFieldValue();
			RectBox bound = getContentBounds(false);
			setBounds(bound);
			getWindow().AddItemData(getFieldName(), VData.Empty());
			return;
		}
		
		if ( (flags & 0x80000) != 0 && (isNumeric() || isSignedType() || isCodeType() || hasMask()) && !TextUtils2.isDigits(data) )
		{
			super.setText(data);
			return;
		}
		
		String strMask = getPattern(true);
		
		if ( isNumeric() )
		{
			int flagMinus = data != null && !StringUtil.isEmptyString(data) && data.charAt(0) == '-' ? 1 : 0;
	    	
			if ( data != null )
	    		strData = data.replaceAll(",", "");
	    	
	    	double dData = StringUtil.parseLeadingDouble(strData);

	    	if ( isPercent() )
	    	{
	    		dData /= 1000.0;
	    	}
	    	else if ( getDecimals() < 0 )
	    	{
	    		for (int nDecimal = getDecimals(); nDecimal < 0; nDecimal++)
	    			dData /= 10.0;
	    	}

	    	if ( !hasMask() )
	    	{
	    		int nSize = getFieldSize();
	    		if ( nSize > 0 )
	    		{
	    			String strFormat = TextUtils2.addThousandsSeparators(TextUtils2.formatMoney(dData, nSize, true),
	    					!isAttached() || getWindow().GetMode() != 2 || !isFocused() ? false : separator);
		        	super.setText(isNumberOnly() || !StringUtil.isEmptyString(strFormat) ? strFormat : strZero);
		        	return;
	    		}
	    		
	    		nSize = isIntegerOnly() ? 0 : getDecimals();
	    		if ( nSize > 0 )
	    			strData = TextUtils2.formatDecimalWithFlags(dData, nSize, 1);
	    		else if ( !isPercent() && getDecimals() >= 0 )
	    		{
					if ( TextUtils2.indexOfChar(strData, '.') >= 0 )
			    	{
			    		if ( !isIntegerOnly() )
			    			strData = TextUtils2.formatDouble(dData);
			    		else
			    			strData = "" + Math.round(dData);
			    	}
	    		}
	    		else
	    			strData = "" + Math.round(dData);
	    		
	    		if ( !isAttached() || getWindow().GetMode() != 2 || !isFocused() ) 
	    			separator = false;
	    		if ( !isAutoNumber() )
	    			strData = TextUtils2.addThousandsSeparators(strData, separator);
	    		
	    		super.setText(isNumberOnly() || !StringUtil.isEmptyString(strData) || isDefaultZero() ? strData : strZero);
	    		return;
	    	}
	    	
			String strFormat = String.format(String.format("%%.%df", countDecimals()), dData);
			if ( flagMinus != 0 && strFormat.charAt(0) != '-' )
				strFormat = StringUtil.insertChar(strFormat, 0, '-');
				
			text = "";
			int srcPos = strFormat.length() - 1;
	    	for (int maskPos = strMask.length() - 1; maskPos >= 0; maskPos--)
	    	{
	    		char chft = srcPos >= 0 ? strFormat.charAt(srcPos) : '\0';
	    		char chMask = strMask.charAt(maskPos);
    			if ( chMask == '\u0001' || chMask == '\u0002' || chMask == '\u0003' )
				{
    				if ( ('1' > chft || chft > '9') && chft != '-' )
    					chft = '0';
		    		text = StringUtil.insertChar(text, 0, chft);
				}
	    		else if ( chMask == ',' )
	    		{
	    			text = StringUtil.insertChar(text, 0, ',');
	    			continue;
	    		}
	    		else if ( chMask == '.' )
	    		{
	    			text = StringUtil.insertChar(text, 0, '.');
	    			if ( chft != '.' )
	    				continue;
	    		}
	    		else
	    		{
	    			text = StringUtil.insertChar(text, 0, strMask.charAt(maskPos));
	    			continue;
	    		}
    			srcPos--;
			}
	    	
	    	stripLeadingZeros();
		}
		else if ( !isSignedType() && !isCodeType() )
		{
			if ( !hasMask() || isNullable() )
			{
				super.setText(data);
				return;
			}
			
			int ta[] = getBounds(0, 0);
			int nLeft = ta[0];
			int nRight = ta[1];
			if ( ta[2] == 0 )
				return;
			
			text = strMask;
			for (int maskPos = nLeft ; maskPos < nRight; maskPos++)
			{
				if ( strMask.charAt(maskPos) == '-' || strMask.charAt(maskPos) == '/' )
				{
					strData = TextUtils2.removeChar(TextUtils2.removeChar(data, '-'), '/');
					break;
				}
			}
			
			int nData;
			if ( strData != null )
				nData = strData.length();
			else
				nData = 0;
			
			int dataPos = 0;
			for (int textPos = nLeft ; textPos < nRight; textPos++, dataPos++)
			{
				char chf = strData != null ? (dataPos < nData ? strData.charAt(dataPos) : ' ') : '\0';
				char chMask = text.charAt(textPos);
				if ( chMask == '\u0002' )
				{
					if ( dataPos >= nData )
						chf = ' ';
					text = StringUtil.setCharAt(text, textPos, chf);
				}
				else if ( chMask == '\u0001' || chMask == '\u0003' )
				{
					if ( dataPos >= nData )
						chf = '0';
					text = StringUtil.setCharAt(text, textPos, chf);
				}
				else
					dataPos--;
			}
	    }
		else
		{
			int nLength = StringUtil.length(data);
			if ( data != null )
			{
				for (char ch : data.toCharArray())
				{
					if ( ch == '.' && isTimeType() )
						break;
					
					if ( StringUtil.isDigitChar(ch) )
						strAcc = strAcc + ch;
					else if ( isSignedType() && ch == '-' )
						strAcc = strAcc + ch;
				}
			}
			
			if ( !hasMask() )
			{
				super.setText(strAcc);
				return;
			}

			if ( isDateTimeType() )
			{
				text = strMask;
				int srcPos = 0;
				for (int maskPos = 0; maskPos < text.length(); maskPos++)
				{
					char chInput = srcPos < strAcc.length() ? strAcc.charAt(srcPos) : '0';
					if ( CharClass.isControlMarker(text.charAt(maskPos)) ) 
					{	
						if ( '0' > chInput || chInput > '9' )
							chInput = '0';
						text = StringUtil.setCharAt(text, maskPos, chInput);
						srcPos++;
					}
				}
			}
			else
			{
				if ( isDefaultZero() && nLength < 1 )
				{
					super.setText(data);
					return;
				}
				
				if ( isDateType() || isYearMonthType() || isTimeType() )
				{
					int nDigit = 0;
					for (char maskCh : strMask.toCharArray())
						if ( CharClass.isControlMarker(maskCh) )
							nDigit++;

					if ( isDateType() )
					{
						if ( strAcc.length() > 8 )
							strAcc = strAcc.substring(0, 8);
						if ( strAcc.length() > nDigit )
							strAcc = StringUtil.rightSubstring(strAcc, nDigit);
					}
					else if ( isYearMonthType() )
					{
						if ( strAcc.length() > 6 )
							strAcc = strAcc.substring(0, 6);
						if ( strAcc.length() > nDigit )
							strAcc = StringUtil.rightSubstring(strAcc, nDigit);
					}
					else if ( isTimeType() )
					{
						if ( strAcc.length() > 6 )
							strAcc = StringUtil.rightSubstring(strAcc, 6);
						if ( strAcc.length() > nDigit )
							strAcc = strAcc.substring(0, nDigit);
					}
				}
			
				text = strMask;
				int srcPos = strAcc.length() - 1;
				for (int maskPos = strMask.length() - 1; maskPos >= 0; maskPos--)
				{
					char chInput = srcPos >= 0 ? strAcc.charAt(srcPos) : '0';
					if ( CharClass.isControlMarker(text.charAt(maskPos)) ) 
					{
						if ( '0' > chInput || chInput > '9' )
							chInput = '0';
						text = StringUtil.setCharAt(text, maskPos, chInput);
						srcPos--;
					}
				}
			}
		}

		// control characters left from the mask are shown as '0'
		char[] array = text.toCharArray();
		int charPos = 0;
		for (char ch : array)
		{
			if ( ch > '\0' && ch < ' ' )
				text = StringUtil.setCharAt(text, charPos, '0');
			charPos++;
		}
		
		applyCase();
		storeFieldValue();
		
		RectBox bound = getContentBounds(false);
		setBounds(bound);
    }

	@Override
	public String getDisplayText(int ta[])
	{
		if ( ta != null )
			ta[0] = 0;
	
		if ( isNullable() ) 
		{
			if ( StringUtil.isEmptyString(text) )
				return text;
			
			if ( ta != null )
				ta[0] = font.measureText(" ", 1).posX;
			return sourceValue.getValue();
		}
		
		if ( !isLookupType() && !isRangeType() && getLookup() == null )
			return "";
		
		String strRet = sourceValue.getValue();
		if ( StringUtil.isEmptyString(strRet) && getLookup() != null && !isDefaulted() )
			strRet = text;
		
		if ( ta != null )
		{
			int align = flags & 0x43;
			if ( (1 & flags) != 0 ) 
				return strRet;
			
			RectBox bound = getContentBounds(false);
			bound.offsetByPoint(new app.common.Point2(getOffset(), 0));
			Point2 textSize = font.measure(strRet);
			int nWidth = ta[0] = bound.width() - textSize.getX();
			if ( align != 2 )
		    	ta[0] = nWidth / 2; 
		}
		
		return strRet;
	}

	@Override
	public void applyRun(RunRecord run)
	{
		super.applyRun(run);
		resetSelection();
	}

	public void setValueData(VData data) 
	{
		setText(data.getM_str());
	}

	@Override
	public int onTouchUp(app.common.Point2 point)
	{
		focusPending = false;
		return super.onTouchUp(point);
	}
	
   	public void setNumberValue(double number, int format)
  	{
		if ( !isDecimalMode() && !isDateTimeType() )
		{
			setIntValue((int) number, format);
			return;
		}
	
		commitDouble(number, format);
	}

	@Override
	public void readState(BinaryReader source)
	{
		readInput(source);
	}
		
	@Override
	public boolean setProperty(String name, VData data) 
	{
		super.setProperty(name, data);
		
		if ( name != null && name.charAt(0) == '@' )
		{
			String strName = name.substring(1);
			if ( strName.equalsIgnoreCase("language") )
			{
				languageId = data.getM_int();
				return true;
			}

			if ( strName.equalsIgnoreCase("forcedkeyboard") )		
			{
				forcedKeyboard = data.getM_b();
				return true;
			}
			
			if ( strName.equalsIgnoreCase("Keyboard") )		
			{
				languageId = data.getM_int();
				return true;
			}

			if ( strName.equalsIgnoreCase("suggest") )		
			{
				suggestEnabled = data.getM_b();
				return true;
			}

			if ( strName.equalsIgnoreCase("CaretPos") )
			{
				caretPos = data.getM_int();
				return true;
			}

			if ( strName.equalsIgnoreCase("KeypadType") )
			{
				keypadType = data.getM_int();
				return true;
			}
		}

		return false;
	}

	public int countDigits()
	{
		int count = 0;
		
		int ta[] = getBounds(0, 0);
		int nLeft = ta[0];
		int nRight = ta[1];
	
		String strMask = getMaskPattern();
		for(int i = nLeft; i < nRight; i++)
			if ( CharClass.isControlMarker(strMask.charAt(i)) ) 
				count++;
		
		return count;
	}

	public int findDecimalPoint()
	{
		int nChar = getLength();
		
		int ta[] = getBounds(0, 0);
		int nLeft = ta[0];
		int nRight = ta[1];
		if ( ta[2] == 0 )
			return nChar;
	
		String strMask = getMaskPattern();
		int i;
		for(i = nLeft; i < nRight && strMask.charAt(i) != '.'; i++)
			;
		
		return i;
	}

	public int countDecimals()
	{
		int i = findDecimalPoint();
		String strMask = getMaskPattern();
		
		int nChar = strMask.length();
		int count = 0;
		if ( i < nChar && strMask.charAt(i) == '.' )
		{
			while ( ++i < nChar && CharClass.isControlMarker(strMask.charAt(i)) )
				count++;
		}

		return count;
	}
	
	public int getIntValue()
	{
		return StringUtil.parseIntValue(getText());
	}
	    
	public String formatWithTemplate()
    {
		int ymd;
		if ( getScript() != null )
		{
			StringBuffer buffer = new StringBuffer(); 
			getScript().runFilter(this, 58, 49, buffer);
			if ( !StringUtil.isEmptyBuffer(buffer) )
				ymd = VData.MakeData(getWindow(), buffer.toString()).getM_int();
			else
				ymd = 0;
		}
		else
			ymd = 0;
			
		if ( ymd == 0 )
			ymd = getWindow().GetItemData("_YMD_").getM_int();
		
		int year = HolidayCalendar.yearOf(ymd);
		int month = HolidayCalendar.monthOfDate(ymd);
		int day = HolidayCalendar.dayOfMonth(ymd);
		
		String strPattern = getFormatPattern();
		String strNew = "";
		int j = 0;
		for (int i = 0; i < strPattern.length(); i++)
		{
			char ch = strPattern.charAt(i);
			// '\u0019' year, '\r' month, '\u0004' day, '\u0018' site
			if ( ch != '\u0019' && ch != '\r' && ch != '\u0004' && ch != '\u0018' )
			{
				if ( ch > '\0' && ch < ' ' )
					ch = '0';
				if ( strNew.length() <= i )
					strNew = strNew + ch;
				j++;
			}
			else
			{
    			i++;
    			int templateLen = 1;
    			for ( ; i < strPattern.length() && strPattern.charAt(i) == ch; i++)
    				templateLen++;
    			
    			if ( ch == '\u0018' )
    			{
    				String strSite = getWindow().GetItemData("_SITE_").getM_str();
    				if ( strNew.length() <= j )
    					strNew = strNew + strSite;
    				i--;
    				j += strSite.length();
    			}
    			else
    			{
    				if ( ch == '\u0019' || ch == '\r' || ch == '\u0004' )
    				{
    					int field = ch == '\u0019' ? year : ch == '\r' ? month : day;
    					String strInput = StringUtil.rightSubstring(String.format(String.format("%%0%dd", templateLen), field), templateLen);
    					if ( strNew.length() > j )
    					{
    						if ( !StringUtil.substringRange(strNew, j, templateLen).equals(strInput) )
    							strNew = StringUtil.insertString(StringUtil.removeRange(strNew, j, templateLen), j, strInput);
    						j += templateLen;
    					}
    					else
    					{
    						strNew = strNew + strInput;
    						j += strInput.length();
    					}
    				}
    				i--;
    			}
			}
		}
		
		return strNew;
	}

	public boolean hasLock()
	{
		return getCell().locked;
	}
	
	public void closeEditor()
	{
		if ( !isAttached2() )
		{
			getCell().finishLayout();
			if ( editLayer != null )
			{
				if ( !hasLock() )
					editLayer.RemoveEditText(true);
				
				if ( editLayer != null )
					EditTextLayer.hideSoftKeyboard(getForm().getOwner().activity);
				editLayer = null;
			}	
			return;
		}

		if ( isAttached() && isBlank() && isAutoNumber() && isSequenceEmpty() )
			updateSuggestion();
			
		getCell().finishLayout();	
		syncValue();
		storeFieldValue();
		
        if ( !getCell().isSecondaryActive() && editLayer != null )
		{
			if ( !hasLock() )
				editLayer.RemoveEditText(true);
			
			if ( editLayer != null )
				EditTextLayer.hideSoftKeyboard(getForm().getOwner().activity);
			editLayer = null;
		}
			
		super.closeEditor();

		getCell().endLayout();
	}

	@Override
	public boolean isBlank()
	{
		String strMask = getMaskPattern();
		if ( StringUtil.isEmptyString(strMask) )
		{
			if ( isBlankPlaceholder() )
			{
				char[] array = text.toCharArray();
				for (char ch : array)
				{
					if ( ch > ' ' )
						return false;
				}
				return true;
			}
			return TextUtils2.isEmptyDate(text);
		}
		
		for (int pos = StringUtil.length(getFormatData().getM_str()); pos < strMask.length(); pos++)
		{
			if ( CharClass.isControlMarker(strMask.charAt(pos)) )
			{
				if ( pos >= text.length() )
					return true;
				if ( StringUtil.substringFromChar("0 _", text.charAt(pos)) == null )
					return false;
			}
		}

		return true;
	}

	public void clearItems()
	{
	    for(int i = 0 ; i < itemList.getCount(); i++)
	    {
	    	RichRun d = (RichRun) itemList.getAt(i);
	    }
	    itemList.removeAllElements();
	}

	@Override
	public VData getDataValue() 
	{
		return dataValue;
	}
	
	public void updateDatePicker()
	{
		if ( isDateType() || isYearMonthType() || isTimeType() )
			MessageUtil.showPicker(this);
	}

	@Override
	public boolean checkSuggestion()
	{
		if ( !isModified() || isBlank() || isSequenceEmpty() )
			updateSuggestion();
		
		return !isNotEmptyFail();
	}
	
	@Override
	public void resetDataValue()
	{
		if ( isLockedRow() )
			return;
		
		dataValue = new VData(getText());
		notifyOwner(false);
		flushEdit(false);		
		finishUpdate();
	}

	@Override
	public String getText()
	{
		if ( isAttached() )
		{
			if ( isReadOnly() )
				return getCell().getCellValue(this);
			
			if ( isLockedRow() || !getCell().isLinked() )
				return dataValue.getM_str();
			
			if ( getCell().isSecondaryActive() )
			{
				String strName = getFieldName();
				if ( strName.length() == 3 && strName.toUpperCase().charAt(0) == 'D' )
					return dataValue.getM_str();
			}
		}
		
		String ret = "";
		if ( !hasMask() )
		{
			if ( isNumeric() )
			{
				for (char ch : text.toCharArray())
				{
					if ( StringUtil.isDigitChar(ch) || ch == '.' || ch == '-' )
						ret = ret + ch;
				}
				return ret;
			}
			return super.getText();
		}
		
		if ( isNullable() )
			return super.getText();
		
		if ( isDateField() )
		{
			String strValue = super.getText();
			for(int i = strValue.length() - 1; i >= 0; i--)
			{
				if ( !StringUtil.isDigitChar(strValue.charAt(i)) )
					strValue = StringUtil.removeCharAt(strValue, i);
			}
			if ( !CProfile.IsZeroDate() && TextUtils2.isEmptyDate(strValue) )
				return "";
			
			return strValue;
		}
			
		String strMask = getMaskPattern();
		
		int ta[] = getBounds(0, 0);
		int b = ta[0];
		int e = ta[1];

		int nChar = text.length();
		if ( b > nChar ) b = nChar;
		if ( e > nChar ) e = nChar;
		
		if ( isNumeric() )
		{
			for( ; b < e; b++)
			{
				char chMask = strMask.charAt(b);
				if ( !CharClass.isControlMarker(chMask) && chMask != '.' )
				{
					if ( chMask == ',' && text.charAt(b) == '-' )
						ret = ret + "-";
				}
				else
				{
					char chf = text.charAt(b);
					if ( chf == maskChar )
						chf = '0';
					ret = ret + chf;
				}
			}

			b = 0;
			for (char ch : ret.toCharArray())
			{
				if ( ch != '0' && ch != ' ' && ch != '+' && ch != ',' )
					break;
				b++;
			}
		   
			if ( b > 0 )
				ret = StringUtil.substringFrom(ret, b);

			return StringUtil.isEmptyString(ret) || ret.charAt(0) == '.' ? StringUtil.insertChar(ret, 0, '0') : ret;
		}
		
		if ( !isSignedType() && !isCodeType() )
		{
			if ( hasMask() )
			{
				ret = StringUtil.trimTrailingWhitespace(StringUtil.substringRange(text, b, e - b));
				for (int i = 0; i < ret.length() && i < strMask.length(); i++)
				{
					if ( strMask.charAt(i) != '\u0002' && CharClass.isControlMarker(strMask.charAt(i)) )
					{
						if ( ret.charAt(i) != ' ' )
							return ret;
						ret = StringUtil.setCharAt(ret, i, '0');
					}
				}
				return ret;
			}
			return StringUtil.trimTrailingWhitespace(StringUtil.trimLeadingWhitespace(text));
		}
		
		for( ; b < e; b++)
		{
			if ( CharClass.isControlMarker(strMask.charAt(b)) )
			{
				char chf = text.charAt(b);
				if ( chf == maskChar )
					chf = '0';
				ret = ret + chf;
			}
		}

		if ( isCodeType() && !isDefaultZero() && !CProfile.IsZeroDate() && TextUtils2.isEmptyDate(ret) )
			return "";
		
		return ret;
	}

	@Override
    public boolean checkState()
    {
    	return super.checkState();
    }
	
	@Override
    public void updateSuggestion()
	{
		String strNew = formatWithTemplate();
		String strPrefix = getFormatData().getM_str();
		
		for (int j = 0; j < strPrefix.length(); j++)
		{
			if ( j < strNew.length() )
				strNew = StringUtil.setCharAt(strNew, j, strPrefix.charAt(j));
			else
				strNew = strNew + strPrefix.charAt(j);
		}

		String strTemplate = getFormatPattern();
		String strKey;
		int template;
		if ( StringUtil.isEmptyString(strTemplate) )
		{
			strKey = strPrefix;
			template = 0;
		}
		else
		{
			int n;
			for (n = strTemplate.length(); n > strPrefix.length() && CharClass.isControlMarker(strTemplate.charAt(n - 1)); n--)
				;
			template = strTemplate.length() - n;
			if ( n > 0 )
				if ( strTemplate.charAt(n - 1) == '-' || strTemplate.charAt(n - 1) == '/' )
					n--;
			int breakCount = strNew.length() - (strTemplate.length() - n);
			if ( breakCount >= 0 )
				strKey = StringUtil.left(strNew, breakCount);
			else
				strKey = strNew;

			if ( !isNullable() )
			{
				strKey = TextUtils2.removeChar(strKey, '/');
				strKey = TextUtils2.removeChar(strKey, '-');
			}
		}
	
		StringBuffer buffer = new StringBuffer();
		if ( getScript() != null )
			getScript().runFilter(this, 58, 1, buffer);

		String strResult;
		if ( !StringUtil.isEmptyBuffer(buffer) )
		{
			int ret = RunTable.extractDbId(getWindow(), buffer, 0);
			if ( !StringUtil.isEmptyString(strKey) )
			{
				String strQuery = buffer.toString();
				int hasWhere = 0;
				// look for an existing " where " clause
				for (int pos = 0; pos < buffer.length() - 7; pos++)
				{
					if ( StringUtil.isSpaceChar(strQuery.charAt(pos))
						&& !StringUtil.regionNotEqualsIgnoreCase(strQuery.substring(pos + 1), "where", 5)
						&& StringUtil.isSpaceChar(strQuery.charAt(6)) )
					{
						hasWhere = 1;
						break;
					}
				}

				buffer.append(String.format(" %s %s like '%s%%'", hasWhere != 0 ? "and" : "where", getFieldName(), strKey.replace("'", "''")));      
			}

			SelectQuery query = new SelectQuery(ret);
			if ( query.runForCell(this, buffer) )
				strResult = TextUtils2.trimWithDefault(query.getFirstValue());
			else 
				strResult = "";
		}
		else 
		{
			if ( !isSequenceEmpty() )
				return;
			strResult = getCell().getValueFor(getFieldName(), strKey).getM_str();
		}
			
		if ( template < 1 && strResult.length() > strPrefix.length() ) 
		{
			int nFrom;
			int nLength = nFrom = strResult.length();
			for (; nFrom > strPrefix.length() && StringUtil.isDigitChar(strResult.charAt(nFrom - 1)); nFrom--)
				;
			template = nLength - nFrom;
			strNew = strResult;
		}

		if ( StringUtil.isEmptyString(strResult) && getScript() != null && getScript().runFilter(this, 58, 47, buffer) && !StringUtil.isEmptyBuffer(buffer) )
		{
			strResult = VData.MakeData(getWindow(), buffer.toString()).getM_str();
			if ( !StringUtil.isEmptyString(strResult) )
			{
				commitString(strResult, 2);
				if ( getCell().isEditingLocked() )
					dataValue = new VData(strResult);
				notifyOwner(false);
				finishUpdate();
				return;
			}
		}

		int intValue = StringUtil.parseIntValue(StringUtil.rightSubstring(strResult, template));
		
		int decimals = getDecimals();
		if ( getScript() != null && getScript().runFilter(this, 58, 46, buffer) && !StringUtil.isEmptyBuffer(buffer) )
			decimals = VData.MakeData(getWindow(), buffer.toString()).getM_int();
		if ( decimals < 1 )
			decimals = 1;
				
		if ( strNew.length() < 1 )
		{
			setIntValue(intValue + decimals, 2);
			notifyOwner(false);
			return;
		}
		
		String strFormat = String.format(String.format(template > 1 ? "%%0%dd" : "%%d", template), intValue + decimals);
		String strValue = StringUtil.left(strNew, strNew.length() - template) + strFormat;
		commitString(strValue, 2);

		if ( getCell().isEditingLocked() )
			dataValue = new VData(strValue);
		
		notifyOwner(false);
		finishUpdate();		
	}
	
	public VData normalizeDate(int ymd)
	{
		if ( ymd != 0 && isDateField() )
		{
			Timestamp now = Timestamp.now();
			int month, day, year;
			if ( isDateType() )
			{
				day = ymd % 100;
				month = ymd / 100 % 100;
				year = ymd / 10000;
				if ( year == 0 )
					year = now.year();
				if ( month == 0 )
					month = now.month();
				if ( day == 0 )
					day = now.dayOfMonth();
				ymd = year * 10000 + month * 100 + day;
			}
			else if ( isYearMonthType() )
			{
				month = ymd % 100;
				year = ymd / 100;
				if ( year == 0 )
					year = now.year();
				if ( month == 0 )
					month = now.month();
				ymd = year * 100 + month;
			}
			return new VData(ymd);
		}
		
		return new VData(ymd);
	}
	
	public void applyIntValue(int keyId)
	{
		setIntValue(keyId, 1);
	}
	
	@Override
	public String getEditText()
	{
		return text;	
	}
	
	@Override
	public void deleteSelection()
	{
		if ( isAttached() && !isEditAllowed() )
		{
			fail(256);
			return;
		}
		
		if ( isAttached() && isInputBlocked() )
		{
			if ( isNullable() && isDefaulted() )
			{
				text = "";
				sourceValue.clear();
				cursorPos = 0;
				selectionEnd = 0;
				selectionStart = 0;
				updateCaret();
	    		updateSelection();
	    		refreshView(false);
				storeFieldValue();
				notifyChanged();
			}
			return;
		}
		
		if ( isAttached() && getCell().isSecondaryActive() )
			return;
		
		if ( !canEdit() )
			return;
		
		int one = 1;
		int delCount;
		if ( hasSelection() )
		{
			clampSelection();
			cursorPos = StringUtil.minInt(selectionStart, selectionEnd);
			delCount = selectionEnd - selectionStart;
			if ( delCount < 1 ) 
				return;
		}
		else
			delCount = 1;
	
		if ( cursorPos + delCount > getLength() )
			return;

		String strPattern = getMaskPattern();

		if ( isNumeric() )
		{
			if ( hasMask() )
			{
				int nPoint = findDecimalPoint();
				int removeCount = 0;
				int fractionCount = 0;
				
				for (int i = 0 ; i < delCount; i++)
				{
					int pos = cursorPos + i;
					char ch = strPattern.charAt(pos);
					if ( CharClass.isControlMarker(ch) || (ch == ',' && text.charAt(pos) == '-') )
					{
						if ( pos > nPoint )
							fractionCount++;
						else 
							removeCount++;
					}
				}
				
				if ( removeCount < 1 && fractionCount < 1 )
					return;
				
				String pData = getText();
				int nLen = TextUtils2.indexOfChar(pData, '.');
				if ( nLen < 0 )
					nLen = pData.length();
				if ( nLen < removeCount )
					removeCount = nLen;
				
				if ( fractionCount > 0 )
				{
					int pointPos = TextUtils2.indexOfChar(pData, '.');
					nLen = pointPos + (cursorPos > nPoint ? cursorPos - nPoint : one);
					for (int i = 0 ; i < fractionCount; i++)
					{
						int pos = nLen + i;
						if ( pos >= pData.length() )
							break;
						pData = StringUtil.setCharAt(pData, pos, '0');
					}
				}
				
				if ( removeCount > 0 )
				{
					int markerCount = 0;
					for (int i = cursorPos + delCount; i < nPoint; i++)
					{
						char ch = strPattern.charAt(i);
						if ( CharClass.isControlMarker(ch) )
							markerCount++;
						else if ( ch != ',' )
							break;
					}
					pData = StringUtil.removeRange(pData, nLen - removeCount - markerCount, removeCount);
				}
				
				setText(pData);
				
				if ( nPoint > cursorPos )
				{
					int n;
					for (n = cursorPos + delCount; n < nPoint && text.charAt(n) == ' '; n++)
						;
					cursorPos = n <= nPoint ? n : nPoint;
				}
			}
			else
			{
				text = StringUtil.removeRange(text, cursorPos, delCount);
				
				int Insert = cursorPos >= text.length() ? 1 : 0;

				int decimal = 0;
				for (int i = 0; i < cursorPos; i++)
					if ( text.charAt(i) == ',' )
						decimal++;

				text = TextUtils2.addThousandsSeparators(text, true);

				if ( Insert != 0 )
			    	cursorPos = text.length();
				else
				{
					for (int i = 0; i < cursorPos; i++)
						if ( text.charAt(i) == ',' )
							decimal--;

					if ( decimal > 0 )
						cursorPos = cursorPos - decimal;
					if ( cursorPos < 0 )
						cursorPos = 0;
				}
			}
		}
		else if ( !isTimeType() || !isDefaultZero2() || !hasMask() || delCount < strPattern.length() )
		{
			if ( hasMask() && !isDateField() )
			{
				for (int i = 0 ; i < delCount; i++)
				{
					int pos = cursorPos + i;
					if ( pos >= getLength() )
						break;
					if ( CharClass.isControlMarker(strPattern.charAt(pos)) )
					{
						if ( strPattern.charAt(pos) == '\u0002' )
							text = StringUtil.setCharAt(text, pos, ' ');
						else
							text = StringUtil.setCharAt(text, pos, '0');
					}
				}
			}
	   		else
	   		{
				text = StringUtil.removeRange(text, cursorPos, delCount);
	   		}
		}
		else
		{
			text = "";
			cursorPos = 0;
		}

		if ( (isDateType() || isYearMonthType()) && isBlank() && isAttached() && CProfile.DateMode() > 0 )
		{
			text = "";
			clearDateValue();
			cursorPos = 0;
		}
   		
   		selectionStart = selectionEnd = cursorPos;

		updateCaret();
   		updateSelection();
   		refreshView(false);

   		if ( isNullable() && StringUtil.isEmptyString(getMaskPattern()) )
			sourceValue.clear();

		storeFieldValue();
		notifyChanged();
	}

	@Override
	public int getType() 
	{
		return 2;
	}

	@Override
	public void endEdit()
	{
   		if ( isAttached() && isBlank() && isAutoNumber() && isSequenceEmpty() )
   			updateSuggestion();

		getCell().finishLayout();	
		syncValue();
		storeFieldValue();
	
        if ( !getCell().isSecondaryActive() && editLayer != null )
		{
    		if ( !hasLock() )
    			editLayer.RemoveEditText(true);
    		
    		if ( editLayer != null )
    			EditTextLayer.hideSoftKeyboard(getForm().getOwner().activity);
    		
    		editLayer = null;
        }

        super.endEdit();
        
		getCell().endLayout();	
	}
	
  	public boolean validate(boolean showMessages)
    {
    	if ( !isAttached() )	
    		return true;
    	
    	if ( !isInputEnabled() )
    		return true;

		if ( isDateField() )
    	{
	    	applyIntValue(normalizeDate(getIntValue()).getM_int());
    		if ( cursorPos > 0 ) 
				cursorPos = getLength();
    		resetState(false);
    	}
    	
    	MacroScript script = getScript();
		if ( script != null && !script.runEvent(this, 20) )
			return false;
		 
    	if ( !isAutoNumber() && !super.validate() )
			return false;
    	
    	String inputText = getText();

    	if ( !isCalcMode() && hasCustomValue() && savedValue != null )
    		inputText = savedValue.getM_str();
    	
    	int MinLength = getMinLength();
    	if ( MinLength > 0 )
    	{
    		int nLen = TextUtils2.displayLength(inputText);
    		
    		String strPattern = getMaskPattern();
    		if ( !StringUtil.isEmptyString(strPattern) )
			{
				String maskedChars = "";
				for (int maskPos = 0; maskPos < strPattern.length() && maskPos < text.length(); maskPos++)
				{
					if ( CharClass.isControlMarker(strPattern.charAt(maskPos)) )
						maskedChars = maskedChars + text.charAt(maskPos);
				}
				nLen = TextUtils2.displayLength(StringUtil.trimTrailingWhitespace(maskedChars));
			}
   	    		
    		if ( nLen < MinLength )
    		{    			 
				String strError = String.format(TextHelper.loadString(5262), MinLength);
				if ( showMessages )
				    showMessage(strError, 5121);
    			return false;
    		}
    	}

    	String strMask = getFormatData().getM_str();
		if ( !StringUtil.isEmptyString(strMask) && StringUtil.compareRegion(inputText, strMask, strMask.length()) != 0 )
		{
			String strError = String.format(TextHelper.loadString(5212), strMask);
			if ( showMessages )
				showMessage(strError, 5121);
			return false;
		}
						
		if ( !isInRange(inputText) )
		{
			if ( showMessages )
				showMessage(getErrorMessage(), 5121);
			return false;
		}
		
    	if ( isDateType() && !isIntegerOnly() )
    	{
			int nDate = StringUtil.parseIntValue(inputText);
			if ( nDate > 0 )
			{
				if ( !HolidayCalendar.isValidDate(nDate) )
				{
					if ( showMessages )
						showErrorCode(5204, 5121);
					return false;
				}
				
				if ( isCalcMode() && !getCell().isEditing() )
					flushEdit(false);
			}
    	}
    	
    	if ( isYearMonthType() && !isIntegerOnly() )
    	{
			int nDate = StringUtil.parseIntValue(inputText);
			if ( nDate > 0 && !HolidayCalendar.isValidDateStrict(nDate * 100 + 1, nDate > 9999) )
			{
				if ( showMessages )
					showErrorCode(5205, 5121);
				return false;
			}
    	}
    	
    	if ( isTimeType() && !isIntegerOnly() )
    	{
			int nTime = StringUtil.parseIntValue(inputText);
			int h = nTime / 10000;
			int m = nTime % 10000 / 100;
			int s = nTime % 100;

			if ( inputText.length() < 5 )
			{
				h = nTime / 100;
				m = s;
				s = 0;
			}

			if ( h < 0 || h > 24 || m < 0 || m >= 60 || s < 0 || s >= 60 )
			{
				if ( showMessages )
					showErrorCode(5206, 5121);
				return false;
			}
    	}
    	
    	if ( isDateTimeType() && !isIntegerOnly() )
    	{
			if ( inputText.length() > 8 )
			{
				int nDate = StringUtil.parseIntValue(StringUtil.left(inputText, 8));
				if ( nDate > 0 )
				{
					if ( !HolidayCalendar.isValidDate(nDate) )
					{
						if ( showMessages )
							showErrorCode(5204, 5121);
						return false;
					}

					if ( isCalcMode() && !getCell().isEditing() )
						flushEdit(false);
				}
				
				String strTime = StringUtil.substringFrom(inputText, 8);
    			int nTime = StringUtil.parseIntValue(strTime);
    			int h = nTime / 10000;
    			int m = nTime % 10000 / 100;
    			int s = nTime % 100;

    			if ( strTime.length() < 5 )
    			{
    				h = nTime / 100;
    				m = s;
    				s = 0;
    			}

    			if ( h < 0 || h > 24 || m < 0 || m >= 60 || s < 0 || s >= 60 )
    			{
    				if ( showMessages )
    					showErrorCode(5206, 5121);
    				return false;
    			}
			}
			else if ( inputText.length() > 0 )
			{
				if ( showMessages )
					showErrorCode(5204, 5121);
				return false;
			}
    	}

    	if ( isBlank() )
    		return true;

    	if ( getCell().isSkipUnchanged() && StringUtil.compareStringToData(inputText, dataValue) == 0 )
    		return true;

    	if ( isRequiredFail() )
    		return false;
    	if ( isNotEmptyFail() )
    		return false;
    	if ( skipsValidation() )
    		return true;

		StringBuffer message = new StringBuffer(getValidationText());
		if ( script != null && script.hasEvent(57) )
			script.runScript(this, 57, message); 
		
		if ( !StringUtil.isEmptyBuffer(message) )
		{
			refresh(false);
			
			CStringArray profile = new CStringArray();
			MacroScript.splitBuffer(message, profile);

			for (int i = 0 ; i < profile.getCount(); i++)
			{
				String ruleMessage;
				if ( StringUtil.compareIgnoreCase(profile.getAt(i), "IDNO") != 0 )
				{
					String szKeys[] = { "MinLength", "MaxLength", "MinAlpha", 
										"MinDigit", "MinSpecial", "MaxSpace", "MaxHangul", "MaxRepeat"};

					int nSpecial = 0, nDigit = 0, nSpace = 0, nHangul = 0, nAlpha = 0;
		            
					for (int j = 0 ; j < inputText.length(); j++)
		            {
		            	char ch = inputText.charAt(j);
		
		            	if ( CharClass.isNonAscii(ch) )
		            		nHangul++;
		            	else if ( CharClass.isLetterRange(ch) )
		                    nAlpha++;
		                else if ( StringUtil.isDigitChar(ch) )
		                    nDigit++;
		                else if ( StringUtil.isSpaceChar(ch) )
		                    nSpace++;
		                else
		                    nSpecial++;
		            }
		            
					ruleMessage = "";
					for (int keyIndex = 0; keyIndex < 8; keyIndex++)
					{
						String szValue = CProfile.GetProfileControl(profile.getAt(i), szKeys[keyIndex]);
						if ( StringUtil.isEmptyString(szValue) )
							continue;
						
						// "<limit>;<message>"
						int sepPos = StringUtil.indexOfChar(szValue, ';');
						int limitValue;
						if ( sepPos >= 0 )
						{
							limitValue = StringUtil.parseIntValue(StringUtil.left(szValue, sepPos));
							sepPos++;
							szValue = StringUtil.trimLeadingWhitespace(StringUtil.removeRange(szValue, 0, sepPos));
						}
						else
							limitValue = 0;
						
						boolean failed = false;
						switch (keyIndex)
						{
						case 0:
							failed = limitValue >= 0 && inputText.length() < limitValue;
							break;
						case 1:
							failed = limitValue >= 0 && inputText.length() > limitValue;
							break;
						case 2:
							failed = limitValue >= 0 && nAlpha < limitValue;
							break;
						case 3: 
							failed = limitValue >= 0 && nDigit < limitValue;
							break;
						case 4:
							failed = limitValue >= 0 && nSpecial < limitValue;
							break;
						case 5:
							failed = limitValue >= 0 && nSpace > limitValue;
							break;
						case 6:
							failed = limitValue >= 0 && nHangul > limitValue;
							break;
						case 7:
							if ( limitValue > 1 )
							{
								for (int start = 0; start < inputText.length() && !failed; start++)
								{
									char chRepeat = inputText.charAt(start);
									int nRepeat = 1;
									for (int next = start + 1; next < inputText.length() && inputText.charAt(next) == chRepeat; next++)
										nRepeat++;
									if ( nRepeat > limitValue )
										failed = true;
								}
							}
							break;
						}
						
						if ( failed )
							ruleMessage = szValue;
						
						if ( !StringUtil.isEmptyString(ruleMessage) )
						{
							showMessage(TextUtils2.replaceText(ruleMessage, "\\n", "\n"), 5121);
							return false;
						}
					}
					
					int sqlIndex = 1;
					while (true)
					{
						String strName = String.format("sql%d", sqlIndex);
						String strSql = CProfile.GetProfileControl(profile.getAt(i), strName);
						if ( StringUtil.isEmptyString(strSql) )
							break;
						
						CStringArray strArray = new CStringArray();
						TextHelper.tokenize(strSql, strArray);
						int whenPos = TextHelper.findNoCase(strArray, "when");
				        boolean active = true;
				        if ( whenPos > 0 )
				        {
				        	CStringArray condition = new CStringArray();
				        	condition.assignFrom(strArray);
				        	condition.deleteRange(0, whenPos + 1);
				            if ( VData.MakeData(getWindow(), condition, 0).IsTrue() )
				            	strArray.truncate(whenPos);
				            else 
				                active = false;
				   		}

				        if ( active && strArray.getCount() >= 1 )
				        {
				        	String strMsgName = String.format("msg%d", sqlIndex);
							String szValue = CProfile.GetProfileControl(profile.getAt(i), strMsgName);
							boolean evaluate;
							if ( !StringUtil.isEmptyString(szValue) && szValue.charAt(0) == '?' )
							{
								szValue = StringUtil.trimLeadingWhitespace(StringUtil.removeCharAt(szValue, 0));
								evaluate = true;
							}
							else
								evaluate = false;
							
							if ( !StringUtil.isEmptyString(szValue) )
							{
								boolean matched;
								if ( StringUtil.compareIgnoreCase(strArray.getAt(0), "select") != 0 )
								{
									matched = VData.MakeData(getWindow(), strArray, 0).IsTrue();
									if ( matched )
									{
										if ( evaluate )
											ruleMessage = VData.MakeData(getWindow(), szValue).getM_str();
										else
											ruleMessage = szValue;
									}
								}
								else
								{
									StringBuffer sql = new StringBuffer(SqlFormatter.formatSql(strArray)); 
									SelectQuery query = new SelectQuery(RunTable.extractDbId(getWindow(), sql, 0));
									matched = query.runForCell(this, sql) && query.getRowCount() >= 1 && !StringUtil.isEmptyData(query.getFirstValue());
									if ( matched )
									{
										if ( evaluate )
										{
											VArray args = new VArray();
											args.pushParsed(getWindow(), szValue);
											ruleMessage = query.evaluate(getWindow(), args).getM_str();
										}
										else
											ruleMessage = szValue;
									}
								}
								
								if ( matched && !StringUtil.isEmptyString(ruleMessage) )
								{
									showMessage(TextUtils2.replaceText(ruleMessage, "\\n", "\n"), 5121);
									ruleMessage = "";
								}
							}
				        }
						sqlIndex++;
					}
				}
				else if ( !MacroScript.isSimpleIdentifier(inputText) )
				{
					inputText = TextUtils2.removeChar(inputText, '-');
					ruleMessage = TextHelper.loadString(inputText.length() == 13 ? 5171 : inputText.length() == 10 ? 5172 : 5173);
				}
				else
					ruleMessage = "";
				
				if ( !StringUtil.isEmptyString(ruleMessage) )
				{
					TextUtils2.replaceText(ruleMessage, "\\n", "\n");
					TextHelper.loadString(5264);
				}
			}
		}

		finishUpdate();
    	return true;
    }

	@Override
    public void showKeyboardDelayed()
    {
    	if ( !forcedKeyboard ) 
    		return;
    	
		new Handler().postDelayed(new Runnable() { 
			@Override
			public void run() 
			{ 
				if ( isFocused() )
				{
					EditTextLayer layer = editLayer;
					if ( layer != null )
						layer.ShowSoftKeyboard();
				}
 			} 
	  	}, 500L); 
    }
    
	public boolean superCommit(boolean acceptKey)
	{
		return super.commit(acceptKey);
	}

	@Override
	public boolean onLoaded() 
	{
    	if ( maskChar == '\0' )
    	{
	    	String value = CProfile.GetData("Mask", "Mask", "*");   
	    	maskChar = StringUtil.isEmptyString(value) ? '*' : value.charAt(0);
    	}
		
		super.onLoaded();
		
		resetValue(getCell().isReadMode() ? 1 : 2);
		notifyOwner(false);
		flushEdit(false);		
		finishUpdate();
		
		MarqueeOverlay overlay = eventHandler;
		if ( overlay != null )
			overlay.show();

		return true;
	}
	
	@Override
	public int enterEdit()
	{
		if ( !isInputEnabled() )
			return 0;
		
		boolean init = isAttached();
		if ( hasMask() && StringUtil.isEmptyString(text) )
			resetValue(init ? 1 : 0);
		
		boolean changedItem = false;
		if ( init )
		{
			if ( isAutoNumber() && isSequenceEmpty() )
				updateSuggestion();
	
			if ( hasCustomValue() )
			{
				savedValue = new VData(text);
				if ( matchesDefault(text) )
					sourceValue.clear();
			}
	
			if ( (isDateType() || isYearMonthType()) && isBlank() && CProfile.DateMode() > 0 )
			{
				text = "";
				clearDateValue();
			}
			
			notifyChanged();
			
			if ( getType() != 8 && !equals(getCell().getCurrent()) )
			{
				resetEditState();
				changedItem = true;
			}
		}

		if ( hasPendingFocus() )
			getCell().setCurrentInput(this);
		
		super.enterEdit();

		storeFieldValue();
		getWindow().ShowCaret();

		if ( changedItem && textOffset > 0 )
		{
			cursorPos = 0;
			textOffset = 0;
		}

		if ( !getCell().isSecondaryActive() && (getType() == 2 || getType() == 24) )
		{
	        if ( getCell().canEnter() && !focusPending && (getCell().activeInput == null || getCell().activeInput.canEnter()) )
			{
            	prepareEdit();
            	
            	EditTextLayer layer = editLayer;
            	if ( layer == null || !layer.IsEqualsEdit(this) )
            	{
            		InputField2.resetBuffer();

            		int t = getWindow().coreView.screenHeight;
            		if ( getCell().hasExtraOffset() )
            			t -= MyBuilderCoreView.fromDisplay(getCell().getExtraOffset());
            		
            		int keyboardHeight;
            		if ( getWindow().keyboardHeight > 400 )
            			keyboardHeight = getWindow().keyboardHeight;
            		else
            			keyboardHeight = EditWindow.minHeight / 2;
            		
            		// enough room above the keyboard: open the editor now, otherwise after a short delay
            		if ( t > MyBuilderCoreView.fromDisplay(keyboardHeight) )
            		{
						editLayer = new EditTextLayer(this);
            			editLayer.SetEditText(this);
            		}
            		else
            		{
            			PriorityAsyncTask task = pendingTask;
            			if ( task != null )
            				task.cancel(true);
            			
    	    			pendingTask = new DelayedEditorTask(this);
    	    			pendingTask.execute("");
            		}
            	} 
            }
		}
		else if ( getCell().isSecondaryActive() )
			getCell().activate(this);
		
		focusPending = false;
		return 2;
	}
	
	@Override
  	public int onTouchDown(app.common.Point2 point) 
	{
		focusPending = true;
		return super.onTouchDown(point);
	}

	@Override
	public void setSourceValue(String value)
	{
		sourceValue.setValue(value);
		if ( StringUtil.isEmptyString(value) )
			return;
		
		Rule rule = getRule(true);
		if ( rule == null )
			return;
		 
		VData vd = rule.lookupValue(value);
		if ( !vd.IsNull() )
			commitData(vd, 4);
	}

	@Override
	public void refreshEditor()
	{					
		if ( !locked )
		{
			EditTextLayer layer = editLayer;
			if ( layer != null )
				layer.RefreshText();
		}
	}
	
	public RectBox layoutPopup(RectBox bound)
	{
		int px = GridView.toDevicePixels(1);
		RectBox rect = getDefaultBounds();
		double scale = 0.9F;
	
		float mm = (float) bound.height() / (float) rect.height();
		if ( mm <= 0.8F )
			return bound;
		
		int left;
		int width;
		if ( 0.8F < mm && mm < 1.0F )
		{
			Point2 size = new Point2((int) (bound.width() * scale), (int) (bound.height() * scale));
			rect.setLeft(rect.getRight() - size.posX - px);
			rect.moveTop((rect.getBottom() - size.posY + px) / 2);
			rect.setBottom(rect.getTop() + size.posY);
			left = rect.getLeft();
			width = size.posX;
		}
		else
		{
			double ratio = mm;
			Point2 size = new Point2((int) (bound.width() / ratio * scale), (int) (bound.height() / ratio * scale));
			rect.setLeft(rect.getRight() - size.posX - px);
			rect.moveTop((rect.getBottom() - size.posY + px) / 2);
			rect.setBottom(rect.getTop() + size.posY);
			left = rect.getLeft();
			width = size.posX;
		}
		rect.setRight(left + width);
		
		return rect;
	}
	
	@Override
	public void clampSelection()
	{
		super.clampSelection();
		if ( isDateField() )
			return;

		int ta[] = getBounds(0, 0);
		int nLeft = ta[0];
		int nRight = ta[1];
		if ( ta[2] == 0 )
			return;

		boolean changed = false;
		int nChar = text.length();
		if ( nLeft >= nChar )
			nLeft = nChar;
		if ( nRight >= nChar )
			nRight = nChar;
		
		if ( isNumeric() )
		{
			for (; nRight > nLeft; nRight--)
				if ( nRight - 1 >= nChar || text.charAt(nRight - 1) != ' ' )
					break;
			
			for (; nLeft < nRight && nLeft < nChar && text.charAt(nLeft) == ' '; nLeft++)
				;

			for (; nRight > nLeft; nRight--)
				if ( nRight - 1 >= nChar || text.charAt(nRight - 1) != '.' )
					break;
			
			for (; nLeft < nRight && nLeft < nChar && text.charAt(nLeft) == '.'; nLeft++)
				;
			
			if ( nLeft < 1 && nRight < 1 )
				nLeft = nRight = selectionEnd;
		}

		if ( selectionStart < nLeft )
		{
			selectionStart = nLeft;
			changed = true;
		}
		
		if ( selectionEnd > nRight )
		{
			selectionEnd = nRight;
			changed = true;
		}
		
		cursorPos = selectionEnd;
		if ( changed )
			notifyChanged();
	}
	
	@Override
	public boolean isInput() 
	{
		return true;
	}
	
	@Override
	public boolean isTextInput()
	{
		return true;
	}
	
	@Override
	public boolean isClearable()
	{
		if ( getType() != 2 ) 
			return false;
		
		if ( !isRichText() )
			return false;
		else if ( (flags & 0x2000) != 0 )
			return false;
		else if ( text.isEmpty() )
			return false;
		else if ( isFocused() )
			return false;

		return !isTextLocked();
	}
	
	@Override
	public boolean isEditableType()
	{
		return true;
	}
	
	@Override
	public void layoutText()
	{
		String strSaved = "";
		boolean swapped = false;
		if ( isAttached() )
		{
			Rule rule;
			boolean hasItems = !isNullable() && (rule = getLookup()) != null && rule.getCount() > 0;
			if ( !hasItems && isNullable() && isDefaulted() )
			{
				if ( !isFocused() || isInputBlocked() )
					swapped = true;
			}
			else
				swapped = hasItems;
			
			// lay out the displayed value instead of the raw text
			if ( swapped )
			{
				strSaved = text;
				if ( !StringUtil.isEmptyString(sourceValue.getValue()) )
					text = sourceValue.getValue();
			}
		}
		
		super.layoutText();
		
		if ( swapped )
			text = strSaved;
	}
	
	@Override
	public void moveCursor(int pos, int mode)
	{
		if ( hasMask() )
		{
			int ta[] = getBounds(0, 0);
			int nLeft = ta[0];
			int nRight = ta[1];
			if ( ta[2] == 0 )
				return;
			
			if ( pos < nLeft )
				pos = nLeft;
			else if ( pos > nRight )
				pos = nRight;
		}
		super.moveCursor(pos, mode);
	}
	
	@Override
	public void syncValue()
	{
		if ( !isInputEnabled() )
			return;
		if ( !isAttached() )
			return;
		
		VData data = getCurrentValue();
		boolean bMask = hasMask();
		boolean bDate = isDateField();
		boolean apply = true;
		if ( bDate )
		{
			data = new VData(normalizeDate(data.getM_int()));
			resetState(false);
			bMask = true;
		}
		
		if ( hasCustomValue() )
			data = savedValue;
		else
			apply = bMask;
		
		if ( apply )
		{
			int nCursor = cursorPos;
			int nStart = selectionStart;
			int nEnd = selectionEnd;
			setValueData(data);
			if ( bDate )
			{
				if ( cursorPos > 0 )
					cursorPos = getLength();
				selectionStart = selectionEnd = cursorPos;
			}
			else
			{
				cursorPos = nCursor;
				selectionStart = nStart;
				selectionEnd = nEnd;
			}
		}
		
		notifyChanged();
		super.syncValue();
		
		if ( StringUtil.isEmptyString(sourceValue.getValue()) && (isNullable() || isLookupType() || isRangeType() || getLookup() != null) )
			updateDisplayValue();
	}
	
	@Override
	public String getDisplayValue()
	{
		if ( !isNullable() && getLookup() == null )
		{
			if ( isNumeric() )
				return sourceValue.getValue();
			return text;
		}
		
		Rule rule = getLookup();
		if ( rule != null && !rule.isEmpty() )
		{
			rule.load(getWindow(), null, null, true);
			return rule.findValue(getWindow(), getText()).getM_str();
		}
		
		return sourceValue.getValue();
	}
	
	@Override
	public boolean onAction(int key)
	{
		if ( !isInputEnabled() )
			return false;
		
		if ( getScript() != null && getScript().hasEvent(52) )
			return super.onAction(key);
		
		return false;
	}
	
	@Override
	public boolean isModified()
	{
		if ( isLockedRow() )
			return false;
		if ( isReadOnly() )
			return false;
		
		VData data = getCurrentValue();
		VData oldValue = dataValue;
		if ( isDefaultZero() )
		{
			if ( oldValue.getM_str().isEmpty() )
				oldValue = new VData();
			else if ( isDecimalMode() )
				oldValue.ToNumber();
			return !VData.IsEqualExact(data, oldValue, true);
		}
		
		if ( CProfile.IsCompareEmpty() && StringUtil.isEmptyData(data) && StringUtil.isEmptyData(oldValue) )
			return false;
		
		if ( isNumeric() )
		{
			data.ToNumber();
			oldValue.ToNumber();
		}
		
		return data != null && !data.equals(oldValue);
	}
	
	@Override
	public void restoreValue()
	{
		if ( isModified() )
			commitData(dataValue, 4);
		textOffset = 0;
	}
	
	@Override
	public void resetInput()
	{
		resetValue(0);
		super.resetInput();
	}
	
	@Override
	public void setBlankMode(boolean blank)
	{
		if ( blank )
		{
			if ( (flags & 0x4000) != 0 )
				return;
			flags = flags | 0x4000;
			if ( TextUtils2.isEmptyDate(text) )
				text = "";
		}
		else
		{
			if ( (flags & 0x4000) == 0 )
				return;
			flags = flags & ~0x4000;
			if ( text.isEmpty() )
				setValueData(dataValue);
		}
		
		refreshLayout();
		storeFieldValue();
		notifyChanged();
	}
	
	@Override
	public void resetEditState()
	{
		super.resetEditState();
		if ( hasMask() )
			clampSelection();
	}
	
	@Override
	public void resetValue(int mode)
	{
		cancelPending();
		if ( mode >= 2 )
		{
			text = "";
			dataValue = VData.Empty();
			sourceValue.clear();
			storeFieldValue();
			notifyChanged();
			cursorPos = 0;
			selectionEnd = 0;
			selectionStart = 0;
			return;
		}
		
		if ( isNullable() || isLookupType() || isRangeType() || findRule(-1) != null )
			sourceValue.clear();
		
		if ( isLockedRow() && isAttached() )
			dataValue = VData.Empty();
		
		setText("");
	}

	public boolean isInRange(String input) 
	{
		VData minValue = getMinValue();
		VData maxValue = getMaxValue(); 
		if ( minValue.IsNull() && maxValue.IsNull() )   
			return true;
		
		if ( isNumeric() )
		{
			double dData = StringUtil.parseLeadingDouble(input);
			if ( !isEmptyAllowed() && dData == 0.0 )   
				return true;
			
			if ( !minValue.IsNull() && dData < minValue.getDouble() || !maxValue.IsNull() && dData > maxValue.getDouble() )
				return false;
		}
		else 
		{
			if ( !isEmptyAllowed() && TextUtils2.isEmptyDate(input) )
				return true;
			
			String minStr = minValue.getM_str();
			String maxStr = maxValue.getM_str();

			try
			{
				long dataLong = Long.parseLong(input);
				
				if ( !StringUtil.isEmptyString(minStr) && Long.parseLong(minStr) > dataLong )
					return false;
				if ( !StringUtil.isEmptyString(maxStr) && Long.parseLong(maxStr) < dataLong )
					return false;
			}
			catch (Exception ex)
			{
			}
		}
		
		return true;
	}
	
	@Override
    public boolean isInputComplete()
    {
    	if ( !isAttached() )
    		return false;
    	
    	if ( !super.isInputComplete() )
    		return false;

    	if ( !hasMask() )
    		return false;
    	if ( isDateField() )
    		return false;
    	
    	if ( isNumeric() && countDecimals() < 1 )
		{
			int ta[] = getBounds(0, 0);
			int nLeft = ta[0];
			if ( ta[2] == 0 )
				return false;

			if ( text.length() > nLeft )
			{
				char ch = text.charAt(nLeft);
				if ( ch == '-' )
					return true;
				if ( '1' <= ch && ch <= '9' )
					return true;
			}
			return false;
		}

    	if ( cursorPos >= getLength() )
    		return true;
    	
		int ta[] = getBounds(0, 0);
		int nRight = ta[1];
		if ( ta[2] == 0 )
			return false;

    	return cursorPos >= nRight;
    }
	
	@Override
    public boolean updateDisplayValue()
    {
		if ( isLookupType() )
		{
			int nData = StringUtil.parseIntValue(getText());
			if ( nData == 0 && isNumberOnly() )
				return true;
				
			boolean negative = false;
			if ( nData < 0 )
			{
				nData = Math.abs(nData);
				negative = true;
			}

			// minutes shown as "d h:mm" or "h:mm"
			String strValue;
			if ( isIntegerOnly() && nData > 1440 )
			{
				int day = nData / 1440;
				int mod = nData % 1440;
				strValue = String.format("%d%s %02d:%02d", day, TextHelper.loadString(6245), mod / 60, mod % 60);
			}
			else
				strValue = String.format("%d:%02d", nData / 60, nData % 60);							
			
			if ( negative )
				strValue = StringUtil.insertChar(strValue, 0, '-');
			
			sourceValue.setValue(strValue);
			return true;
		}
		
		if ( isRangeType() )
		{
			double dData = StringUtil.parseLeadingDouble(getText());
			if ( dData == 0.0 && isNumberOnly() )
				return true;
			
			int unit = getUnit();
			int nSize = getFieldSize();
			StringBuffer buffer = new StringBuffer();
			if ( getScript() != null && getScript().runScript(this, 73, buffer) )
				unit = VData.MakeData(getWindow(), buffer.toString()).getM_int();
			
			if ( unit <= 1 )
			{
				sourceValue.setValue(TextUtils2.formatNumber(dData, nSize));
				return true;
			}
			
			boolean negtive = false;
			if ( dData < 0.0 )
			{
				dData = dData * -1.0;
				negtive = true;
			}
			
			int whole = (int) dData / unit;
			
			int precision = CProfile.GetUnit2Size();
			String strFract = String.format(String.format("%%%dd", precision >= 1 ? precision : 2), (int) (dData - unit * whole));
			
			String strValue = TextUtils2.formatNumberGrouped(String.format("%d", whole)) + "/";
			strValue = strValue + strFract;
			
			if ( negtive )
				strValue = StringUtil.insertChar(strValue, 0, '-');

			sourceValue.setValue(strValue);
			return true;
		}
		
		Rule rule = getLookup();
		if ( rule == null && !isNullable() )
			return false;
		
		sourceValue.clear();
		storeFieldValue();
		
		String strValue = getText(); 
		if ( rule != null )
		{
			sourceValue.setValue(rule.findValue(getWindow(), strValue).getM_str());
			if ( !StringUtil.isEmptyString(sourceValue.getValue()) )
				return true;
		}

		if ( rule != null && isFormatted() && isDefaulted() && StringUtil.indexOfChar(strValue, ',') >= 0 )
		{
			CStringArray values = new CStringArray();
			if ( strValue.equals("*") )
			{
				for (int i = 0 ; i < rule.getCount(); i++)
					values.add(rule.getAt(i));
			}
			else
			{
				CStringArray vTemp = new CStringArray();
				TextHelper.split(strValue, vTemp, ',');
				Iterator keyIter = vTemp.iterator();
				while (keyIter.hasNext())
					values.add(rule.getByKey(keyIter.next().toString()));
			}
			
			sourceValue.setValue(TextHelper.join(values, ","));
			return true;
		}
		
		if ( !isNullable() )
			return false;
		
		if ( getScript() == null )
			return false;

		if ( !getScript().hasEvent(54) )
			return false;
		
		StringBuffer buffer = new StringBuffer();
		getScript().runScript(this, 54, buffer);	

		if ( StringUtil.isEmptyBuffer(buffer) )
			return false;
		
		if ( buffer.charAt(0) == '@' )
		{
			sourceValue.clear();
			int idleTime = TextUtils2.indexOfCharBuffer(buffer, ' ');
			String szFunc = buffer.toString();
			if ( idleTime > 0 )
				szFunc = StringUtil.left(szFunc, idleTime);

			String szItem = "";
			String szValue;
			if ( idleTime > 0 )
				szValue = StringUtil.substringFrom(buffer.toString(), idleTime + 1);
			else
				szValue = "";
		
			int pointPos = TextUtils2.lastIndexOfChar(szFunc, '.');
			if ( pointPos > 0 && TextUtils2.lastIndexOfChar(szFunc, ')') < pointPos )
			{
				szItem = StringUtil.substringFrom(szFunc, pointPos + 1);
				szFunc = szFunc.substring(0, pointPos);
			}

			Rule myRule = Rule.find(getWindow(), szFunc, getRuleSource());
			if ( myRule != null )
			{
				if ( !StringUtil.isEmptyString(szItem) )
				{
					if ( !StringUtil.isEmptyString(szValue) )
						szValue = szValue + ", ";
					szValue = szValue + szItem;
				}
				sourceValue.setValue(myRule.format(getCell(), strValue, szValue, false).getM_str());
				
				if ( !StringUtil.isEmptyString(szItem) )
					sourceValue.setValue(getWindow().GetItemData(szItem).getM_str());
			}
		}
		else
		{
			if ( buffer.charAt(0) == ':' )
			{
				String szName = StringUtil.substringFromBuffer(buffer, 1);
				if ( StringUtil.compareIgnoreCase(szName, getFieldName()) != 0 )
					getWindow().AddItemData(szName, new VData(strValue));
				
				buffer = new StringBuffer(CProfile.GetSql(szName));
			}
			
			if ( StringUtil.isEmptyBuffer(buffer) )
				return false;

			String pos = TextHelper.getToken(buffer.toString(), 0);
			if ( StringUtil.compareIgnoreCase(pos, "select") != 0 && StringUtil.compareIgnoreCase(pos, "query") != 0 ) 
			{
				if ( !TextUtils2.isEmptyDate(strValue) )
					sourceValue.setValue(VData.MakeData(getWindow(), buffer.toString()).getM_str());
			}
			else
			{
				if ( StringUtil.compareIgnoreCase(pos, "query") == 0 )
				{
					StringBuffer rest = new StringBuffer(StringUtil.removeRange(buffer.toString(), 0, 5));
					buffer = new StringBuffer(StringUtil.trimBuffer(rest));
				}
				
				SelectQuery query = new SelectQuery(RunTable.extractDbId(getWindow(), buffer, 0));
				query.runForCell(this, buffer);
				sourceValue.setValue(query.getFirstValue().getM_str());

				for (int i = 1; i < query.columnCount; i++)
				{
					String strField = query.getItemName(i);
					getCell().setField(strField, query.getValue(i), 4); 
					getWindow().AddItemData(strField, query.getValue(i));
				}
			}
		}
		
		if ( StringUtil.isEmptyString(sourceValue.getValue()) )
			return true;
		
		if ( isFilterInput() )
		{
			String sourceText = sourceValue.getValue();
			TextHelper.normalizeText(sourceText);
			sourceValue.setValue(sourceText);
		}

		String strFormat = getAllowedChars();
		if ( !StringUtil.isEmptyString(strFormat) )
		{
			String sourceText = sourceValue.getValue();
			sourceValue.setValue(TextUtils2.filterChars(sourceText, strFormat));
		}
			
    	return true;
    }

	@Override
    public void applyCase()
    {
    	super.applyCase();
    	if ( StringUtil.isEmptyString(text) )
    		return;
    	if ( !isLockedRow() )
    		return;
    	if ( hasMask() )
    		return;
    	
    	if ( !isNumeric() && !isSignedType() && !isCodeType() && !isNullable() )
    	{
	    	String strFormat = getAllowedChars();
	    	if ( !StringUtil.isEmptyString(strFormat) )
	    		text = TextUtils2.filterChars(text, strFormat);
    	}
    }
    
	public void stripLeadingZeros()
	{
		if ( !isNumeric() )
			return;
			
		String strMask = getMaskPattern();
		int nAlign = 0;
		int ta[] = getBounds(0, 0); 
		int b = ta[0];
		int e = ta[1];
		if ( ta[2] == 0 )
			return;

		for (int pos = b; pos < e; pos++)
		{
			if ( text.charAt(pos) == '-' )
			{
				text = StringUtil.setCharAt(text, pos, '0');
				nAlign = 1;
			}
			
			if ( strMask.charAt(pos) == '\u0002' && text.charAt(pos) == ' ' )
				text = StringUtil.setCharAt(text, pos, '0');
			
			if ( strMask.charAt(pos) == ',' && text.charAt(pos) == ' ' )
				text = StringUtil.setCharAt(text, pos, ',');
		}

		for (int i = b; i < e && (strMask.charAt(i) == '\u0002' || strMask.charAt(i) == ',')
				&& (text.charAt(i) == '0' || text.charAt(i) == ','); i++)
			text = StringUtil.setCharAt(text, i, ' ');
		
		if ( nAlign == 0 )
			return;

		// put the minus sign right before the first significant digit
		int i;
		for (i = b; i < e; i++)
		{
			if ( text.charAt(i) == '0' )
				text = StringUtil.setCharAt(text, i, ' ');
			
			if ( text.charAt(i) != ' ' )
				break;
		}
		
		if ( i > b && i < e && text.charAt(i) == '.' )
		{
			i--;
			text = StringUtil.setCharAt(text, i, '0');
		}
		
		if ( b < i && i <= e )
			text = StringUtil.setCharAt(text, i - 1, '-');
	}

	public boolean isSequenceEmpty()
	{
		boolean ret = true;
		
		String strValue = getFormatPattern();    
		int nLen = strValue.length();
		while ( nLen > 0 && strValue.charAt(nLen - 1) == '\u0001' )
			nLen--;
		
		int templateType = strValue.length() - nLen;
		String strText = getText();
		
		if ( templateType < 1 )
			return TextUtils2.isEmptyDate(strText);
		
		if ( StringUtil.parseIntValue(StringUtil.rightSubstring(strText, templateType)) != 0 )
			return false;

		return ret;
	}

	/** The bounds of the item's button part for the layout hint; the base field is all button part. */
	public RectBox getButtonBounds(int hint)
	{
		return getBounds();
	}
}
