/*
 * Adds nothing to CWordArray; it is the same numeric array under another type.
 */
package com.calralix.core.util;

public class CUIntArray extends CWordArray {
}
