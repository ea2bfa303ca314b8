/*
 * Implements a dynamically typed value that holds null, boolean, int, floating, string-like or
 * array data, plus an aggregate token that turns increments into running sums, counts, minimums or
 * maximums. Assignment goes through the operatorSet overloads. These clear extra data, reset the
 * token to 1 and store whole numbers within int range as type 2. operatorInc dispatches on the
 * token to decide whether a value is added, counted or kept as an extreme. Reads convert between
 * types through operatorString, operatorInt and operatorDouble. Comparisons use static modes that
 * SetCompare derives from CProfile; until SetCompare runs, lpCompareCase returns 0 for every pair.
 * Static helpers build values from expressions through VArray, expand &name references, and keep
 * shared rings of recent strings and values.
 */
package com.calralix.core.util;

import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.mb.CEditWnd;

import app.text.CharClass;

import app.names.TextUtils2;

import app.text2.TextHelper;
import app.text2.StringUtil;

import java.util.HashSet;

public class VData {
	///////////////////////////////////////////////////////////////////////////// MEMBERS
	// STD VALUES
	// type: 0 null, 1 bool, 2 int, 3 float, 4 double, 5 string, 6-8 extra strings (7 sum title, 8 object), 9 array
	private int type;
	/**
	 * Floating value for types 3 and 4, running total for sum tokens, and the 2D flag (2.0) for
	 * arrays.
	 */
	private double number;
	/**
	 * Value for types 1 and 2, and the entry count for sum and count tokens.
	 */
	private int intValue;
	/**
	 * Contents for every string-like type, 5 through 8.
	 */
	private String text = null;
	/**
	 * Rows of an array value, each a VArray; row 0 is the only row of a one-dimensional array.
	 */
	public CObArray arrayData = null;
	// TOKEN
	// token: 1 plain value, above 4 aggregates (5/10 count, 6/11 sum, 7/9 min, 8 max)
	public int token;
	// COMPARE
	static int compareMode;
	static int caseCompareMode;
	/**
	 * Scratch texts that the number branches of the compare methods format into and parse back.
	 */
	static String numberTextA = "";
	static String numberTextB = "";
	static String lastIntText;
	/**
	 * Ring positions run 0 to 15 and wrap, so each ring slot is overwritten every sixteenth call.
	 */
	static int stringRingIndex;
	static int dataRingIndex;
	static String[] stringRing = new String[16];
	static VData[] dataRing = new VData[16];
	/**
	 * Names whose values are being expanded right now; Expand checks it before recursing, so a
	 * value that refers to itself is not expanded again.
	 */
	private static final HashSet<String> expandingNames = new HashSet<String>();
	protected static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

	///////////////////////////////////////////////////////////////////////////// OPERATORS
	public boolean operatorBigger(VData b) {
		// Every ordering and inequality operator goes through lpCompareCase, so it is always
		// case-sensitive and honours the null mode only as set by SetCompare.
		return lpCompareCase(this, b) > 0;
	}

	public boolean operatorSmaller(VData b) {
		return lpCompareCase(this, b) < 0;
	}

	public boolean operatorBiggerOrEqual(VData b) {
		return lpCompareCase(this, b) >= 0;
	}

	public VData operatorOr(VData v) {
		// Concatenates the string forms, not a logical or: "ab" and "12" give "ab12" as a plain
		// string.
		setVal(getM_str() + v.getM_str());
		return this;
	}

	public boolean operatorNotEquals(VData b) {
		return lpCompareCase(this, b) != 0;
	}

	public boolean operatorSmallerOrEqual(VData b) {
		return lpCompareCase(this, b) <= 0;
	}

	public VData operatorMul(VData v) {
		operatorSet(operatorDouble() * v.operatorDouble());
		return this;
	}

	public VData operatorDec(VData v) {
		operatorSet(operatorDouble() - v.operatorDouble());
		return this;
	}

	public VData operatorDiv(VData v) {
		// A zero divisor gives 0 instead of an infinity or NaN.
		operatorSet(v.operatorDouble() != 0 ? (operatorDouble() / v.operatorDouble()) : (0));
		return this;
	}

	public VData operatorRes(VData v) {
		// Java's double remainder keeps the sign of the dividend, so -7 by 3 gives -1; a zero
		// divisor gives 0.
		setVal(v.operatorDouble() != 0 ? (operatorDouble() % v.operatorDouble()) : (0));
		return this;
	}

	public boolean operatorBoolean() {
		return IsTrue();
	}

	public int operatorInt() {
		switch (type) {
		case 1:
		case 2:
			return intValue;
		case 3:
		case 4:
			// Types 3 and 4 are rounded, not truncated: 2.5 becomes 3 through roundToInt.
			return roundToInt(number);
		case 5:
			// Text goes through StringUtil.parseLeadingInt, not Integer.parseInt.
			return StringUtil.parseLeadingInt(text);
		case 6:
		case 7:
		case 8:
			return StringUtil.parseLeadingInt(GetStringData());
		}
		return 0;
	}

	public String operatorString() {
		switch (type) {
		case 1:
			return intValue != 0 ? "1" : "";
		case 2:
			if (intValue == 0) {
				return "0";
			} else if (intValue == 1) {
				return "1";
			} else {
				String iS = String.format("%d", intValue);
				// Numbers other than 0 and 1 are also recorded in lastIntText and the shared
				// string ring.
				return VSTR(lastIntText = iS);
			}
		case 4:
			if (number == 0.0) {
				return "0";
			} else if (number == 1.0) {
				return "1";
			} else {
				return VSTR(TextUtils2.formatDouble(number));
			}
		case 3:
			if (number == 0.0) {
				return "0";
			} else if (number == 1.0) {
				return "1";
			} else {
				// Type 3 text is the rounded whole number, so a type 3 value of 2.6 reads as "3";
				// type 4 keeps its fraction through TextUtils2.formatDouble.
				return VSTR((lastIntText = ("" + Math.round(number))));
			}
		case 5:
			return text;
		case 6:
		case 7:
		case 8:
			return GetStringData();
		}
		return "";
	}

