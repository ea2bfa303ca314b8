/*
 * Mutable integer 2D point built from ints, doubles, another point or two 32-bit values read from
 * a binary reader. Setters, offsets and copyFrom change it in place.
 */
package app.common;

import app.text2.BinaryReader;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.util.ValueUtil;

/**
 * 2D 点
 *
 */
public class Point2 {
	public int x;
	public int y;

	public Point2() {
		this.x = 0;
		this.y = 0;
	}

	public void reset() {
		x = y = 0;
	}

	public void offsetY(int dy) {
		y += dy;
	}

	public int getY() {
		return y;
	}

	/**
	 * The casts truncate toward zero, e.g. (2.9, -2.9) becomes (2, -2).
	 */
	public Point2(double x, double y) {
		this.x = (int) x;
		this.y = (int) y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Compares coordinates, not object identity; a null p throws NullPointerException.
	 */
	public boolean isSameAs(Point2 p) {
		if (this.x == p.x && this.y == p.y) {
			return true;
		}
		return false;
	}

	public void setX(int x) {
		this.x = x;
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void copyFrom(Point2 p) {
		this.x = p.x;
		this.y = p.y;
	}

	public int getX() {
		return x;
	}

	public Point2(Point2 p) {
		this.x = 0;
		this.y = 0;
		this.x = p.x;
		this.y = p.y;
	}

	public void offsetX(int dx) {
		this.x += dx;
	}

	/**
	 * A read failure is reported through D.err and the fields read so far stay, e.g. a failure on
	 * the second read leaves x set and y at 0.
	 */
	public Point2(BinaryReader reader) {
		this.x = 0;
		this.y = 0;
		try {
			this.x = (int) ValueUtil.identity(reader.readUInt32());
			this.y = (int) ValueUtil.identity(reader.readUInt32());
		} catch (Exception e) {
			D.err(e);
		}
	}

	public void setY(int y) {
		this.y = y;
	}
}
