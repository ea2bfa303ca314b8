/*
 * Returns its int or long argument unchanged, as overloaded identity functions.
 */
package com.calralix.core.jcore.util;

public abstract class ValueUtil
{
	public static int identity(int nParam)
	{
		return nParam;
	}

	public static long identity(long lParam)
	{
		return lParam;
	}

}