	public long operatorLong() {
		switch (type) {
		case 1:
		case 2:
			return intValue;
		case 3:
		case 4:
			return ((long) number);
		case 5:
			// Long.parseLong throws NumberFormatException on text that is not a plain integer,
			// such as "12a" or "1.5", unlike the leading-number parsing that operatorInt and
			// operatorDouble use.
			return Long.parseLong(text);
		case 6:
		case 7:
		case 8:
			return Long.parseLong(GetStringData());
		}
		return 0;
	}

	public double operatorDouble() {
		switch (type) {
		case 1:
		case 2:
			return intValue;
		case 3:
		case 4:
			return number;
		case 5:
			return StringUtil.parseLeadingDouble(text);
		case 6:
		case 7:
		case 8:
			return StringUtil.parseLeadingDouble(GetStringData());
		}
		return 0.0;
	}

	public VData operatorSet(long num) {
		if (HasExtra()) {
			ResetExtraData();
		}
		token = 1;
		int iNum = (int) num;
		// A long that fits in int is stored as type 2; a larger one is kept as a type 4 double,
		// which cannot hold every long above 2^53 exactly.
		if (iNum == num) {
			type = 2;
			intValue = iNum;
		} else {
			type = 4;
			number = num;
		}
		return this;
	}

	public VData operatorInc(long d) {
		VData tmp = this;
		// Delegates to the double overload, so the long takes the same token handling.
		tmp.operatorInc((double) d);
		return this;
	}

	public String getM_str() {
		return operatorString();
	}

	public boolean getM_b() {
		return operatorBoolean();
	}

	public int getM_int() {
		return operatorInt();
	}

	public double getDouble() {
		return operatorDouble();
	}

	public long getCOLORREF() {
		return operatorLong();
	}

	public int getM_type() {
		return type;
	}

	public void SetObject(String text) {
		if (HasExtra()) {
			ResetExtraData();
		}
		type = 8;
		token = 1;
		// A null object text is stored as "", so GetStringData never yields null for an object
		// made here.
		SetStringData((text == null) ? "" : text);
	}

	public VData operatorInc(double d) {
		VData tmp = this;
		// - NUMBER
		if (tmp.token <= 4) {
			// number
			if (tmp.type == 4) {
				// A type 4 value just grows in place and keeps its type.
				tmp.number += d;
				return tmp;
			}
			// convert
			double v = tmp.getDouble();
			v += d;
			// int?
			if (tmp.type == 2) {
				int iNum = (int) v;
				// An int stays type 2 while the result is whole and fits in int; otherwise setVal
				// picks the type, as with 2 plus 0.5 giving type 4 value 2.5.
				if (iNum == v) {
					tmp.intValue = iNum;
					return tmp;
				}
			}

			tmp.setVal(v);
			return tmp;
		}

		// - SUM
		if (tmp.token == 6 || tmp.token == 11) {
			// null, empty
			if (tmp.IsNull()) {
				tmp.type = 4;
				tmp.number = 0.0;
				tmp.intValue = 0;
			}
			tmp.number += d;
			if (tmp.token == 6 || d != 0.0) {
				tmp.intValue++;
			}
			return tmp;
		}

		// - FIXED
		if (tmp.token == 5 || tmp.token == 10) {
			// null, empty
			if (tmp.IsNull()) {
				tmp.type = 2;
				tmp.intValue = 0;
			}
			// increment
			if (tmp.token == 5 || d != 0.0) {
				tmp.intValue++;
			}
			return tmp;
		}
		// - MIN
		if (tmp.token == 7 || tmp.token == 9) {
			// Token 9 skips a zero d while the token is still 9. A stored value is replaced only
			// when the cell is null or d is strictly smaller.
			if ((tmp.token != 7 && d == 0.0) || (!tmp.IsNull() && !(d < tmp.getDouble()))) {
				return tmp;
			}
			tmp.setVal(d);
			// setVal resets the token to 1 through operatorSet, so the aggregate token is written
			// back afterwards.
			tmp.token = 7;
			return tmp;
		}
		// - MAX
		if (tmp.token == 8 && d > tmp.getDouble()) {
			tmp.setVal(d);
			tmp.token = 8;
		}
		return tmp;
	}

	/**
	 * Like operatorSet(double), except that a fractional value becomes type 3, which
	 * operatorString shows rounded: 2.4 reads as "2".
	 */
	public VData Number(double d) {
		if (HasExtra()) {
			ResetExtraData();
		}
		token = 1;
		int iNum = (int) d;
		if (iNum == d) {
			type = 2;
			intValue = iNum;
		} else {
			type = 3;
			number = d;
		}
		return this;
	}

