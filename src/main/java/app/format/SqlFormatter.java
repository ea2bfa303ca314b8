/*
 * Rebuilds SQL text from a token list and answers questions about single tokens and token
 * positions. formatSql walks the tokens once, deciding before each one whether a space, a line
 * break or nothing goes, and for select statements breaks lines at clause keywords and long lines.
 * The static word tables back lookups such as aggregateIndex, functionIndex and clauseIndex, which
 * formatSql, isValidName and resolveNameFrom consult. matchParen pairs parentheses by counting
 * depth and serves skipParens, resolveNameFrom and hasOrderBy.
 */
package app.format;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.util.CStringArray;

import app.names.TextUtils2;
import app.text.CharClass;
import app.text2.StringUtil;
import app.text2.TextHelper;

public abstract class SqlFormatter implements RunDefs {
	public static String[] comparisonOperators = {"=", "*=", "=*", ">", ">=", "<", "<=", "<>"};
	public static String[] aggregateFunctions = {"sum", "count", "avg", "min", "max", "min0", "count0", "avg0", "stddev", "stddev0"};
	public static String[] scalarFunctions = { "adddate", "cast", "char_length", "concat", "date_add", "date_format", "isnull", "left", "len", "length", "ltrim", "mid", "nvl", "right", "round", "rtrim", "str", "substr", "substring", "to_char", "to_date", "to_number", "trim"};
	public static String[]clauseKeywords = { "select", "union", "from", "where", "group", "having", "order" };
	public static String[] reservedWords = { "all", "alter", "and", "as", "asc", "avg", "between", "by", "case", "count", "create", "cross", "date", "decode", "delete", "desc", "distinct", "drop", "else", "end", "exists", "fix", "from", "full", "group", "having", "in", "index", "inner", "insert", "into", "is", "isnull", "join", "key", "left", "len", "length", "like", "limit", "max", "merge", "mid", "min", "multi", "not", "null", "nullable", "nvl", "on", "or", "order", "outer", "percent", "readonly", "right", "select", "set", "sum", "table", "then", "top", "truncate", "union", "update", "using", "value", "values", "view", "void", "when", "where", "with"};
	public static String[] statementKeywords = {  "begin", "compute", "create", "declare", "delete", "exec", "execute", "go", "goto", "insert", "return", "update", "while"
	};
	public static String[] joinKeywords = { "cross", "DBID", "full", "group", "inner", "join", "left", "order", "outer", "right", "select", "union", "where" };

	public static String formatSql(CStringArray array) {
		return formatSql(array, true);
	}

