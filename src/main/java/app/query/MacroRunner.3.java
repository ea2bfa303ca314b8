package app.query;

import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.run.CTokenArray;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

/**
 * One parsed macro statement. blocks holds child statements (block members, loop body,
 * then-branch, switch entries), elseBody holds the else branch, label holds the condition text and
 * conditionVars is filled from that text.
 */
public class MacroRunner implements RunMacro, RunDefs
{
	MacroScript classifier;
	int command;
	   
	protected String argument = "";
	CStringArray args = new CStringArray();

	String label = "";
	CStringArray conditionVars = new CStringArray();

	CObArray blocks = new CObArray();
	CObArray elseBody = new CObArray();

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
			int end = tokens.findBlockEnd(start);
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
			if (idx[0] + 3 >= tokens.getCount() || !tokens.getToken(idx[0]).matches("(")) {
				MacroScript.reportScriptError(wnd, "if", "condition");
				return false;
			}

			int endPar = tokens.findParenEnd(idx[0] + 1);
			// This rejects a missing close parenthesis and also an empty condition "( )".
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "if", "condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 1, endPar, null);

			TextHelper.tokenizeInto(label, conditionVars);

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
			if (idx[0] + 3 >= tokens.getCount() || !tokens.getToken(idx[0]).matches("(")) {
				MacroScript.reportScriptError(wnd, "for", "condition");
				return false;
			}

			int endPar = tokens.findParenEnd(idx[0] + 1);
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

			int endPar = tokens.findParenEnd(idx[0] + 1);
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

			int endPar = tokens.findParenEnd(idx[0] + 1);
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "while", "invalid condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 1, endPar, null);

			TextHelper.tokenizeInto(label, conditionVars);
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

			int endPar = tokens.findParenEnd(idx[0] + 2);

			if (endPar < 0 || endPar + 1 >= tokens.getCount() || !tokens.getText(endPar + 1).equals(";")) {
				MacroScript.reportScriptError(wnd, "do", "invalid condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 2, endPar, null);

			TextHelper.tokenizeInto(label, conditionVars);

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

			int endPar = tokens.findParenEnd(idx[0] + 1);
			if (endPar <= idx[0] + 1) {
				MacroScript.reportScriptError(wnd, "switch", "invalid condition");
				return false;
			}

			label = tokens.joinRange(idx[0] + 1, endPar, null);

			TextHelper.tokenizeInto(label, conditionVars);

			idx[0] = endPar + 1;
			if (idx[0] >= tokens.getCount() || !tokens.getText(idx[0]).equals("{")) {
				MacroScript.reportScriptError(wnd, "switch", "no '{'");
				return false;
			}
			endPar = tokens.findBlockEnd(idx[0] + 1);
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
					while (end_case < inner.getCount() && !inner.getToken(end_case).matches(":"))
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
		int endCommand = tokens.findToken(";", idx[0]);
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

					TextHelper.tokenizeInto(label, conditionVars);
					this.argument = tokens.joinRange(idx[0], whenPos, null);
				}
			} else {
				// look for a top-level "when", skipping parentheses and case ... end
				for (int k = idx[0]; k < endCommand; k++) {
					if (StringUtil.compareIgnoreCase(tokens.getText(k), "when") == 0) {
						label = tokens.joinRange(k + 1, endCommand, null);
						TextHelper.tokenizeInto(label, conditionVars);
						this.argument = tokens.joinRange(idx[0], k, null);
						break;
					}

					if (tokens.getText(k).equals("(")) {
						k = tokens.findParenEnd(k + 1);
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
}
