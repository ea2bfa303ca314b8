/*
 * Holds a stroke and fill style made of an index, two colours, flag bits, a mode and a subMode,
 * and draws shapes with it. Styles are read from a binary stream either into the shared static
 * registry or into a caller's array, and readFromRegistry or readFrom later copy one entry by
 * position. Drawing goes from draw to drawClipped to drawPlain to drawPath and then to
 * drawStrokeSegments, which either hands a two-stop gradient to the canvas or paints up to 64
 * colour bands. writeDetail sets the canvas pen and colour and records kind, sizeParam, colorA and
 * extra, which writeStyle later reads back, so writeDetail must run first.
 */
package app.query;

import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.geom.ColorRecord;
import app.common.Size2;
import app.geom.LongRange;
import app.layout.RectBox;
import app.text.ByteUtil;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import drawing.DefaultPen;
import drawing.PenCache;
import drawing.ShapePath;

public class StrokeStyle {
	/**
	 * Position of an indexed pen, or -1 for none; needsRender and writeDetail treat any other
	 * value as an indexed style rather than a plain colour.
	 */
	public int index;
	public long primaryColor;
	public long secondaryColor;
	public int flags;
	public int mode;
	public int subMode;
	/**
	 * Shared by every instance: readRegistry appends to it, readFromRegistry looks entries up by
	 * position, and clearRegistry empties it.
	 */
	public static CObArray registry = new CObArray();
	/**
	 * Pen that writeStyle applies; writeDetail replaces it with a loaded pen when index is 10 or
	 * more.
	 */
	DefaultPen cache;
	/**
	 * Mode value returned by setMode in writeDetail, which writeStyle passes back to setMode.
	 */
	int kind;
	int sizeParam;
	long colorA;
	long extra;
	final int flagOne = 1;
	final int flagTwo = 2;
	final int flagFour = 4;
	final int flagSixteen = 16;
	final int flagThirtyTwo = 32;
	final int flagSixtyFour = 64;
	final int flagOneTwentyEight = 128;
	final int flagTwoFiftySix = 256;
	final int flagFiveTwelve = 512;
	final int flagOneK = 1024;
	final int flagTwoK = 2048;
	final int flagEightK = 8192;
	final int flagThirtyTwoK = 32768;

	public void draw(CanvasDrawer Info, RectBox Rect, int pattern) {
		this.drawClipped(Info, Rect, pattern, 0);
	}

	public void drawPlain(CanvasDrawer Info, RectBox Rect, int pattern) {
		this.drawPath(Info, Rect, pattern, null, 0);
	}

	public boolean hasFlagEight() {
		return (this.flags & 0x8) != 0;
	}
	
	/**
	 * With mode 0, needsRender is false, so a default style is painted as plain white rather than
	 * as a gradient.
	 */
	public StrokeStyle() {
		this.cache = new DefaultPen();
		this.kind = 2;
		this.sizeParam = 16;
		this.colorA = 0xffffffL;
		this.extra = 0L;
		this.index = -1;
		this.primaryColor = 0xffffffL;
		this.secondaryColor = 0L;
		this.flags = 0;
		this.mode = 0;
		this.subMode = 0;
	}
	
	/**
	 * Copies only the six public style fields; the pen and the values saved by writeDetail start
	 * from their defaults.
	 */
	public StrokeStyle(StrokeStyle copy) {
		this.cache = new DefaultPen();
		this.kind = 2;
		this.sizeParam = 16;
		this.colorA = 0xffffffL;
		this.extra = 0L;
		this.index = copy.index;
		this.primaryColor = copy.primaryColor;
		this.secondaryColor = copy.secondaryColor;
		this.flags = copy.flags;
		this.mode = copy.mode;
		this.subMode = copy.subMode;
	}
	
	public static void clearRegistry() {
		registry.reset();
	}

	// Reads a list of styles from the stream into a new array.
	public static CObArray readStyles(BinaryReader Reader) {
		int count = CIO.SerializeCount(Reader);
		CObArray array = new CObArray();
		for (int i = 0; i < count; i++) {
			StrokeStyle style = new StrokeStyle();
			// Record layout: short index, long primary colour, long secondary colour, short flags,
			// a short whose nonzero value sets flag bit 4, short mode, short subMode. readRegistry
			// parses the same layout, so a format change must be made in both.
			style.index = Reader.readShort();
			style.primaryColor = Reader.readLong();
			style.secondaryColor = Reader.readLong();
			style.flags = Reader.readShort();
			if (Reader.readShort() != 0) {
				style.flags |= 4;
			}
			style.mode = Reader.readShort();
			style.subMode = Reader.readShort();
			// A mode of 0 forces subMode to 0.
			if (style.mode == 0) {
				style.subMode = 0;
			}
			array.appendElement(style);
		}
		return array;
	}

