package com.calralix.core.jcore.ui;

/**
 * The edit buffer shared by the input overlays.
 */
public class InputField2
{
	/** Clears the saved text of the edit overlay before a new field opens it. */
	public static void resetBuffer()
	{
		EditTextLayer.lastText = "";
	}
}
