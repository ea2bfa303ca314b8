/*
 * Builds the tick layout of a date axis whose dates are yyyymmdd integers. setRange widens start
 * and end to whole years, quarters or months, or adds one day in finer modes, and records the day
 * span between them. It then fills minorTicks and majorTicks with each tick's day offset, stepping
 * with nextTick and nextBoundary. setRange appends to both lists without clearing them, so reset
 * must run before reusing an instance.
 */
package app.tabs;

import app.query.HolidayCalendar;
import app.query.TextPosition;
import com.calralix.core.util.CWordArray;

public class TimeScale
{
	public int mode;
	public int end;
	public int start;
	public int span;
	public int unit;
	/**
	 * Day offsets of tick dates measured from the range start; only setRange adds to them.
	 */
	public CWordArray majorTicks = new CWordArray();
	public CWordArray minorTicks = new CWordArray();
	public TextPosition style;

	/**
	 * In modes below 3, returns January 1 of the following year, so 20230515 gives 20240101;
	 * otherwise returns one month later via addMonthsClamped.
	 */
	public static int nextBoundary(int date,int mode)
	{
	   int budge;

	   if(mode < 3) {
		budge = ((date/10000) + 1) * 10000 + 101;
	   } else {
		budge = HolidayCalendar.addMonthsClamped( date, 1, true);
	   }
	   return budge;
	}

	/**
	 * Minor step per mode: 0 adds twelve months, 1 adds three months, 2 adds lastDayOfMonth(date)
	 * days, 3 adds seven days, and any other mode adds one day.
	 */
	public static int nextTick(int date,int mode)
	{		
		int delta,budge;

		if(mode == 0) {
		budge = HolidayCalendar.addMonths( date, 12);
		} else if(mode == 1) {
		budge = HolidayCalendar.addMonths( date, 3);
		} else if(mode == 2) {  // Date mode
		delta = HolidayCalendar.lastDayOfMonth( date);
		budge = HolidayCalendar.addDays( date, delta);
		} else if(mode == 3) { // Week mode
		budge = HolidayCalendar.addDays( date, 7);  // WEEK
		} else {
		budge = HolidayCalendar.addDays( date, 1);
		}
		return budge;
	}

	public TimeScale()
	{
		style = new TextPosition();
		this.reset();
		style.lineIndex = 2;
	}

	public TimeScale(TimeScale src)
	{
		style = new TextPosition();
		this.mode = src.mode;
		this.start = src.start;
		this.end = src.end;
		this.span = src.span;
		this.unit = src.unit;
		this.style.copyFrom(src.style);
		this.majorTicks.assignFrom(src.majorTicks);
		this.minorTicks.assignFrom(src.minorTicks);
	}

	/**
	 * Zeroes the range fields and empties both tick lists.
	 */
	public void reset()
	{
		this.span = this.end = this.start = this.mode = 0;
		this.unit=0;
		this.majorTicks.reset();
		this.minorTicks.reset();
	}

	public void setRange(int mode,int start,int end)
	{
		int first,j0,ddt,delta;
		
		this.mode = mode; 
		this.start = start;
		this.end = end; 
		span = 0;
		// Widens to whole years with an exclusive end, so 20230515..20241120 becomes
		// 20230101..20250101.
		if(mode == 0) { // Year-term
		  start = (start / 10000) * 10000 + 101; // yyyy0101
		  this.start = start;
		  this.end = (end / 10000 + 1) * 10000 + 101;
		} else if(mode == 1) { // Quarter-term
		  // Snaps to quarters: start month 5 gives 20230401. End month 11 gives 20231201, and
		  // this.end becomes one month after that.
		  j0 = (start / 100) % 100;
		  if(j0 < 4) ddt = 1;   // 1st
		  else if(j0 < 7) ddt = 4;  // 2nd
		  else if(j0 < 10) ddt = 7; // 3rd
		  else  ddt = 10;           // 4th
		  start = (start/10000)*10000+ddt*100+1;
		  this.start = start;
		  j0 = (end / 100) % 100;
		  if(j0 < 4) ddt = 3;   // 1st ends with MAR
		  else if(j0 < 7) ddt = 6;  // 2nd
		  else if(j0 < 10) ddt = 9; // 3rd
		  else  ddt = 12;
		  end = (end/10000)*10000+ddt*100+1;
		  this.end = HolidayCalendar.addMonths( end, 1);
		} else if(mode == 2 || mode == 3) { // Month-term and Week term
		  // Both ends snap to day 1 of their month, and this.end moves one month past the end
		  // month.
		  start = this.start = (start/100)*100+1;
		  end = this.end = (end/100)*100+1;
		  this.end = HolidayCalendar.addMonths( end, 1);
		} else {
		  // Day-based modes keep start and make the end inclusive by moving this.end one day
		  // later.
		  this.end = HolidayCalendar.addDays( end,1);
		}
		// j0 keeps the adjusted start as the origin of minor tick offsets, while a week mode may
		// move start further back.
		span = HolidayCalendar.countDays( start, this.end);
		j0 = start;
		if(mode == 3) {	// Adjust the start date to week's beginning 
		   ddt = HolidayCalendar.dayOfWeek( start);
		   if(ddt > 0) start = HolidayCalendar.addDays( start, -ddt);
		}
		// Iterate minor ticks
		while( start < this.end ) {
		  // Only ticks strictly after j0 are recorded, so week-aligned dates before it are stepped
		  // over and give no entry.
		  if(start > j0 && start < this.end) {
		    delta = HolidayCalendar.countDays( j0, start);
		    if(delta > 0) minorTicks.appendLong( delta);
		  }
		  start = nextTick(start,mode);
		}
		// Iterate major ticks
		first = j0 = (this.start/100)*100+1;
		// Major boundaries start from day 1 of start's month, and offsets are measured from
		// this.start. That first boundary itself is not recorded.
		while( j0 < this.end ) {
		  if(j0 > first && j0 < this.end) {
		    delta = HolidayCalendar.countDays( this.start, j0);
		    if(delta > 0) majorTicks.appendLong( delta);
		  }
		  j0 = nextBoundary(j0,mode);
		}
	}
}
