/*
 * Draws a bar graph from a list of series records. Each Graph command that loadData reads from
 * block 75 of the item's macro script adds one record with a value span, color, width, style bits
 * and labels. paint scales each span into a bar or mark, placed in equal slots across the client
 * area, vertically or horizontally. The min, max and rmargin options are shared by the whole
 * graph, and every other option applies to the newest series. scrollTo clears the list, and reset,
 * onPrepare and onDetach all call it, so bars appear again only after loadData rebuilds the
 * series.
 */
package app.tabs;

import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.geom.RecordState;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.FontRegistry;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.RunRecord;
import app.query.StrokeStyle;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import java.util.Iterator;

public class GraphView extends TextItem
{
	/**
	 * One RecordState per series, in parse order, and paint lays them out in that order. The copy
	 * constructor duplicates each record rather than sharing it.
	 */
	private CObArray series = new CObArray();
	/**
	 * Largest rmargin value parsed, in the units GridView.toDevicePixels converts. paint offsets
	 * the top of vertical graphs, or shrinks the right side of horizontal ones, by this many
	 * units.
	 */
	private int rightMargin;
	// The fill style the series bars start from; nothing in the definition sets it, so it is plain.
	private StrokeStyle renderContext = new StrokeStyle();
	// The value range the Graph command's min and max options set; paint scales the bars to it.
	private VData rangeLow = new VData();
	private VData rangeHigh = new VData();

	/** The low end of the value range (the Graph command's min). */
	@Override
	public VData rangeStart()
	{
		return rangeLow;
	}

	/** The high end of the value range (the Graph command's max). */
	@Override
	public VData rangeEnd()
	{
		return rangeHigh;
	}

	/**
	 * scrollTo calls this, so every scroll also discards the parsed series.
	 */
	public void clearSeries()
	{
		series.reset();
	}

	@Override
	public int indexOf(Point2 point) {
		return super.indexOf(point);
	}

	@Override
	public boolean insertText(String s, boolean oneline) {
		return super.insertText(s, oneline);
	}

	public GraphView()
	{
		this.rightMargin = 0;
	}
	
	/**
	 * Copies the base item, deep-copies each series record and copies the margin. rangeLow,
	 * rangeHigh and renderContext keep their fresh defaults rather than taking those of src.
	 */
	public GraphView(GraphView src)
	{
		super(src);
		for (Object ord : src.series) {
		  RecordState st = new RecordState((RecordState)ord);
		  series.appendElement(st);
		}
		this.rightMargin = src.rightMargin;
	}
	
	@Override
	public void readState(BinaryReader  bst)
	{
		super.readState(bst);
	}
	
	@Override
	public void onReset(RunRecord rec)
	{
		super.onReset(rec);
		text = "";
	}

	@Override
	public int locate(Point2 p) {
		return super.locate(p);
	}

