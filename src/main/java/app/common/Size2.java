package app.common;

import app.geom.Size;

/**
 * A width and height pair.
 */
public class Size2 extends Size {

	public Size2() {
		super(0, 0);
	}

	public Size2(int width, int height) {
		super(width, height);
	}

	public Size2(Size2 other) {
		super(other.width, other.height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
