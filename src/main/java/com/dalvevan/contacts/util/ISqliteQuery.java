/*
 * SQL fragments for building selection strings with ? placeholders, plus sort-order suffixes. The
 * _AND forms end in AND so conditions can be chained, with their arguments bound in the same
 * order.
 */
package com.dalvevan.contacts.util;

public interface ISqliteQuery {

    public static final String LT = " < ? ";
    public static final String LT_AND = "< ? AND ";
    public static final String GT = " > ? ";
    public static final String GT_AND = "> ? AND ";
    public static final String LT_EQUAL = " <= ? ";
    public static final String LT_EQUAL_AND = "<= ? AND ";
    public static final String GT_EQUAL = " >= ? ";
    public static final String GT_EQUAL_AND = ">= ? AND ";
    public static final String QUESTION = " = ? ";
    public static final String QUESTION_AND = " = ? AND ";

    public static final String ASC = " ASC";
    public static final String DESC = " DESC";
}
