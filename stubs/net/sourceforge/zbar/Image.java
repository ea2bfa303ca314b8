/*
 * Stand-in for net.sourceforge.zbar.Image (the ZBar barcode library, not served by Maven
 * Central): a grey image, one byte a pixel (format Y800, as a camera preview frame begins).
 */
package net.sourceforge.zbar;

public class Image
{
	private final int mWidth;
	private final int mHeight;
	private final String mFormat;
	private byte[] mData;

	public Image(int width, int height, String format)
	{
		mWidth = width;
		mHeight = height;
		mFormat = format;
	}

	public void setData(byte[] data) { mData = data; }
	public byte[] getData() { return mData; }
	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
	public String getFormat() { return mFormat; }
}
