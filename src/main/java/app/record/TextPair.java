package app.record;

/**
 * Lightweight storage for a text key/value combination.
 */
public class TextPair {

    /**
     * Both fields start null; nothing here fills them.
     */
    public String key;

    public String value;
}