	/**
	 * Int twin of the double overload. Its minimum and maximum branches compare against getM_int,
	 * the rounded current value, so a stored minimum of 2.6 counts as 3.
	 */
	public VData operatorInc(int d) {
		VData tmp = this;
		// - NUMBER
		if (tmp.token <= 4) {
			// number?
			if (tmp.type == 4) {
				tmp.number += d;
				return tmp;
			}
			// convert
			double v = tmp.getDouble();
			v += d;
			// int?
			if (tmp.type == 2) {
				int iNum = (int) v;
				if (iNum == v) {
					tmp.intValue = iNum;
					return tmp;
				}
			}

			tmp.setVal(v);
			return tmp;
		}

		// - SUM
		if (tmp.token == 6 || tmp.token == 11) {
			// null, empty
			if (tmp.IsNull()) {
				tmp.type = 4;
				tmp.number = 0.0;
				tmp.intValue = 0;
			}
			tmp.number += (double) d;
			if (tmp.token == 6 || d != 0) {
				tmp.intValue++;
			}
			return tmp;
		}

		// - FIXED
		if (tmp.token == 5 || tmp.token == 10) {
			// null, empty
			if (tmp.IsNull()) {
				tmp.type = 2;
				tmp.intValue = 0;
			}
			// increment
			if (tmp.token == 5 || d != 0) {
				tmp.intValue++;
			}
			return tmp;
		}

		// - MIN
		if (tmp.token == 7 || tmp.token == 9) {
			// Not smaller than the rounded current value: with 2.6 stored and d equal to 3, the
			// minimum stays.
			if ((tmp.token != 7 && d == 0) || (!tmp.IsNull() && d >= tmp.getM_int())) {
				return tmp;
			}
			tmp.setVal(d);
			tmp.token = 7;
			return tmp;
		}

		// - MAX
		if (tmp.token == 8 && d > tmp.getM_int()) {
			tmp.setVal(d);
			tmp.token = 8;
		}
		return tmp;
	}

	public VData operatorSet(int num) {
		if (HasExtra()) {
			ResetExtraData();
		}
		type = 2;
		token = 1;
		intValue = num;
		return this;
	}

	public VData operatorInc(VData value) {
		VData tmp = this;
		// null is always smaller -> ignore
		if (value.IsNull()) {
			return tmp;
		}
		// - NUMBER
		if (tmp.token <= 4) {
			// Plain values add numerically, and the type is chosen again by setVal.
			tmp.setVal(tmp.getDouble() + value.getDouble());
			return tmp;
		}
		// - SUM
		if (tmp.token == 6 || tmp.token == 11) {
			// null, empty
			if (tmp.IsNull()) {
				tmp.type = 4;
				tmp.number = 0.0;
				tmp.intValue = 0;
			}
			// get value
			int valueCount = 0;
			double valueNumber = value.getDouble();
			tmp.number += valueNumber;
			int valueToken = value.token;
			// When the operand is itself a sum (tokens 6, 11, 12 or 13), its count in intValue is
			// merged: adding a sum with total 10 and count 4 raises the total by 10 and the count
			// by 4.
			if (valueToken == 6 || valueToken == 11 || valueToken == 12 || valueToken == 13) {
				valueCount = value.intValue;
			} else if (tmp.token == 6 || valueNumber != 0.0) {
				valueCount = 1;
			}
			int added = 1;
			// Under token 11 a plain zero operand adds nothing to the count; a plain non-zero
			// operand adds 1.
			if (valueCount >= 1 || ((tmp.token != 6) && valueNumber == 0.0)) {
				added = valueCount;
			}
			tmp.intValue += added;
			return tmp;
		}
		// - FIXED
		if (tmp.token == 5 || tmp.token == 10) {
			// null, empty
			if (tmp.IsNull()) {
				tmp.type = 2;
				tmp.intValue = 0;
			}
			// get value
			int valueCount = 0;
			int valueToken = value.token;
			// An operand that is itself a count contributes its count; under token 10 an empty
			// operand adds nothing.
			if (valueToken == 5 || valueToken == 10) {
				valueCount = value.intValue;
			} else if (tmp.token == 5 || !StringUtil.isEmptyData(value)) {
				valueCount = 1;
			}
			int added = 1;
			if (valueCount >= 1 || ((tmp.token != 5) && StringUtil.isEmptyData(value))) {
				added = valueCount;
			}
			tmp.intValue += added;
			return tmp;
		}
		// - MIN
		if (tmp.token == 7) {
			// Token 7 accepts any operand that compares smaller, empty ones included; token 9
			// below skips empty operands.
			if (tmp.IsNull() || value.operatorSmaller(tmp)) {
				// operatorSet copies the operand's token too, so the aggregate token is restored
				// after the copy.
				tmp.operatorSet(value);
				tmp.token = 7;
			}
			return tmp;
		}
		if (tmp.token == 9) {
			if (tmp.IsNull() || (!StringUtil.isEmptyData(value) && value.operatorSmaller(tmp))) {
				tmp.operatorSet(value);
				tmp.token = 9;
			}
			return tmp;
		}
		// - MAX
		if (tmp.token == 8 && value.operatorBigger(tmp)) {
			tmp.operatorSet(value);
			tmp.token = 8;
		}
		return tmp;
	}

	public VData operatorSet(VData source) {
		if (HasExtra()) {
			ResetExtraData();
		}
		// copy
		type = source.type;
		token = source.token;
		// The token is copied with the value, so copying a sum keeps it an aggregate.
		switch (source.type) {
		case 3:
		case 4:
			number = source.number;
			// Only sum tokens fall through to the int case below, so their entry count in intValue
			// is copied with the total.
			if (token != 6 && token != 11) {
				break;
			}
			// sums also keep their count
		case 1:
		case 2:
			intValue = source.intValue;
			break;
		case 5:
			text = source.text;
			type = 5;
			break;
		case 6:
		case 7:
		case 8:
			text = source.text;
			SetStringData(source.text);
			break;
		case 9:
			// Arrays are copied row by row into new VArray objects through assignFrom, so row
			// containers are not shared with the source.
			arrayData = null;
			Set2D(false);
			if (source.arrayData != null) {
				arrayData = new CObArray();
				CObArray sourceArray = new CObArray(source.arrayData);
				arrayData.truncate(sourceArray.getCount());
				for (int i = 0; i < sourceArray.getCount(); i++) {
					VArray sub = (VArray) sourceArray.getAt(i);
					if (sub != null) {
						VArray newA = new VArray();
						newA.assignFrom(sub);
						arrayData.setAt(i, newA);
					}
				}
				// number holds the source's 2D flag; it is copied only when the source has rows.
				number = source.number;
			}
			break;
		}
		return this;
	}

