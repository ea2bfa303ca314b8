package com.calralix.core.util;

import app.names.TextUtils2;
import app.text2.TextHelper;

import com.calralix.core.jcore.mb.CEditWnd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An array of VData values. Parsed from the tokens of an expression, each entry is one token of the
 * expression, in the order written: its token type is the VData token (1 value, 2 name, 16 '(',
 * 17 ')', 18 ',', 19 operator); a span set at an entry makes evaluation pass over that many entries.
 */
public class VArray extends CObArray {
	public static final int TOKEN_VALUE = 1;
	public static final int TOKEN_NAME = 2;
	public static final int TOKEN_OPEN = 16;
	public static final int TOKEN_CLOSE = 17;
	public static final int TOKEN_SEPARATOR = 18;
	public static final int TOKEN_OPERATOR = 19;

	/** entries passed over by evaluation, by index; 0 where none */
	private final ArrayList<Integer> spans = new ArrayList<Integer>();

	public VArray() {
	}

	// ------------------------------------------------------------------ values

	@Override
	public VData getAt(int i) {
		Object o = super.getAt(i);
		return o instanceof VData ? (VData) o : null;
	}

	/**
	 * The entry at i; a missing entry inside the array is made empty and kept, outside it an empty
	 * value is given.
	 */
	public VData getData(int i) {
		if (i < 0 || i >= size())
			return new VData();
		Object o = elementAt(i);
		if (!(o instanceof VData)) {
			o = new VData();
			setElementAt(o, i);
		}
		return (VData) o;
	}

	public VData dataAt(int i) {
		return getData(i);
	}

	public VData getValue(int i) {
		return getData(i);
	}

	@Override
	public String getString(int i) {
		return getData(i).getM_str();
	}

	public String getString2(int i) {
		return getString(i);
	}

	public String stringAt(int i) {
		return getString(i);
	}

	public String getStringAt(int i) {
		return getString(i);
	}

	public int getTokenType(int i) {
		return getData(i).token;
	}

	public int getType(int i) {
		return getTokenType(i);
	}

	public int getSize() {
		return size();
	}

	public int count() {
		return size();
	}

	public int getUpperBound() {
		return size() - 1;
	}

	public int pushData(VData v) {
		return appendElement(v);
	}

	public int pushString(String s) {
		return appendElement(new VData(s));
	}

	public int pushInt(int i) {
		return appendElement(new VData(i));
	}

	public int pushDouble(double d) {
		return appendElement(new VData(d));
	}

	/**
	 * Sets entry i, growing the array with empty entries to reach it.
	 */
	public void setData(int i, VData v) {
		ensureSize(i + 1);
		setElementAt(v, i);
	}

	public void setValue(int i, Object v) {
		setData(i, v instanceof VData ? (VData) v : new VData(v == null ? "" : v.toString()));
	}

	public void setValueAt(int i, VData v) {
		setData(i, v);
	}

	public void setStringAt(int i, String s) {
		setData(i, new VData(s));
	}

	public void setInt(int i, int v) {
		setData(i, new VData(v));
	}

	public void setIntAt(int i, int v) {
		setData(i, new VData(v));
	}

	public void setDouble(int i, double v) {
		setData(i, new VData(v));
	}

	public void setDoubleAt(int i, double v) {
		setData(i, new VData(v));
	}

	public void setBoolAt(int i, boolean v) {
		setData(i, new VData(v));
	}

	public void setTokenAt(int i, int token) {
		getData(i).token = token;
	}

	/**
	 * Turns entry i into a number; with extract, only the sign, the first dot and the digits of its
	 * text are kept.
	 */
	public void setNumberAt(int i, boolean extract) {
		if (i < 0 || i >= size())
			return;
		getData(i).ToNumber(extract);
	}

	/**
	 * Turns entry i back into the text of its value.
	 */
	public void normalizeNumber(int i) {
		if (i < 0 || i >= size())
			return;
		VData v = getData(i);
		if (!v.IsNull())
			setElementAt(new VData(v.getM_str()), i);
	}

	/**
	 * Empties entry i (see VData.SetEmpty: a token above 4 becomes the entry's aggregate token).
	 */
	public void setEmpty(int i, int token) {
		ensureSize(i + 1);
		getData(i).SetEmpty(token);
	}