	public void drawClipped(CanvasDrawer Info, RectBox Rect, int pattern, int cornerSize) {
		// For patterns 31 and 32 the shape comes from a clip path rather than from the band
		// drawing, unless mode is 1.
		if (this.mode != 1 && (pattern == 31 || pattern == 32)) {
			ShapePath path = new ShapePath();
			RectBox clip = new RectBox(Rect);
			// The clip grows by one pixel on the right and bottom so those edges are painted too.
			clip.growRight(1);
			clip.growBottom(1);
			if (pattern == 31) {
				if (cornerSize == 0) {
					// Default corner size is a fifth of the shorter side: for 100 by 60 it is 60 /
					// 5 = 12.
					cornerSize = StringUtil.minInt(Rect.width(), Rect.height()) / 5;
				}
				Size2 size = new Size2(cornerSize, cornerSize);
				if (!path.addRoundRectRegion(clip.getLeft(), clip.getTop(), clip.getRight(), clip.getBottom(), size.width, size.height)) {
					return;
				}
			} else if (!path.addRegionStub(clip.getLeft(), clip.getTop(), clip.getRight(), clip.getBottom())) {
				return;
			}

			Info.saveState();
			Info.clipPath(path);
			// Because mode is not 1 in this branch, drawPath replaces pattern 31 with 30, so a
			// plain rectangle is filled and the clip gives it its shape.
			this.drawPlain(Info, Rect, 31);
			Info.restoreSavedState(-1);
			path.isValid();
		} else {
			this.drawPlain(Info, Rect, pattern);
		}
	}

	public void drawPolygon(CanvasDrawer Info, Point2[] points, int count) {
		// Fewer than three points, or no array at all, draws nothing.
		if (points != null && count >= 3) {
			ShapePath path = new ShapePath();

			if (!path.addPolygon(points, count, 1)) {
				return;
			}
			RectBox bounds = TextHelper.boundingRect(points, count);
			GridView.drawImage(Info, bounds);
			Info.saveState();
			Info.clipPath(path);
			// Pattern 22 reaches the polygon band drawing only when mode is 1; otherwise drawPath
			// turns it into a rectangle, which the clip still trims to the polygon.
			this.drawPath(Info, bounds, 22, points, count);
			Info.restoreSavedState(-1);
			path.isValid();
		}
	}

	public void writeDefault(CanvasDrawer Info) {
		this.writeDetail(Info, false, 0L);
	}

	public static void readRegistry(BinaryReader Reader) {
		int count = CIO.SerializeCount(Reader);
		for (int i = 0; i < count; i++) {
			StrokeStyle style = new StrokeStyle();
			style.index = Reader.readShort();
			style.primaryColor = Reader.readLong();
			style.secondaryColor = Reader.readLong();
			style.flags = Reader.readShort();
			if (Reader.readShort() != 0) {
				style.flags |= 4;
			}
			style.mode = Reader.readShort();
			style.subMode = Reader.readShort();
			if (style.mode == 0) {
				style.subMode = 0;
			}
			registry.appendElement(style);
		}
	}

	public void drawPath(CanvasDrawer Info, RectBox Rect, int pattern, Point2[] points, int count) {
		// Styles that need no gradient draw nothing here; writeDetail paints them as a solid
		// colour instead.
		if (!this.needsRender()) {
			return;
		}
		if (this.mode != 1) {
			pattern = 30;
		}
		long color1 = ColorTable.resolveColor(this.primaryColor);
		long color2 = ColorTable.resolveColor(this.secondaryColor);
		// Mode 4 splits the box into left and right halves and swaps the colours for the second
		// half, so both ends use color1 and color2 meets at the middle. For left 0 and right 100,
		// the halves are 0 to 50 and 50 to 100.
		if (this.mode == 4) {
			RectBox left = new RectBox(Rect);
			left.setRight((left.getLeft() + left.getRight()) / 2);
			drawStrokeSegments(Info, left, 2, this.subMode, color1, color2, pattern, points, count);
			left.setLeft(left.getRight());
			left.setRight(Rect.getRight());
			drawStrokeSegments(Info, left, 2, this.subMode, color2, color1, pattern, points, count);
		} else if (this.mode == 5) {
			RectBox top = new RectBox(Rect);
			top.setBottom((top.getTop() + top.getBottom()) / 2);
			drawStrokeSegments(Info, top, 3, this.subMode, color1, color2, pattern, points, count);
			top.setTop(top.getBottom());
			top.setBottom(Rect.getBottom());
			drawStrokeSegments(Info, top, 3, this.subMode, color2, color1, pattern, points, count);
		} else {
			drawStrokeSegments(Info, Rect, this.mode, this.subMode, color1, color2, pattern, points, count);
		}
	}

