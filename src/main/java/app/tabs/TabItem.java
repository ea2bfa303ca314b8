/*
 * Models one tab of a tab strip owned by a TabView: it holds the tab's name, display text, caption
 * script and optional icon, and it measures, places and paints the tab. measureWidth stores
 * textWidth. computeBounds combines that width with baseOffset and the owner's side and rectangle,
 * and paintTab builds the outline polygon, fill, icon and text from those bounds. setCaption
 * compiles the caption into actionDispatcher, which onClick runs either directly or behind a
 * progress dialog through TabClickTask. The owner must be set before measuring, placing, painting
 * or setting a caption, because those paths dereference it without a null check.
 */
package app.tabs;

import android.os.AsyncTask;
import android.os.Handler;

import com.calralix.core.def.RunDefs;
import com.calralix.core.def.RunMacro;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.ColorUtil;
import com.calralix.core.jcore.util.SystemUtil;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.CWordArray;
import com.calralix.core.util.VData;
import com.calralix.ext.ui.MiProgressDialog;

import app.common.GridView;
import app.common.Point2;
import app.dialog2.MessageUtil;
import app.draw.CanvasDrawer;
import drawing.ShapePath;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.query.TextPosition;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;

/**
 * Fields are public and read directly by the painting code; textWidth and baseOffset together fix
 * where the tab sits along the strip.
 */
public class TabItem implements RunMacro, RunDefs {
	/**
	 * measureWidth, computeBounds, paintTab and setCaption dereference this unchecked; only
	 * getWindow and hasWindow tolerate null.
	 */
	public TabView owner = null;
	/**
	 * Null after the no-arg constructor or when the caption is empty; onClick checks for null and
	 * then does nothing.
	 */
	public MacroScript actionDispatcher = new MacroScript();
	public String tabName = "";
	public String text = "";
	/**
	 * Script source handed to MacroScript.loadScriptNamed by setCaption; readFields fills it when
	 * FLAG_EXTRA is set.
	 */
	public String caption = "";
	/**
	 * When non-empty, this replaces text for both measuring and painting; updateEditedText fills
	 * it by macro-expanding text.
	 */
	public String editedText = "";

	public String styleName = "";
	/**
	 * Icon shown before the label; null means no icon, and paintTab then skips the icon block.
	 */
	public ImageBuffer styleCache = new ImageBuffer();
	public CWordArray words = new CWordArray();

	/**
	 * Bits of the mask read first by readFields; the values follow in the order name, text,
	 * caption, kind, which is not bit order.
	 */
	final int FLAG_NAME = 0x100, // 탭이름
			FLAG_DESC = 0x200, // 탭글 (text)
			FLAG_LABEL = 0x400, // 탭상태 (kind)
			FLAG_EXTRA = 0x800; // 탭set code

	public int kind;
	public int hoverIndex;
	/**
	 * baseOffset positions the tab along the strip's axis; textWidth is its extent, set by
	 * measureWidth or setTextWidth.
	 */
	public int baseOffset, textWidth;
	/**
	 * ready and allowClose are consulted by canShow and canScroll only when hasWindow is true.
	 */
	public boolean ready, allowClose, dirty;

	/**
	 * Overrides the field initializers, leaving actionDispatcher and styleCache null; setOwner
	 * must be called before the tab is used.
	 */
	public TabItem() {
		owner = null;
		actionDispatcher = null;
		kind = 0;
		hoverIndex = 0;
		baseOffset = 0;
		textWidth = 0;
		ready = allowClose = true;
		dirty = false;
		styleCache = null;
	}

	/**
	 * Shares the other tab's actionDispatcher and styleCache references; editedText and words keep
	 * their fresh initial values and hoverIndex restarts at 0.
	 */
	public TabItem(TabItem other) {
		owner = other.owner;
		actionDispatcher = other.actionDispatcher;
		tabName = other.tabName;
		text = other.text;
		caption = other.caption;
		styleName = other.styleName;
		kind = other.kind;
		hoverIndex = 0;
		baseOffset = other.baseOffset;
		textWidth = other.textWidth;
		ready = other.ready;
		allowClose = other.allowClose;
		dirty = other.dirty;
		styleCache = other.styleCache;
	}

