/*
 * Growable byte list on Vector that stores boxed Byte values; setByte and addAsByte keep only the
 * low eight bits of an int, so 300 becomes 44.
 */
package com.calralix.core.mfc;

import java.util.Vector;

public class CByteArray extends Vector
{
	public void addByte(byte value)
	{
		addElement(value);
	}
	public byte getByte(int index)
	{
		return (Byte)elementAt(index);
	}
	public void clearBytes()
	{
		removeAllElements();
	}
	public void addAsByte(int nValue)
	{
		addByte((byte) nValue);
	}
	public void copyFrom(CByteArray byteArray)
	{
		// Sizing this list first makes every index that set writes already exist.
		setSize(byteArray.size());
		for (int i = 0; i < byteArray.size(); i++)
			set(i, byteArray.get(i));
	}

	public int getCount()
	{
		return elementCount;
	}

	public void setByte(int i, int nVal)
	{
		set(i, (byte) nVal);
	}

	public void removeAt(int i)
	{
		remove(i);
	}

	public void resize(int newSize)
	{
		int i = size();
		// Zeroes only the new elements: resizing [5,6] to 3 gives [5,6,0].
		super.setSize(newSize);
		for(;i<size();i++)
			set(i, (byte)0);
	}

}
