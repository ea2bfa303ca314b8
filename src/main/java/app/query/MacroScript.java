package app.query;

import app.dialog2.MessageUtil;
import app.grid.ControlBase;
import app.names.TextUtils2;
import app.tabs.Cell;
import app.text.CharClass;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

/**
 * One loaded macro script: its event blocks (MacroScript2, one per event code) and the window it
 * runs in. The scripts of a form are read once by loadCache and then handed out by name. The
 * static helpers split, expand and classify macro text for the parser and for the controls.
 */
public class MacroScript implements RunMacro, RunDefs
{
	// the scripts read from the current form files; looked up by name
	static CObArray scripts = new CObArray();
	static boolean quietMode = false;
	static boolean abortFlag = false;
	static boolean focusChanged = false;

	// statement keywords of the parser (MacroRunner.parseStatement) and their command codes
	static String keywords[] = {
		"if", "for", "foreach", "while", "do", "switch", "return", "continue", "break"
	};
	static int keywordCodes[] = {
		160, 161, 162, 163, 164, 165, 166, 167, 168
	};

	public String name = "";
	public String kind = "";
	public CEditWnd editWindow;
	public VData result = new VData();
	CObArray blocks = new CObArray();
	// the object the last block ran for; runBlockWithState runs for it again
	Object current;

	public MacroScript()
	{
	}

	public MacroScript(CEditWnd wnd, String name, String kind)
	{
		this.editWindow = wnd;
		this.name = name;
		this.kind = kind;
	}

	//,////////////////////////////////////////////////////////
	//../ Loading
	//''////////////////////////////////////////////////////////

	/**
	 * Reads the macro part of a form file: a count, then for each script its name, its kind and
	 * its blocks. The scripts of the window are replaced.
	 */
	public static void loadCache(CEditWnd wnd, BinaryReader reader)
	{
		releaseFor(wnd);
		CIO cIO = new CIO(reader);
		int count = cIO.GetInt();
		for (int i = 0; i < count; i++) {
			MacroScript script = new MacroScript(wnd, cIO.Get(), cIO.Get());
			int blockCount = cIO.GetInt();
			for (int j = 0; j < blockCount; j++) {
				MacroScript2 block = new MacroScript2(script, 0);
				block.readFrom(reader);
				script.blocks.appendElement(block);
			}
			scripts.appendElement(script);
		}
	}

	static void releaseFor(CEditWnd wnd)
	{
		for (int i = scripts.getCount() - 1; i >= 0; i--) {
			if (((MacroScript) scripts.getAt(i)).editWindow == wnd)
				scripts.removeAt(i);
		}
	}

	public static void clearCache()
	{
		scripts.reset();
	}

	public static void clearTables()
	{
		abortFlag = false;
		focusChanged = false;
	}

	public static void refresh()
	{
		abortFlag = false;
	}

	/**
	 * Finds the script called name (any case) among the loaded ones; kind narrows the search
	 * ("(Master)", "(Page)"), and an empty kind takes any. Scripts of the given window come first.
	 */
	public static MacroScript loadScriptNamed(CEditWnd wnd, String name, String kind)
	{
		if (name == null || StringUtil.isEmptyString(name))
			return null;
		MacroScript found = null;
		for (int i = 0; i < scripts.getCount(); i++) {
			MacroScript script = (MacroScript) scripts.getAt(i);
			if (StringUtil.compareIgnoreCase(script.name, name) != 0)
				continue;
			if (kind != null && !StringUtil.isEmptyString(kind) && StringUtil.compareIgnoreCase(script.kind, kind) != 0)
				continue;
			if (script.editWindow == wnd)
				return script;
			if (found == null)
				found = script;
		}
		return found;
	}

	/**
	 * The script of an object: owner is the control (or the window) it belongs to.
	 */
	public static MacroScript loadScript(Object owner, String name)
	{
		return loadScriptNamed(windowOf(owner), name, "");
	}

	public static MacroScript loadControlScript(Object owner, String name)
	{
		return loadScript(owner, name);
	}

	public static MacroScript loadFormScript(Object owner, String name)
	{
		return loadScript(owner, name);
	}

	public static MacroScript loadPageScript(Object owner, String name)
	{
		return loadScript(owner, name);
	}

