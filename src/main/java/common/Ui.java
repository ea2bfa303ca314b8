package common;

import app.text2.StringUtil;

/**
 * Script helpers for the user interface: a flags token and the progress value.
 */
public class Ui {
    /** The progress the script last set. */
    public static int progress = 0;

    /** The number a flags token gives; 0 when it is no number. */
    public static int parseFlags(String text) {
        return StringUtil.parseIntValue(text);
    }

    public static void setProgress(int value) {
        progress = value;
    }
}