	/**
	 * Draws the base item, then one bar or mark per series, then a selection outline when this
	 * item is the page's focused selection.
	 */
	@Override
	public void paint(CanvasDrawer canvas, RectBox fsetb)
	{
		super.paintSelf(canvas);
		int count=series.getCount(),diff;
		int low,high,m,n,scanpos,edge,x,y,tall,width,incr,max,oldMode;
		app.geom.Point2 textSize;
		RectBox rect;
		RecordState entry;
		GlyphCache labelFont;

		// With no series, only the base item is drawn.
		if(count < 1) return;
		if(count > 1) {
		    Iterator it = series.iterator();
		    while(it.hasNext()) {
			// Stacked series share the slot of the previous one
			if((((RecordState)it.next()).level & 4) != 0) count -= 1;
		    }
		}
		// Guards the slot division when every series counted as stacked. For example, two series
		// that both carry the Stack bit give 2 - 2 = 0, which becomes 1.
		if(count < 1) count = 1;
		
		low = rangeStart().getM_int();
		high = rangeEnd().getM_int();
		// An empty or inverted range is replaced by a span of 100 above low so that diff stays positive.
		if(high <= low) high = low + 100;
		diff = high - low;
		rect = clientRect();            // Client area
		// Device size of one unit, used for padding, the default bar thickness and label offsets.
		max = GridView.toDevicePixels( 1);
		// Vertical bars rise from the bottom edge in side-by-side slots of equal width. For
		// example, a 300-pixel wide area with three unstacked series gives 100-pixel slots.
		if(isVertical()) {
		  rect.moveTop( rightMargin*max);  // Adjust for rightMargin
		  rect.deflate(max*2,0);
		  width = rect.width()/count;
		  scanpos = rect.getLeft();
		  edge = rect.getBottom();
		  tall = rect.height()-max;
		  // Series are visited by index so that m > 0 can tell the first one apart. A series
		  // skipped below does not advance scanpos, so the next drawn series takes its slot.
		  for(m=0;m<series.getCount();++m) {
			entry = (RecordState)series.getAt(m);
			if(entry == null) continue;
			y = entry.startPos;
			// Spans that start at or above high, end below low, or start after they end are not
			// drawn. The rest are clamped into low..high.
			if(y >= high) continue;
			n = entry.endPos;
			if(n < low || y > n) continue;
			// Each unstacked series after the first moves one slot to the right. Stacked ones
			// reuse the current slot.
			if(m > 0 && (entry.level & 4) == 0) scanpos += width;
			if(y < low) y = low;
			if(n > high) n = high;
			// A positive width option (kind) times the unit size overrides the default thickness.
			// A thickness wider than the slot is cut to the slot minus one unit. For example, kind
			// 10 with a 2-pixel unit gives 20, and in a 100-pixel slot the bar starts (100-20)/2+2
			// = 42 pixels in.
			incr = StringUtil.scaledValue(width,2,3) - max;      // default
			x = entry.kind * max;
			if(x < 1) x = incr; else incr = x;
			if(incr > width) incr = width-max;
			rect.setLeft( scanpos+(width-incr)/2+max);
			rect.setRight(rect.getLeft()+incr);
			// Both ends become offsets above edge, computed by scaledValue from their distance to
			// low, with tall and diff as the scale inputs.
			rect.setBottom(edge - StringUtil.scaledValue(y-low,tall,diff));
			rect.setTop( edge - StringUtil.scaledValue(n-low,tall,diff));
			// Draw series data
			if((entry.level & 2) != 0) {
				// Point style (level bit 2) draws only the mark text in place of a bar, and draws
				// nothing when the series has no mark.
				if(!StringUtil.isEmptyString(entry.summary)) {
				  oldMode = canvas.setMode(1);
				  labelFont = font;
				  if(entry.parentIndex >= 0) {         // Series has its own font
					// Uses the markFont registry index at the item's own font size.
					labelFont = GlyphCache.getDefault(entry.parentIndex,textStyle.fontSize,0);
				  }
				  canvas.setFont(labelFont.buffer);
				  // The series color is reused as the mark's text color.
				  canvas.setColor(entry.timestamp);
				  textSize = canvas.measureQuoted(entry.summary);
				  // The mark is centered horizontally on the bar and vertically on its top end.
				  x = rect.center().getX() - textSize.posX / 2;
				  y = rect.getTop() - textSize.posY / 2;
				  canvas.drawTextAt( x,y,entry.summary);
				  canvas.restoreFont();         // Restore Font
				  canvas.setMode( oldMode);
				  // Moves the top by minus half the mark height, because the title position below
				  // is computed from this top.
				  rect.moveTop(-textSize.posY / 2);
				}
			} else {
				// Bar path: snap the rectangle to the grid, then build a per-series pen starting
				// from renderContext.
				GridView.snapToGrid(rect);
				StrokeStyle pen = new StrokeStyle(renderContext);
				// With a hatch index, the series color goes to secondaryColor; otherwise it
				// becomes the primary color.
				pen.index = entry.childIndex;
				if(pen.index != -1) pen.secondaryColor = entry.timestamp;
				else pen.primaryColor = entry.timestamp;
				// State is backed up so that the dimmed style parameter and the pen apply only to
				// this bar and are undone by restoreStateBackup.
				canvas.backupState();
				canvas.setStyleParam(0,1,ColorTable.dimColor(entry.timestamp));
				pen.writeDefault(canvas);
				// The Round style bit draws rounded corners whose size is the bar width plus one
				// unit.
				if((entry.level & 1) != 0) {
					x = rect.width()+max;
					canvas.drawRoundRect(rect,new Point2(x,x));
				}
				else canvas.drawRect(rect);
				pen.writeStyle(canvas);
				canvas.restoreStateBackup();
			}
			// The title uses the item's own font and text color and sits four units above the top
			// of the bar or mark.
			if(!StringUtil.isEmptyString(entry.title)) {
			  oldMode = canvas.setMode(1);
			  canvas.setFont(font.buffer);
			  canvas.setColor(ColorTable.resolveColor(textStyle.colorValue));
			  textSize = canvas.measureQuoted(entry.title);
			  x = rect.center().getX() - textSize.posX / 2;
			  y = rect.getTop() - textSize.posY - max*4;
			  canvas.drawTextAt( x,y,entry.title);
			  canvas.restoreFont();         // Restore Font
			  canvas.setMode( oldMode);
			}
		  }
		} else {
		  // Horizontal mode mirrors the vertical one: bars grow right from the left edge, slots
		  // run top to bottom with the height divided by count, and tall is the usable width plus
		  // one unit.
		  rect.growRight(-rightMargin*max);  // Adjust for rightMargin
		  rect.deflate(max,max*2);
		  width = rect.height()/count;
		  edge = rect.getLeft();
		  scanpos = rect.getTop();
		  tall = rect.width()+max;
		  for(m=0;m<series.getCount();++m) {
			entry = (RecordState)series.getAt(m);
			if(entry == null) continue;
			y = entry.startPos;
			if(y >= high) continue;
			n = entry.endPos;
			if(n < low || y > n) continue;
			if(m > 0 && (entry.level & 4) == 0) scanpos += width;
			if(y < low) y = low;
			if(n > high) n = high;
			incr = StringUtil.scaledValue(width,2,3)-max;
			x = entry.kind * max;
			if(x < 1) x = incr; else incr = x;
			if(incr > width) incr = width-max;
			rect.setTop((width-incr)/2+scanpos+max);
			rect.setBottom(rect.getTop()+incr);
			// Both ends become offsets to the right of edge, computed by scaledValue in the same
			// way as the vertical case.
			rect.setLeft( StringUtil.scaledValue(y-low,tall,diff) + edge);
			rect.setRight(StringUtil.scaledValue(n-low,tall,diff) + edge);
			// Draw series data
			if((entry.level & 2) != 0) {
				if(!StringUtil.isEmptyString(entry.summary)) {
				  oldMode = canvas.setMode(1);
				  labelFont = font;
				  if(entry.parentIndex >= 0) {         // Series has its own font
					labelFont = GlyphCache.getDefault(entry.parentIndex,textStyle.fontSize,0);
				  }
				  canvas.setFont(labelFont.buffer);
				  canvas.setColor(entry.timestamp);
				  textSize = canvas.measureQuoted(entry.summary);
				  // The mark is centered on the bar's right end.
				  x = rect.getRight() - textSize.posX / 2;
				  y = rect.center().getY() - textSize.posY / 2;
				  canvas.drawTextAt( x,y,entry.summary);
				  canvas.restoreFont();         // Restore Font
				  canvas.setMode( oldMode);
				  // Widens the rectangle by half the mark width so the title below starts past the
				  // mark.
				  rect.growRight(textSize.posX / 2);
				}
			} else {
				GridView.snapToGrid(rect);
				StrokeStyle pen = new StrokeStyle(renderContext);
				pen.index = entry.childIndex;
				if(pen.index != -1) pen.secondaryColor = entry.timestamp;
				else pen.primaryColor = entry.timestamp;
				canvas.backupState();
				canvas.setStyleParam(0,1,ColorTable.dimColor(entry.timestamp));
				pen.writeDefault(canvas);
				if((entry.level & 1) != 0) {
					x = rect.height()+max;
					canvas.drawRoundRect(rect,new Point2(x,x));
				}
				else canvas.drawRect(rect);
				pen.writeStyle(canvas);
				canvas.restoreStateBackup();
			}
			if(!StringUtil.isEmptyString(entry.title)) {
			  oldMode = canvas.setMode(1);
			  canvas.setFont(font.buffer);
			  canvas.setColor(ColorTable.resolveColor(textStyle.colorValue));
			  textSize = canvas.measureQuoted(entry.title);
			  // The title starts four units right of the bar and is centered on it vertically.
			  x = rect.getRight() + max*4;
			  y = rect.center().getY() - textSize.posY / 2;
			  canvas.drawTextAt( x,y,entry.title);
			  canvas.restoreFont();         // Restore Font
			  canvas.setMode( oldMode);
			}
		  }      
		}
		// The outline is drawn only when this item is both selected and the page's focus item. It
		// is offset by one grid step and uses its own backed-up style.
		if(isSelected() && equals(getPage().getFocusItem())) {
		  rect = clientRect();
		  n = GridView.getStep();
		  rect.moveLeft(n);
		  rect.moveTop(n);
		  canvas.backupState();
		  canvas.setStyleParam(0,n,16711680L);
		  canvas.setStyleMode(5);
		  canvas.drawRect( rect);
		  canvas.restoreStateBackup();			  
		}
	}