	static CEditWnd windowOf(Object owner)
	{
		if (owner instanceof CEditWnd)
			return (CEditWnd) owner;
		if (owner instanceof ControlBase)
			return ((ControlBase) owner).getEditWnd();
		if (owner instanceof Cell)
			return ((Cell) owner).getEditWnd();
		return CEditWnd.GetCurWnd();
	}

	/**
	 * True when the script called scriptName has a block for the function funcName.
	 */
	public static boolean isFunctionDefined(String scriptName, String funcName)
	{
		MacroScript script = loadScriptNamed(CEditWnd.GetCurWnd(), scriptName, "");
		return script != null && script.hasFunction(funcName);
	}

	//,////////////////////////////////////////////////////////
	//../ Blocks
	//''////////////////////////////////////////////////////////

	MacroScript2 findBlock(int kind)
	{
		for (int i = 0; i < blocks.getCount(); i++) {
			MacroScript2 block = (MacroScript2) blocks.getAt(i);
			if (block.kind == kind)
				return block;
		}
		return null;
	}

	public boolean hasBlock(int kind)
	{
		return findBlock(kind) != null;
	}

	public boolean hasEvent(int kind)
	{
		return hasBlock(kind);
	}

	public boolean hasHandler(int kind)
	{
		return hasBlock(kind);
	}

	public boolean hasFlag(int kind)
	{
		return hasBlock(kind);
	}

	public boolean hasType(int kind)
	{
		return hasBlock(kind);
	}

	public boolean hasCommand(Object ctrl, int kind)
	{
		return hasBlock(kind);
	}

	// the block of the function funcName (its code name), or null
	MacroScript2 functionBlock(String funcName)
	{
		for (int i = 0; i < blocks.getCount(); i++) {
			MacroScript2 block = (MacroScript2) blocks.getAt(i);
			if (!StringUtil.isEmptyString(block.codeName) && StringUtil.compareIgnoreCase(block.codeName, funcName) == 0)
				return block;
		}
		return null;
	}

	public boolean hasFunction(String funcName)
	{
		return functionBlock(funcName) != null;
	}

	/**
	 * The argument types of the function funcName, or null when the script has no such function.
	 */
	public CWordArray functionArgs(String funcName)
	{
		MacroScript2 block = functionBlock(funcName);
		return block == null ? null : block.words;
	}

	/**
	 * Calls the function funcName: its argument names get the values of args in the window, its
	 * statements run, and the value of its return statement is the result (Empty when the script
	 * has no such function).
	 */
	public VData callFunctionIn(CEditWnd wnd, String funcName, VArray args)
	{
		return callFunctionOn(wnd, funcName, args);
	}

	public VData callFunctionOn(Object ctrl, String funcName, VArray args)
	{
		MacroScript2 block = functionBlock(funcName);
		if (block == null)
			return VData.Empty();
		CEditWnd wnd = editWindow != null ? editWindow : windowOf(ctrl);
		for (int i = 0; i < block.strings.getCount() && args != null && i < args.getCount(); i++)
			wnd.AddItemData(block.strings.getAt(i), args.getAt(i));
		result = VData.Empty();
		runStatements(block, ctrl, false);
		return result;
	}

	/**
	 * Puts the text of statement index of block kind into buf; false once index is past the
	 * block's last statement or the block is missing.
	 */
	public boolean readValueAt(Object ctrl, int kind, StringBuffer buf, int index)
	{
		buf.setLength(0);
		MacroScript2 block = findBlock(kind);
		if (block == null || index < 0 || index >= block.commands.getCount())
			return false;
		buf.append(((MacroRunner) block.commands.getAt(index)).argument);
		return true;
	}

	/**
	 * Puts the text of the first statement of block kind with command code into buf.
	 */
	public boolean readValueAt(Object ctrl, int kind, int command, StringBuffer buf)
	{
		buf.setLength(0);
		MacroScript2 block = findBlock(kind);
		if (block == null)
			return false;
		for (int i = 0; i < block.commands.getCount(); i++) {
			MacroRunner item = (MacroRunner) block.commands.getAt(i);
			if (item.command == command) {
				buf.append(item.argument);
				return true;
			}
		}
		return false;
	}

	public boolean readValue(Object ctrl, int kind, int command, StringBuffer buf)
	{
		return readValueAt(ctrl, kind, command, buf);
	}

	public boolean readCommandValue(Object ctrl, int kind, int command, StringBuffer buf)
	{
		return readValueAt(ctrl, kind, command, buf);
	}