	/**
	 * Case-insensitive linear search returning the first matching position in aggregateFunctions
	 * or -1, so "COUNT" gives 1.
	 */
	public static int aggregateIndex(String text) {
		int ret = -1;
		for (int i = 0, len = aggregateFunctions.length; i < len; i++) {
			if (StringUtil.compareIgnoreCase(aggregateFunctions[i], text) == 0) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * An empty list gives an empty string; the first token starts the text with no space, and
	 * curLen tracks the width of the current output line.
	 */
	public static String formatSql(CStringArray list, boolean userFormat) {
		if (list.getCount() < 1) return "";
		String ret = TextUtils2.stripBrackets(list.getAt(0));
		boolean isSelect = StringUtil.compareIgnoreCase(ret, "select") == 0;
		boolean fromClause = false;
		int curLen = ret.length();
		String element;
		for (int i = 1; i < list.getCount(); i++) {
			element = TextUtils2.stripBrackets(list.getAt(i));
			
			if (StringUtil.isEmptyString(element))
				continue;
			
			if (StringUtil.compareIgnoreCase(element, "from") == 0) {
				fromClause = true;
			}
			// drop a modifier keyword that ends a select item
			if (userFormat && isSelect && !fromClause && isName(list.getAt(i - 1)) && keywordFlags(element) != 0 && (i + 1 >= list.getCount() || list.getAt(i + 1).equals(",") || StringUtil.compareIgnoreCase(list.getAt(i + 1), "from") == 0))
				continue;

			// Clause keywords start a new line once the first line has text; by clauseKeywords
			// order, select and union stay flush left while from, where, group, having and order
			// get one tab, counted as width 1.
			if (isSelect && curLen > 1 && userFormat) {
				int index = clauseIndex(element);
				if (index >= 0) {
					ret += "\r\n";
					int width = 0;
					if (index > 1) {
						ret += "\t";
						width = 1;
					}
					ret += element;
					curLen = width + element.length();
					continue;
				}
			}
			int retLen = ret.length();
			// bAppend means a space goes before the token; there is none at the start of a line or
			// before a semicolon.
			boolean bAppend = curLen > 0 && !element.equals(";");
			
			if (userFormat) {
				if (i > 0 && element.charAt(0) == '.') {
					String param = list.getAt(i - 1);
					int len = param.length();
					if (len > 2 && param.charAt(0) == '[' && param.charAt(len - 1) == ')') {
						bAppend = false;
					}
				}
			}

			// After a trailing dot, a token changed by stripBrackets is glued on with no space.
			if (bAppend && retLen > 0 && ret.charAt(retLen - 1) == '.' && StringUtil.compareStrings(element, list.getAt(i)) != 0) {
				bAppend = false;
			}

			if (bAppend) {
				// Commas and closing parens attach to what precedes, as does anything after "(",
				// and a "(" attaches when it follows an aggregate, scalar or user function name or
				// is closed at once by ")", giving "count(*)" and "f()".
				if (element.charAt(0) == ',' || element.charAt(0) == ')') {
					bAppend = false;
				} else if (retLen > 0 && ret.charAt(retLen - 1) == '(') {
					bAppend = false;
				} else if (element.charAt(0) == '(') {
					if (aggregateIndex(list.getAt(i - 1)) >= 0
						|| functionIndex(list.getAt(i - 1)) >= 0
						|| CProfile.IsUserFunc(list.getAt(i - 1))) {
						bAppend = false;
					} else if (i + 1 < list.getCount()) {
						if (list.getAt(i + 1).equals(")")) {
							bAppend = false;
						}
					}
				}
			}

			int elemLen = element.length();
			if (bAppend) {
				if (isSelect) {
					// Select text wraps with a tab before an identifier that would pass width 80,
					// or before and/or past 40; with curLen 38, "and" gives 41, so the line breaks
					// and curLen restarts at 1 for the tab.
					if (curLen + elemLen > 80 && CharClass.isIdentStart(element.charAt(0)) || (curLen + elemLen > 40) && (StringUtil.compareIgnoreCase(element, "and") == 0 || StringUtil.compareIgnoreCase(element, "or") == 0)) {
						ret += "\r\n\t";
						curLen = 1;
					} else {
						ret += " ";
						curLen++;
					}
				} else {
					ret += " ";
					curLen++;
				}
			}
			ret += element;
			curLen += elemLen;

			// A semicolon that is not the last token ends the line; curLen 0 keeps the next token
			// from getting a leading space.
			if (userFormat && element.equals(";") && i < list.getLastIndex()) {
				ret += "\r\n";
				curLen = 0;
			}
		}
		return ret;
	}

	/**
	 * if string at index is an opening paren, find matching closing.
	 */
	public static int skipParens(CStringArray list, int index) {
		return matchParen(list, index, false);
	}

	/**
	 * Characters at 0x7F or above pass unchecked; every other character must be an identifier part
	 * or '$'.
	 */
	public static boolean isName(String s) {
		if (s == null)
			return false;
		if (StringUtil.compareIgnoreCase(s, "select") == 0)
			return false;
		if (StringUtil.compareIgnoreCase(s, "as") == 0)
			return false;
		if (StringUtil.compareIgnoreCase(s, ",") == 0)
			return false;
		int ch;
		for (int i = 0; i < s.length(); i++) {
			ch = (int) s.charAt(i);
			if (ch >= 0x7F)
				continue;
			if (!CharClass.isIdentPart(s.charAt(i)) && !(s.charAt(i) == '$'))
				return false;
		}
		return true;
	}

	/**
	 * find tok in list that represents name of field whose expression starts at
	 * position. examples: count(*) x - x x=count(*) - x select top 5 a.x as y
	 * - y
	 */
	public static String resolveName(CStringArray list, int selectIndex) {
		return resolveNameFrom(list, selectIndex, 0);
	}

	/**
	 * Three direct cases come first: a token after "as" names itself, the token at startIndex
	 * followed by "=" is the name, and an aggregate word after a name and not opened by "(" is
	 * taken as an alias. Otherwise it scans back to startIndex for an identifier; on ")" it jumps
	 * to the matching "(" and returns the first identifier between there and selectIndex. With no
	 * identifier found, the token at selectIndex is returned.
	 */
	public static String resolveNameFrom(CStringArray list, int selectIndex, int startIndex) {
		if (selectIndex > 0 && StringUtil.compareIgnoreCase(list.getAt(selectIndex - 1), "as") == 0)
			return list.getAt(selectIndex);
		if (list.getCount() > startIndex + 1 && list.getAt(startIndex + 1).equals("="))
			return list.getAt(startIndex);
		if (selectIndex > 0 && isName(list.getAt(selectIndex - 1)) && aggregateIndex(list.getAt(selectIndex)) >= 0 && selectIndex + 1 < list.getCount() && !list.getAt(selectIndex + 1).equals("("))
			return list.getAt(selectIndex);
		for (int i = selectIndex; i >= startIndex; i--) {
			String curText = list.getAt(i);
			if (curText.equals(")")) {
				i = matchParen(list, i, true);
				if (i + 1 < selectIndex) {
					for (int j = i + 1; j < selectIndex; j++) {
						if (isIdentifier(list.getAt(j)))
							return list.getAt(j);
					}
				}
			}

			if (isIdentifier(curText))
				return curText;
		}
		return list.getAt(selectIndex);
	}

	/**
	 * Only the first character is checked (high, letter, '_' or '$'); with checkKeywords,
	 * aggregate names and reserved words are refused as well.
	 */
	public static boolean isValidName(String s, boolean checkKeywords) {
		if (s == null || StringUtil.isEmptyString(s))
			return false;
		if (CharClass.isHighChar(s.charAt(0)) || CharClass.isLetterRange(s.charAt(0)) || s.charAt(0) == '_' || s.charAt(0) == '$') {
			if (!checkKeywords)
				return true;
			if (aggregateIndex(s) >= 0)
				return false;
			return !isReservedWord(s);
		}
		return false;
	}

	/**
	 * Depth starts at 1 at startIndex and the walk stops where it falls below 1; forward from 0
	 * over "(", "a", "(", "b", ")", ")" it returns 5. Unbalanced input runs off the list,
	 * returning -1 backwards or getCount() forwards.
	 */
	public static int matchParen(CStringArray list, int startIndex, boolean backwards) {
		if (backwards) {
			int parenLevel = 1;
			int i = startIndex;
			while (true) {
				i--;
				if (i < 0)
					break;
				if (list.getAt(i).equals(")"))
					parenLevel++;
				else if (list.getAt(i).equals("("))
					parenLevel--;
				if (parenLevel < 1)
					break;
			}
			return i;
		} else {
			int parenLevel = 1;
			int i = startIndex;
			while (true) {
				i++;
				if (i >= list.getCount())
					break;
				if (list.getAt(i).equals("("))
					parenLevel++;
				else if (list.getAt(i).equals(")"))
					parenLevel--;
				if (parenLevel < 1)
					break;
			}
			return i;
		}
	}

	public static int clauseIndex(String token) {
		int ret = -1;
		for (int i = 0, len = clauseKeywords.length; i < len; i++) {
			if (StringUtil.compareIgnoreCase(clauseKeywords[i], token) == 0) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * formatSql only tests the result for nonzero.
	 */
	public static int keywordFlags(String token) {
		if (StringUtil.compareIgnoreCase(token, "void") == 0) {
			return 1;
		}
		if (StringUtil.compareIgnoreCase(token, "key") == 0) {
			return 1;
		}
		if (StringUtil.compareIgnoreCase(token, "readonly") == 0) {
			return 2;
		}
		if (StringUtil.compareIgnoreCase(token, "date") == 0) {
			return 8;
		}
		if (StringUtil.compareIgnoreCase(token, "nullable") == 0) {
			return 16;
		}
		return 0;
	}

	public static int functionIndex(String token) {
		int ret = -1;
		for (int i = 0, len = scalarFunctions.length; i < len; i++) {
			if (StringUtil.compareIgnoreCase(scalarFunctions[i], token) == 0) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * A plain text search rejects strings lacking "order" before tokenizing; parenthesized groups
	 * are skipped so an order by inside a subquery does not count, and stopping before the last
	 * token keeps i + 1 in range.
	 */
	public static boolean hasOrderBy(String select) {
		if (TextUtils2.lastIndexOf(select, "order") < 0) return false;
		CStringArray tokens = new CStringArray();
		TextHelper.tokenize(select, tokens);
		int top = tokens.getLastIndex();
		for (int i = 0; i < top; i++) {
			if (tokens.getAt(i).equals("(")) {
				i = skipParens(tokens, i);
			} else if (StringUtil.compareIgnoreCase(tokens.getAt(i), "order") == 0 && StringUtil.compareIgnoreCase(tokens.getAt(i + 1), "by") == 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isJoinKeyword(String text) {
		return StringUtil.findIgnoreCase(joinKeywords, text) != null;
	}

	public static boolean isReservedWord(String token) {
		return StringUtil.findIgnoreCase(reservedWords, token) != null;
	}

	public static boolean isListStart(String tok) {
		if (StringUtil.compareIgnoreCase(tok, ",") == 0)
			return true;
		if (StringUtil.compareIgnoreCase(tok, "select") == 0)
			return true;
		return false;
	}

	public static boolean isIdentifier(String tok) {
		return isValidName(tok, true);
	}

}