	/**
	 * Width is 20 dp of padding, plus the widest line, plus 16 dp when an icon style is set,
	 * floored at 60 dp. Example where toDevicePixels doubles its input: a widest line of 100 px
	 * gives 40 + 100 + 32 = 172; a 10 px line with no style gives 50, raised to 120. The result is
	 * also stored in textWidth.
	 */
	public int measureWidth(boolean selected) {
		int flags;
		int lineWidth;
		// Restarts from padding on every call so repeated measuring does not accumulate.
		textWidth = GridView.toDevicePixels(20);
		CStringArray lines = new CStringArray();
		String label = StringUtil.isEmptyString(this.editedText) ? this.text : this.editedText;
		// These sides split the caption into several lines
		if((this.owner.tabSide & 140) != 0) {
			// The two-character sequence backslash-n becomes a real newline first, so "A\nB"
			// written literally is measured as two lines.
			TextHelper.split(TextUtils2.replaceLiteral(label, "\\n", "\n"), lines, '\n');
		}
		else {
			lines.appendElement(label);
		}

		FontAttr attrs = this.owner.attrs;
		flags = attrs.styleFlags;
		// Style bit 1 is added for the selected state so the measured width matches the font
		// paintTab uses for that state.
		if(selected) {
			flags |= 1;
		}

		GlyphCache glyphs = GlyphCache.getDefault(attrs.fontId, attrs.fontSize, flags);
		int index = 0;
		int maxWidth = 0;
		while(index < lines.getCount()) {
			app.geom.Point2 size = glyphs.measure(lines.getAt(index));
			// Floored before comparing, so fractional widths never round the result up.
			GridView.floorPoint(size);
			lineWidth = size.posX;
			if(lineWidth > maxWidth) {
				maxWidth = lineWidth;
			}

			++index;
		}

		this.textWidth += maxWidth;
		if(!StringUtil.isEmptyString(this.styleName)) {
			this.textWidth += GridView.toDevicePixels(16);
		}

		int minWidth = GridView.toDevicePixels(60);
		if(this.textWidth < minWidth) {
			this.textWidth = minWidth;
		}

		return this.textWidth;
	}

	public String getTabName() {
		return this.tabName;
	}

	public void replaceText(String target, String replacement) {
		StringBuffer buffer = new StringBuffer(this.caption);
		MacroScript.replaceText(buffer, target, replacement);
		this.caption = buffer.toString();
	}

	/**
	 * For sides 1 and 2, baseOffset moves the tab along the vertical axis and its height is
	 * minLength * step; for side 8 and every other value, baseOffset moves it horizontally with
	 * width textWidth. Side 8 measures its length up from the bottom, other values measure down
	 * from the top, and tabLength is floored at minLength. The selected state first inflates the
	 * rect by step; both states then trim one edge by step * dipUnit.
	 */
	public RectBox computeBounds(boolean selected) {
		int step = GridView.getStep();
		// Serves both as the fixed length of vertical tabs and as the floor for tabLength.
		int minLength = MyBuilderCoreView.dipUnit * 28;
		RectBox rect = this.owner.getRectCopy();
		TabView tabView = this.owner;
		int side = tabView.tabSide;
		if(side != 1) {
			if(side != 2) {
				int length = tabView.tabLength;
				if(side != 8) {
					if(length <= minLength) {
						length = minLength;
					}

					rect.moveLeft(this.baseOffset);
					rect.setRight(rect.getLeft() + this.textWidth);
					rect.moveTop(step * 2);
					rect.setBottom(rect.getTop() + length * step);
				}
				else {
					if(length <= minLength) {
						length = minLength;
					}

					rect.moveLeft(this.baseOffset);
					rect.setRight(rect.getLeft() + this.textWidth);
					rect.growBottom(-step * 2);
					rect.setTop(rect.getBottom() - length * step);
				}
			}
			else {
				rect.moveTop(this.baseOffset);
				rect.setBottom(rect.getTop() + minLength * step);
				rect.growRight(-step * 2);
				rect.setLeft(rect.getRight() - this.textWidth);
			}
		}
		else {
			rect.moveTop(this.baseOffset);
			rect.setBottom(rect.getTop() + minLength * step);
			rect.moveLeft(step * 2);
			rect.setRight(rect.getLeft() + this.textWidth);
		}

		if(!selected) {
			side = this.owner.tabSide;
			// Mask 140 includes side 8 but not sides 1 or 2, so only the horizontal-style sides
			// double the trim.
			if((side & 140) != 0) {
				step *= 2;
			}

			if(side != 1) {
				if(side != 2) {
					if(side != 8) {
						rect.growBottom(-step * MyBuilderCoreView.dipUnit);
					}
					else {
						rect.moveTop(step * MyBuilderCoreView.dipUnit);
					}
				}
				else {
					rect.moveLeft(step * MyBuilderCoreView.dipUnit);
				}
			}
			else {
				rect.growRight(-step * MyBuilderCoreView.dipUnit);
			}

			return rect;
		}

		if((this.owner.tabSide & 140) != 0) {
			step *= 2;
		}

		// Only the selected tab grows by step on every side, so it stands out against unselected
		// ones. Example: step 1 on side 4 doubles to 2, inflates by 2, then trims 2 * dipUnit from
		// the bottom.
		rect.inflate(step, step);
		side = this.owner.tabSide;
		if(side != 1) {
			if(side != 2) {
				if(side != 8) {
					rect.growBottom(-step * MyBuilderCoreView.dipUnit);
				}
				else {
					rect.moveTop(step * MyBuilderCoreView.dipUnit);
				}
			}
			else {
				rect.moveLeft(step * MyBuilderCoreView.dipUnit);
			}
		}
		else {
			rect.growRight(-step * MyBuilderCoreView.dipUnit);
		}

		return rect;
	}

