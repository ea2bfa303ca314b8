/*
 * Lazily creates one shared FontHolder whose typeface is MyBuilderCoreView.userTypeface when that
 * is set, otherwise the default typeface in normal style.
 */
package app.view;

import android.graphics.Typeface;

import com.calralix.core.jcore.MyBuilderCoreView;

public class FontHolder
{
	/**
	 * Static, and assigned by every constructor call, so creating any FontHolder replaces the
	 * typeface all holders share.
	 */
	public static Typeface typeface;
	
	public String name = null;
	public byte style = 0;
	public int size = 0;
	
	private static FontHolder instance;
	
	public FontHolder(Typeface _typeface, String _name)
	{
		typeface = _typeface;
	}
	
	public static FontHolder getInstance()
	{		
		if(instance == null)
		{
			if(MyBuilderCoreView.userTypeface != null)
			{
				instance = new FontHolder(
						MyBuilderCoreView.userTypeface
						, "custom");
			}
			else
			{
				instance = new FontHolder(
						Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
						, "DEFAULT");				
			}
		}
		
		return instance;
	}
}
