package app.session;

import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import app.names.TextUtils2;
import app.query.VariableStore;
import app.text2.StringUtil;
import app.text2.TextHelper;

/**
 * {@link AppSession} holds process-wide status and payload values and gives
 * access to the runtime's variable sources.
 */
public abstract class AppSession implements RunDefs {

    /** Value returned by {@link #getCurrentUser()}. */
    static String currentUser = "";

    /** Source of {@code App.*} values and of the {@code HttpParam} value. */
    static VariableStore httpSource = CEditWnd.appData;

    /** Source of named parameters. */
    static VariableStore paramSource = CEditWnd.commandData;

    /**
     * Not read by any method in this class.
     */
    static VariableStore dataSource = CEditWnd.defaultInterface;

    /** Texts returned by {@link #messageAt(int)}. */
    static String[] messages = new String[4];

    /** Last recorded status code or text. */
    static VData lastResult = new VData();

    /** Last payload returned by {@link #getLastData()}. */
    static VData lastData = new VData();

    /** Status names indexed by numeric status codes. */
    static String[] statusNames = { "OK", "ERROR", "NOT FOUND", "NOT SUPPORT", "SYNTAX ERROR", "INVALID SQL", "QUERY FAILED", "EXECUTE FAILED" };

    /**
     * Returns the text stored in the message table at the given index.
     *
     * @param index lookup position
     * @return stored text, or {@link TextUtils2#emptyString()} when the index is out of range
     */
    public static String messageAt(int index) {
        // Only indexes 0 to 3 are served, matching the four-slot table; anything else, negatives
        // included, yields the empty text instead of an exception.
        if (index < 0 || index > 3) {
            return TextUtils2.emptyString();
        }
        return messages[index];
    }

    /**
     * Returns the latest payload set by {@link #setLastData(String)}.
     *
     * @return payload text
     */
    public static String getLastData() {
        return lastData.getM_str();
    }

    /**
     * Returns the current user name; empty until one is set.
     *
     * @return user name
     */
    public static String getCurrentUser() {
        return currentUser;
    }

    /**
     * Compares the current status text with {@code "OK"}.
     *
     * @return {@code false} when no status text is set, otherwise whether the
     *         comparison result is non-zero
     */
    public static boolean isOk() {
        String status = getStatus();
        if (StringUtil.isEmptyString(status)) {
            return false;
        }
        return StringUtil.compareIgnoreCase(status, "OK") != 0;
    }

    /**
     * Updates the current user name.
     *
     * @param name replacement name; ignored when {@code null}
     */
    public static void setCurrentUser(String name) {
        if (name != null) {
            currentUser = name;
        }
    }

    /**
     * Returns the last status, mapping known numeric codes to their names.
     *
     * @return status text
     */
    public static String getStatus() {
        // Only a value of type 2 is read as a numeric code. Codes 0 to 7 map to statusNames, for
        // example 4 gives "SYNTAX ERROR"; other codes and text statuses fall back to the string
        // form.
        if (lastResult.getM_type() == 2) {
            int index = lastResult.getM_int();
            if (index >= 0 && index < statusNames.length) {
                return statusNames[index];
            }
        }
        return lastResult.getM_str();
    }

    /**
     * Records the latest status code for later retrieval.
     *
     * @param code numeric status identifier
     */
    public static void setResultCode(int code) {
        // A new object replaces the old one, so a reference taken earlier keeps its previous
        // value.
        lastResult = new VData(code);
    }

    /**
     * Stores an arbitrary payload value.
     *
     * @param data payload text
     */
    public static void setLastData(String data) {
        lastData = new VData(data);
    }

    /**
     * Saves free-form status text describing the last action.
     *
     * @param message descriptive text
     */
    public static void setResultText(String message) {
        lastResult = new VData(message);
    }

    /**
     * Resolves a runtime parameter.
     *
     * @param key parameter identifier; {@code "_HTTPPARAM_"} reads the
     *            {@code HttpParam} value of the HTTP source
     * @return text of the value
     */
    public static String getHttpParam(String key) {
        // The match ignores case, so "_httpparam_" also reads HttpParam. A null key skips the
        // check and goes to the parameter source.
        if (key != null && StringUtil.compareIgnoreCase(key, "_HTTPPARAM_") == 0) {
            return httpSource.getValue("HttpParam").getM_str();
        }
        return paramSource.getValue(key).getM_str();
    }

    /**
     * Loads a dotted value such as {@code App.Key}.
     *
     * @param key   fully qualified key beginning with {@code App}
     * @param value value handed to the HTTP source on success
     * @return {@code true} when the key was an {@code App} key
     */
    public static boolean loadAppValue(String key, VData value) {
        if (key == null) {
            return false;
        }
        // A key without a dot is rejected before splitting, so plain names never reach the HTTP
        // source.
        if (StringUtil.substringFromChar(key, '.') == null) {
            return false;
        }

        StringBuffer prefix = new StringBuffer();
        StringBuffer remainder = new StringBuffer();
        TextUtils2.splitQualifierWith(key, prefix, remainder, true);
        if (StringUtil.compareBufferIgnoreCase(prefix, "App") != 0) {
            return false;
        }
        // Only the part after the App prefix is used as the key in the HTTP source.
        httpSource.setFromBuffer(remainder, value);
        return true;
    }

    /**
     * Saves a value to a profile file. With more than two key parts the first
     * part names the {@code .inf} file.
     *
     * @param key   dotted key path
     * @param value value to persist
     * @return {@code true} when the value has been written
     */
    public static boolean saveProfileValue(String key, String value) {
        CStringArray parts = new CStringArray();
        TextHelper.split(key, parts, "\\.");
        // A one-part key cannot name both a section and an entry.
        if (parts.getCount() < 2) {
            return false;
        }
        String inf = CProfile.serverInfName;
        // For example "site.Main.Port" writes entry Port of section Main in site.inf, while
        // "Main.Port" uses serverInfName. Parts after the third are ignored.
        if (parts.getCount() > 2) {
            inf = parts.getAt(0) + ".inf";
            parts.removeAt(0);
        }
        return CProfile.SetData(parts.getAt(0), parts.getAt(1), value, inf);
    }

    /**
     * Decrypts a value and stores it as an {@code App} value or, failing that,
     * in the parameter source.
     *
     * @param key   variable name
     * @param value encrypted textual representation
     */
    public static void loadEncrypted(String key, String value) {
        VData data = new VData(value);
        // Decryption happens before routing, so both targets receive the decrypted value.
        data.Decrypt();
        // App keys go to the HTTP source. Any other key, including one without a dot, is stored in
        // the parameter source under the full key.
        if (loadAppValue(key, data)) {
            return;
        }
        paramSource.setValue(key, data);
    }

    /**
     * Clears the last payload returned by {@link #getLastData()}.
     */
    public static void clearLastData() {
        setLastData("");
    }
}