	/**
	 * Null when the tab has no owner; getWindow's callers in onClick, updateEditedText and
	 * showProgressAndRun do not check.
	 */
	public CEditWnd getWindow() {
		if(this.owner == null) {
			return null;
		}

		return this.owner.getEditWnd();
	}

	/**
	 * The previous dispatcher is dropped first, so an empty caption leaves none and clicks do
	 * nothing. The script is named "<owner query text>.<tabName>". The result is always true.
	 */
	public boolean setCaption(String newCaption) {
		this.caption = newCaption;
		this.actionDispatcher = null;
		if(!StringUtil.isEmptyString(newCaption)) {
			String scriptName = String.format("%s.%s", new Object[]{this.owner.getQueryText(), this.tabName});
			this.actionDispatcher = MacroScript.loadScriptNamed(this.getWindow(), this.caption, scriptName);
		}

		return true;
	}

	/**
	 * Adjusts a copy of the outline: for segment 4, points on the bottom edge move down one; for
	 * segment 1, points on the right edge move right one. That copy's bounding rect becomes the
	 * drawer bounds. The polygon itself is built from paPoints. A false result, when addPolygon
	 * fails, makes paintTab fall back to a solid fill.
	 */
	public boolean drawSegment(CanvasDrawer drawer, int nSegmentIdx, Point2[] paPoints, int nPointCount, long fillColor, long gradientColor, int gradientFlags, boolean bAltColorsMode) {
		RectBox upperRect;
		// A non-zero gradientFlags splits the fill into an upper band ending at the tab's vertical
		// center and a second pass below it.
		boolean hasUpperBand = gradientFlags != 0;
		Point2[] points = new Point2[14];

		StringUtil.copyElements(points, paPoints, nPointCount);
		RectBox pointBounds = TextHelper.boundingRect(points, nPointCount);

		// Move points lying on the bottom or right edge out by one
		for(int idx = 0; idx < nPointCount; ++idx) {
			if(nSegmentIdx == 4 && points[idx].getY() == pointBounds.getBottom()) {
				Point2 point = points[idx];
				point.setY(point.getY() + 1);
			}

			if(nSegmentIdx == 1 && points[idx].getX() == pointBounds.getRight()) {
				Point2 point = points[idx];
				point.setX(point.getX() + 1);
			}
		}

		ShapePath shape = new ShapePath();
		if(!shape.addPolygon(paPoints, nPointCount, 1)) {
			return false;
		}

		drawer.saveState();
		drawer.setBounds(TextHelper.boundingRect(points, nPointCount));

		// Always the unselected bounds, whichever state is being painted.
		RectBox bounds = this.getBounds();
		if(hasUpperBand) {
			upperRect = new RectBox(bounds);

			upperRect.setBottom(upperRect.center().getY());

			// In alt colors mode the band edge shifts by 1 dp: down for segment 4, up for segment
			// 8.
			if(bAltColorsMode) {
				int shift = GridView.toDevicePixels(1);

				if(nSegmentIdx == 4) {
					upperRect.growBottom(shift);
				}
				else if(nSegmentIdx == 8) {
					upperRect.growBottom(-shift);
				}
			}

			drawer.fillPolygonGradient(paPoints, (int) upperRect.heightDouble(), ColorUtil.cachedHexToColor(Long.valueOf(gradientColor)), ColorUtil.cachedHexToColor(Long.valueOf(fillColor)));
			// Moves the second pass's top to the band's bottom so the two gradients do not
			// overlap.
			bounds.setTop(upperRect.getBottom());
		}

		drawer.fillPolygonGradient(paPoints, (int) bounds.heightDouble(), ColorUtil.cachedHexToColor(Long.valueOf(gradientColor)), ColorUtil.cachedHexToColor(Long.valueOf(fillColor)));
		// Pairs with saveState above; both return paths after the save pass through here.
		drawer.restoreSavedState(-1);
		return true;
	}

