/*
 * Stores one INI section's entries in a HashMap keyed by the lowercased, trimmed key, so put, get
 * and remove all treat keys case-insensitively and ignore surrounding spaces. getEntries hands out
 * the live map, which the save code iterates directly.
 */
package com.calralix.core.def;

import java.util.HashMap;

import app.text.CharClass;
import app.text2.StringUtil;

/** section class wrapper for map */
public class Section {

    /** section name */
    String name = "";

    /** entry map */
    HashMap entries = new HashMap();

    /** ctor */
    public Section() {
    }

    /** put value */
    public void put(String key, String value) {

        // A null key throws NullPointerException here and in every lookup method.
        entries.put(key.toLowerCase().trim(), value);
    }

    /** get value from table, use default if not found */
    public String getOrDefault(String key, String defVal) {

        key = key.toLowerCase().trim();

        String value = (String) entries.get(key);
        if (value != null) {
            // check if quoted and clip
            int len = value.length();
            // A value whose first character is a quote per CharClass.isQuote and equals its last
            // character loses both, so the 5 characters "abc" become abc; a lone quote or a
            // mismatched pair is kept as stored.
            if (len > 1 && CharClass.isQuote(value.charAt(0)) && value.charAt(0) == value.charAt(len - 1)) {
                // clip quote
                value = StringUtil.removeCharAt(value.substring(0, len - 1), 0);
            }
        } else {
            value = defVal;
        }

        return (value);
    }

    /** get value from section */
    public String get(String key) {

        return ((String) entries.get(key.toLowerCase().trim()));
    }

    /** remove key from map */
    public void remove(String key) {

        entries.remove(key.toLowerCase().trim());
    }

    /** clear table */
    public void clear() {

        entries.clear();
    }

    /** returns size */
    public int size() {

        return (entries.size());
    }

    /** returns entries table */
    public HashMap getEntries() {

        return (entries);
    }
}