	/**
	 * Clears the series through reset, lets the base load the data, then parses each line the
	 * script returns for block 75. A false result from parseCommand returns at once, which skips
	 * the default series and updateView.
	 */
	@Override
	public void loadData(VData rawData, int wantedTemp)
	{
		int k;
		reset();                
		super.loadData(rawData,wantedTemp);
		MacroScript script = macroScript();
		if(script != null && script.hasBlock(75)) {
		  // Expand macro script
		  StringBuffer lbuf = new StringBuffer();
		  for(k=0;script.readValueAt(this,75,
			lbuf,k);++k) {
			if(!parseCommand(lbuf.toString())) return;
		  }
		}
		// Default series when no Graph clause was given
		if(series.getCount() < 1) {
			// The default bar ends at the loaded value; its other fields keep RecordState
			// defaults.
			RecordState rec = new RecordState();
			rec.endPos = rawData.getM_int();
			series.appendElement(rec);
		}
		updateView();
	}

	// Parses one command of the form <keyword> [=] <parameters>
	public boolean parseCommand(String text)
	{
		CStringArray tarr = new CStringArray();
		int k = 0;
		RecordState rec;
		String para,sdata,value;
		int number;

		// Splits the command into tokens. An "=" right after the keyword is dropped, and a keyword
		// with nothing after it is ignored.
		MacroScript.splitAssignments(text,tarr,false);
		if(tarr.getCount()>1 && (tarr.getAt(1)).equals("=")) {
		  tarr.removeAt(1);
		}
		if(tarr.getCount() < 2) return true;
		para = tarr.getAt(0);
		tarr.removeAt(0);
		// Graph <Parameters>
		if(StringUtil.compareIgnoreCase(para,"Graph") == 0) {
			// Only a Graph keyword changes anything; any other keyword returns true with no
			// effect. Each Graph command appends a new series ending at the current value. For
			// each option, the token after its name is skipped and the value is read two tokens
			// on.
			rec = new RecordState();
			rec.endPos = currentValue().getM_int();
			series.appendElement(rec);
			// Multi-word options gather tokens up to the next comma and leave k on that comma;
			// single-word options add 2 to k; then the loop's ++k moves on. For example, with
			// tokens from, =, 10, ",", to, =, 50, k 0 reads 10 and stops at 3, then ++k reaches to
			// at 4, which reads 50.
			for(;k<tarr.getCount();++k) {
				para = tarr.getAt(k);
				if(para.equals(",")) continue;
				// A name with no value two tokens on, like an unknown name, advances by one token
				// only.
				if(k+2 >= tarr.getCount()) continue;
				sdata = tarr.getAt(k+2);
				value = "";
				if(StringUtil.compareIgnoreCase(para,"from") == 0) {
					for(k += 2; k < tarr.getCount() && !(tarr.getAt(k)).equals(","); ++k) {
						if(!StringUtil.isEmptyString(value)) value += " ";
						value += tarr.getAt(k);
					}
					// Multi-word values are joined with single spaces and then evaluated by
					// VData.MakeData against the document.
					rec.startPos = VData.MakeData(document(),value).getM_int();
				} else if(StringUtil.compareIgnoreCase(para,"to") == 0) {
					for(k += 2; k < tarr.getCount() && !(tarr.getAt(k)).equals(","); ++k) {
						if(!StringUtil.isEmptyString(value)) value += " ";
						value += tarr.getAt(k);
					}
					rec.endPos = VData.MakeData(document(),value).getM_int();
				} else if(StringUtil.compareIgnoreCase(para,"min") == 0) {
					for(k += 2; k < tarr.getCount() && !(tarr.getAt(k)).equals(","); ++k) {
						if(!StringUtil.isEmptyString(value)) value += " ";
						value += tarr.getAt(k);
					}
					// min and max replace the range shared by all series, so the last command that
					// gives them wins.
					rangeLow = VData.MakeData(document(),value);
				} else if(StringUtil.compareIgnoreCase(para,"max") == 0) {
					for(k += 2; k < tarr.getCount() && !(tarr.getAt(k)).equals(","); ++k) {
						if(!StringUtil.isEmptyString(value)) value += " ";
						value += tarr.getAt(k);
					}
					rangeHigh = VData.MakeData(document(),value);
				}  else if(StringUtil.compareIgnoreCase(para,"color") == 0) {
					rec.timestamp = ColorPalette.parseColor(document(),sdata);
					k += 2;
				} else if(StringUtil.compareIgnoreCase(para,"width") == 0) {
					rec.kind = VData.MakeData(document(),sdata).getM_int();
					k += 2;
				} else if(StringUtil.compareIgnoreCase(para,"rmargin") == 0) {
					number = VData.MakeData(document(),sdata).getM_int();
					// Keeps the largest rmargin across all commands.
					if(number > rightMargin) rightMargin = number;
					k += 2;
				} else if(StringUtil.compareIgnoreCase(para,"title") == 0) {
					for(k += 2; k < tarr.getCount() && !(tarr.getAt(k)).equals(","); ++k) {
						if(!StringUtil.isEmptyString(value)) value += " ";
						value += tarr.getAt(k);
					}
					rec.title = VData.MakeData(document(),value).getM_str();
				} else if(StringUtil.compareIgnoreCase(para,"style") == 0) {
					// Style words set bits in level: Round sets 1, Point sets 2 and Stack sets 4.
					// Unknown words are ignored, and no bits are cleared here.
					for(k += 2; k < tarr.getCount() && !(tarr.getAt(k)).equals(","); ++k) {
						if(StringUtil.compareIgnoreCase(tarr.getAt(k),"Round") == 0) {
							rec.level |= 1;
						} else if(StringUtil.compareIgnoreCase(tarr.getAt(k),"Point") == 0) {
							rec.level |= 2;
						}  else if(StringUtil.compareIgnoreCase(tarr.getAt(k),"Stack") == 0) {
							rec.level |= 4;
						}
					}
				}  
				// Options for point type
				else if(StringUtil.compareIgnoreCase(para,"mark") == 0) {
					rec.summary = VData.MakeData(document(),sdata).getM_str();
					k += 2;
				} else if(StringUtil.compareIgnoreCase(para,"markFont") == 0) {
					rec.parentIndex = FontRegistry.indexOfName(VData.MakeData(document(),sdata).getM_str());
					k += 2;
				}  else if(StringUtil.compareIgnoreCase(para,"Hatch") == 0) {
					number = VData.MakeData(document(),sdata).getM_int();
					// Hatch numbers outside 1..17 leave childIndex unchanged.
					if(number > 0 && number < 18) rec.childIndex = ButtonImages.shortTable[number];
					k += 2;
				}
			}
		}
		return true;
	}

