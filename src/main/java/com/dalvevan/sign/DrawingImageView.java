/*
 * Records finger strokes as an ordered list of Vertex points, draws them over an optional
 * background bitmap, and converts them to and from a text form or PNG files. A touch-down adds a
 * stroke-start vertex carrying the pen color and width, each move adds a drawing vertex and
 * repaints only that segment, and onDraw joins every drawing vertex to the one before it using the
 * paint of the latest start vertex. The text form is "w,h" followed by strokes split by "|",
 * points by "^", each point "x,y, color,size"; the undo methods serialize, drop the last stroke
 * and parse back. Background images are loaded through resizeImageEx, which subsamples, rescales
 * and applies the EXIF rotation.
 */
package com.dalvevan.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DrawingImageView extends ImageView {
    Paint mPntBack;
    Paint mPntTransBack = new Paint();
    private String mPath;
	Paint mPntFore;
	Path[][] arPath;
	Boolean mbEnabled = true;
	Boolean mbSignImage = false;
	private Bitmap mBitmap;

	 /**
	  * Stores the bitmap that onDraw paints at the origin and whose size makeSignatureImageEx uses
	  * for its output; no invalidate happens here, so it appears on the next redraw.
	  */
	 public void setBitmap(Bitmap bitmap) {
		 mBitmap = bitmap;
	    }

	/**
	 * Uses the view's current size as the bound; before layout both are 0, and resizeImageEx then
	 * skips rescaling, so the image keeps its decoded size. The view is then resized to the
	 * bitmap; any load error is only printed.
	 */
	public void setBitmap(String sPath) {
		int ViewWidth = this.getWidth();
		int ViewHeight = this.getHeight();
		try {
			resizeImageEx(sPath,ViewWidth,ViewHeight);

			if (mBitmap != null) {
				int nWidth = mBitmap.getWidth();
				int nHeight = mBitmap.getHeight();
				Log.e("setBitmap" , "size : " + nWidth + ", " + nHeight);

				Log.e("setBitmap - before" , "size : " + this.getWidth() + ", " + this.getHeight());
				this.setLayoutParams( new LinearLayout.LayoutParams(nWidth,nHeight));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same as the path-only overload, but with an explicit bound, so it also works before the view
	 * has been laid out.
	 */
	public void setBitmap(String sPath,int nWidthSize ,int nHeightSize) {
		try {
			resizeImageEx(sPath,nWidthSize,nHeightSize);

			if (mBitmap != null) {
				int nWidth = mBitmap.getWidth();
				int nHeight = mBitmap.getHeight();
				Log.e("setBitmap" , "size : " + nWidth + ", " + nHeight);
				Log.e("setBitmap - before" , "size : " + this.getWidth() + ", " + this.getHeight());
				this.setLayoutParams( new LinearLayout.LayoutParams(nWidth,nHeight));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only strokes started afterwards pick up this pen, because the color is copied into each
	 * start vertex at touch-down; Color.parseColor throws IllegalArgumentException for a string it
	 * cannot parse.
	 */
	public void setPenOption(String LineColor, int LineWidth)
	{
		mPntFore = new Paint();
		mPntFore.setColor(Color.parseColor(LineColor));
		mPntFore.setStrokeWidth(LineWidth);
		mPntFore.setAntiAlias(true);
	}

	/**
	 * Example: a 300x200 view with one stroke of two points gives "300,200|10,20, #000000,3^15,25,
	 * ,3"; drawing vertices carry an empty color, hence ", ,". Before each "|" a trailing "^" is
	 * cut, and the final substring drops the last "^".
	 */
	public String getPictureData()
	{
		String returnString = this.getWidth() + "," + this.getHeight();
		for( int i=0;i< Picture.size(); i++)
		{
			if (!Picture.get(i).Draw)
			{
				if (returnString.lastIndexOf("^") == returnString.length()-1)
				{
					returnString = returnString.substring(0, returnString.length() -1 );
				}
				returnString += "|";
			}
			returnString += Picture.get(i).x + "," + Picture.get(i).y + ", " + Picture.get(i).colorString + "," + Picture.get(i).size + "^";
		}

		return returnString.substring(0, returnString.length() - 1);
	}

	/**
	 * Coordinates are restored as stored and are not rescaled to the current view size; a
	 * malformed number throws NumberFormatException and leaves Picture only partly filled.
	 */
	public void setPictureDataAndDraw(String sPictureData)
	{
		Picture.clear();
		m_nX = m_nY = 0;
		String sPoint = "";
		String []arPoint_line = sPictureData. split("\\|");
		if (arPoint_line.length > 0)
		{
			// element 0 holds the original width and height

			for(int i = 1 ; i < arPoint_line.length ;  i++)
			{
				sPoint = arPoint_line[i].toString();
				String []arPoint = sPoint. split("\\^");

				for(int j = 0 ; j < arPoint.length ;  j++)
				{
					String []arData = arPoint[j].split("\\,");
					// The first point of each stroke (j == 0) becomes a start vertex, so the
					// stroke's color is read from it; the trim strips the space that
					// getPictureData writes before the color.
					Picture.add(new Vertex(Integer.parseInt(arData[0].toString()),Integer.parseInt(arData[1].toString()),j != 0 ,arData[2].trim(),Integer.parseInt(arData[3])));
				}
			}
		}

		invalidate();
	}

	/**
	 * Removes the last stroke as the no-argument overload does, then keeps that removal only if
	 * strData is not longer than the reduced text; otherwise the earlier list is put back, without
	 * a redraw. The clone is shallow, so the Vertex objects themselves are shared.
	 */
	public void clearOneLine(String strData)
	{
		ArrayList<Vertex> tmpPicture = new ArrayList<Vertex>();


		ArrayList<Vertex> AllPicture = (ArrayList<Vertex>) Picture.clone();

		String sPicturePoint = getPictureData();

		String [] arPoint_line = sPicturePoint. split("\\|");

		Picture.clear();

		// Three or more parts means the header plus at least two strokes; with one stroke or none
		// the list is left empty.
		if (arPoint_line.length > 2) {
			for (int i = 1; i < arPoint_line.length - 1; i++) {  // the last line is left out
				String sPoint = arPoint_line[i].toString();
				String[] arPoint = sPoint.split("\\^");

				for (int j = 0; j < arPoint.length; j++) {

					String[] arData = arPoint[j].split("\\,");

					Picture.add(new DrawingImageView.Vertex(Integer.parseInt(arData[0].toString(), 10), Integer.parseInt(arData[1].toString(), 10), (j != 0), arData[2].trim(), Integer.parseInt(arData[3])));
				}
			}
		}

		// getPictureData is recomputed here on the reduced list, so the comparison is against the
		// text after removal.
		if(strData.length() > getPictureData().length())
		{
			Picture = (ArrayList<Vertex>) AllPicture.clone();
		}
		else
		{
			invalidate();
		}


	}

	/**
	 * Undo of the last stroke by round-tripping through the text form: every stroke but the last
	 * is parsed back, and a drawing with a single stroke ends up empty.
	 */
	public void clearOneLine()
	{
		String sPicturePoint = getPictureData();

		String [] arPoint_line = sPicturePoint. split("\\|");

		Picture.clear();

		if (arPoint_line.length > 2) {
			for (int i = 1; i < arPoint_line.length - 1; i++) {  // the last line is left out
				String sPoint = arPoint_line[i].toString();
				String[] arPoint = sPoint.split("\\^");

				for (int j = 0; j < arPoint.length; j++) {
					String[] arData = arPoint[j].split("\\,");

					Picture.add(new DrawingImageView.Vertex(Integer.parseInt(arData[0].toString(), 10), Integer.parseInt(arData[1].toString(), 10), (j != 0), arData[2].trim(), Integer.parseInt(arData[3])));
				}

			}
		}
		invalidate();
	}

	public DrawingImageView(Context context) {
		super(context);
		initializeControls();
	}

	public DrawingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeControls();
	}

	public DrawingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeControls();
	}

	/**
	 * The drawing cache is enabled for the export methods; the white back paint is used in sign
	 * mode and the transparent one otherwise. Each arPath entry starts at (i*70, j*70) and spirals
	 * inward: k = 32, 31, 30, 29 gives right 64, down 62, left 60, up 58, and so on down to k = 2.
	 */
	private void initializeControls() {
		setDrawingCacheEnabled(true);

		Picture = new ArrayList<Vertex>();

		mPntBack = new Paint();
		mPntBack.setColor(Color.WHITE);

		mPntTransBack = new Paint();
		mPntTransBack.setColor(Color.TRANSPARENT);


		mPntFore = new Paint();
		mPntFore.setColor(Color.BLACK);
		mPntFore.setStrokeWidth(3);
		mPntFore.setAntiAlias(true);

		arPath = new Path[5][5];

		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++) {
				arPath[i][j] = new Path();
				arPath[i][j].moveTo(i * 70, j * 70);
				for (int k = 32; k > 1; k--) {
					switch (k % 4) {
						case 0:
							arPath[i][j].rLineTo(k * 2, 0);
							break;
						case 1:
							arPath[i][j].rLineTo(0, -k * 2);
							break;
						case 2:
							arPath[i][j].rLineTo(-k * 2, 0);
							break;
						case 3:
							arPath[i][j].rLineTo(0, k * 2);
							break;
					}
				}
			}

	}

	/**
	 * The flag is kept separately because onTouchEvent checks mbEnabled, not the view's own
	 * enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.mbEnabled = enabled;

		super.setEnabled(enabled);
	}

	/**
	 * Switches onDraw to a white background and a pen width of 5; since onDraw sets that width on
	 * mPntFore, strokes started later record size 5.
	 */
	public void setSignImage()
	{
		mbSignImage = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Used to skip segments outside the area being redrawn, which pairs with the partial
		// invalidate in onTouchEvent.
		Rect rc_pic = canvas.getClipBounds();
		if(mbSignImage == true)
		{
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mPntBack);
			mPntFore.setStrokeWidth(5);
		}
		else
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mPntTransBack);
		
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		
		// local paint, so the pen set by the user is left untouched
		Paint backuppaint = mPntFore;

		for (int i = 0; i < Picture.size(); i++) {
			// The draw test comes before the paint switch, so a start vertex at i is never drawn
			// itself and its paint applies from i+1 onward.
			if (Picture.get(i).Draw)
				if (Rect.intersects(rc_pic, GetLineRect(i)))
					canvas.drawLine(Picture.get(i - 1).x, Picture.get(i - 1).y,
							Picture.get(i).x, Picture.get(i).y, backuppaint);
			if (!Picture.get(i).Draw) {
				backuppaint = new Paint();
				backuppaint.setColor(Color.parseColor(Picture.get(i).colorString));
				backuppaint.setStrokeWidth(Picture.get(i).size);
				backuppaint.setAntiAlias(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mbEnabled)
			return false;

		// Returning true on ACTION_DOWN is what makes Android deliver the following move events to
		// this view; the mask drops alpha, so 0xFF112233 becomes "#112233".
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Picture.add(new Vertex((int) event.getX(), (int) event.getY(),
					false,String.format("#%06X", (0xFFFFFF & mPntFore.getColor())), (int) mPntFore.getStrokeWidth()));
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Drawing vertices store an empty color and only the current width; ACTION_UP, CANCEL
			// and other actions record nothing and return false.
			Picture.add(new Vertex((int) event.getX(), (int) event.getY(),
					true,"",(int) mPntFore.getStrokeWidth()));

			invalidate(GetLineRect(Picture.size() - 1));
			return true;
		}
		return false;
	}

	/**
	 * Bounding box of the segment from vertex i-1 to i, widened by 2 on the left and top and 3 on
	 * the right and bottom; i must be at least 1. Example: (10,20) and (15,5) give left 8, top 3,
	 * right 18, bottom 23.
	 */
	Rect GetLineRect(int i) {
		Rect result = new Rect();

		Vertex v0 = Picture.get(i - 1);
		Vertex v1 = Picture.get(i);

		result.set(Math.min(v1.x, v0.x) - 2, Math.min(v1.y, v0.y) - 2, Math.max(
				v1.x, v0.x) + 3, Math.max(v1.y, v0.y) + 3);

		return result;
	}

	public void clearPoint() {
		Picture.clear();
		invalidate();
	}

	/**
	 * Order is meaningful: each start vertex is followed by the drawing vertices of its stroke.
	 */
	ArrayList<Vertex> Picture;
	Canvas mCanvas;

	/**
	 * Encodes the view's drawing cache as PNG; Android ignores the quality argument for PNG, which
	 * is lossless.
	 */
	public byte[] getSignatureImageByte() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DrawingImageView view = (DrawingImageView) this;

		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}

	/**
	 * The cache is stretched to a square imgSize by imgSize without filtering, so a non-square
	 * view is distorted. Returns "" on success or the exception message on failure; an existing
	 * file is deleted first.
	 */
	public String makeSignatureImage(String strFilePath,int imgSize) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DrawingImageView view = (DrawingImageView) this;

			view.setDrawingCacheEnabled(true);
			Bitmap bitmap = view.getDrawingCache();
			bitmap = bitmap.createScaledBitmap(bitmap, imgSize, imgSize, false);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

			try {
				File file= new File(strFilePath);
				file.delete();
				FileOutputStream fos = new FileOutputStream(file,false);
				fos.write(stream.toByteArray());
				fos.close();
				fos = null;

				return "";
			}
			catch (IOException error) {
				error.printStackTrace();
				return error.getMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}


	/**
	 * Renders the view into an ARGB_8888 bitmap of its measured size, then scales it to the
	 * background bitmap's size, so setBitmap must have loaded an image; otherwise the caught
	 * exception's message is returned. The cache is switched off only on success.
	 */
	public String makeSignatureImageEx(String strFilePath) {
		try {
			this.setDrawingCacheEnabled(true);
			this.buildDrawingCache(true);

			// render the view into a bitmap of its measured size
			Bitmap mCopiedBitmap = Bitmap.createBitmap(this.getMeasuredWidth(),
					this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mCopiedBitmap);
			this.draw(canvas);
			Bitmap bitmap = mCopiedBitmap;

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, mBitmap.getWidth(), mBitmap.getHeight(), false);
			bitmapScaled.compress(Bitmap.CompressFormat.PNG, 100, stream);

			try {
				File file = new File(strFilePath);
				FileOutputStream fos = new FileOutputStream(file, false);
				fos.write(stream.toByteArray());
				fos.close();
				fos = null;
			}
			catch (IOException error) {
				error.printStackTrace();
				return error.getMessage();
			}

			this.setDrawingCacheEnabled(false);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * Counts vertices of every kind, start vertices included: 21 recorded points give true, 20
	 * give false.
	 */
	public boolean isExistSign() {
		boolean bResult = false;
		if (20 < Picture.size())
		{
			bResult = true;
		}
		return  bResult;
	}

	/**
	 * Draw false marks a stroke start that carries colorString and size; Draw true continues the
	 * stroke from the previous vertex.
	 */
	public class Vertex {
		int x;
		int y;
		boolean Draw;
		String colorString;
		int size;
		Vertex(int tx, int ty, boolean tDraw, String tColor, int tSize) {
			x = tx;
			y = ty;
			Draw = tDraw;
			colorString = tColor;
			size = tSize;
		}
	}

	int m_nX = 0;
	int m_nY = 0;

	/**
	 * For portrait images the height bound replaces the width bound, and the longer side is scaled
	 * to that single bound. Example: 4000x3000 with bound 1000x800 gives scale 4, decoded
	 * 1000x750, final 1000x750; 500x400 with bound 1000 keeps scale 1 and is enlarged to 1000x800.
	 * Any failure is logged and rethrown wrapped.
	 */
	public void resizeImageEx(String sPath, int nWidthSize, int nHeightSize) throws Exception {

		Log.d("MinkTrace", "resizeImageEx sPath      : " + sPath);
		Log.d("MinkTrace", "resizeImageEx nWidthSize : " + nWidthSize);
		Log.d("MinkTrace", "resizeImageEx nHeightSize : " + nHeightSize);

		try {
			int nMaxWidth = nWidthSize;
			int nMaxHeight = nHeightSize;
			int scale = 1;
			int exifDegree = 0;

			Uri uri = Uri.fromFile(new File(sPath));
			String sRealPath = uri.getPath();
			ExifInterface exif = new ExifInterface(sRealPath);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// rotation of the picture as stored in its EXIF data
			exifDegree = exifOrientationToDegrees(exifOrientation);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, options);

			int nWidth = options.outWidth;
			int nHeight = options.outHeight;

			if (nWidth < nHeight)
			{
				nMaxWidth = nMaxHeight;
			}

			if ((nMaxWidth != 0) && ((nWidth > nMaxWidth) || (nHeight > nMaxWidth))) {
				// Integer division, used as inSampleSize; the decoder rounds it down to a power of
				// two, and the exact size is reached afterwards by createScaledBitmap.
				scale = Math.max(nWidth, nHeight)/ nMaxWidth;
			}

			// decode the real pixels, subsampled by the computed scale
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			options.inPurgeable = true;

			Log.d("MinkTrace", "scale : " + scale);

			File file = new File(sPath);
			Log.d("MinkTrace", "exists : " + file.exists());

			// A missing file leaves mBitmap as it was, while a failed decode sets it to null.
			if (file.exists()) {
				mBitmap = BitmapFactory.decodeFile(sPath, options);

				if (mBitmap == null) {
					return;
				}

				nWidth = options.outWidth;
				nHeight = options.outHeight;

				if (nMaxWidth != 0) {
					int nWidthTemp = 0;
					int nHeightTemp = 0;

					// the longer side becomes nMaxWidth, the other keeps the aspect ratio
					if (nWidth < nHeight) {
						nHeightTemp = nMaxWidth;
						nWidthTemp = nWidth - (int) (nWidth * (1.0 - (nMaxWidth * 1.0) / (nHeight * 1.0)));
					} else {
						nWidthTemp = nMaxWidth;
						nHeightTemp = nHeight - (int) (nHeight * (1.0 - (nMaxWidth * 1.0) / (nWidth * 1.0)));
					}

					mBitmap = Bitmap.createScaledBitmap(mBitmap, nWidthTemp, nHeightTemp, true);

					if (mBitmap == null) {
						return;
					}
				}

				Log.d("MinkTrace", "exifDegree : " + exifDegree);

				// The turn is applied after resizing, so for quarter turns width and height end
				// up swapped.
				if (exifDegree == 90 || exifDegree == 180 || exifDegree == 270)
					mBitmap = rotate(mBitmap, exifDegree);
			}
		} catch (Exception error) {
			Log.e("MinkError", "resizeImageEx Error : " + error.getMessage());
			throw new Exception(error);
		}
	}

    /**
     * Returns a rotated copy and recycles the source when a new bitmap is made; with degree 0, a
     * null source or an OutOfMemoryError, the source is returned unchanged and not recycled.
     */
    public Bitmap rotate(Bitmap src, int degree)
    {
        // Matrix object
        Matrix matrix = new Matrix();
        // Setting Rotate
        matrix.setRotate(degree);

        if (degree != 0 && src != null)
        {
            try
            {
                Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                if(src != dest)
                {
                    src.recycle();
                    src = dest;
                }
            }
            catch (OutOfMemoryError e)
            {
            }
        }
        return src;
    }

    /**
     * Only the three pure rotation tags map to degrees; mirrored and transposed orientations, like
     * unknown values, give 0.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