	public VData operatorSet(String text) {
		if (HasExtra()) {
			ResetExtraData();
		}
		token = 1;
		if (text == null) {
			text = "";
		}
		int iLength = StringUtil.length(text);
		// Both branches leave type 5 with text holding the string; null input becomes "".
		if (iLength < 10) {
			this.text = text;
			type = 5;
		} else {
			type = 5;
			SetStringData(text);
		}
		return this;
	}

	public VData operatorSet(boolean b) {
		if (HasExtra()) {
			ResetExtraData();
		}
		type = 1;
		token = 1;
		intValue = b ? 1 : 0;
		return this;
	}

	public VData operatorSet(double num) {
		if (HasExtra()) {
			ResetExtraData();
		}
		token = 1;
		int iNum = (int) num;
		if (iNum == num) {
			type = 2;
			intValue = iNum;
		} else {
			type = 4;
			number = num;
		}
		return this;
	}

	public void setVal(double v2Double) {
		operatorSet(v2Double);
	}

	public void setVal(float v2Double) {
		operatorSet(v2Double);
	}

	public void setVal(String param) {
		// Setting type 5 first means operatorSet's HasExtra check sees a plain string and skips
		// ResetExtraData.
		type = 5;
		operatorSet(param);
	}

	public void setVal(boolean intVal) {
		operatorSet(intVal);
	}

	public void setVal(int intVal) {
		operatorSet(intVal);
	}

	///////////////////////////////////////////////////////////////////////////// CONSTRUCTION
	public VData() {
		type = 0;
		text = null;
		token = 1;
	}

	/**
	 * The copy constructor takes the token from the source through operatorSet.
	 */
	public VData(VData v) {
		type = 0;
		text = null;
		operatorSet(v);
	}

	public VData(boolean intValue) {
		type = 1;
		token = 1;
		text = null;
		this.intValue = intValue ? 1 : 0;
	}

	public VData(int v) {
		type = 2;
		token = 1;
		text = null;
		intValue = v;
	}

	public VData(double v) {
		type = 4;
		text = null;
		operatorSet(v);
	}

	public VData(long l) {
		type = 4;
		text = null;
		operatorSet(l);
	}

	public VData(String string) {
		type = 5;
		text = null;
		operatorSet(string);
	}

	///////////////////////////////////////////////////////////////////////////// METHODS
	public static VData MakeData(CEditWnd dictionary, String string) {
		return MakeData(dictionary, string, 0);
	}

	/**
	 * Keeps the returned string in a static 16-slot ring; the slot is overwritten sixteen calls
	 * later.
	 */
	public static String VSTR(String s) {
		int index = stringRingIndex;
		stringRingIndex++;
		if (stringRingIndex > 15) {
			stringRingIndex = 0;
		}
		stringRing[index] = s;
		return s;
	}

	/**
	 * Only the type and token change; number, intValue and text keep their old contents.
	 */
	public void toEmpty() {
		type = 0;
		token = 1;
	}

	public static VData MakeData(CEditWnd dictionary, CStringArray tokens, int flags) {
		// The token list is turned into postfix form by VArray.parseTokens and then evaluated; no
		// tokens give a null value.
		if (tokens.getCount() < 1) {
			return Empty();
		}
		VArray postFix = new VArray();
		postFix.parseTokens(dictionary, tokens, flags);
		return postFix.evalExpression(dictionary, flags);
	}

	public static VData MakeData(CEditWnd dictionary, String string, int flags) {
		if (string != null && !StringUtil.isEmptyString(string)) {
			CStringArray tokens = new CStringArray();
			TextHelper.tokenize(string, tokens);
			// The string overload always adds flag bit 1 for parsing and evaluation; the
			// token-list overload passes the flags through unchanged.
			int parseFlags = flags | 1;
			if (tokens.getCount() < 1) {
				return Empty();
			}
			VArray postFix = new VArray();
			postFix.parseTokens(dictionary, tokens, parseFlags);
			return postFix.evalExpression(dictionary, parseFlags);
		}
		return Empty();
	}

	/**
	 * Hands out a new null value stored in a 16-slot static ring; the slot is replaced sixteen
	 * calls later.
	 */
	public static VData VDATA() {
		int index = dataRingIndex;
		dataRingIndex++;
		if (dataRingIndex > 15) {
			dataRingIndex = 0;
		}
		dataRing[index] = new VData();
		return dataRing[index];
	}

	int roundToInt(double v) {
		int iV = ((int) v);
		if (iV == v) {
			return iV;
		}
		// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2. Integer.parseInt throws
		// NumberFormatException when the rounded value lies outside the int range.
		return Integer.parseInt("" + Math.round(v));
	}

	/**
	 * Ends aggregation. A sum becomes its total divided by its count, so total 12 with count 3
	 * gives 4; a count of 0 or 1 keeps the total. Tokens 12 and 13 end as 0, and any other token
	 * from 4 up simply returns to 1.
	 */
	public void ResetToken() {
		if (token == 6 || token == 11) {
			token = 1;
			if (!IsNull()) {
				double tmp = number;
				if (intValue > 1) {
					tmp /= intValue;
				}
				setVal(tmp);
			}
		} else if (token == 12 || token == 13) {
			token = 1;
			if (!IsNull()) {
				setVal(0);
			}
		} else if (token >= 4) {
			token = 1;
		}
	}

	public void Set2D(boolean set) {
		if (set) {
			number = 2.0;
		} else {
			number = 0.0;
		}
	}

	public void SetEmpty() {
		SetEmpty(1);
	}

	/**
	 * Only tokens above 4 are adopted, so a plain value stays plain. The running total and count
	 * are cleared to match the token.
	 */
	public void SetEmpty(int newToken) {
		if (HasExtra()) {
			ResetExtraData();
		}
		type = 0;
		if (newToken > 4) {
			token = newToken;
		}
		if (token == 6 || token == 11 || token == 12 || token == 13) {
			number = 0.0;
			intValue = 0;
		} else if (token == 5 || token == 10) {
			intValue = 0;
		}
	}

