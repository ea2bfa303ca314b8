/*
 * Measures and cuts text where Hangul syllables take two columns or EUC-KR bytes: stripTag keeps
 * the part inside or before the first tag, displayWidth sums column widths, and substringByBytes
 * turns byte offsets into character offsets for String.substring.
 */
package com.calralix.core.jcore.util;

import com.calralix.core.jcore.D;

public abstract class TextUtil
{
	public static String stripTag(String str, boolean keepTag)
	{
		if (str==null)
		{
			return str;
		}
		if (str.indexOf('<')==-1)
		{
			return str;
		}
		int openIndex=str.indexOf('<');
		int closeIndex=str.indexOf('>');
		try
		{
			if (keepTag)
			{
				// For "a<b>c" keepTag gives "b" and otherwise "a"; a '>' that is missing or comes
				// before '<' makes substring throw, and str comes back unchanged.
				return str.substring(openIndex+1, closeIndex);
			}
			else
			{
				return str.substring(0, openIndex);
			}
		}
		catch(Exception e)
		{
			return str;
		}
	}

    //  한글은 2byte, 영문은 1byte 계산
	public static int displayWidth(String target)
	{
		int result = 0;
		char[] c_check = target.toCharArray();
		char c;
		for(int i=0;i<c_check.length;i++)
		{
			c=c_check[i];
			if((c>='A'&&c<='z')||(c<'가'||c>'힣'))
				result += 1;
			else
				result += 2;
		}
		return result;
	}

	//  한글은 2byte, 영문은 1byte 계산해서 n번째 문자부터 유니코드 문자로 리턴 (-1이면 끝까지)
	public static String substringByBytes(String str, int startIndex, int endIndex)
	{
		byte[] bytes=null;
		int n,i;
		int startChar = 0;
		int endChar = 0;
		try
		{
			bytes=str.getBytes("EUC-KR");
			n=bytes.length;

			for(i=0;i<n;i++)
			{
				if (startIndex<=i)
					break;
				// A negative byte starts a two-byte EUC-KR character, so one char is counted and
				// its second byte skipped.
				if (bytes[i]>127 || bytes[i]<0)
				{
					startChar++;
					i++;
				}
				else
					startChar++;
			}
			int nStart = i;
			// endIndex is a byte length from the start position, not an end offset.
			int nEnd = nStart+endIndex;
			endChar = startChar;
			for(i=nStart;i<nEnd;i++)
			{
				if (bytes[i]>127 || bytes[i]<0)
				{
					endChar++;
					i++;
				}
				else
					endChar++;
			}

		}
		catch (Exception e)
		{
			D.err(e);
		}
		if (endIndex>=0)
		{
			return str.substring(startChar, endChar);
		}
		return str.substring(startChar);
	}

}
