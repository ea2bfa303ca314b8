package app.query;

import android.util.Log;
import app.grid.ControlBase;
import app.names.TextUtils2;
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
import com.calralix.core.util.VArray;

/**
 * One parsed macro statement. blocks holds child statements (block members, loop body,
 * then-branch, switch entries), elseBody holds the else branch, label holds the condition text and
 * conditionVars is filled from that text.
 */
public class MacroRunner implements RunMacro, RunDefs {

	protected String argument = "";

	/**
	 * These fields keep their contents between calls, so a name already in includes stops most
	 * cases from taking another one.
	 */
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
			idVar = tokens.tokenText(idxTokenRef[0]+1),
			op = tokens.tokenText(idxTokenRef[0]+2),
			verb = tokens.tokenText(idxTokenRef[0]+3);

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
				String nextToken = tokens.tokenText(idxNext);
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
			String tokenNext = tokens.tokenText(idxTokenRef[0]+1);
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
					&& tokens.tokenText(idxTokenRef[0]+1).equals("("))
				return 23;
			return 39321;
		}
		if (tokenCode == 3)
		{
			if (tokens.getCount() < idxTokenRef[0]+2
					|| tokens.tokenText(idxTokenRef[0]+1).equals(";")
					|| 0 ==StringUtil.compareIgnoreCase(tokens.tokenText(idxTokenRef[0]+1), "when"))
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
				|| tokens.tokenText(idxTokenRef[0]).equals(";")) )
			return 0;

		return tokenCode;
	}

	public void logDebugMessage(StringBuffer msgBuf, int nToken)
	{
		Log.d("lorsanix", "\ud655\uc778\ud574\uc57c \ud558\ub294 \ucf54\ub4dc GetWindowsDirectory ");
	}

	/**
	 * The command field picks how the remainder is parsed; results go into includes, args,
	 * argument and result.
	 */
	public void process(String remainder)
	{
		CStringArray parts = new CStringArray();
		switch (command)
		{
		case 20:
			TextHelper.splitBySpace(remainder, parts);
			if ((includes.getCount() < 1) && (parts.getCount() > 0)) {
				includes.add(parts.getAt(0));
				parts.removeAt(0);
			}
			result = 1;
			// When no tag follows the name, result stays 1, and unknown tags also keep 1.
			if (parts.getCount() <= 0)
				return;
			{
				String tag = parts.getAt(0);
				if (StringUtil.compareIgnoreCase(tag, "Add") == 0)
					result = 2;
				else if (StringUtil.compareIgnoreCase(tag, "Ins") == 0)
					result = 2;
				else if (StringUtil.compareIgnoreCase(tag, "View") == 0)
					result = 0;
			}
			return;
		// commands that must not be called without an argument
		case 21:
		case 23:
		case 24:
		case 26:
		case 48:
		case 129:
		case 130:
		case 140:
		case 157:
		case 182:
		case 193:
		case 205:
		case 218:
		case 252:
			// The remainder is only checked here, never stored; an empty one is reported.
			if (!StringUtil.isEmptyString(remainder))
				return;
			break;
		// a name followed by at least one argument
		case 55:
		case 71:
		case 72:
		case 73:
		case 94:
		case 121:
		case 153:
		case 155:
		case 158:
		case 186:
		case 198:
		case 206:
		case 207:
		case 209:
		case 214:
		case 251:
			MacroScript.splitCommands(remainder, args);
			if ((includes.getCount() < 1) && (args.getCount() > 0)) {
				includes.addElement(args.get(0));
				args.removeAt(0);
			}
			if ((includes.getCount() >= 1) && (args.getCount() >= 1))
				return;
			break;
		// a name, optionally followed by a single argument text
		case 56:
		case 187:
		case 188:
		case 192:
		case 196:
		case 197:
		case 202:
		case 203:
		case 217:
			if (includes.getCount() >= 1)
				return;
			{
				int sepPos = TextUtils2.indexOfAnyChar(remainder, " ,");
				// A separator at index 0 counts as none, so the whole remainder becomes the name
				// and argument is cleared.
				if (sepPos <= 0) {
					includes.add(remainder);
					argument = "";
					return;
				}
				includes.add(StringUtil.left(remainder, sepPos));
				argument = TextUtils2.trimAndUnescape(StringUtil.substringFrom(remainder, sepPos + 1), ',');
			}
			return;
		case 80:
		case 81:
		case 120:
		case 190:
			// Once a name is held, the raw remainder is added as an argument; without a name and
			// separator nothing is stored and the line is reported.
			if (includes.getCount() >= 1) {
				args.add(remainder);
			} else {
				int sepPos = TextUtils2.indexOfAnyChar(remainder, " ,");
				if (sepPos > 0) {
					includes.add(StringUtil.left(remainder, sepPos));
					args.add(TextUtils2.trimAndUnescape(StringUtil.substringFrom(remainder, sepPos + 1), ','));
				}
			}
			if (includes.getCount() < 1)
				break;
			return;
		// at least one argument is needed
		case 27:
		case 31:
		case 96:
		case 97:
		case 99:
		case 100:
		case 103:
		case 104:
		case 107:
		case 108:
		case 109:
		case 110:
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
		case 123:
		case 124:
		case 141:
		case 142:
		case 143:
		case 235:
		case 241:
		case 242:
		case 247:
		case 248:
		case 249:
		case 254:
		case 257:
		case 258:
		case 263:
		case 517:
		case 775:
			if (MacroScript.splitCommands(remainder, args) < 1)
				break;
			return;
		// arguments are optional
		case 28:
		case 88:
		case 90:
		case 105:
		case 111:
		case 112:
		case 113:
		case 114:
		case 125:
		case 126:
		case 127:
		case 138:
		case 139:
		case 145:
		case 148:
		case 149:
		case 151:
		case 152:
		case 191:
		case 199:
		case 211:
		case 212:
		case 213:
		case 215:
		case 216:
		case 223:
		case 226:
		case 227:
		case 228:
		case 229:
		case 237:
		case 240:
		case 245:
		case 250:
		case 268:
		case 513:
		case 516:
		case 769:
		case 39317:
		case 39318:
			MacroScript.splitCommands(remainder, args);
			return;
		case 30:
		case 154:
		case 156:
		case 185:
		case 195:
		case 204:
		case 236:
		case 259:
		case 260:
		case 261:
			MacroScript.splitCommands(remainder, args);
			if ((includes.getCount() < 1) && (args.getCount() > 0)) {
				includes.add(args.getAt(0));
				args.removeAt(0);
			}
			if (includes.getCount() < 1)
				break;
			return;
		// "name = select ..." or "select ..." style lines
		case 32:
		case 33:
		case 58:
		case 244:
		case 256:
			TextHelper.tokenize(remainder, parts);
			if (parts.getCount() > 0) {
				String name = "";
				result = 0;
				// The name form needs at least three tokens with "=" second; the split uses the
				// first '=' in the raw text.
				if ((parts.getCount() > 2) && parts.getAt(1).equals("=")) {
					int eqPos = TextUtils2.indexOfChar(remainder, '=');
					String value = StringUtil.substringFrom(remainder, eqPos + 1).trim();
					name = MacroScript.normalizeName(StringUtil.left(remainder, eqPos));
					int dotPos = StringUtil.indexOfChar(name, '.');
					// A '@' right after the first dot makes this a query reference: result is 133
					// only if the looked-up name is a query, otherwise 0 and nothing is stored.
					if ((name.length() > (dotPos + 1)) && (name.charAt(dotPos + 1) == '@')) {
						if (MacroScript.isQueryName(MacroScript.lookupName(StringUtil.substringFrom(name, dotPos + 2))))
							result = 133;
					} else if ((StringUtil.compareIgnoreCase(parts.getAt(2), "select") == 0) ||
						(StringUtil.compareIgnoreCase(parts.getAt(2), "query") == 0)) {
						result = 1;
					}
					remainder = value;
				} else if ((StringUtil.compareIgnoreCase(parts.getAt(0), "select") == 0) ||
					(StringUtil.compareIgnoreCase(parts.getAt(0), "query") == 0)) {
					result = 1;
				}
				// args gets the name, which is empty for a bare select or query, then the text; a
				// result of 0 is ignored without a report.
				if (result != 0) {
					args.add(name);
					args.add(remainder);
					return;
				}
			}
			return;
		case 34:
			TextHelper.tokenize(remainder, args);
			if ((includes.getCount() < 1) && (args.getCount() > 1) && args.getAt(1).equals("=")) {
				includes.add(args.getAt(0));
				// Drops the name and the "=" token, leaving only the value tokens.
				args.deleteRange(0, 2);
			}
			if (includes.getCount() < 1)
				break;
			return;
		// every argument is a name
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 51:
		case 52:
		case 60:
		case 61:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 74:
		case 76:
		case 83:
		case 84:
		case 150:
		case 180:
		case 181:
		case 234:
		case 239:
		case 243:
		case 279:
		case 284:
			MacroScript.splitCommands(remainder, parts);
			includes.appendElement(parts);
			// Only an empty includes is reported, so an empty line still passes if earlier names
			// exist.
			if (includes.getCount() < 1)
				break;
			return;
		case 85:
		case 92:
		case 93:
		case 122:
		case 146:
		case 200:
		case 201:
		case 221:
		case 262:
		case 265:
			MacroScript.splitCommands(remainder, parts);
			includes.appendElement(parts);
			return;
		case 53:
		case 62:
		case 95:
		case 106:
		case 230:
		case 231:
			if (includes.getCount() < 1) {
				int sepPos = TextUtils2.indexOfAnyChar(remainder, " ,");
				if (sepPos > 0) {
					includes.add(StringUtil.left(remainder, sepPos));
					argument = TextUtils2.trimAndUnescape(StringUtil.substringFrom(remainder, sepPos + 1), ',');
					return;
				}
				break;
			}
			return;
		case 133:
		case 134:
		case 135:
		case 172:
		case 210:
			TextHelper.tokenize(remainder, args);
			if (args.getCount() < 1)
				break;
			return;
		case 86:
		case 87:
		case 219:
		case 220:
		case 266:
		case 267:
		case 269:
		case 270:
			if (includes.getCount() >= 1)
				return;
			{
				int sepPos = TextUtils2.indexOfAnyChar(remainder, " ,");
				if (sepPos > 0) {
					int setCmd = command;
					includes.add(StringUtil.left(remainder, sepPos));
					argument = TextUtils2.trimAndUnescape(StringUtil.substringFrom(remainder, sepPos + 1), ',');
					// 220 and 267 keep their quotes
					if ((setCmd != 220) && (setCmd != 267))
						argument = TextUtils2.unquote(argument);
				} else {
					includes.add(remainder);
					argument = "";
				}
			}
			return;
		case 98:
			if (MacroScript.splitCommands(remainder, args) < 1)
				break;
			{
				int ar = TextHelper.alignFromName(args.getAt(0));
				result = ar;
				args.removeAt(0);
			}
			return;
		case 101:
			if (MacroScript.splitCommands(remainder, args) < 1)
				break;
			result = 0;
			// Style flags are combined; if two words parse to 1 and 2, result is 3. An unknown
			// word stops the loop and leaves itself and the rest in args.
			while (args.getCount() > 0) {
				int tempResult = TextHelper.parseFontStyle(args.getAt(0));
				if (tempResult < 0)
					return;
				result |= tempResult;
				args.removeAt(0);
			}
			return;
		case 102:
			if (MacroScript.splitCommands(remainder, args) < 1)
				break;
			{
				int ar = TextHelper.lineStyleFromName(args.getAt(0));
				result = ar;
				args.removeAt(0);
			}
			return;
		case 512:
			// This works on argument, not the remainder: "x" becomes "Mobile(x)", "(x)" becomes
			// "Mobile(x)", and empty becomes "Mobile".
			if (!StringUtil.isEmptyString(argument) && (argument.charAt(0) != '(')) {
				argument = StringUtil.insertString(argument, 0, "(");
				argument = (argument + ")");
			}
			argument = StringUtil.insertString(argument, 0, "Mobile");
			return;
		case 131:
			if (!StringUtil.isEmptyString(argument) && (argument.charAt(0) != '(')) {
				argument = StringUtil.insertString(argument, 0, "(");
				argument = (argument + ")");
			}
			argument = StringUtil.insertString(argument, 0, "PlugIn");
			return;
		case 132:
			TextHelper.tokenize(remainder, args);
			result = 0;
			// result is assigned inside the test; a comma token after the style word is dropped
			// too.
			if ((args.getCount() > 0) && ((result = MacroScript.testBasePhraseStyle(args.getAt(0))) > 0)) {
				args.removeAt(0);
				if ((args.getCount() > 0) && args.getAt(0).equals(","))
					args.removeAt(0);
			}
			// The line is reported only when it has neither a style nor any arguments.
			if ((args.getCount() < 1) && (result == 0))
				break;
			return;
		case 194:
			result = 0;
			// Any other word gives 0, and this case never reports.
			if (StringUtil.compareIgnoreCase(remainder, "first") == 0) {
				result = 36;
			} else if (StringUtil.compareIgnoreCase(remainder, "last") == 0) {
				result = 35;
			}
			return;
		case 59:
			MacroScript.splitCommands(remainder, args);
			if ((includes.getCount() < 1) && (args.getCount() > 0)) {
				includes.add(args.getAt(0));
				args.removeAt(0);
			}
			// everything after the first argument is joined into the second one
			if (args.getCount() > 2) {
				String joined = "";
				for (int i = 1; i < args.getCount(); i++) {
					if (!StringUtil.isEmptyString(joined))
						joined = joined + " ";
					joined = joined + args.getAt(i);
				}
				args.setAt(1, joined);
				args.setSize(2);
			}
			if (args.getCount() < 2)
				break;
			return;
		case 63:
			MacroScript.splitCommands(remainder, parts);
			if (parts.getCount() < 1)
				break;
			result = 0;
			{
				String position = parts.getAt(0);
				// An unknown word also gives 0, like "next", and is still removed below.
				if (StringUtil.compareIgnoreCase(position, "next") == 0) {
					result = 0;
				} else if (StringUtil.compareIgnoreCase(position, "top") == 0) {
					result = 1;
				} else if (StringUtil.compareIgnoreCase(position, "bottom") == 0) {
					result = 2;
				}
			}
			parts.removeAt(0);
			if (parts.getCount() > 0)
				includes.appendElement(parts);
			return;
		default:
			return;
		}

		// Only cases that leave the switch with break get here, so break means the line is
		// rejected; every return, including default, skips the report.
		MacroScript.reportUnknownCommand(command);
	}

	/**
	 * Parses one statement starting at idx[0] and leaves idx[0] on its last token (the ';' or
	 * closing brace), so callers step past it themselves. On a syntax error it reports through
	 * reportScriptError and returns false, and children parsed before the error stay in blocks.
	 */
	boolean parseStatement(CEditWnd wnd, CTokenArray tokens, int[] idx)
	{
		// block: { ... }
		if (command == 169) {
			// The block's tokens are copied into their own array and parsed with a separate cursor
			// j, so nested statements only ever see tokens inside the braces.
			int start = idx[0];
			int end = tokens.findClosingBraceFrom(start);
			if (end < 0) {
				MacroScript.reportScriptError(wnd, "block", "no '}'");
				return false;
			}

			CTokenArray inner = new CTokenArray(tokens, start, end);
			int[] j = { 0 };
			while (j[0] < inner.getCount()) {
				String[] word = { null };
				word[0] = inner.getText(j[0]);
				// A stray ';' is an empty statement and is skipped.
				if (word[0].equals(";")) {
					j[0]++;
					continue;
				}
				// This local shadows the argument field. It receives the argument of the nested
				// command only.
				String[] argument = { "" };

				int cmdId = parseToken(wnd, word, argument, inner, j);
				if (cmdId < 1) {
					MacroScript.reportScriptError(wnd, "command", word[0]);
					return false;
				}

				MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
				if (!m.parseStatement(wnd, inner, j)) {
					return false;
				}
				blocks.appendElement(m);
				j[0]++;
			}

			idx[0] = end;
			return true;
		}

		// if ( condition ) statement [else statement]
		if (command == 160) {
			// At least four tokens must remain from idx. The first must be "(".
			if (idx[0] + 3 >= tokens.getCount() || !tokens.tokenText(idx[0]).equals("(")) {
				MacroScript.reportScriptError(wnd, "if", "condition");
				return false;
			}

			int endPar = tokens.findClosingParenFrom(idx[0] + 1);
			// This rejects a missing close parenthesis and also an empty condition "( )".
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "if", "condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 1, endPar, null);

			TextHelper.tokenize(label, conditionVars);

			idx[0] = endPar + 1;

			String[] word = { null };
			word[0] = tokens.getText(idx[0]);
			String[] argument = { "" };
			int cmdId = parseToken(wnd, word, argument, tokens, idx);
			if (cmdId < 1) {
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}
			MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
			if (!m.parseStatement(wnd, tokens, idx)) {
				return false;
			}
			blocks.appendElement(m);

			// The then-statement leaves idx on its own last token, so a following "else" sits at
			// idx+1, and idx += 2 steps over both.
			if (idx[0] + 1 < tokens.getCount() && StringUtil.compareIgnoreCase(tokens.getText(idx[0] + 1), "else") == 0)
			{
				idx[0] += 2;
				if (idx[0] >= tokens.getCount()) {
					MacroScript.reportScriptError(wnd, "command", word[0]);
					return false;
				}

				word[0] = tokens.getText(idx[0]);
				argument[0] = "";

				cmdId = parseToken(wnd, word, argument, tokens, idx);
				if (cmdId < 1) {
					MacroScript.reportScriptError(wnd, "command", word[0]);
					return false;
				}
				m = new MacroRunner(classifier, cmdId, argument[0]);
				if (!m.parseStatement(wnd, tokens, idx)) {
					return false;
				}
				elseBody.appendElement(m);
			}

			return true;
		}

		// for ( init ; condition ; step ) statement
		if (command == 161) {
			if (idx[0] + 3 >= tokens.getCount() || !tokens.tokenText(idx[0]).equals("(")) {
				MacroScript.reportScriptError(wnd, "for", "condition");
				return false;
			}

			int endPar = tokens.findClosingParenFrom(idx[0] + 1);
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "for", "condition");
				return false;
			}

			int semi1 = tokens.findToken(";", idx[0] + 1, endPar);
			if (semi1 < 0) {
				MacroScript.reportScriptError(wnd, "for", "condition");
				return false;
			}

			int semi2 = tokens.findToken(";", semi1 + 1, endPar);
			if (semi2 < 0) {
				MacroScript.reportScriptError(wnd, "for", "condition");
				return false;
			}

			command = 161;

			// args keeps a fixed order: this marker, then the init, condition and step texts. For
			// example, for ( i=0 ; i<3 ; i++ ) adds the marker, then "i=0", "i<3" and "i++".
			args.appendElement("2010");

			args.appendElement(tokens.joinRange(idx[0] + 1, semi1, null));
			args.appendElement(tokens.joinRange(semi1 + 1, semi2, null));
			args.appendElement(tokens.joinRange(semi2 + 1, endPar, null));

			idx[0] = endPar + 1;

			if (idx[0] >= tokens.getCount()) {
				MacroScript.reportScriptError(wnd, "for", "condition");
				return false;
			}

			String[] word = { tokens.getText(idx[0]) };
			String[] argument = { "" };

			int cmdId = parseToken(wnd, word, argument, tokens, idx);
			if (cmdId < 1) {
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}
			MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
			if (!m.parseStatement(wnd, tokens, idx)) {
				return false;
			}
			blocks.appendElement(m);
			return true;
		}

		// foreach ( item in list ) statement, stored as a for loop
		if (command == 162) {
			// The foreach loop is stored as a for loop: args gets "each", then the item and list
			// tokens at idx+1 and idx+3. Each must be a single token, so foreach ( x in lst )
			// gives ["each", "x", "lst"].
			if (idx[0] + 3 >= tokens.getCount() || !tokens.getText(idx[0]).equals("(") || StringUtil.compareIgnoreCase(tokens.getText(idx[0] + 2), "in") != 0)
			{
				MacroScript.reportScriptError(wnd, "foreach", "invalid condition");
				return false;
			}

			int endPar = tokens.findClosingParenFrom(idx[0] + 1);
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "foreach", "invalid condition");
				return false;
			}

			command = 161;

			args.appendElement("each");
			args.appendElement(tokens.getText(idx[0] + 1));
			args.appendElement(tokens.getText(idx[0] + 3));

			idx[0] = endPar + 1;

			String[] word = { tokens.getText(idx[0]) };
			String[] argument = { "" };

			int cmdId = parseToken(wnd, word, argument, tokens, idx);
			if (cmdId < 1) {
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}
			MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
			if (!m.parseStatement(wnd, tokens, idx)) {
				return false;
			}
			blocks.appendElement(m);
			return true;
		}

		// while ( condition ) statement
		if (command == 163) {
			if (idx[0] + 3 >= tokens.getCount() || !tokens.getText(idx[0]).equals("(")) {
				MacroScript.reportScriptError(wnd, "while", "invalid condition");
				return false;
			}

			int endPar = tokens.findClosingParenFrom(idx[0] + 1);
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "while", "invalid condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 1, endPar, null);

			TextHelper.tokenize(label, conditionVars);
			idx[0] = endPar + 1;
			String[] word = { tokens.getText(idx[0]) };
			String[] argument = { "" };
			int cmdId = parseToken(wnd, word, argument, tokens, idx);
			if (cmdId < 1) {
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}
			MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
			if (!m.parseStatement(wnd, tokens, idx)) {
				return false;
			}

			blocks.appendElement(m);
			return true;
		}

		// do statement while ( condition ) ;
		if (command == 164) {
			String[] word = { tokens.getText(idx[0]) };
			String[] argument = { "" };
			int cmdId = parseToken(wnd, word, argument, tokens, idx);
			if (cmdId < 1) {
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}

			MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
			if (!m.parseStatement(wnd, tokens, idx)) {
				return false;
			}

			// This moves from the body's last token to the "while" keyword. The parse ends with
			// idx on the trailing ';'.
			idx[0]++;
			if (idx[0] >= tokens.getCount()) {
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}
			if (StringUtil.compareIgnoreCase(tokens.getText(idx[0]), "while") != 0
					|| idx[0] + 3 >= tokens.getCount() || !tokens.getText(idx[0] + 1)
					.equals("("))
			{
				MacroScript.reportScriptError(wnd, "command", word[0]);
				return false;
			}

			int endPar = tokens.findClosingParenFrom(idx[0] + 2);

			if (endPar < 0 || endPar + 1 >= tokens.getCount() || !tokens.getText(endPar + 1).equals(";")) {
				MacroScript.reportScriptError(wnd, "do", "invalid condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 2, endPar, null);

			TextHelper.tokenize(label, conditionVars);

			blocks.appendElement(m);
			idx[0] = endPar + 1;
			return true;
		}

		// switch ( value ) { case x: ... default: ... }
		if (command == 165) {
			if (idx[0] + 3 >= tokens.getCount() || !tokens.getText(idx[0]).equals("(")) {
				MacroScript.reportScriptError(wnd, "switch", "invalid condition");
				return false;
			}

			int endPar = tokens.findClosingParenFrom(idx[0] + 1);
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "switch", "invalid condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 1, endPar, null);

			TextHelper.tokenize(label, conditionVars);

			idx[0] = endPar + 1;
			if (idx[0] >= tokens.getCount() || !tokens.getText(idx[0]).equals("{")) {
				MacroScript.reportScriptError(wnd, "switch", "no '{'");
				return false;
			}
			endPar = tokens.findClosingBraceFrom(idx[0] + 1);
			if (endPar < 0) {
				MacroScript.reportScriptError(wnd, "switch", "no '}'");
				return false;
			}

			CTokenArray inner = new CTokenArray(tokens, idx[0] + 1, endPar);
			int[] j = { 0 };
			while (j[0] < inner.getCount()) {
				String[] word = { null };
				word[0] = inner.getText(j[0]);

				if (word[0].equals(";")) {
					j[0]++;
					continue;
				}

				if (StringUtil.compareIgnoreCase(word[0], "case") == 0) {
					int end_case = j[0] + 1;
					while (end_case < inner.getCount() && !inner.tokenText(end_case).equals(":"))
					{
						end_case++;
					}
					if (end_case >= inner.getCount()) {
						MacroScript.reportScriptError(wnd, "case", "no ':'");

						return false;
					}

					CTokenArray casearg = new CTokenArray(inner, j[0] + 1, end_case);

					// case label entry
					MacroRunner c = new MacroRunner(classifier, 173);
					c.argument = casearg.joinRange(0, -1, null);
					blocks.appendElement(c);
					j[0] = end_case;
				} else if (StringUtil.compareIgnoreCase(word[0], "default") == 0) {
					if (j[0] + 1 >= inner.getCount() || !inner.get(j[0] + 1).equals(":"))
					{
						MacroScript.reportScriptError(wnd, "default", "no ':'");

						return false;
					}

					MacroRunner c = new MacroRunner(classifier, 173);
					c.argument = "default";
					blocks.appendElement(c);
					// This moves j onto the ':'. The shared j++ then steps past it.
					j[0]++;
				} else {
					String[] argument = { "" };
					int cmdId = parseToken(wnd, word, argument, inner, j);
					if (cmdId < 1) {
						MacroScript.reportScriptError(wnd, "command", word[0]);
						return false;
					}
					MacroRunner m = new MacroRunner(classifier, cmdId, argument[0]);
					boolean ok;
					ok = m.parseStatement(wnd, inner, j);
					if (!ok) {
						return false;
					}
					blocks.appendElement(m);
				}
				j[0]++;
			}

			idx[0] = endPar;
			return true;
		}

		// plain command up to the next ';'
		int endCommand = tokens.indexOfToken(";", idx[0]);
		// Without a ';' the statement runs to the end of the token list, and idx is left at
		// getCount().
		if (endCommand < 0) {
			endCommand = tokens.getCount();
		}
		this.argument = tokens.joinRange(idx[0], endCommand, null);

		// A "merge" statement under command 16 keeps its whole text, trimmed at both ends, and
		// skips the "when" split.
		if (command == 16 && idx[0] < tokens.getCount() && StringUtil.compareIgnoreCase(tokens.getText(idx[0]), "merge") == 0)
		{
			this.argument = StringUtil.trimLeadingWhitespace(this.argument);
			this.argument = StringUtil.trimTrailingWhitespace(this.argument);
			process(this.argument);
			idx[0] = endCommand;
			return true;
		}

		// An empty argument skips the "when" handling and is passed to process as it stands.
		if (!StringUtil.isEmptyString(this.argument)) {
			boolean extend = command == 16;
			boolean done = false;

			if (idx[0] < tokens.getCount()) {
				// Commands with a code from 1 to 16, or statements containing "select", use the
				// nesting-aware scan below.
				int commandCode = MacroScript.commandCodeOf(tokens.getText(idx[0]));

				if (commandCode > 0 && commandCode <= 16) {
					done = true;
				} else {
					if (tokens.findToken("select", idx[0], endCommand) >= 0)
					{
						done = true;
					}
				}
			}

			// Other commands split at the first "when" anywhere before the ';', with no nesting
			// check.
			if (!extend && !done) {
				int whenPos = tokens.findToken("when", idx[0], endCommand);
				if (whenPos >= 0) {
					label = tokens.joinRange(whenPos + 1, endCommand, null);

					TextHelper.tokenize(label, conditionVars);
					this.argument = tokens.joinRange(idx[0], whenPos, null);
				}
			} else {
				// look for a top-level "when", skipping parentheses and case ... end
				for (int k = idx[0]; k < endCommand; k++) {
					if (StringUtil.compareIgnoreCase(tokens.getText(k), "when") == 0) {
						label = tokens.joinRange(k + 1, endCommand, null);
						TextHelper.tokenize(label, conditionVars);
						this.argument = tokens.joinRange(idx[0], k, null);
						break;
					}

					if (tokens.getText(k).equals("(")) {
						k = tokens.findClosingParenFrom(k + 1);
						if (k < 0) {
							break;
						}
						continue;
					}
					if (StringUtil.compareIgnoreCase(tokens.getText(k), "case") == 0) {
						k++;
						int nestedLevel = 1;
						for (; k < endCommand; k++) {
							if (StringUtil.compareIgnoreCase(tokens.getText(k), "case") == 0) {
								nestedLevel++;
							} else if (StringUtil.compareIgnoreCase(tokens.getText(k), "end") == 0)
							{
								nestedLevel--;
							}

							if (nestedLevel < 1) {
								break;
							}
						}
					}
				}
			}

			this.argument = this.argument.trim();
		}

		process(this.argument);

		idx[0] = endCommand;
		return true;
	}


    /**
     * Reads one item and, recursively, its children from the shared buffer. The field order must
     * match the writer: command, arg, text, object names, args, label, conditions, then both child
     * counts before any child. Then-items are read before else-items.
     */
    public void load(BinaryReader oIOBuf)
    {
        CIO reader = new CIO(oIOBuf);
        command = reader.GetInt();
        result = reader.GetInt();
        argument = reader.Get();
        reader.Get(includes);
        reader.Get(args);
        label = reader.Get();
        reader.Get(conditionVars);
        int thenCount = reader.GetInt();
        int elseCount = reader.GetInt();
        for (int i = 0; i < thenCount; i++) {
            // Children share this item's owner.
            MacroRunner item = new MacroRunner(classifier, 0);
            item.load(oIOBuf);
            blocks.appendElement(item);
        }

        for (int i = 0; i < elseCount; i++) {
            MacroRunner item = new MacroRunner(classifier, 0);
            item.load(oIOBuf);
            elseBody.appendElement(item);
        }
    }

    /**
     * 160 always passes here, because its condition picks a branch inside run(). No conditions, or
     * a window that is not running, also pass without evaluating anything.
     */
    public boolean isConditionTrue(CEditWnd wnd) {
        if (command == 160) return true;
        if (conditionVars.getCount() < 1) return true;
        if (wnd != null && !wnd.IsRunning()) return true;
        VArray conArr = new VArray();
        conArr.parseTokens(wnd, conditionVars, 0);
        return conArr.evaluate(wnd, 4).IsTrue();
    }
}