	public boolean runFilter(Object ctrl, int kind, int command, StringBuffer buf)
	{
		return readValueAt(ctrl, kind, command, buf);
	}

	public boolean runControl(Object ctrl, int kind, int command, StringBuffer buf)
	{
		return readValueAt(ctrl, kind, command, buf);
	}

	/**
	 * Puts the whole text of block kind into buf, its statements joined by ";".
	 */
	public boolean readValue(Object ctrl, int kind, StringBuffer buf)
	{
		buf.setLength(0);
		MacroScript2 block = findBlock(kind);
		if (block == null)
			return false;
		for (int i = 0; i < block.commands.getCount(); i++) {
			if (i > 0)
				buf.append(';');
			buf.append(((MacroRunner) block.commands.getAt(i)).argument);
		}
		return true;
	}

	public boolean readBlock(Object ctrl, int kind, StringBuffer buf)
	{
		return readValue(ctrl, kind, buf);
	}

	public boolean getEventCode(Object ctrl, int kind, StringBuffer buf)
	{
		return readValue(ctrl, kind, buf);
	}

	//,////////////////////////////////////////////////////////
	//../ Running
	//''////////////////////////////////////////////////////////

	/**
	 * Runs block kind for ctrl. A missing block lets the event go on (true); a statement that
	 * declines or fails a check stops the block and gives false.
	 */
	public boolean runBlock(Object ctrl, int kind, boolean batch)
	{
		MacroScript2 block = findBlock(kind);
		if (block == null)
			return true;
		return runStatements(block, ctrl, batch);
	}

	boolean runStatements(MacroScript2 block, Object ctrl, boolean batch)
	{
		current = ctrl;
		abortFlag = false;
		CEditWnd wnd = editWindow != null ? editWindow : windowOf(ctrl);
		// a statement runs for the object (form) or the item (control) that fired the event
		ControlBase form = ctrl instanceof ControlBase ? (ControlBase) ctrl : null;
		Cell control = ctrl instanceof Cell ? (Cell) ctrl : null;
		for (int i = 0; i < block.commands.getCount(); i++) {
			if (abortFlag)
				return false;
			MacroRunner item = (MacroRunner) block.commands.getAt(i);
			int ret = item.run(this, wnd, form, control, batch);
			// 166 (return) ends the block; 167 and 168 only matter inside loops
			if (ret == 166)
				return true;
			if (ret == 0)
				return false;
		}
		return true;
	}

