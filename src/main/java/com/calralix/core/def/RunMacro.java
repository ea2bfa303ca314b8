package com.calralix.core.def;

/** macro event codes */
public interface RunMacro {

    /** macro event */
    public static final int eventCodescan = 0x81;

    /** macro event */
    public static final int eventCustom = 0x8d;
}