	/**
	 * Axis 2 bands run horizontally, axis 3 vertically, and any other axis uses nested shrinking
	 * shapes; count is the number of bands, and below 2 it is derived from the box size.
	 */
	public static void drawStrokeSegments(CanvasDrawer Info, RectBox Rect, int axis, int count, long color1, long color2, int pattern, Point2[] points, int pointCount) {
		RectBox work;
		Point2 center;
		Point2[] originalPoints;
		int segmentWidth;
		int segmentHeight;
		int r1;
		int g1;
		int b1;
		int r2;
		int g2;
		int b2;
		long lastColor;
		int steps;
		int step;
		int pointIndex;
		long stepColor;
		Point2 tmp;
		int saved;

		// tryFillGradient always returns true, so when this branch is taken the banded drawing
		// below does not run. The stops sit at the box's top-left and bottom-right corners, fully
		// opaque, and the direction is 0 for axis 2 and 1 otherwise.
		if (axis != 1&&count < 2) {
			ColorRecord lo = new ColorRecord();
			ColorRecord hi = new ColorRecord();
			ColorRecord[] stops = new ColorRecord[2];
			stops[0] = lo;
			stops[0].startTime = Rect.getLeft();
			stops[0].endTime = Rect.getTop();
			stops[0].red = ByteUtil.highByte(color1);
			stops[0].green = ByteUtil.midByte(color1);
			stops[0].blue = ByteUtil.lowByte(color1);
			stops[0].alpha = 255;
			stops[1] = hi;
			stops[1].startTime = Rect.getRight();
			stops[1].endTime = Rect.getBottom();
			stops[1].red = ByteUtil.highByte(color2);
			stops[1].green = ByteUtil.midByte(color2);
			stops[1].blue = ByteUtil.lowByte(color2);
			stops[1].alpha = 255;
			LongRange range = new LongRange();
			range.start = 0L;
			range.end = 1L;
			long direction = axis == 2 ? 0L : 1L;
			if (tryFillGradient(Info.getInstance(), stops, 2.0, range, 1.0, direction)) {
				return;
			}
		}

		work = new RectBox(Rect);
		GridView.drawImage(Info, work);
		center = work.center();
		segmentWidth = work.width();
		segmentHeight = work.height();
		originalPoints = points;
		// The caller's points are copied so that scaling reads from originalPoints and writes to
		// the copies, leaving the caller's array unchanged.
		if (pattern == 22 && points != null) {
			Point2[] pointCopies = new Point2[pointCount];
			for (int i = 0; i < pointCount; i++) {
				pointCopies[i] = new Point2(points[i].getX(), points[i].getY());
			}
			points = pointCopies;
		} else {
			originalPoints = null;
		}
		if (count < 2) {
			// The scale factor is at least 1. For example, width 200 with stepFor 2 gives a factor
			// of 4 and 50 bands on axis 2.
			int scaleFactor = GridView.stepFor(Info) * 2;
			if (scaleFactor < 1) {
				scaleFactor = 1;
			}
			if (axis == 2) {
				count = segmentWidth / scaleFactor;
			} else if (axis == 3) {
				count = segmentHeight / scaleFactor;
			} else {
				count = StringUtil.minInt(segmentWidth, segmentHeight) / scaleFactor;
			}
		}
		if (count < 1) {
			count = 1;
		}
		// Band count is kept between 1 and 64; stepX and stepY are the share of the box that each
		// band uses.
		steps = count;
		if (steps > 64) {
			steps = 64;
		}
		int stepX = segmentWidth / steps;
		int stepY = segmentHeight / steps;

		r1 = ByteUtil.highByte(color1);
		g1 = ByteUtil.midByte(color1);
		b1 = ByteUtil.lowByte(color1);
		r2 = ByteUtil.highByte(color2);
		g2 = ByteUtil.midByte(color2);
		b2 = ByteUtil.lowByte(color2);
		Info.backupState();
		Info.setStyleMode(8);
		saved = Info.setMode(2);
		// After this decrement, steps is the last band index, and the weights remaining and step
		// always add up to steps. The first band therefore takes all of color1 and the last takes
		// all of color2.
		steps--;
		// -1 differs from any packed colour, so the first band is always painted.
		lastColor = -1L;
		for (step = 0; step <= steps; step++){
			int remaining = steps - step;
			int ri = StringUtil.scaledValue(r1, remaining, steps) + StringUtil.scaledValue(r2, step, steps);
			int gi = StringUtil.scaledValue(g1, remaining, steps) + StringUtil.scaledValue(g2, step, steps);
			int bi = StringUtil.scaledValue(b1, remaining, steps) + StringUtil.scaledValue(b2, step, steps);
			// Each channel is clamped to 0 through 255 before packing.
			if (ri < 0) {
			  ri = 0;
			} else if (ri > 0xff) {
				ri = 0xff;
			}

			if (gi < 0) {
				gi = 0;
			} else if (gi > 0xff) {
				gi = 0xff;
			}

			if (bi < 0) {
				bi = 0;
			} else if (bi > 0xff) {
				bi = 0xff;
			}
			stepColor = ByteUtil.packRgb(ri, gi, bi);
			// Adjacent bands with the same colour are not redrawn.
			if (stepColor != lastColor) {
				Info.backupState();
				Info.resetColor(stepColor);
				switch (pattern) {
					case 0x1F:
						int min = StringUtil.minInt(work.width(), work.height());
						min = min / 5;
						Info.drawRoundRect(work, new Point2(min, min));
						break;
					case 0x1E:
						Info.drawRect(work);
						break;
					case 0x20:
						Info.fillOval(work);
						break;
					case 0x16:
						Info.drawPolygon(points, pointCount);
						break;
					case 0x22:
						Info.drawTriangle(work, points[0], points[2]);
						break;
				}
				Info.restoreStateBackup();
				lastColor = stepColor;
			}

			switch(axis) {
				case 2:
					work.moveLeft(stepX);
					break;
				case 3:
					work.moveTop(stepY);
					break;
				// Nested mode: the box is inset by half a step on each side, and polygon points
				// are rescaled about the original centre by the ratio of the current size to the
				// starting size, so the polygon shrinks with the box.
				default:
					work.moveLeft(stepX / 2);
					work.moveTop(stepY / 2);
					work.growRight(-stepX / 2);
					work.growBottom(-stepY / 2);
					if (pattern == 0x16) {
						double scaleWidth = work.width() / (double) (segmentWidth);
						double scaleHeight = work.height() / (double) (segmentHeight);
						for (pointIndex = 0; pointIndex < pointCount; pointIndex++){
							tmp = points[pointIndex];
							tmp.setX((int) (scaleWidth * (originalPoints[pointIndex].getX() - center.getX())) + center.getX());
							tmp.setY((int) (scaleHeight * (originalPoints[pointIndex].getY() - center.getY())) + center.getY());
						}

					}
					break;
			}
		}
		Info.restoreStateBackup();
		// Restores the canvas mode that was replaced by setMode(2) before the loop.
		Info.setMode(saved);
	}

