package app.query;

import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.util.CStringArray;

// Classifies and collects the arguments of one line of a macro script.
public class MacroRunner implements RunMacro, RunDefs
{
	/**
	 * These fields keep their contents between calls, so a name already in includes stops most
	 * cases from taking another one.
	 */
	CStringArray includes = new CStringArray();
	CStringArray args = new CStringArray();
	protected String argument = "";
	MacroScript classifier;
	int command;
	int result;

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
			if ((includes.getSize() < 1) && (parts.getSize() > 0)) {
				includes.add(parts.getAt(0));
				parts.removeAt(0);
			}
			result = 1;
			// When no tag follows the name, result stays 1, and unknown tags also keep 1.
			if (parts.getSize() <= 0)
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
			if ((includes.getSize() < 1) && (args.getSize() > 0)) {
				includes.addElement(args.get(0));
				args.removeAt(0);
			}
			if ((includes.getSize() >= 1) && (args.getSize() >= 1))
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
			if (includes.getSize() >= 1)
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
			if (includes.getSize() >= 1) {
				args.add(remainder);
			} else {
				int sepPos = TextUtils2.indexOfAnyChar(remainder, " ,");
				if (sepPos > 0) {
					includes.add(StringUtil.left(remainder, sepPos));
					args.add(TextUtils2.trimAndUnescape(StringUtil.substringFrom(remainder, sepPos + 1), ','));
				}
			}
			if (includes.getSize() < 1)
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
			if ((includes.getSize() < 1) && (args.getSize() > 0)) {
				includes.add(args.getAt(0));
				args.removeAt(0);
			}
			if (includes.getSize() < 1)
				break;
			return;
		// "name = select ..." or "select ..." style lines
		case 32:
		case 33:
		case 58:
		case 244:
		case 256:
			TextHelper.tokenizeInto(remainder, parts);
			if (parts.getSize() > 0) {
				String name = "";
				result = 0;
				// The name form needs at least three tokens with "=" second; the split uses the
				// first '=' in the raw text.
				if ((parts.getSize() > 2) && parts.getAt(1).equals("=")) {
					int eqPos = TextUtils2.indexOfChar(remainder, '=');
					String value = StringUtil.trim(StringUtil.substringFrom(remainder, eqPos + 1));
					name = TextUtils2.normalizeName(StringUtil.left(remainder, eqPos));
					int dotPos = StringUtil.findChar(name, '.');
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
			TextHelper.tokenizeInto(remainder, args);
			if ((includes.getSize() < 1) && (args.getSize() > 1) && args.getAt(1).equals("=")) {
				includes.add(args.getAt(0));
				// Drops the name and the "=" token, leaving only the value tokens.
				args.removeRange(0, 2);
			}
			if (includes.getSize() < 1)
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
			if (includes.getSize() < 1)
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
			if (includes.getSize() < 1) {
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
			TextHelper.tokenizeInto(remainder, args);
			if (args.getSize() < 1)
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
			if (includes.getSize() >= 1)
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
				int ar = TextHelper.parseAlignment(args.getAt(0));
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
			while (args.getSize() > 0) {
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
				int ar = TextHelper.parseLineStyle(args.getAt(0));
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
			TextHelper.tokenizeInto(remainder, args);
			result = 0;
			// result is assigned inside the test; a comma token after the style word is dropped
			// too.
			if ((args.getSize() > 0) && ((result = MacroScript.testBasePhraseStyle(args.getAt(0))) > 0)) {
				args.removeAt(0);
				if ((args.getSize() > 0) && args.getAt(0).equals(","))
					args.removeAt(0);
			}
			// The line is reported only when it has neither a style nor any arguments.
			if ((args.getSize() < 1) && (result == 0))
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
			if ((includes.getSize() < 1) && (args.getSize() > 0)) {
				includes.add(args.getAt(0));
				args.removeAt(0);
			}
			// everything after the first argument is joined into the second one
			if (args.getSize() > 2) {
				String joined = "";
				for (int i = 1; i < args.getSize(); i++) {
					if (!StringUtil.isEmptyString(joined))
						joined = joined + " ";
					joined = joined + args.getAt(i);
				}
				args.setAt(1, joined);
				args.setSize(2);
			}
			if (args.getSize() < 2)
				break;
			return;
		case 63:
			MacroScript.splitCommands(remainder, parts);
			if (parts.getSize() < 1)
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
			if (parts.getSize() > 0)
				includes.appendElement(parts);
			return;
		default:
			return;
		}

		// Only cases that leave the switch with break get here, so break means the line is
		// rejected; every return, including default, skips the report.
		MacroScript.reportUnknownCommand(command);
	}
}