	public void setTextWidth(int width) {
		this.textWidth = width;
	}

	/**
	 * Steps run in this order: bounds, scroll clipping, colors, outline polygon, optional gradient
	 * through drawSegment, body fill, border, polygon, icon, then label. bColorsMode doubles as
	 * the selected flag for computeBounds and the font, and in that mode the outline also traces
	 * the owner's body.
	 */
	public void paintTab(CanvasDrawer drawer, boolean bColorsMode) {
		int step = GridView.getStep();
		int corner = GridView.toDevicePixels(2);
		RectBox tabRect = this.computeBounds(bColorsMode);
		RectBox ownerRect = this.owner.getRectCopy();
		int clipped = 0;
		// A tab past scrollOffset is skipped entirely when its left edge plus corner reaches the
		// offset; otherwise its right edge is cut at the offset. Example: left 100, right 180,
		// offset 150, corner 4 gives 104 < 150, so right becomes 150 and clipped is set.
		if(this.owner.needsScroll()) {
			int scrollOffset = this.owner.getScrollOffset();
			if(tabRect.getRight() > scrollOffset) {
				if(tabRect.getLeft() + corner >= scrollOffset) {
					return;
				}

				tabRect.setRight(scrollOffset);
				clipped = 1;
			}
		}

		// Colors mode reads slots 2 and 3 of fillColors, otherwise 0 and 1; equal colors mean a solid
		// fill with no gradient pass.
		long fillColor = ColorTable.resolveColor(this.owner.fillColors[bColorsMode ? 2 : 0]);
		long gradientColor = ColorTable.resolveColor(this.owner.fillColors[bColorsMode ? 3 : 1]);
		TabView tabView = this.owner;
		// Index 1 serves colors mode and index 0 the normal mode, mirroring the fillColors slots.
		int gradientFlags = tabView.flags[bColorsMode ? 1 : 0];
		boolean gradient;
		if(fillColor == gradientColor) {
			gradient = false;
		}
		else {
			gradient = true;
		}

		// 15 slots cover the largest case: side 1 or 2 in colors mode, or an unclipped side 8 or
		// default tab in colors mode.
		Point2[] points = new Point2[15];
		int pointCount;
		int next;

		switch(tabView.tabSide) {
			// The tab outline stays open toward the body; colors mode continues around the owner
			// rect with rounded corners and closes at the tab's top-right.
			case 1: {
				points[0] = new Point2(tabRect.getRight(), tabRect.getTop());
				points[1] = new Point2(tabRect.getLeft() + corner, tabRect.getTop());
				points[2] = new Point2(tabRect.getLeft(), tabRect.getTop() + corner);
				points[3] = new Point2(tabRect.getLeft(), tabRect.getBottom() - corner);
				points[4] = new Point2(tabRect.getLeft() + corner, tabRect.getBottom());
				points[5] = new Point2(tabRect.getRight(), tabRect.getBottom());
				if(gradient) {
					gradient = this.drawSegment(drawer, 1, points, 6, fillColor, gradientColor, gradientFlags, bColorsMode);
				}

				if(!bColorsMode) {
					pointCount = 6;
				}
				else {
					points[6] = new Point2(tabRect.getRight(), ownerRect.getBottom() - corner);
					points[7] = new Point2(tabRect.getRight() + corner, ownerRect.getBottom());
					points[8] = new Point2(ownerRect.getRight() - corner, ownerRect.getBottom());
					points[9] = new Point2(ownerRect.getRight(), ownerRect.getBottom() - corner);
					points[10] = new Point2(ownerRect.getRight(), ownerRect.getTop() + corner);
					points[11] = new Point2(ownerRect.getRight() - corner, ownerRect.getTop());
					points[12] = new Point2(tabRect.getRight() + corner, ownerRect.getTop());
					points[13] = new Point2(tabRect.getRight(), ownerRect.getTop() + corner);
					points[14] = new Point2(tabRect.getRight(), tabRect.getTop());
					pointCount = 15;
				}
				break;
			}
			case 2: {
				points[0] = new Point2(tabRect.getLeft(), tabRect.getTop());
				points[1] = new Point2(tabRect.getRight() - corner, tabRect.getTop());
				points[2] = new Point2(tabRect.getRight(), tabRect.getTop() + corner);
				points[3] = new Point2(tabRect.getRight(), tabRect.getBottom() - corner);
				points[4] = new Point2(tabRect.getRight() - corner, tabRect.getBottom());
				points[5] = new Point2(tabRect.getLeft(), tabRect.getBottom());
				if(gradient) {
					gradient = this.drawSegment(drawer, 2, points, 6, fillColor, gradientColor, gradientFlags, bColorsMode);
				}

				if(!bColorsMode) {
					pointCount = 6;
				}
				else {
					points[6] = new Point2(tabRect.getLeft(), ownerRect.getBottom() - corner);
					points[7] = new Point2(tabRect.getLeft() - corner, ownerRect.getBottom());
					points[8] = new Point2(ownerRect.getLeft() + corner, ownerRect.getBottom());
					points[9] = new Point2(ownerRect.getLeft(), ownerRect.getBottom() - corner);
					points[10] = new Point2(ownerRect.getLeft(), ownerRect.getTop() + corner);
					points[11] = new Point2(ownerRect.getLeft() + corner, ownerRect.getTop());
					points[12] = new Point2(tabRect.getLeft() - corner, ownerRect.getTop());
					points[13] = new Point2(tabRect.getLeft(), ownerRect.getTop() + corner);
					points[14] = new Point2(tabRect.getLeft(), tabRect.getTop());
					pointCount = 15;
				}
				break;
			}
			case 8: {
				points[0] = new Point2(tabRect.getRight(), tabRect.getTop());
				// A clipped tab replaces the two rounded right-corner points with one square
				// corner, giving 5 tab points instead of 6.
				if(clipped != 0) {
					points[1] = new Point2(tabRect.getRight(), tabRect.getBottom());
					next = 2;
				}
				else {
					next = 1;
				}

				if(clipped == 0) {
					points[next] = new Point2(tabRect.getRight(), tabRect.getBottom() - corner);
					++next;
				}

				if(clipped == 0) {
					points[next] = new Point2(tabRect.getRight() - corner, tabRect.getBottom());
					++next;
				}

				points[next] = new Point2(tabRect.getLeft() + corner, tabRect.getBottom());
				points[next + 1] = new Point2(tabRect.getLeft(), tabRect.getBottom() - corner);
				pointCount = next + 3;
				points[next + 2] = new Point2(tabRect.getLeft(), tabRect.getTop());
				if(gradient) {
					gradient = this.drawSegment(drawer, 8, points, pointCount, fillColor, gradientColor, gradientFlags, bColorsMode);
				}

				if(bColorsMode) {
					// points[pointCount] is points[next + 3], so the body trace starts right after
					// the tab outline: 15 points unclipped, 14 clipped.
					points[pointCount] = new Point2(ownerRect.getLeft() + corner, tabRect.getTop());
					points[next + 4] = new Point2(ownerRect.getLeft(), tabRect.getTop() - corner);
					points[next + 5] = new Point2(ownerRect.getLeft(), ownerRect.getTop() + corner);
					points[next + 6] = new Point2(ownerRect.getLeft() + corner, ownerRect.getTop());
					points[next + 7] = new Point2(ownerRect.getRight() - corner, ownerRect.getTop());
					points[next + 8] = new Point2(ownerRect.getRight(), ownerRect.getTop() + corner);
					points[next + 9] = new Point2(ownerRect.getRight(), tabRect.getTop() - corner);
					points[next + 10] = new Point2(ownerRect.getRight() - corner, tabRect.getTop());
					pointCount = next + 12;
					points[next + 11] = new Point2(tabRect.getRight(), tabRect.getTop());
				}
				break;
			}
			default: {
				points[0] = new Point2(tabRect.getLeft(), tabRect.getBottom());
				points[1] = new Point2(tabRect.getLeft(), tabRect.getTop() + corner);
				points[2] = new Point2(tabRect.getLeft() + corner, tabRect.getTop());
				// Same clipping rule as side 8, applied to the top-right corner; 6 points
				// unclipped, 5 clipped, plus 9 more in colors mode.
				if(clipped != 0) {
					points[3] = new Point2(tabRect.getRight(), tabRect.getTop());
					next = 4;
				}
				else {
					next = 3;
				}

				if(clipped == 0) {
					points[next] = new Point2(tabRect.getRight() - corner, tabRect.getTop());
					++next;
				}

				if(clipped == 0) {
					points[next] = new Point2(tabRect.getRight(), tabRect.getTop() + corner);
					++next;
				}

				pointCount = next + 1;
				points[next] = new Point2(tabRect.getRight(), tabRect.getBottom());
				if(gradient) {
					gradient = this.drawSegment(drawer, 4, points, pointCount, fillColor, gradientColor, gradientFlags, bColorsMode);
				}

				if(bColorsMode) {
					points[pointCount] = new Point2(ownerRect.getRight() - corner, tabRect.getBottom());
					points[next + 2] = new Point2(ownerRect.getRight(), tabRect.getBottom() + corner);
					points[next + 3] = new Point2(ownerRect.getRight(), ownerRect.getBottom() - corner);
					points[next + 4] = new Point2(ownerRect.getRight() - corner, ownerRect.getBottom());
					points[next + 5] = new Point2(ownerRect.getLeft() + corner, ownerRect.getBottom());
					points[next + 6] = new Point2(ownerRect.getLeft(), ownerRect.getBottom() - corner);
					points[next + 7] = new Point2(ownerRect.getLeft(), tabRect.getBottom() + corner);
					points[next + 8] = new Point2(ownerRect.getLeft() + corner, tabRect.getBottom());
					pointCount = next + 10;
					points[next + 9] = new Point2(tabRect.getLeft(), tabRect.getBottom());
				}
				break;
			}
		}

		// When the gradient was drawn, the owner's area beyond the tab's inner edge is filled
		// solid with sizeInfo.primaryColor, since the polygon below will not fill it.
		if(bColorsMode && gradient) {
			RectBox fillRect = new RectBox(ownerRect);
			int side = this.owner.tabSide;
			if(side != 1) {
				if(side != 2) {
					if(side != 8) {
						fillRect.setTop(tabRect.getBottom());
					}
					else {
						fillRect.setBottom(tabRect.getTop());
					}
				}
				else {
					fillRect.setRight(tabRect.getLeft());
				}
			}
			else {
				fillRect.setLeft(tabRect.getRight());
			}

			drawer.fillRectWithColor(fillRect, ColorTable.resolveColor(this.owner.sizeInfo.primaryColor));
		}

		// In normal mode the border copy takes borderPenColor as its offset; drawText runs before
		// the polygon and drawPending after it.
		TextPosition border = new TextPosition(this.owner.sizeBorder);
		if(!bColorsMode) {
			border.offset = this.owner.borderPenColor;
		}

		border.drawText(drawer);
		drawer.backupState();
		// A successful gradient has already filled the shape, so the polygon uses style mode 5
		// instead of a solid fillColor.
		if(gradient) {
			drawer.setStyleMode(5);
		}
		else {
			drawer.resetColor(fillColor);
		}

		drawer.drawPolygon(points, pointCount);
		drawer.restoreStateBackup();
		border.drawPending(drawer);
		tabRect.moveTop(step);

		// The icon is clamped to 16x16 and then scaled by step, placed 8 steps in and centered
		// vertically, never above the top. Example: 32x24 at step 2 becomes 32x32; in a 40-high
		// rect the top offset is 4. It is drawn only if it ends left of the tab's right edge, but
		// the label always shifts past it.
		if(this.styleCache != null) {
			RectBox iconRect = new RectBox(tabRect);
			app.geom.Point2 iconSize = this.styleCache.getSize();
			if(iconSize.posX > 16) {
				iconSize.posX = 16;
			}

			if(iconSize.posY > 16) {
				iconSize.posY = 16;
			}

			iconSize.posX *= step;
			iconSize.posY *= step;
			iconRect.moveLeft(step * 8);
			iconRect.setRight(iconRect.getLeft() + iconSize.posX);
			int iconTop = (iconRect.height() - iconSize.posY) / 2;
			if(iconTop < 0) {
				iconTop = 0;
			}

			iconRect.moveTop(iconTop);
			iconRect.setBottom(iconRect.getTop() + iconSize.posY);
			if(iconRect.getRight() < tabRect.getRight()) {
				this.styleCache.loadWithDelay(this.getWindow(), drawer, iconRect, fillColor, this.hasWindow(), fillColor);
			}

			tabRect.moveLeft(iconRect.width() + step * 4);
		}

		FontAttr attrs = this.owner.attrs;
		int fontFlags = attrs.styleFlags;
		if(bColorsMode) {
			fontFlags |= 1;
		}

		GlyphCache glyphs = GlyphCache.getDefault(attrs.fontId, attrs.fontSize, fontFlags);
		String label;
		if(StringUtil.isEmptyString(this.editedText)) {
			label = this.text;
		}
		else {
			label = this.editedText;
		}

		// The previous mode is kept and restored after the label is drawn.
		int savedMode = drawer.setMode(1);
		drawer.setFont(glyphs.buffer);
		long textColor = ColorTable.resolveColor(bColorsMode ? this.owner.altTextColor : attrs.colorValue);

		int align;
		// Multi-line sides turn literal backslash-n into CRLF, then center the text vertically
		// with at least step of top margin. Text wider than the tab minus four corners is inset
		// and drawn with align 4; narrower text uses align 5.
		if((this.owner.tabSide & 140) != 0) {
			if(!StringUtil.isEmptyString(label)) {
				label = StringUtil.replaceLiteral(label, "\\n", "\r\n");
			}

			// Measure the text first to center it vertically
			RectBox textRect = new RectBox(0, 0, 0, 0);
			drawer.drawTextAligned(label, textRect, 1024L);
			// Example: a tab 60 high with 20-high text gives a top offset of 20.
			int textTop = (tabRect.height() - textRect.height()) / 2;
			if(textTop < step) {
				textTop = step;
			}

			tabRect.moveTop(textTop);
			if(textRect.width() > tabRect.width() - corner * 4) {
				tabRect.moveLeft(corner * 2);
				tabRect.growRight(step * -2);
				align = 4;
			}
			else {
				align = 5;
			}
		}
		else {
			align = 37;
		}

		// Shown as disabled: the label is first drawn in 0xFFFFFF on a rect expanded by step, and
		// the main text color is then forced to 0x7F7F7F.
		if(!this.canShow()) {
			RectBox shadowRect = new RectBox(tabRect);
			shadowRect.expand(step, step);
			drawer.setColor(0xFFFFFFL);
			drawer.drawTextAligned(label, shadowRect, align);
			textColor = 0x7F7F7FL;
		}

		drawer.setColor(textColor);
		drawer.drawTextAligned(label, tabRect, align);
		drawer.restoreFont();
		drawer.setMode(savedMode);
	}

