package app.query;

import android.util.Log;
import app.grid.ControlBase;
import app.names.TextUtils2;
import app.text2.StringUtil;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

public class MacroRunner implements RunMacro, RunDefs {

	protected String argument = "";

	CStringArray includes = new CStringArray();
	CStringArray args = new CStringArray();

	int command;
	int result;

	String label = "";

	CStringArray conditionVars = new CStringArray();
	CObArray blocks = new CObArray();
	CObArray elseBody = new CObArray();

	MacroScript classifier;

	//,////////////////////////////////////////////////////////
	//../ Construction
	//''////////////////////////////////////////////////////////
	public MacroRunner(MacroScript owner, int cmd) {
		this(owner, cmd, null);
	}

	/**
	 * Looks up only the part before the first dot, so "dlg.btn" searches for "dlg"; a leading dot
	 * (position 0) keeps the whole string as the id.
	 */
	public static ControlBase findObject(CEditWnd wnd, String idObj)
	{
		if (StringUtil.isEmptyString(idObj))
			return null;
		int pos = TextUtils2.indexOfChar(idObj, '.');
		String id = pos > 0 ? StringUtil.left(idObj, pos) : idObj;
		ControlBase obj = wnd.FindObj(id);
		return obj != null ? obj : null;
	}

	public MacroRunner(MacroScript owner, int cmd, String param)
	{
		classifier = owner;
		command = cmd;
		result = 0;
		// An empty parameter adds nothing to includes.
		if (param != null && !StringUtil.isEmptyString(param))
			includes.appendElement(param);
	}

	// Classifies the statement at the current token and returns its command code
	// (39321 on a syntax error); may advance the token index.
	int parseToken(CEditWnd wndActive, String[] outToken,
			String[] outObjName, CTokenArray tokens,
			int[] idxTokenRef)
	{
		// Single-element arrays act as out parameters; the object name stays empty unless the
		// token holds a dot.
		outObjName[0] = "";
		String objName;
		if (outToken[0].equals("{"))
		{
			// An unclosed brace yields 0; otherwise the brace is consumed.
			int nMatch = tokens.findClosingBraceFrom(idxTokenRef[0]+1);
			if (nMatch < 0)
				return 0;
			else
			{
				idxTokenRef[0]++;
				return 169;
			}
		}
		else if (0==StringUtil.compareIgnoreCase(outToken[0], "var"))
		{
			// Needs the name, "=" and select/query after "var", so index i requires i+3 < count.
			if (idxTokenRef[0]+3 >= tokens.getCount())
				return 39321;
			String
			idVar = tokens.tokenAt(idxTokenRef[0]+1),
			op = tokens.tokenAt(idxTokenRef[0]+2),
			verb = tokens.tokenAt(idxTokenRef[0]+3);

			if (!MacroScript.isAnyIdentifier(idVar))
				return 39321;
			if (!op.equals("="))
				return 39321;
			if ( 0!=StringUtil.compareIgnoreCase(verb, "select")
					&& 0!=StringUtil.compareIgnoreCase(verb, "query"))
				return 39321;
			idxTokenRef[0]++;
			return 256;
		}
		else if (idxTokenRef[0]+2 < tokens.getCount()
				&& MacroScript.isAnyIdentifier(outToken[0]))
		{
			int idxNext = idxTokenRef[0]+1;
			// Empty tokens and those starting with '[' are skipped, so "a [0] =" still counts as
			// an assignment.
			while (idxNext < tokens.getCount())
			{
				String nextToken = tokens.tokenAt(idxNext);
				if (MacroScript.isAssignment(nextToken))
					return 32;
				if (StringUtil.isEmptyString(nextToken) || nextToken.charAt(0)=='[')
				{
					idxNext++;
					continue;
				}
				break;
			}
		}

		if (outToken[0].equals("++") || outToken[0].equals("--"))
			return 39321;

		if (idxTokenRef[0]+1 < tokens.getCount())
		{
			String tokenNext = tokens.tokenAt(idxTokenRef[0]+1);
			if (tokenNext.equals("++") || tokenNext.equals("--"))
				return 39321;
		}

		// Splits at the last dot: "form.edit.Text" gives object "form.edit" and token "Text".
		int pos = TextUtils2.lastIndexOfChar(outToken[0], '.');
		if (pos >= 0)
		{
			objName = StringUtil.left(outToken[0], pos);
			String tail = StringUtil.substringFrom(outToken[0], pos+1);
			tail = StringUtil.trimLeadingWhitespace(tail);
			outToken[0] = tail;
			outObjName[0] = objName;
		}

		int tokenCode = MacroScript.commandCodeOf(outToken[0]);
		if (tokenCode == 0)
		{
			// An unknown member after an object prefix and followed by "(" is accepted only with
			// an active window.
			if (wndActive != null && !StringUtil.isEmptyString(outObjName[0])
					&& idxTokenRef[0]+1 < tokens.getCount()
					&& tokens.getToken(idxTokenRef[0]+1).isText("("))
				return 23;
			return 39321;
		}
		if (tokenCode == 3)
		{
			if (tokens.getCount() < idxTokenRef[0]+2
					|| tokens.tokenAt(idxTokenRef[0]+1).equals(";")
					|| 0 ==StringUtil.compareIgnoreCase(tokens.tokenAt(idxTokenRef[0]+1), "when"))
			{
				idxTokenRef[0]++;
				return 17;
			}
		}
		else if (tokenCode >= 9)
			idxTokenRef[0]++;

		if (tokenCode == 9 || tokenCode == 6)
			tokenCode = 1;

		// Code 1 (including folded 9 and 6) with no operand before ";" or the end yields 0.
		if (tokenCode == 1
				&& (idxTokenRef[0] >= tokens.getCount()
				|| tokens.tokenAt(idxTokenRef[0]).equals(";")) )
			return 0;

		return tokenCode;
	}

	public void logDebugMessage(StringBuffer msgBuf, int nToken)
	{
		Log.d("lorsanix", "\ud655\uc778\ud574\uc57c \ud558\ub294 \ucf54\ub4dc GetWindowsDirectory ");
	}
}
