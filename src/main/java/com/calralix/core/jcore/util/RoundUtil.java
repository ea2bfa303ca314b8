/*
 * Cuts a float to 1, 2 or 3 decimals by scaling up, truncating toward zero through an int cast,
 * and dividing back; any other precision returns value unchanged.
 */
package com.calralix.core.jcore.util;

public abstract class RoundUtil
{
	public static float roundTo(float value, int precision)
	{
		float nTmp;
		int nRound;

		nTmp = value;
		switch (precision)
		{
			case 1:
				nTmp = nTmp * 10.0f;
				break;
			case 2:
				nTmp = nTmp * 100.0f;
				break;
			case 3:
				nTmp = nTmp * 1000.0f;
				break;
			default:
				return nTmp;
		}
		nRound = (int) (nTmp);
		nTmp = nRound;

		nTmp = nTmp / (float) (Math.pow(10, precision));
		return nTmp;
	}

}
