/*
 * Holds Placement records and picks the one whose page size best suits a wanted size and
 * orientation. readFrom appends entries from a binary stream, copyFrom deep-copies another list,
 * and findById looks entries up by their left field. findBestFit scans the entries, stores the
 * chosen pixel size in the window's pageSize, and returns the id and width in MyBuilder units.
 * getPageSize reads a device size from the CProfile tables by a one-based index.
 */
package app.view;

import app.geom.Point2;

import app.query.Placement;

import app.text2.BinaryReader;

import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.RoundUtil;
import com.calralix.core.util.CObArray;

import java.util.Iterator;

public class PageInfoList 
{
	/**
	 * Holds Placement objects only; every cast below depends on that.
	 */
	private CObArray items = new CObArray();
	
	public void copyFrom(PageInfoList b)
	{
		// Clearing first means copying a list onto itself leaves it empty; otherwise each entry is
		// rebuilt with new Placement(a), so the two lists share no Placement objects.
		clear();							

		for(int i=0; i<b.items.getCount(); i++)
		{	
			Placement a = (Placement)b.items.getAt(i);
			Placement c = new Placement(a);
			items.appendElement(c);
		}
	}
	
	public Placement findById(int id)
	{		
		for(int i=0; i<items.getCount(); i++)
		{	
			Placement a = (Placement)items.getAt(i);
			// The id lives in the left field; the first match wins and null means no match.
			if(a.left == id)
				return a;
		}
		
		return null;
	}
	
	/**
	 * Returns {id, width in MyBuilder units} and sets wnd.pageSize to the chosen pixel size. If tabletLayout
	 * holds and any entry has top == 1, only those entries compete.
	 */
	public int[] findBestFit(CEditWnd wnd, Point2 tmpWants, int orientation, boolean tabletLayout, boolean smallScreen)
	{
		boolean anyTop = false;
		if(tabletLayout)
		{
			for(Iterator it = items.iterator(); it.hasNext();)
			{
				Placement a = (Placement)it.next();
				if(a.top == 1)
					anyTop = true;
			}
		}

		int id=0;
		int test = 0;
		float pageRatio = 0;

		// Portrait: keeps the widest entry whose width in MyBuilder units does not exceed
		// tmpWants.posX, and of those only entries taller than wide unless smallScreen. On a width
		// tie, height/width ratios at or below the wanted ratio are preferred, the closer from
		// below the better, and above it the lower wins. Example with wanted 1.6: a current 1.5
		// loses to 1.55 and keeps against 1.7, and a current 1.8 loses to 1.7.
		if(orientation == 1)
		{
			float wantsRatio = ((float)tmpWants.posY) / tmpWants.posX;
			
			for(Iterator it = items.iterator(); it.hasNext();)
			{
				Placement a = (Placement)it.next();
				if(anyTop && a.top == 0)
					continue;				
				
				int right = MyBuilderCoreView.pixelToMyBuilder(a.size.posX);

				if(!smallScreen)
				{
					// Without smallScreen, only entries taller than wide count.
					if(a.size.posX >= a.size.posY)
						continue;		
				}

				float ratio = ((float)(MyBuilderCoreView.pixelToMyBuilder(a.size.posY))) / ((float)right);

				if(right <= tmpWants.posX && 
						(
								right > test
								||
								(
										right == test 
										&&
										(
												(
														wantsRatio >= ratio  
														&& 
														(
																(pageRatio > wantsRatio||
																ratio > pageRatio)
														)
												)
												||
												(
														right == test && wantsRatio < ratio 
														&& ratio < pageRatio
												)
										)
								)
								))
				{
					id = a.left;
					wnd.pageSize.setPosition(a.size.posX, a.size.posY);
					test = right;
					pageRatio = ratio;
				}

			}			
			} // if
		else
		{
			// Landscape: xRatio is the wanted width/height rounded to one decimal, and entries
			// taller than wide are skipped.
			float xRatio = RoundUtil.roundTo(
					((float)tmpWants.posX) / ((float)tmpWants.posY), 1);
			
			// keeps the last computed ratio when a size is zero
			float ratio = 0;
			
			for(Iterator it = items.iterator(); it.hasNext();)
			{
				Placement a = (Placement)it.next();
				if(anyTop && a.top == 0)
					continue;	

				if(a.size.posX < a.size.posY)
					continue;					

				int right = MyBuilderCoreView.pixelToMyBuilder(a.size.posX);
				int bottom = MyBuilderCoreView.pixelToMyBuilder(a.size.posY);
				
				if(right != 0 && bottom != 0)
				ratio = RoundUtil.roundTo(((float)right) / 
						((float)bottom), 1);
				
				// Both branches apply the same ratio test, so here width does not limit the
				// choice. An entry wins when its ratio equals xRatio, when pageRatio truncates to
				// 0 (no pick yet), or when it is closer to xRatio. Example with xRatio 1.8 over
				// entries 1.3, 1.7, 1.8: each one replaces the one before.
				if(right <= tmpWants.posX)
				{
					if(xRatio == ratio || (int)pageRatio == 0 || 
						(
							Math.abs(xRatio - ratio) < 
								Math.abs(xRatio - pageRatio)
						)
					)
					{
						id = a.left;
						wnd.pageSize.setPosition(a.size.posX, a.size.posY);
						test = right;
						pageRatio = ratio;
					}
				}	
				else
				{
					if(xRatio == ratio || (int)pageRatio == 0 
					|| 
							(
								Math.abs(xRatio - ratio) < 
									Math.abs(xRatio - pageRatio)
							)
					)
					{
						id = a.left;
						wnd.pageSize.setPosition(a.size.posX, a.size.posY);
						test = right;
						pageRatio = ratio;			
					}
				}
			}
		}
		int r[] = new int[2];
		r[0] = id;
		r[1] = test;
		
		// When id is still 0, the second entry is used if there are at least two; otherwise r
		// keeps {0, test} and pageSize is left as it was.
		if(id == 0)
		{
			if(items.size() > 1)
			{				
				Placement a = (Placement)items.getAt(1);
				
				r[0] = a.left;
				r[1] = MyBuilderCoreView.pixelToMyBuilder(a.size.posX);
				
				wnd.pageSize.setPosition(a.size.posX, a.size.posY);		
			}
		}
		return r;
	}
	
	public void clear()
	{	
		for(int i=0; i<items.getCount(); i++)
		{	
			Placement a = (Placement)items.getAt(i);
		}
		
		items.reset();
	}
	
	/**
	 * Stream layout per list: an int count, then for each entry an int left, words top and order,
	 * a point and a size. Entries are appended to any already present, so call clear first for a
	 * fresh list.
	 */
	public void readFrom(BinaryReader b)
	{
		CIO a = new CIO(b);

		int count = a.GetInt();
		
		for(int i=0; i<count; i++)
		{	
			Placement c = new Placement();
			c.left = a.GetInt();
			c.top = a.GetWord();
			c.order = a.GetWord();
			c.position = a.GetPoint();
			c.size = a.GetSize();
			items.appendElement(c);
		}
	}
	
	public static Point2 getPageSize(int index)
	{
		// index is one-based, so 1 reads element 0 of mobileWidths and mobileHeights; 0, negative
		// values and indexes past the end of mobileNames give (0, 0).
		index--; // skip first elem

		if(index < 0 || CProfile.mobileNames.getCount() <= index)
		{
			return new Point2(0, 0);
		}		
		
		return new Point2(
				CProfile.mobileWidths.getIntAt(index), 
				CProfile.mobileHeights.getIntAt(index));
	}
}