	/**
	 * With partialMatch, a null matches only null or an empty non-number: null against "" is
	 * equal, null against 0 is not. Without it, the values go straight to the case-sensitive
	 * comparison.
	 */
	public static boolean IsEqualExact(VData first, VData second, boolean partialMatch) {
		// NULL?
		if (partialMatch) {
			boolean firstNull = first.IsNull();
			boolean secondNull = second.IsNull();
			if (firstNull) {
				if (secondNull || (!second.IsNumber() && second.IsEmpty())) {
					return true;
				} else {
					return false;
				}
			}
			if (secondNull) {
				if (firstNull || (!first.IsNumber() && first.IsEmpty())) {
					return true;
				} else {
					return false;
				}
			}
		}
		// equal?
		return first.equals(second);
	}

	public void Set2D() {
		Set2D(true);
	}

	/**
	 * Text of the form {{key}{payload}} of at least 8 characters is replaced by TextUtils2.decrypt
	 * of the payload with the sanitized key. Strings of any other shape, and values already of a
	 * string type, are left unchanged.
	 */
	public void Decrypt() {
		if (IsChar()) {
			return;
		}
		String value = operatorString();
		if (value.length() < 8) {
			return;
		}
		if (StringUtil.regionNotEqualsIgnoreCase(value, "{{", 2)) {
			return;
		}
		if (StringUtil.compareIgnoreCase(StringUtil.rightSubstring(value, 2), "}}") != 0) {
			return;
		}
		// All leading '{' and trailing '}' characters are stripped, so "{{k}{data}}" becomes
		// "k}{data". The first "}{" then splits it into key "k" and payload "data"; an empty key
		// returns early.
		String ph = StringUtil.trimLeadingChar(value, '{');
		ph = StringUtil.trimTrailingChar(ph, '}');
		int pos = StringUtil.indexOfNullSafe(ph, "}{");
		if (pos < 1) {
			return;
		}
		String pass = StringUtil.left(ph, pos);
		if (StringUtil.isEmptyString(pass)) {
			return;
		}
		pass = TextUtils2.sanitize(pass);
		ph = StringUtil.removeRange(ph, 0, pos + 2);
		String text2 = TextUtils2.decrypt(ph, pass);
		operatorSet(text2);
	}

	public void ToNumber() {
		ToNumber(false);
	}

	public void ToNumber(boolean extract) {
		if (IsNumber()) {
			return;
		}
		// When nulls are in use, an empty value turns into null instead of 0.
		if (CProfile.IsUseNull() && IsEmpty()) {
			SetEmpty();
			return;
		}
		String h = operatorString();
		// Extraction keeps a minus only before any other kept character, the first dot and all
		// digits: "12.3.4" becomes "12.34" and "5-3" becomes "53".
		if (extract) {
			// keep a leading minus, the first dot and the digits
			String r = "";
			boolean dot = false;
			for (int p = 0; p < h.length(); p++) {
				char c = h.charAt(p);
				if (c == '-') {
					if (!StringUtil.isEmptyString(r)) {
						continue;
					}
					r = r + c;
				} else if (c == '.') {
					if (dot) {
						continue;
					}
					r = r + c;
					dot = true;
				} else if (StringUtil.isDigitChar(c)) {
					r = r + c;
				}
			}
			h = r;
		}
		operatorSet(StringUtil.parseLeadingDouble(h));
	}

	public boolean IsNumber() {
		return type > 0 && type < 5;
	}

	public boolean IsSumTitle() {
		return type == 7;
	}

	public boolean IsObject() {
		return type == 8;
	}

	public boolean IsArray() {
		return type == 9;
	}

