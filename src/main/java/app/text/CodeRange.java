package app.text;

import com.calralix.core.def.RunMacro;

// Code range predicates.
public abstract class CodeRange implements RunMacro {

    // ======== code-range predicates ========

    /** Is code 49..53?  */
    public static boolean isCode49To53(int c) { return c >= '1' && c <= '5'; }

    /** Is code 529..535? */
    public static boolean isCode529To535(int c) { return c >= 529 && c <= 535; }

    /** Is code > 46? */
    public static boolean isAboveCode46(int c) { return c > 46; }

    /** Is code 16..46? */
    public static boolean isCode16To46(int c) { return c >= 16 && c <= 46; }

}