	/**
	 * Absent bits leave the matching field unchanged. Example: mask 0x500 reads the name string
	 * and then the kind short.
	 */
	public void readFields(BinaryReader reader) {
		int mask = reader.readShort();
		if((mask & FLAG_NAME) != 0) {
			this.tabName = CIO.Encode(reader);
		}

		if((mask & FLAG_DESC) != 0) {
			this.text = CIO.Encode(reader);
		}

		if((mask & FLAG_EXTRA) != 0) {
			this.caption = CIO.Encode(reader);
		}

		if((mask & FLAG_LABEL) != 0) {
			this.kind = reader.readShort();
		}

		new CIO(reader);
	}

	/**
	 * The current icon is locked before anything else. An empty name removes the icon. The same
	 * name (case-insensitive) with a loaded cache keeps it. Otherwise styleName stays empty unless
	 * ImageBuffer.open yields a buffer.
	 */
	public void setStyle(String name) {
		this.clearStyle();
		if(StringUtil.isEmptyString(name)) {
			this.styleCache = null;
			this.styleName = "";
			return;
		}

		if(this.styleCache != null && StringUtil.compareIgnoreCase(name, this.styleName) == 0) {
			return;
		}

		this.styleName = "";
		this.styleCache = ImageBuffer.open(name);
		if(this.styleCache != null) {
			this.styleName = name;
		}
	}

