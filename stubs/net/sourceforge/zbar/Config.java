/*
 * Stand-in for net.sourceforge.zbar.Config (the ZBar barcode library, not served by Maven
 * Central): the scanner's setting names.
 */
package net.sourceforge.zbar;

public class Config
{
	public static final int ENABLE = 0;
	public static final int X_DENSITY = 256;
	public static final int Y_DENSITY = 257;
}
