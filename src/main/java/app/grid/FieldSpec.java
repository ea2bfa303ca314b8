/*
 * Reads named field specifications from a profile section whose keys have the form
 * prefix.name.attribute, plus an optional prefix.DefStat entry that names the default.
 * loadFieldSpecs fetches the section's keys and values once, as parallel arrays. It collects the
 * distinct spec names in first-seen order, then passes the same arrays to load on a fresh
 * FieldSpec for each name. Only specs for which load recognised at least one attribute are kept.
 * The caller's specs array is always emptied first, so it holds only the result of the latest
 * call.
 */
package app.grid;

import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;

public class FieldSpec {
    public String name;
    public String fieldRef;
    public String rowRef;
    public String columnRef;
    public String dataRef;
    public String filterRef;
    public int summary;
    public boolean expanded;

    public FieldSpec() {
        this.name = "";
        this.fieldRef = "";
        this.rowRef = "";
        this.columnRef = "";
        this.dataRef = "";
        this.filterRef = "";
        this.summary = 0;
        this.expanded = false;
    }

    /**
     * Returns the default spec name, or an empty string in three cases: the profile or prefix is
     * null or empty, nothing names a default, or DefStat names a spec that has no keys of its own.
     * Example: keys Grid.DefStat=B, Grid.A.field=x and Grid.B.row=y give names [A, B], default B,
     * two specs, and a return value of B.
     */
    public static String loadFieldSpecs(final String profile, final String section, final String prefix, final CObArray specs) {
        clearFieldSpecs(specs);
        String result = "";
        if (profile != null && !StringUtil.isEmptyString(profile) && prefix != null && !StringUtil.isEmptyString(prefix)) {
            final CStringArray keys = new CStringArray();
            final CStringArray values = new CStringArray();
            CProfile.GetProfileEntry(profile, section, keys, values);
            final String keyPrefix = prefix + ".";
            final CStringArray names = new CStringArray();
            String defaultName = "";
            for (int i = 0; i < keys.getCount(); ++i) {
                final String key = keys.getAt(i);
                // The prefix match ignores case, and keys under other prefixes are skipped.
                if (!StringUtil.regionNotEqualsIgnoreCase(key, keyPrefix, keyPrefix.length())) {
                    final String rest = StringUtil.removeRange(key, 0, keyPrefix.length());
                    // A DefStat entry always overrides the default, even one already taken from
                    // the first spec name; without it, the first name seen becomes the default.
                    if (StringUtil.compareIgnoreCase(rest, "DefStat") == 0) {
                        defaultName = values.getAt(i);
                    } else {
                        final int dot = StringUtil.indexOfChar(rest, '.');
                        // A key with no further dot after the prefix carries no attribute and
                        // names no spec.
                        if (dot < 0) {
                            continue;
                        }
                        final String specName = rest.substring(0, dot);
                        if (StringUtil.isEmptyString(specName) || TextHelper.indexOf(names, specName) >= 0) {
                            continue;
                        }
                        names.appendElement(specName);
                        if (!StringUtil.isEmptyString(defaultName)) {
                            continue;
                        }
                        defaultName = specName;
                    }
                }
            }
            if (StringUtil.isEmptyString(defaultName) || TextHelper.indexOf(names, defaultName) >= 0) {
                result = defaultName;
            }
            for (int j = 0; j < names.getCount(); ++j) {
                final FieldSpec spec = new FieldSpec();
                if (spec.load(keys, values, prefix, names.getAt(j))) {
                    specs.appendElement(spec);
                }
            }
        }
        return result;
    }

    public static void clearFieldSpecs(final CObArray specs) {
        for (int i = 0; i < specs.getCount(); ++i) {
            // elements are only type-checked here; the array drops them below
            final FieldSpec spec = (FieldSpec) specs.getAt(i);
        }
        specs.reset();
    }

    /**
     * Fills this spec from every key that starts with prefix.name., so a later duplicate attribute
     * overwrites an earlier one. column and col mean the same thing, sum is parsed as an integer,
     * and expand is true for any nonzero integer. Unknown attributes are skipped and do not count,
     * so the method returns true only if it saw a recognised attribute; name is set either way.
     */
    public boolean load(final CStringArray keys, final CStringArray values, final String prefix, final String name) {
        this.name = name;
        final String keyPrefix = String.format("%s.%s.", prefix, name);
        boolean found = false;
        for (int i = 0; i < keys.getCount(); ++i) {
            final String key = keys.getAt(i);
            if (!StringUtil.regionNotEqualsIgnoreCase(key, keyPrefix, keyPrefix.length())) {
                final String rest = StringUtil.removeRange(key, 0, keyPrefix.length());
                if (StringUtil.compareIgnoreCase(rest, "field") == 0) {
                    this.fieldRef = values.getAt(i);
                } else if (StringUtil.compareIgnoreCase(rest, "row") == 0) {
                    this.rowRef = values.getAt(i);
                } else if (StringUtil.compareIgnoreCase(rest, "column") == 0 || StringUtil.compareIgnoreCase(rest, "col") == 0) {
                    this.columnRef = values.getAt(i);
                } else if (StringUtil.compareIgnoreCase(rest, "data") == 0) {
                    this.dataRef = values.getAt(i);
                } else if (StringUtil.compareIgnoreCase(rest, "filter") == 0) {
                    this.filterRef = values.getAt(i);
                } else if (StringUtil.compareIgnoreCase(rest, "sum") == 0) {
                    this.summary = StringUtil.parseIntValue(values.getAt(i));
                } else {
                    if (StringUtil.compareIgnoreCase(rest, "expand") != 0) {
                        continue;
                    }
                    this.expanded = (StringUtil.parseIntValue(values.getAt(i)) != 0);
                }
                found = true;
            }
        }
        return found;
    }

    /** The spec's sort entries (ListItem), copied into the view's sort entries when the spec is applied. */
    public CObArray sortList = new CObArray();
}