	/**
	 * Discards the parsed series, so they return only when loadData parses the script again.
	 */
	@Override
	public void scrollTo(int where)
	{
		super.scrollTo(where);
		clearSeries();
		updateView();
	}
	
	/**
	 * Updates the document window and relays out the page before running the script's block 32 for
	 * this item, when a script exists.
	 */
	@Override
	public boolean refreshWindow()
	{
		document().UpdateWindow();
		getPage().relayout();

		if(macroScript() != null) {
		  macroScript().runBlockFor(this,32,true);
		}		
		return true;
	}
	
	@Override
	public boolean onPrepare()
	{
		super.onPrepare();
		scrollTo(0);
		return true;
	}
	
	@Override
	public void onActivate()
	{
		super.activate();
		updateView();
	}
	
	@Override
	public int onLeave()
	{
		super.onLeave();
		updateView();
		refreshWindow();
		return 2;
	}
	
	@Override
	public int getType()
	{
		return 11;
	}
	
	@Override
	public boolean isCompact()
	{
		return true;
	}
	
	@Override
	public int hitTest(Point2 p)
	{
		return super.hitTest(p);
	}
	
	@Override
	public void onDetach()
	{
	   scrollTo(0);
	   super.onDetach();
	}
	
	@Override
	public void onScroll(int incr)
	{
		super.onScroll(incr);
	}
	
	@Override
	public boolean onArrowKey(int key)
	{
		return super.onArrowKey(key);
	}
	
	@Override
	public boolean isEditable()
	{
		return false;
	}
	
	@Override
	public boolean onKey(int virtkey)
	{
		return super.onKey(virtkey);
	}
	
	@Override
	public boolean isModal() 
	{
		return false;
	}
	
	/**
	 * An unselected item is always ready. A selected one also needs valid vertical and horizontal
	 * state, no pending data, and cells at least one unit in each direction.
	 */
	@Override
	public boolean isReady()
	{
		int count;

		if(!isSelected()) return true;  // Nothing selected
		if(!isVerticalValid()) return false;
		if(hasHorizontalErrors()) return false;
		if(isAwaitingData()) return false;
		count = cellWidth();
		if(count < 1) return false; // Minimal width == 1
		count = cellHeight();
		if(count < 1) return false; // Minimal height == 1
		return true;
	}
	
	/**
	 * Equivalent to scrollTo(0), which clears the series and refreshes the view.
	 */
	public void reset()
	{
		scrollTo(0);
	}
}
