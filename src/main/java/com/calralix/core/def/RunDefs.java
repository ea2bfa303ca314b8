package com.calralix.core.def;

/** shared run definitions */
public interface RunDefs {
    /** line-feed char */
    public static final char LF = '\n';
}