	public void setOwner(TabView tabView) {
		this.owner = tabView;
	}

	public void setBaseOffset(int offset) {
		this.baseOffset = offset;
	}

	public RectBox getBounds() {
		return this.computeBounds(false);
	}

	/**
	 * Without a window this is always true; otherwise a disabled owner gives false, and an enabled
	 * one returns ready.
	 */
	public boolean canShow() {
		if(!this.hasWindow()) {
			return true;
		}

		if(!this.owner.isEnabled()) {
			return false;
		}

		return this.ready;
	}

	/**
	 * False without an owner; otherwise owner.isTrue() decides.
	 */
	public boolean hasWindow() {
		if(this.owner == null) {
			return false;
		}

		return this.owner.isTrue();
	}

	/**
	 * Mirrors canShow, with the owner's selected state and allowClose in place of enabled and
	 * ready.
	 */
	public boolean canScroll() {
		if(!this.hasWindow()) {
			return true;
		}

		if(!this.owner.isSelectedState()) {
			return false;
		}

		return this.allowClose;
	}

	/**
	 * Stores "<query text>.<tab name>" under _TABID_ in the window before any script runs. If the
	 * script has block 32, it runs behind a progress dialog when macroValue is 1 and directly
	 * otherwise; without block 32, block 1 runs.
	 */
	public void onClick() {
		MessageUtil.vibrateIfEnabled();

		String tabId = String.format("%s.%s", new Object[]{this.owner.getQueryText(), this.getTabName()});
		this.getWindow().AddItemData("_TABID_", new VData(tabId));

		MacroScript script = this.actionDispatcher;
		if(script != null && this.owner != null) {
			if(script.hasBlock(32)) {
				if(this.owner.macroValue == 1) {
					this.showProgressAndRun();
				}
				else {
					this.actionDispatcher.runForControl(this.owner, 32, false);
				}
			}
			else {
				this.actionDispatcher.runForControl(this.owner, 1, false);
			}
		}
	}