	/**
	 * Makes every entry an empty value.
	 */
	public void clearEmpties(CWordArray types, boolean flag) {
		for (int i = 0; i < size(); i++)
			setElementAt(new VData(), i);
	}

	/**
	 * Gives the array n entries, cutting or adding empty ones.
	 */
	public void setLength(int n) {
		if (n < 0)
			n = 0;
		if (size() > n) {
			truncate(n);
			return;
		}
		while (size() < n)
			addElement(new VData());
		for (int i = 0; i < n; i++)
			if (elementAt(i) == null)
				setElementAt(new VData(), i);
	}

	public void setCount(int n) {
		setLength(n);
	}

	public void resize(int n) {
		setLength(n);
	}

	public void ensureSize(int n) {
		if (size() < n)
			setLength(n);
	}

	public void reserve(int n) {
		ensureCapacity(n);
	}

	@Override
	public void truncate(int a) {
		super.truncate(a);
		while (spans.size() > a)
			spans.remove(spans.size() - 1);
	}

	@Override
	public void reset() {
		super.reset();
		spans.clear();
	}

	public void assign(VArray other) {
		assignFrom(other);
	}

	@Override
	public void assignFrom(CObArray f) {
		super.assignFrom(f);
		spans.clear();
		if (f instanceof VArray)
			spans.addAll(((VArray) f).spans);
	}

	public void setFromStrings(CStringArray strings) {
		reset();
		for (int i = 0; i < strings.getCount(); i++)
			pushString(strings.getAt(i));
	}

	/**
	 * Turns each entry's running total back into a plain value (VData.ResetToken).
	 */
	public void resetTokens() {
		for (int i = 0; i < size(); i++)
			getData(i).ResetToken();
	}

	// ------------------------------------------------------------------ statistics

	/**
	 * Sorts the entries in ascending order, so equal values stand next to each other.
	 */
	public void normalize() {
		List<VData> list = new ArrayList<VData>();
		for (int i = 0; i < size(); i++)
			list.add(getData(i));
		Collections.sort(list, new Comparator<VData>() {
			public int compare(VData a, VData b) {
				return a.Compare(b);
			}
		});
		for (int i = 0; i < list.size(); i++)
			setElementAt(list.get(i), i);
	}

	/**
	 * The middle value; with an even count the mean of the two middle values.
	 */
	public VData median() {
		if (size() < 1)
			return new VData();
		VArray sorted = new VArray();
		sorted.assignFrom(this);
		sorted.normalize();
		int n = sorted.size();
		if (n % 2 == 1)
			return new VData(sorted.getData(n / 2));
		return new VData((sorted.getData(n / 2 - 1).getDouble() + sorted.getData(n / 2).getDouble()) / 2);
	}

	/**
	 * The standard deviation of the values (taken as a sample); 0 for fewer than two values.
	 */
	public VData stdDev() {
		int n = size();
		if (n < 2)
			return new VData(0.0);
		double sum = 0;
		for (int i = 0; i < n; i++)
			sum += getData(i).getDouble();
		double mean = sum / n;
		double sq = 0;
		for (int i = 0; i < n; i++) {
			double d = getData(i).getDouble() - mean;
			sq += d * d;
		}
		return new VData(Math.sqrt(sq / (n - 1)));
	}

	public VData calcStdDev() {
		return stdDev();
	}

	// ------------------------------------------------------------------ parsing

	public void setSpanAt(int i, int span) {
		while (spans.size() <= i)
			spans.add(0);
		spans.set(i, span);
	}

	private int spanAt(int i) {
		return i < spans.size() ? spans.get(i) : 0;
	}

	/**
	 * Replaces the contents with the tokens of text.
	 */
	public void parse(CEditWnd dictionary, String text) {
		parseText(dictionary, text);
	}

	public void parseText(CEditWnd dictionary, String text) {
		CStringArray tokens = new CStringArray();
		TextHelper.tokenize(text, tokens);
		parseTokens(dictionary, tokens, 0);
	}

	public void parseExpression(CEditWnd dictionary, String text) {
		parseText(dictionary, text);
	}

	/**
	 * Like parseTokens over the given strings.
	 */
	public void setFromList(CEditWnd dictionary, CStringArray tokens, int flags) {
		parseTokens(dictionary, tokens, flags);
	}