	public boolean runBlockFor(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runEvent(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runEvent(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	public boolean runEventBlock(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	public boolean runEventBlockEx(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean notifyLoad(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	public boolean runEventFor(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runEventWithState(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runEventBlockFlagged(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runForControl(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runFilterFor(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runOnGrid(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runOnCell(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runBlockForCell(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean runCommand(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean run(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean dispatchEvent(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean postEvent(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean fireEvent(Object ctrl, int kind, boolean batch)
	{
		return runBlock(ctrl, kind, batch);
	}

	public boolean fireEvent(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	public boolean fire(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	public boolean runIfAllowed(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	/**
	 * Runs block kind again for the object it last ran for, e.g. when a dialog or a download
	 * that the macro started has finished.
	 */
	public boolean runBlockWithState(int kind, boolean batch)
	{
		return runBlock(current, kind, batch);
	}

	/**
	 * Runs block kind and hands its result text back in buf; false when the block is missing or
	 * stops.
	 */
	public boolean runScript(Object ctrl, int kind, StringBuffer buf)
	{
		if (!hasBlock(kind))
			return false;
		result = new VData();
		boolean ok = runBlock(ctrl, kind, false);
		buf.setLength(0);
		buf.append(result.getM_str());
		return ok;
	}

	/**
	 * A script made from macro text at run time: the text's statements form its block 1. Null
	 * when the text does not parse.
	 */
	public static MacroScript create(CEditWnd wnd, String text, String kind)
	{
		MacroScript script = new MacroScript(wnd, "", kind);
		MacroScript2 block = new MacroScript2(script, 1);
		if (!block.parseStatements(wnd, new CTokenArray(text)))
			return null;
		script.blocks.appendElement(block);
		return script;
	}

	/**
	 * Parses macro text and runs it at once in the window.
	 */
	public static boolean runScript(CEditWnd wnd, String text)
	{
		if (text == null || StringUtil.isEmptyString(text))
			return true;
		MacroScript script = create(wnd, text, "(Runtime)");
		if (script == null)
			return false;
		return script.run(wnd, 1);
	}

	public boolean run(Object ctrl, int kind)
	{
		return runBlock(ctrl, kind, false);
	}

	public static void setAbortFlag()
	{
		abortFlag = true;
	}

	/**
	 * The macro break level as MacroRunner.run's loops test it: 2 once the abort flag is set (loops stop
	 * above 1, an assignment is cancelled at any non-zero level), else 0.
	 */
	public static int getBreakLevel()
	{
		return abortFlag ? 2 : 0;
	}

	public static void setQuietMode(boolean quiet)
	{
		quietMode = quiet;
	}

	public static void setFocusChanged(boolean changed)
	{
		focusChanged = changed;
	}

	//,////////////////////////////////////////////////////////
	//../ Errors
	//''////////////////////////////////////////////////////////

	public static void reportScriptError(CEditWnd wnd, String what, String detail)
	{
		if (quietMode)
			return;
		MessageUtil.showError("Script error: " + what + " (" + detail + ")");
	}

	public static void reportUnknownCommand(int command)
	{
		if (quietMode)
			return;
		MessageUtil.showError("Script error: command " + command);
	}

	//,////////////////////////////////////////////////////////
	//../ Names and text
	//''////////////////////////////////////////////////////////

	/**
	 * Expands the &name& references in a name with the window's data and trims it.
	 */
	public static String expandName(CEditWnd wnd, String name)
	{
		if (name == null)
			return "";
		return VData.Expand(wnd, name).trim();
	}

	/**
	 * With evaluate set, the name is an expression and its value is the name.
	 */
	public static String expandName(CEditWnd wnd, String name, boolean evaluate)
	{
		if (!evaluate)
			return expandName(wnd, name);
		return evaluate(wnd, new StringBuffer(name == null ? "" : name), true).trim();
	}

	public static String loadDefaultScript(CEditWnd wnd, String name)
	{
		return expandName(wnd, name);
	}

	public static String resolveName(CEditWnd wnd, String name)
	{
		return expandName(wnd, name);
	}

	public static String expandText(CEditWnd wnd, String text)
	{
		if (text == null)
			return "";
		return VData.Expand(wnd, text);
	}

	public static String expandBuffer(CEditWnd wnd, StringBuffer buf)
	{
		return expandText(wnd, buf.toString());
	}

	/**
	 * Evaluates buf as an expression in the window and gives its text; with expand set, the
	 * &name& references are expanded first.
	 */
	public static String evaluate(CEditWnd wnd, StringBuffer buf, boolean expand)
	{
		String text = expand ? expandText(wnd, buf.toString()) : buf.toString();
		return VData.MakeData(wnd, text).getM_str();
	}

	/**
	 * Replaces every oldText in buf by newText; true when buf changed.
	 */
	public static boolean replaceText(StringBuffer buf, String oldText, String newText)
	{
		if (oldText == null || StringUtil.isEmptyString(oldText))
			return false;
		String before = buf.toString();
		String after = TextUtils2.replaceText(before, oldText, newText);
		if (after.equals(before))
			return false;
		buf.setLength(0);
		buf.append(after);
		return true;
	}

	/**
	 * The name with its trailing number raised by one: "Page1" gives "Page2", "Page" gives
	 * "Page1".
	 */
	public static String nextSerial(String name)
	{
		int end = name.length();
		int start = end;
		while (start > 0 && Character.isDigit(name.charAt(start - 1)))
			start--;
		long number = start < end ? Long.parseLong(name.substring(start, end)) : 0;
		return name.substring(0, start) + (number + 1);
	}

	/**
	 * A variable name as written on the left of "=", without its blanks.
	 */
	public static String normalizeName(String name)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			if (!Character.isWhitespace(name.charAt(i)))
				buf.append(name.charAt(i));
		}
		return buf.toString();
	}

	public static String toText(VData data)
	{
		return data.getM_str();
	}

	//,////////////////////////////////////////////////////////
	//../ Splitting
	//''////////////////////////////////////////////////////////

	/**
	 * Splits text at the commas that lie outside quotes and parentheses; the parts are trimmed.
	 * Returns the number of parts.
	 */
	public static int splitCommands(String text, CStringArray parts)
	{
		parts.reset();
		if (text == null || StringUtil.isEmptyString(text))
			return 0;
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (CharClass.isQuote(c)) {
				int close = text.indexOf(c, i + 1);
				if (close < 0)
					break;
				i = close;
			}
			else if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (c == ',' && depth <= 0) {
				parts.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		parts.add(text.substring(start).trim());
		return parts.getCount();
	}

	public static int split(String text, CStringArray parts)
	{
		return splitCommands(text, parts);
	}

	/**
	 * Splits "name = value" and "name value" entries into their tokens.
	 */
	public static void splitBuffer(StringBuffer buf, CStringArray tokens)
	{
		TextHelper.tokenize(buf.toString(), tokens);
	}

	public static void splitAssignments(String text, CStringArray tokens, boolean keepBlanks)
	{
		TextHelper.tokenize(text, tokens);
	}

	public static void tokenize(String text, CStringArray tokens, boolean keepBlanks)
	{
		TextHelper.tokenize(text, tokens);
	}

	/**
	 * Splits a statement such as "return a, b.c" into its words: commas, semicolons and blanks
	 * separate them.
	 */
	public static void splitStatements(StringBuffer buf, CStringArray names)
	{
		names.reset();
		String text = buf.toString();
		int start = -1;
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : ' ';
			boolean sep = c == ',' || c == ';' || Character.isWhitespace(c);
			if (sep && start >= 0) {
				names.add(text.substring(start, i));
				start = -1;
			}
			else if (!sep && start < 0)
				start = i;
		}
	}

	/**
	 * Reads "name = value" pairs from tokens: names get the left sides, values the right sides,
	 * evaluated in the window when evaluate is set. Pairs are separated by commas.
	 */
	public static void parseAssignments(CEditWnd wnd, CStringArray tokens, CStringArray names, CStringArray values, boolean evaluate)
	{
		names.reset();
		values.reset();
		int i = 0;
		while (i < tokens.getCount()) {
			int end = i;
			while (end < tokens.getCount() && !tokens.getAt(end).equals(","))
				end++;
			int eq = i;
			while (eq < end && !tokens.getAt(eq).equals("="))
				eq++;
			if (eq > i && eq < end) {
				StringBuffer name = new StringBuffer();
				for (int k = i; k < eq; k++)
					name.append(tokens.getAt(k));
				StringBuffer value = new StringBuffer();
				for (int k = eq + 1; k < end; k++)
					value.append(tokens.getAt(k));
				names.add(name.toString().trim());
				values.add(evaluate ? VData.MakeData(wnd, value.toString()).getM_str() : value.toString().trim());
			}
			i = end + 1;
		}
	}

	public static void parseOptions(CEditWnd wnd, CStringArray tokens, CStringArray names, CStringArray values, boolean evaluate)
	{
		parseAssignments(wnd, tokens, names, values, evaluate);
	}

	public static void parseKeyValues(CEditWnd wnd, String text, CStringArray names, CStringArray values)
	{
		CStringArray tokens = new CStringArray();
		TextHelper.tokenize(text, tokens);
		parseAssignments(wnd, tokens, names, values, true);
	}

	public static void parseAssignmentText(CEditWnd wnd, String text, CStringArray names, CStringArray values)
	{
		parseKeyValues(wnd, text, names, values);
	}

	//,////////////////////////////////////////////////////////
	//../ Classifying
	//''////////////////////////////////////////////////////////

	/**
	 * A name of letters, digits, '_' and high characters that starts with no digit.
	 */
	public static boolean isSimpleIdentifier(String text)
	{
		if (text == null || StringUtil.isEmptyString(text))
			return false;
		if (Character.isDigit(text.charAt(0)))
			return false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!CharClass.isHighChar(c) && !CharClass.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

	/**
	 * Like isSimpleIdentifier, but dotted names ("form.edit") pass too.
	 */
	public static boolean isIdentifier(String text)
	{
		if (text == null || StringUtil.isEmptyString(text))
			return false;
		if (!CharClass.isIdentStart(text.charAt(0)))
			return false;
		for (int i = 1; i < text.length(); i++) {
			if (!CharClass.isIdentPart(text.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Any variable name: a dotted identifier, or one that starts with '@' or '$'.
	 */
	public static boolean isAnyIdentifier(String text)
	{
		if (text == null || StringUtil.isEmptyString(text))
			return false;
		if (text.charAt(0) == '@' || text.charAt(0) == '$')
			return isIdentifier(text.substring(1)) || text.length() == 1;
		return isIdentifier(text);
	}

	/**
	 * "=" and the compound assignments ("+=", "-=", "*=", "/=", "%=", "&=", "|=").
	 */
	public static boolean isAssignment(String token)
	{
		if (token == null)
			return false;
		if (token.equals("="))
			return true;
		return token.length() == 2 && token.charAt(1) == '=' && "+-*/%&|".indexOf(token.charAt(0)) >= 0;
	}

	/**
	 * The command code of a statement keyword, 0 for a word that is no keyword.
	 */
	public static int commandCodeOf(String word)
	{
		for (int i = 0; i < keywords.length; i++) {
			if (StringUtil.compareIgnoreCase(keywords[i], word) == 0)
				return keywordCodes[i];
		}
		return 0;
	}

	public static int commandCode(String word)
	{
		return commandCodeOf(word);
	}

	// The name tables below hold only the pairs the code base attests; none is attested yet, so
	// every name is "not found" (0, "" or false, as the callers test).
	static String propertyNames[] = {};
	static int propertyCodes[] = {};
	static String functionNames[] = {};
	static int functionCodes[] = {};
	static String buttonNames[] = {};
	static int buttonCodes[] = {};
	static String eventNames[] = {};
	static int eventCodes[] = {};
	static String tokenNames[] = {};
	static int tokenCodes[] = {};
	static String phraseStyleNames[] = {};
	static int phraseStyleCodes[] = {};
	static String queryNames[] = {};
	static String vatNames[] = {};
	static String vatRates[] = {};

	static int codeOf(String names[], int codes[], String name)
	{
		if (name == null)
			return 0;
		for (int i = 0; i < names.length; i++) {
			if (StringUtil.compareIgnoreCase(names[i], name.trim()) == 0)
				return codes[i];
		}
		return 0;
	}

	/**
	 * The code of an object property ("@Name" without the '@'); 0 for an unknown name.
	 */
	public static int propertyCode(String name)
	{
		return codeOf(propertyNames, propertyCodes, name);
	}

	public static int propertyId(String name)
	{
		return propertyCode(name);
	}

	public static int lookupId(String name)
	{
		return propertyCode(name);
	}

	public static int keywordId(String name)
	{
		return propertyCode(name);
	}

	/**
	 * The property name as the table spells it; "" for an unknown name.
	 */
	public static String lookupName(String name)
	{
		for (int i = 0; name != null && i < propertyNames.length; i++) {
			if (StringUtil.compareIgnoreCase(propertyNames[i], name.trim()) == 0)
				return propertyNames[i];
		}
		return "";
	}

	/**
	 * True for a property that names a query.
	 */
	public static boolean isQueryName(String name)
	{
		for (int i = 0; name != null && i < queryNames.length; i++) {
			if (StringUtil.compareIgnoreCase(queryNames[i], name) == 0)
				return true;
		}
		return false;
	}

	/**
	 * The code of a built-in function; 0 for an unknown name.
	 */
	public static int getFunctionId(String name)
	{
		return codeOf(functionNames, functionCodes, name);
	}

	public static int findFunction(String name)
	{
		return getFunctionId(name);
	}

	/**
	 * The command code of a button's Command attribute; 0 for an unknown name.
	 */
	public static int buttonCode(String name)
	{
		return codeOf(buttonNames, buttonCodes, name);
	}

	/**
	 * The code of an event name; 0 for an unknown name.
	 */
	public static int eventId(String name)
	{
		return codeOf(eventNames, eventCodes, name);
	}

	/**
	 * The token code of a word of an expression; 0 for an unknown word.
	 */
	public static int tokenType(String word)
	{
		return codeOf(tokenNames, tokenCodes, word);
	}

	public static int tokenKind(String word)
	{
		return tokenType(word);
	}

	public static int parseNumber(String word)
	{
		return tokenType(word);
	}

	/**
	 * The style code of a phrase style word; 0 for an unknown word.
	 */
	public static int testBasePhraseStyle(String word)
	{
		return codeOf(phraseStyleNames, phraseStyleCodes, word);
	}

	/**
	 * The VAT rate called name; "" for an unknown name.
	 */
	public static String vatRateOf(String name)
	{
		for (int i = 0; name != null && i < vatNames.length; i++) {
			if (StringUtil.compareIgnoreCase(vatNames[i], name) == 0)
				return vatRates[i];
		}
		return "";
	}

	public static int commandId(String word)
	{
		return commandCodeOf(word);
	}
}