	/**
	 * Recompiles the script from the current caption; an empty caption leaves the existing
	 * dispatcher untouched.
	 */
	public void refreshCaption() {
		if(!StringUtil.isEmptyString(this.caption)) {
			this.setCaption(this.caption);
		}
	}

	/**
	 * editedText is always replaced; the result is true only when expansion changed the text.
	 */
	public boolean updateEditedText() {
		String expanded = MacroScript.expandBuffer(this.getWindow(), new StringBuffer(this.text));
		this.editedText = expanded;
		return !expanded.equals(this.text);
	}

	/**
	 * The dialog is shown first and the task is posted 20 ms later. Block 32 then runs in
	 * onPostExecute before the dialog is dismissed.
	 */
	public void showProgressAndRun() {
		MessageUtil.vibrateIfEnabled();
		MiProgressDialog dialog = SystemUtil.showProgressDialog(this.getWindow(), this.getTabName());
		dialog.show();

		final TabItem tab = this;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new TabClickTask(dialog, tab).execute(tab);
			}
		}, 20);
	}

	/**
	 * Only locks the current icon buffer; it does nothing when there is none.
	 */
	public void clearStyle() {
		if(this.styleCache != null) {
			this.styleCache.setLocked(true);
		}
	}

	/**
	 * Raw AsyncTask whose single parameter is the tab; the background step only passes the tab
	 * through.
	 */
	class TabClickTask extends AsyncTask {

		TabItem tab;
		MiProgressDialog dialog;

		public TabClickTask(MiProgressDialog dialog, TabItem item) {
			tab = null;
			D.w("======= TabClickAsyncTask");
			tab = item;
			this.dialog = dialog;
		}

		protected void publishText(String... params) {

		}

		@Override
		protected Object doInBackground(Object... params) {
			return params[0];
		}

		/**
		 * Nulling the dialog after dismissing keeps onPostExecute from dismissing it again.
		 */
		@Override
		protected void onCancelled() {
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}

		/**
		 * The dialog stays up while block 32 runs and is dismissed after it returns.
		 */
		@Override
		protected void onPostExecute(Object result) {

			TabItem source = (TabItem) result;
			if(result != null) {
				source.actionDispatcher.runForControl(source.owner, 32, false);
			}

			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected void onProgressUpdate(Object[] messages) {

			// Progress values must be Strings; they are forwarded to publishText, which ignores
			// them.
			String[] vals = (String[]) messages;
			publishText(vals);
		}
	}
}