	/**
	 * Replaces each &name or &name& with the string value of name from dir. Quoted sections are
	 * copied unchanged, and a name stops at a non-identifier character or just before ".@". The
	 * reference is removed even when the name is empty or dir is null.
	 */
	public static String Expand(CEditWnd dir, String in) {
		if (StringUtil.indexOfChar(in, '&') < 0) {
			return in;
		}
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (CharClass.isQuote(c)) {
				// quote
				char quote = c;
				i++;
				// An unclosed quote runs to the end of the text, so nothing after it is expanded.
				while (i < in.length()) {
					if (in.charAt(i) == quote) {
						break;
					}
					i++;
				}
			} else if (c == '&') {
				// parse
				int j = i + 1;
				String name = "";
				while (j < in.length()) {
					if (in.charAt(j) == '&') {
						j++;
						break;
					}
					if (in.charAt(j) == '.'
							&& (j + 1) < in.length()
							&& in.charAt(j + 1) == '@') {
						break;
					}
					if (CharClass.isIdentPart(in.charAt(j))) {
						name = name + in.charAt(j);
						j++;
					} else {
						break;
					}
				}
				// expand
				in = StringUtil.removeRange(in, i, j - i);
				if (!StringUtil.isEmptyString(name) && dir != null) {
					VData data = dir.GetData(name);
					String text = data.getM_str();
					// Values that contain '&' are expanded again before being inserted, unless the
					// name is already being expanded.
					if (StringUtil.indexOfChar(text, '&') >= 0 && expandingNames.add(name)) {
						try {
							text = Expand(dir, text);
						} finally {
							expandingNames.remove(name);
						}
					}
					in = StringUtil.insertString(in, i, text);
					i += text.length();
				}
				i--;
			}
		}
		return in;
	}

	public static String hexify(int aByte) {
		// Two uppercase hex digits for the low 8 bits: 0x3C gives "3C".
		return hexDigits[(aByte & 0xf0) >>> 4] + hexDigits[aByte & 0x0f];
	}

	public String hexToString(String hex) {
		// Pairs of hex digits become bytes decoded with the platform default charset. An odd
		// length throws at the last, incomplete pair.
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			String sub = hex.substring(i, i + 2);
			bts[i / 2] = (byte) Integer.parseInt(sub, 16);
		}

		return new String(bts);
	}

	private String toHexString(String s) {
		// Encodes with the platform default charset; every byte becomes two hex digits.
		byte[] bytes = s.getBytes();
		if (bytes == null) {
			return "";
		}

		StringBuilder buffer = new StringBuilder(256);

		for (byte aByte : bytes) {
			buffer.append(hexify(aByte & 0xff));
		}

		return buffer.toString();
	}

	/**
	 * Works on the text field whatever the type is: 1 is Base64, 2 is hex, 3 is URL decoding.
	 * Other methods and null text leave the value unchanged. Every path returns true.
	 */
	public boolean Decode(int decodeMethod, boolean allowPrivate) {
		String decoded = null;
		if (text == null) {
			return true;
		}
		if (decodeMethod == 1) {
			// base64
			decoded = new String(com.calralix.core.jcore.util.Base64Util.decodeBase64(text, 0));
		} else if (decodeMethod == 2) {
			// hex
			decoded = hexToString(text);
		} else if (decodeMethod == 3) {
			// URL
			decoded = CIO.DecodeURL(text, 1);
		} else {
			return true;
		}
		text = decoded;
		return true;
	}

	public boolean Encode(int decodeMethod, boolean allowPrivate) {
		// Mirrors Decode with the same method numbers; null or empty text stays as it is.
		if (null == text || text.isEmpty()) {
			return true;
		}
		String decoded = null;
		if (decodeMethod == 1) {
			// base64
			decoded = com.calralix.core.jcore.util.Base64Util.encodeBase64ToString(text.getBytes());
		} else if (decodeMethod == 2) {
			// hex
			decoded = toHexString(text);
		} else if (decodeMethod == 3) {
			// URL
			decoded = CIO.EncodeURL(text);
		} else {
			return true;
		}
		text = decoded;
		return true;
	}

	public static void FixDecimal(String num) {
		int p = StringUtil.length(num) - 1;
		while (p >= 0 && num.charAt(p) == '0') {
			p--;
		}
		if (p >= 0) {
			num.charAt(p);
		}
	}

	/**
	 * A text operand that passes TextUtils2.isNumericWithLength with limit 20 is compared as a
	 * number against a number operand. Otherwise any text operand makes the comparison a
	 * case-insensitive string comparison.
	 */
	public static int CompareNoCase(VData left, VData right) {
		// number type?
		boolean leftIsText = left.IsChar();
		boolean rightIsText = right.IsChar();
		// text
		if (rightIsText && !leftIsText && TextUtils2.isNumericWithLength(right, 20)) {
			rightIsText = false;
		} else if (leftIsText && !rightIsText && TextUtils2.isNumericWithLength(left, 20)) {
			leftIsText = false;
		}
		if (leftIsText || rightIsText) {
			return StringUtil.compareIgnoreCase(left.getM_str(), right.getM_str());
		}
		// ints
		if (left.type < 3 && right.type < 3) {
			int iA = left.getM_int();
			int iB = right.getM_int();
			return iA == iB ? (0) : (iA < iB ? (-1) : (1));
		}
		// compare
		numberTextA = String.format(CProfile.GetDefaultDecimalFormat(), left
				.getDouble());
		numberTextB = String.format(CProfile.GetDefaultDecimalFormat(), right
				.getDouble());
		double a = StringUtil.parseLeadingDouble(numberTextA);
		double b = StringUtil.parseLeadingDouble(numberTextB);
		return a == b ? (0) : (a < b ? (-1) : (1));
	}

	public static int CompareWithCase(VData left, VData right) {
		// number type?
		boolean leftIsText = left.IsChar();
		boolean rightIsText = right.IsChar();
		// text
		if (rightIsText && !leftIsText && TextUtils2.isNumericWithLength(right, 20)) {
			rightIsText = false;
		} else if (leftIsText && !rightIsText && TextUtils2.isNumericWithLength(left, 20)) {
			leftIsText = false;
		}
		if (leftIsText || rightIsText) {
			return StringUtil.compareStrings(left.getM_str(), right.getM_str());
		}
		// ints
		if (left.type < 3 && right.type < 3) {
			int iA = left.getM_int();
			int iB = right.getM_int();
			return iA == iB ? (0) : (iA < iB ? (-1) : (1));
		}
		// compare
		numberTextA = String.format("%f", left.getDouble());
		numberTextB = String.format("%f", right.getDouble());
		double a = StringUtil.parseLeadingDouble(numberTextA);
		double b = StringUtil.parseLeadingDouble(numberTextB);
		return a == b ? (0) : (a < b ? (-1) : (1));
	}

	public static int CompareNullNoCase(VData left, VData right) {
		// NULL?
		if (left.IsNull()) {
			return StringUtil.isEmptyData(right) ? 0 : -1;
		}
		if (right.IsNull()) {
			return StringUtil.isEmptyData(left) ? 0 : 1;
		}
		return CompareNoCase(left, right);
	}

	public static int CompareNullWithCase(VData left, VData right) {
		// NULL?
		if (left.IsNull()) {
			return StringUtil.isEmptyData(right) ? 0 : -1;
		}
		if (right.IsNull()) {
			return StringUtil.isEmptyData(left) ? 0 : 1;
		}
		return CompareWithCase(left, right);
	}

	public int lpCompare(VData a, VData b) {
		switch (compareMode) {
		case 1:
			return CompareNoCase(a, b);
		case 2:
			return CompareNullNoCase(a, b);
		case 3:
			return CompareWithCase(a, b);
		case 4:
			return CompareNullWithCase(a, b);
		}
		// Mode 0, before SetCompare has run, treats every pair as equal.
		return 0;
	}

	public int lpCompareCase(VData a, VData b) {
		switch (caseCompareMode) {
		case 3:
			return CompareWithCase(a, b);
		case 4:
			return CompareNullWithCase(a, b);
		}
		return 0;
	}

	/**
	 * Must run before comparisons give an order, and again whenever the CProfile null or case
	 * setting changes. lpCompareCase is case-sensitive in both of its modes.
	 */
	public static void SetCompare() {
		boolean bNull = CProfile.IsUseNull();
		boolean bCase = CProfile.IsCaseSensitive();
		// not equal mode
		if (bNull && bCase) {
			compareMode = 4;
		} else if (bNull) {
			compareMode = 2;
		} else if (bCase) {
			compareMode = 3;
		} else {
			compareMode = 1;
		}
		// case compare
		if (bNull) {
			caseCompareMode = 4;
		} else {
			caseCompareMode = 3;
		}
	}

	public boolean equals(VData other) {
		return lpCompareCase(this, other) == 0;
	}

	public boolean equals(String text) {
		return lpCompareCase(this, new VData(text)) == 0;
	}

	public int CompareCase(VData data) {
		return lpCompareCase(this, data);
	}

	public int Compare(VData data) {
		return lpCompare(this, data);
	}

	public boolean IsEmpty() {
		switch (type) {
		case 1:
		case 2:
			return intValue == 0;
		case 3:
		case 4:
			return number == 0.0;
		case 5:
			return StringUtil.isEmptyString(text);
		case 6:
		case 7:
		case 8:
			// Types 6 to 8 count as empty only when their text is null.
			return (GetStringData() == null) ? (true) : (false);
		}
		return true;
	}

	public boolean IsTrue() {
		switch (type) {
		case 1:
		case 2:
			return intValue != 0;
		case 3:
		case 4:
			return number != 0;
		case 5:
			// "true" and "false" in any case give their own meaning; any other text is true when
			// StringUtil.isEmptyString rejects it as empty.
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
				return text.equalsIgnoreCase("true");
			}
			return !StringUtil.isEmptyString(text);
		case 6:
		case 7:
		case 8:
			return !StringUtil.isEmptyString(GetStringData());
		}
		return false;
	}

	/**
	 * Types 6 to 9 hold data that ResetExtraData must clear before the type changes.
	 */
	public boolean HasExtra() {
		return type == 6 || type == 7 || type == 8
				|| type == 9;
	}

	public boolean IsChar() {
		return type == 5 || type == 6 || type == 7
				|| type == 8;
	}

	public boolean IsString() {
		return type == 6 || type == 7 || type == 8;
	}

	public boolean IsNull() {
		return type == 0;
	}

	public String GetStringData() {
		return text;
	}

	public void SetStringData(String string) {
		text = string;
	}

	/**
	 * When the array is not 2D and there is a single value, that value is a length: a value of 5
	 * gives one row of 5 elements. Otherwise all values are copied into one row, and no values
	 * give an array with no rows.
	 */
	public boolean SetArray(VArray values, boolean used2D) {
		if (HasExtra()) {
			ResetExtraData();
		}
		type = 0;
		token = 1;
		arrayData = new CObArray();
		type = 9;
		Set2D(false);
		if (!used2D && values.getCount() == 1) {
			// get count
			VArray la = new VArray();
			int iC = ((values.getAt(0)).getM_int());
			if (iC > 0) {
				la.truncate(iC);
			}
			arrayData.appendElement(la);
		} else if (values.getCount() > 0) {
			// copy values
			VArray var = new VArray();
			var.assignFrom(values);
			arrayData.appendElement(var);
		} else {
			return true;
		}
		return true;
	}

	public VData GetArrayData(CWordArray varPtr) {
		if (!IsArray() || arrayData == null || varPtr.getCount() < 1) {
			return Empty();
		}
		// get row
		int row = 0;
		// With two indices the first is the row and the second the column; a single index is a
		// column in row 0.
		if (varPtr.getCount() > 1) {
			row = (varPtr.getIntAt(0));
		}
		// get column
		int col = 0;
		if (varPtr.getCount() > 1) {
			col = (varPtr.getIntAt(1));
		} else {
			col = (varPtr.getIntAt(0));
		}
		// valid?
		if (row < 0 || row >= arrayData.getCount()) {
			return Empty();
		}
		VArray la = (VArray) arrayData.getAt(row);
		if (la == null) {
			return Empty();
		}
		if (col < 0 || col >= la.getCount()) {
			return Empty();
		}
		// return value
		return la.getAt(col);
	}

	public boolean SetArrayData(CWordArray varPtr, VData value) {
		if (!IsArray() || arrayData == null || varPtr.getCount() < 1) {
			return false;
		}
		// get row
		int row = 0;
		if (varPtr.getCount() > 1) {
			row = (varPtr.getIntAt(0));
		}
		// get column
		int col = 0;
		if (varPtr.getCount() > 1) {
			col = (varPtr.getIntAt(1));
		} else {
			col = (varPtr.getIntAt(0));
		}
		// valid?
		if (row < 0 || col < 0) {
			return false;
		}
		// Writing with two indices marks the array as 2D.
		if (!Is2D() && varPtr.getCount() > 1) {
			Set2D(true);
		}
		// Rows and columns grow through truncate as needed, so writing to row 2 of a one-row array
		// first extends it to three rows.
		if (row >= arrayData.getCount()) {
			arrayData.truncate(row + 1);
		}
		VArray la = (VArray) arrayData.getAt(row);
		if (la == null) {
			la = new VArray();
			arrayData.setAt(row, la);
		}
		if (col >= la.getCount()) {
			la.truncate(col + 1);
		}
		// set value
		la.setValueAt(col, value);
		return true;
	}

	/**
	 * Without indices, a 1D array reports the length of row 0 and a 2D array its row count. One
	 * index reports that row's length; two or more indices give 0.
	 */
	public int GetArraySize(CWordArray varPtr) {
		if (!IsArray() || arrayData == null) {
			return 0;
		}
		if (varPtr.getCount() < 1) {
			if (!Is2D()) {
				// x
				VArray la = (VArray) arrayData.getAt(0);
				if (la != null) {
					return la.getCount();
				}
			} else {
				// rows
				return arrayData.getCount();
			}
			return 0;
		}
		if (varPtr.getCount() == 1) {
			// get row
			int row = (varPtr.getIntAt(0));
			// valid?
			if (row < 0 || row >= arrayData.getCount()) {
				return 0;
			}
			VArray la = (VArray) arrayData.getAt(row);
			if (la != null) {
				return la.getCount();
			}
		}
		return 0;
	}

	public boolean SetArraySize(CWordArray varPtr, int iSize) {
		if (!IsArray() || arrayData == null) {
			return false;
		}
		// Without indices, a 1D array resizes row 0, creating it if needed, and a 2D array resizes
		// its row list.
		if (varPtr.getCount() < 1) {
			if (!Is2D()) {
				// x
				VArray la = (VArray) arrayData.getAt(0);
				if (la == null) {
					la = new VArray();
					arrayData.setAt(0, la);
				}
				// set size
				la.truncate(iSize);
				return true;
			}
			// rows
			arrayData.truncate(iSize);
			return true;
		}
		if (varPtr.getCount() == 1) {
			// get row
			int row = (varPtr.getIntAt(0));
			// valid?
			if (row < 0) {
				return false;
			}
			if (row >= arrayData.getCount()) {
				arrayData.truncate(row + 1);
			}
			VArray la = (VArray) arrayData.getAt(row);
			if (la == null) {
				la = new VArray();
				arrayData.setAt(row, la);
			}
			// set size
			la.truncate(iSize);
			return true;
		}
		return false;
	}

	public boolean Is2D() {
		return number == 2.0;
	}

	/**
	 * Setting the token an aggregate already has changes nothing, so a running total is not reset.
	 */
	public void SetToken(int newToken) {
		// set token
		if (token == newToken) {
			return;
		}
		token = newToken;
		if (newToken <= 4) {
			return;
		}
		if (IsNull()) {
			number = 0.0;
			intValue = 0;
			return;
		}
		// A value turned into a sum becomes type 4 with the value as its total. The count starts
		// at 1 for token 6, and for token 11 at 1 only when the value is non-zero.
		if (token == 6 || token == 11) {
			double dMem = IsNumber() ? getDouble() : number;
			if (HasExtra()) {
				ResetExtraData();
			}
			type = 4;
			number = dMem;
			intValue = token == 6 || dMem != 0.0 ? (1) : (0);
		} else if (token == 5 || token == 10) {
			// any value to empty/null
			boolean ie = IsEmpty();
			if (HasExtra()) {
				ResetExtraData();
			}
			type = 2;
			intValue = 0;
			if (token != 5 && ie) {
				return;
			}
			intValue = 1;
		} else if (token == 12 || token == 13) {
			double dMem = number;
			if (HasExtra()) {
				ResetExtraData();
			}
			type = 4;
			number = dMem;
		}
	}

	public void SetSumTitle(String v2String) {
		if (HasExtra()) {
			ResetExtraData();
		}
		type = 7;
		token = 1;
		SetStringData(v2String != null ? v2String : "");
	}

	public static VData Empty() {
		return new VData();
	}

	/**
	 * Leaves the type as it is; every caller sets a new type afterwards.
	 */
	public void ResetExtraData() {
		if (IsString()) {
			text = "";
		} else if (IsArray() && arrayData != null) {
			arrayData = null;
		}
	}

	/**
	 * Rounds to the nearest int, ties to even. Math.rint already gives 2 for 2.5 and 4 for 3.5.
	 * The "%f" check below leaves those results unchanged, using the integer part of the text to
	 * move an odd value one step away from zero.
	 */
	public VData CInt(double d) {
		if (HasExtra()) {
			ResetExtraData();
		}
		token = 1;
		int iNum = (int) d;
		type = 2;
		intValue = iNum;
		if (iNum != d) {
			intValue = (int) Math.rint(d);
			// a fraction of exactly .5 moves an odd value to its even neighbour
			String s = String.format("%f", d);
			int dot = StringUtil.indexOfChar(s, '.');
			if (dot >= 0 && StringUtil.trimTrailingChar(StringUtil.substringFrom(s, dot + 1), '0').equals("5")
					&& Math.abs(intValue = StringUtil.parseLeadingInt(s.substring(0, dot))) % 2 == 1) {
				intValue = intValue < 0 ? intValue - 1 : intValue + 1;
			}
		}
		return this;
	}

	/**
	 * Display form: "(null)", "(True)" or "(False)", object text as is, other strings quoted
	 * through TextUtils2.quoteString and numbers bare. A 2D array shows its row count and a 1D
	 * array the length of row 0, so a three-element row gives "Array[3)".
	 */
	public String ToString() {
		if (type == 0) {
			return "(null)";
		}
		if (type == 1) {
			return intValue != 0 ? "(True)" : "(False)";
		}
		if (type != 9 || arrayData == null) {
			String value = getM_str();
			if (IsObject()) {
				return value;
			}
			return !IsNumber() ? TextUtils2.quoteString(value) : value;
		}
		if (Is2D()) {
			return "Array" + String.format("[%d)", arrayData.getCount());
		}
		if (arrayData.getCount() <= 0) {
			return "Array";
		}
		CObArray row = (VArray) arrayData.getAt(0);
		if (row == null) {
			return "Array";
		}
		return "Array" + String.format("[%d)", row.getCount());
	}

}
