/*
 * Frees view memory in two ways: cacheView queues views in one static Vector shared by all callers
 * for a later recycleCachedViews, while recycleView walks a tree at once, dropping backgrounds,
 * image drawables and PictureButton bitmaps.
 */
package com.calralix.core.jcore.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.button.PictureButton;

import com.calralix.core.jcore.D;

import java.util.Vector;

public abstract class ViewRecycler
{
	static Vector cachedViews=new Vector();


	public static void cacheView(View view)
	{
		view.destroyDrawingCache();
		cachedViews.addElement(view);
	}

    public static void recycleCachedViews()
    {
		// The list is always emptied afterwards.
		for(Object obj:cachedViews)
		{
			recycleView((View)obj);
		}
		cachedViews.removeAllElements();
	}

	public static void recycleView(View view)
	{
		int n=0;
		View child=null;
		if (view==null)
			return;
		// Any exception ends work on this view and is logged; because each child has its own call,
		// siblings in the parent's loop still run.
		try
		{
			view.setBackgroundDrawable(null);
			if (view instanceof ViewGroup)
			{
				ViewGroup viewGroup=(ViewGroup)view;
				n=viewGroup.getChildCount();

				for(int i=0;i<n;i++)
				{
					child=viewGroup.getChildAt(i);
					recycleView(child);
				}
				// AdapterView does not support removeAllViews, so its children are recycled but
				// left attached.
				if (!(view instanceof AdapterView))
					viewGroup.removeAllViews();
			}
			if (view instanceof ImageView)
				((ImageView)view).setImageDrawable(null);

			if (view instanceof PictureButton)
			{
				if (((PictureButton)view).normalBitmap!=null)
				{
					// Each recycle has its own catch, so one failing bitmap still lets the other
					// be recycled and both fields be cleared.
					try
					{
						((PictureButton)view).normalBitmap.recycle();
					}
					catch(Exception e)
					{
						D.err(e);
					}
				}
				if (((PictureButton)view).pressedBitmap!=null)
				{
					try
					{
						((PictureButton)view).pressedBitmap.recycle();
					}
					catch(Exception e)
					{
						D.err(e);
					}
				}
				((PictureButton)view).normalBitmap=null;
				((PictureButton)view).pressedBitmap=null;
				((PictureButton)view).setImageDrawable(null);
			}

		}
		catch(Exception e)
		{
			D.err(e);
		}
	}

}