	/**
	 * Adds the tokens of text after the entries already there.
	 */
	public void pushParsed(CEditWnd dictionary, String text) {
		CStringArray tokens = new CStringArray();
		TextHelper.tokenize(text, tokens);
		appendTokens(tokens);
	}

	/**
	 * Replaces the contents with one typed entry for each expression token.
	 */
	public void parseTokens(CEditWnd dictionary, CStringArray tokens, int flags) {
		reset();
		appendTokens(tokens);
	}

	private void appendTokens(CStringArray tokens) {
		int n = tokens.getCount();
		for (int i = 0; i < n; i++) {
			String t = tokens.getAt(i);
			if (t == null || t.length() == 0)
				continue;
			// two-char operators that come as two tokens
			if (i + 1 < n && t.length() == 1 && "<>!=&|".indexOf(t.charAt(0)) >= 0) {
				String two = t + tokens.getAt(i + 1);
				if (isOperator(two)) {
					t = two;
					i++;
				}
			}
			pushData(makeToken(t));
		}
	}

	private static VData makeToken(String t) {
		VData v;
		char c = t.charAt(0);
		int len = t.length();
		if (t.equals("(")) {
			v = new VData(t);
			v.token = TOKEN_OPEN;
		} else if (t.equals(")")) {
			v = new VData(t);
			v.token = TOKEN_CLOSE;
		} else if (t.equals(",") || t.equals(";")) {
			v = new VData(t);
			v.token = TOKEN_SEPARATOR;
		} else if (isOperator(t)) {
			v = new VData(t.toLowerCase());
			v.token = TOKEN_OPERATOR;
		} else if ((c == '"' || c == '\'') && len >= 2 && t.charAt(len - 1) == c) {
			v = new VData(t.substring(1, len - 1));
		} else if (c == '{' && len >= 2 && t.charAt(len - 1) == '}') {
			v = new VData(t.substring(1, len - 1));
		} else if (isNumber(t)) {
			double d = Double.parseDouble(t);
			if (t.indexOf('.') < 0 && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
				v = new VData((int) d);
			} else {
				v = new VData(d);
			}
		} else {
			String name = t;
			if (c == '[' && len >= 2 && t.charAt(len - 1) == ']')
				name = t.substring(1, len - 1);
			v = new VData(name);
			v.token = TOKEN_NAME;
		}
		return v;
	}