	public static boolean tryFillGradient(CanvasDrawer Info, ColorRecord[] stops, double angle, LongRange range, double scale, double mode) {
		Info.fillGradient(stops, angle, range, scale, mode);
		return true;
	}

	/**
	 * True only when mode is nonzero, no indexed pen is set, flags 1 and 4 are both clear, and the
	 * two colours differ. For example, mode 2 with equal colours returns false.
	 */
	public boolean needsRender() {
		if (this.mode == 0) {
			return false;
		}
		if (this.index != -1) {
			return false;
		}
		if (!this.hasFlagOne() && !this.hasFlagFour()) {
			return this.primaryColor != this.secondaryColor;
		}
		return false;
	}

	/**
	 * Restores the canvas from the values that writeDetail recorded, then resets the pen.
	 */
	public void writeStyle(CanvasDrawer Info) {
		Info.setMode(kind);
		if (this.hasFlagOne() || this.hasFlagFour()) {
			Info.getSpan(sizeParam);
		}
		if (this.cache != null) {
			Info.applyColorChange(this.cache);
		}

		if (!this.needsRender() && (!this.hasFlagOne() || (ColorTable.resolveColor(this.primaryColor) != 0xffffff && CProfile.IsTransColor()))) {
			this.cache.reset();
			if (this.index != -1) {
				Info.setFlags(colorA);
			}
			if (this.index >= 10) {
				Info.setColor(extra);
			}
			return;
		}
		this.cache.reset();
	}

	public void writeData(CanvasDrawer Info, boolean alt) {
		this.writeDetail(Info, alt, 0L);
	}