	private static boolean isNumber(String t) {
		int i = (t.charAt(0) == '-' || t.charAt(0) == '+') ? 1 : 0;
		boolean digit = false, dot = false;
		for (; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c >= '0' && c <= '9')
				digit = true;
			else if (c == '.' && !dot)
				dot = true;
			else
				return false;
		}
		return digit;
	}

	private static final String[] OPERATORS = { "+", "-", "*", "/", "%", "&", "=", "==", "!=", "<>", "<", ">", "<=", ">=",
			"!", "&&", "||", "and", "or", "not", "mod" };

	private static boolean isOperator(String t) {
		for (String op : OPERATORS)
			if (op.equalsIgnoreCase(t))
				return true;
		return false;
	}

	// ------------------------------------------------------------------ evaluation

	/**
	 * Evaluates the parsed expression: names are read from dictionary (without one a name gives
	 * its own text), name(args) calls the script function, operators bind as usual (not, * / %,
	 * + -, &, comparisons, and, or).
	 */
	public VData evalExpression(CEditWnd dictionary, int flags) {
		Evaluator e = new Evaluator(dictionary);
		VData v = e.expression(0);
		return v == null ? new VData() : v;
	}

	public VData evaluate(CEditWnd dictionary, int flags) {
		return evalExpression(dictionary, flags);
	}

	private static int precedence(String op) {
		if (op.equals("or") || op.equals("||"))
			return 1;
		if (op.equals("and") || op.equals("&&"))
			return 2;
		if (op.equals("=") || op.equals("==") || op.equals("!=") || op.equals("<>") || op.equals("<") || op.equals(">")
				|| op.equals("<=") || op.equals(">="))
			return 3;
		if (op.equals("&"))
			return 4;
		if (op.equals("+") || op.equals("-"))
			return 5;
		if (op.equals("*") || op.equals("/") || op.equals("%") || op.equals("mod"))
			return 6;
		return -1;
	}

	private static VData apply(String op, VData a, VData b) {
		if (op.equals("or") || op.equals("||"))
			return new VData(a.IsTrue() || b.IsTrue());
		if (op.equals("and") || op.equals("&&"))
			return new VData(a.IsTrue() && b.IsTrue());
		if (op.equals("=") || op.equals("=="))
			return new VData(!a.operatorNotEquals(b));
		if (op.equals("!=") || op.equals("<>"))
			return new VData(a.operatorNotEquals(b));
		if (op.equals("<"))
			return new VData(a.operatorSmaller(b));
		if (op.equals(">"))
			return new VData(a.operatorBigger(b));
		if (op.equals("<="))
			return new VData(a.operatorSmallerOrEqual(b));
		if (op.equals(">="))
			return new VData(a.operatorBiggerOrEqual(b));
		VData r = new VData(a);
		r.token = TOKEN_VALUE;
		if (op.equals("&"))
			return r.operatorOr(b);
		if (op.equals("+")) {
			if (isText(a) || isText(b))
				return r.operatorOr(b);
			return r.operatorInc(b);
		}
		if (op.equals("-"))
			return r.operatorDec(b);
		if (op.equals("*"))
			return r.operatorMul(b);
		if (op.equals("/"))
			return r.operatorDiv(b);
		return r.operatorRes(b);
	}

	/** a value that is text and no number, which + joins instead of adding */
	private static boolean isText(VData v) {
		return !v.IsNumber() && !v.IsNull() && !TextUtils2.isNumericText(v.getM_str());
	}

	private class Evaluator {
		final CEditWnd dictionary;
		int pos = 0;

		Evaluator(CEditWnd dictionary) {
			this.dictionary = dictionary;
		}

		/** skips spanned entries and gives the index of the next token, or -1 at the end */
		int peek() {
			while (pos < size()) {
				int span = spanAt(pos);
				if (span <= 0)
					return pos;
				pos += span;
			}
			return -1;
		}

		VData expression(int minPrec) {
			VData left = unary();
			while (true) {
				int i = peek();
				if (i < 0 || getTokenType(i) != TOKEN_OPERATOR)
					break;
				String op = getString(i);
				int prec = precedence(op);
				if (prec < 0 || prec < minPrec)
					break;
				pos++;
				VData right = expression(prec + 1);
				left = apply(op, left, right);
			}
			return left;
		}

		VData unary() {
			int i = peek();
			if (i < 0)
				return new VData();
			if (getTokenType(i) == TOKEN_OPERATOR) {
				String op = getString(i);
				if (op.equals("-") || op.equals("+") || op.equals("!") || op.equals("not")) {
					pos++;
					VData v = unary();
					if (op.equals("-")) {
						VData r = new VData(0);
						return r.operatorDec(v);
					}
					if (op.equals("+"))
						return v;
					return new VData(!v.IsTrue());
				}
			}
			return primary();
		}

		VData primary() {
			int i = peek();
			if (i < 0)
				return new VData();
			VData t = getData(i);
			pos++;
			switch (t.token) {
			case TOKEN_OPEN: {
				VData v = expression(0);
				int j = peek();
				if (j >= 0 && getTokenType(j) == TOKEN_CLOSE)
					pos++;
				return v;
			}
			case TOKEN_CLOSE:
			case TOKEN_SEPARATOR:
			case TOKEN_OPERATOR:
				return new VData();
			case TOKEN_NAME: {
				String name = t.getM_str();
				int j = peek();
				if (j >= 0 && getTokenType(j) == TOKEN_OPEN) {
					pos++;
					VArray args = new VArray();
					int k = peek();
					if (k >= 0 && getTokenType(k) == TOKEN_CLOSE) {
						pos++;
					} else {
						while (true) {
							args.pushData(expression(0));
							k = peek();
							if (k < 0)
								break;
							pos++;
							if (getTokenType(k) != TOKEN_SEPARATOR)
								break;
						}
					}
					return dictionary == null ? new VData() : dictionary.MakeFunc(name, args);
				}
				if (dictionary == null)
					return new VData(name);
				return new VData(dictionary.GetItemData(name));
			}
			default: {
				VData v = new VData(t);
				v.token = TOKEN_VALUE;
				return v;
			}
			}
		}
	}
}