	/**
	 * Decision order: a gradient style or a flag-1 style sets style mode 5 and no colour; a
	 * nonzero colorOverride is used directly; an indexed style sets its pen colours and returns;
	 * otherwise flag 8 together with alt picks the secondary colour.
	 */
	public void writeDetail(CanvasDrawer Info, boolean alt, long colorOverride) {
		long chosenColor;

		kind = Info.setMode(this.hasFlagOne() ? 1 : 2);
		if (this.hasFlagOne()) {
			sizeParam = Info.getSpan(9);
		} else if (this.hasFlagFour()) {
			sizeParam = Info.getSpan(10);
		}

		if (this.needsRender()) {
			Info.setStyleMode(5);
			return;
		}
		if (this.hasFlagOne() && (ColorTable.resolveColor(this.primaryColor) == 0xffffff || !CProfile.IsTransColor())) {
			Info.setStyleMode(5);
			return;
		}
		if (colorOverride != 0L) {
			chosenColor = ColorTable.resolveColor(colorOverride);
		} else {
			if (this.index != -1) {
				if (this.index < 10) {
					Info.setStyleColor(this.index, ColorTable.resolveColor(this.secondaryColor));
				} else {
					PenCache penCache = new PenCache();
					// Indexes of 10 and above load a pen from index + 590, and the secondary
					// colour is kept in extra for writeStyle.
					penCache.loadPen(this.index + 590);
					this.cache = new DefaultPen(penCache);
					Info.setColor(ColorTable.resolveColor(this.secondaryColor));
					extra = ColorTable.resolveColor(this.secondaryColor);
				}
				colorA = Info.setFlags(ColorTable.resolveColor(this.primaryColor));
				return;
			}

			chosenColor = ColorTable.resolveColor(this.hasFlagEight() && alt ? this.secondaryColor : this.primaryColor);
		}

		Info.resetColor(chosenColor);
	}

	public void readFromRegistry(BinaryReader Reader) {
		// The first short is read and discarded; the second gives the entry's position in the
		// registry.
		Reader.readShort();
		StrokeStyle res = (StrokeStyle)registry.get(Reader.readShort());
		this.index = res.index;
		this.primaryColor = res.primaryColor;
		this.secondaryColor = res.secondaryColor;
		this.flags = res.flags;
		this.mode = res.mode;
		this.subMode = res.subMode;
	}

	public void readFrom(BinaryReader Reader, CObArray array) {
		Reader.readShort();
		StrokeStyle res = (StrokeStyle)array.get(Reader.readShort());
		this.index = res.index;
		this.primaryColor = res.primaryColor;
		this.secondaryColor = res.secondaryColor;
		this.flags = res.flags;
		this.mode = res.mode;
		this.subMode = res.subMode;
	}

	/**
	 * Mask bits: 1 index, 2 primary colour, 4 secondary colour, 8 flags, 16 mode, 32 subMode. A
	 * source value of -1 leaves the field as it is, except for index. For example, a mask of 6
	 * copies only the two colours.
	 */
	public void copyMasked(StrokeStyle copy, int param) {
		if ((param & 1) != 0) {
			this.index = copy.index;
		}
		if ((param & 2) != 0 && copy.primaryColor != -1L) {
			this.primaryColor = copy.primaryColor;
		}
		if ((param & 4) != 0 && copy.secondaryColor != -1L) {
			this.secondaryColor = copy.secondaryColor;
		}
		if ((param & 8) != 0 && copy.flags != -1) {
			this.flags = copy.flags;
		}
		if ((param & 16) != 0 && copy.mode != -1) {
			this.mode = copy.mode;
		}
		if ((param & 32) != 0 && copy.subMode != -1) {
			this.subMode = copy.subMode;
		}
	}

	/**
	 * Copies only the six public style fields; the pen and the values recorded by writeDetail stay
	 * as they are.
	 */
	public void copyFrom(StrokeStyle copy) {
		this.index = copy.index;
		this.primaryColor = copy.primaryColor;
		this.secondaryColor = copy.secondaryColor;
		this.flags = copy.flags;
		this.mode = copy.mode;
		this.subMode = copy.subMode;
	}

	public boolean hasFlagOne() {
		return (this.flags & 0x1) != 0;
	}

	/**
	 * Bit 4 is also set by the readers when the record's extra short is nonzero.
	 */
	public boolean hasFlagFour() {
		return (this.flags & 0x4) != 0;
	}

	/** The style's fill colour, resolved through the colour table (the colour fillRectWithState paints). */
	public long getState() {
		return ColorTable.resolveColor(this.primaryColor);
	}
}
