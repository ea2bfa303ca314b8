/*
 * Records finger strokes as an ordered list of vertices, draws them as line segments, and exports
 * them as text or as images. Touch events append vertices: a down event starts a stroke and each
 * move event adds a point joined to the one before it. onDraw redraws only the segments whose
 * bounds meet the clip area, using GetLineRect, which touch handling also uses to invalidate just
 * the newest segment. The text form built by getPictureData is parsed back by
 * setPictureDataAndDraw and by both clearOneLine methods, so all of them share and rewrite the
 * Picture list.
 */
package com.dalvevan.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalvevan.comm.BmpMonochromeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SignatureView extends ImageView {
	
	/**
	 * When false, onTouchEvent returns false at once and no vertices are recorded.
	 */
	Boolean mbEnabled = true;
	/**
	 * Set by setSignImage; makes onDraw paint an opaque white background instead of a transparent
	 * one.
	 */
	Boolean mbSignImage = false;
	/**
	 * A vertex with Draw false starts a stroke; a vertex with Draw true is joined to the previous
	 * entry, so onDraw and GetLineRect read index i-1 for it.
	 */
	ArrayList<Vertex> Picture;					
	Paint mPntBack=null, mPntFore=null, mPntTransBack = new Paint();
	Canvas mCanvas = null; 
	final int STROKE_WIDTH = 5; //fore ground 두께 값
	Path[][] arPath;
	
	public SignatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeControls();
	}

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeControls();
	}

	public SignatureView(Context context) {
		super(context);
		initializeControls();
	}

public class Vertex {
		Vertex(int _x, int _y, boolean _Draw) {
			x = _x;
			y = _y;
			Draw = _Draw;
		}

		boolean Draw;
		int x;
		int y;
	}
int m_nX = 0;
int m_nY = 0;

/**
 * Builds "width,height" followed by one "|"-prefixed group per stroke, with points written "x,y"
 * and joined by "^". Example: down at (10,20), then a move to (15,25) in a 300x300 view gives
 * "300,300|10,20^15,25". The save handler in SignActivity rejects results shorter than 100 or
 * longer than 3000 characters.
 */
public String getPictureData() {
	String result = "";
	result = getWidth() + "," + getHeight();
	for (int i = 0; i < Picture.size(); i++) {
		if (Picture.get(i).Draw == false) {
			// Drops the "^" left after the previous stroke's last point, so strokes are separated
			// by "|" alone.
			if (result.lastIndexOf("^") == result.length() - 1)// 끝에 ^가 있으면 삭제 한다.
			{
				result = result.substring(0, result.length() - 1);
			}

			result += "|";
		}
		result += Picture.get(i).x + "," + Picture.get(i).y + "^";

	}
	return result.substring(0, result.length() - 1) ;

}

public int getCountPictureData() {
	try {
		if( Picture != null)
			return Picture.size();
	} catch (Exception e) {
	}
	return 0;
}

/**
 * Field 0 is the size header and is skipped by starting at i = 1; in each stroke the first point
 * gets Draw false and the rest true, restoring stroke breaks. A non-numeric coordinate makes
 * parseInt throw.
 */
public void setPictureDataAndDraw(String strPicture) {

	Picture.clear();
	m_nX = 0;
	m_nY = 0;

	String[] strSeparate, strItems, strPoints;
	strSeparate = strPicture.split("\\|");
	if (strSeparate.length > 0) {
		for (int i = 1; i < strSeparate.length; i++) {
			strPoints = strSeparate[i].toString().split("\\^");

			for (int k = 0; k < strPoints.length; k++) {
				strItems = strPoints[k].split("\\,");
				Picture.add(new Vertex(Integer.parseInt(strItems[0]
						.toString()), Integer.parseInt(strItems[1].toString()),
						k != 0));
			}
		}
	}

	invalidate();// Redraw

}


/**
 * Rebuilds the list from every stroke except the last; with fewer than two strokes the split has
 * at most two fields and the list stays empty. If the given string is longer than the new
 * encoding, the saved copy is put back and no redraw happens; otherwise the view redraws.
 */
public void clearOneLine(String strPictureData) {

	ArrayList<Vertex> savedPicture = new ArrayList<Vertex>();
	savedPicture = (ArrayList<Vertex>) Picture.clone();
	String strOriginPictureData = "";
	strOriginPictureData = getPictureData();
	String[] strSeparate, strItems, strPoints;
	strSeparate = strOriginPictureData.split("\\|");
	Picture.clear();
	if (strSeparate.length > 2) {
		for (int i = 1; i < strSeparate.length - 1; i++) {
			strPoints = strSeparate[i].toString().split("\\^");

			for (int k = 0; k < strPoints.length; k++) {
				strItems = strPoints[k].split("\\,");
				Picture.add(new Vertex(Integer.parseInt(strItems[0]
						.toString()), Integer.parseInt(strItems[1].toString()),
						k != 0));
			}
		}
	}
	if (strPictureData.length() > getPictureData().length()) {
		Picture = (ArrayList<Vertex>) savedPicture.clone();
	} else {
		invalidate();
	}

}

/**
 * Same last-stroke removal as the overload above, but it always keeps the shortened list and
 * redraws.
 */
public void clearOneLine() {
	String strOriginPictureData = "";
	strOriginPictureData = getPictureData();
	String[] strSeparate, strItems, strPoints;
	strSeparate = strOriginPictureData.split("\\|");
	Picture.clear();
	if (strSeparate.length > 2) {
		for (int i = 1; i < strSeparate.length - 1; i++) {
			strPoints = strSeparate[i].toString().split("\\^");

			for (int k = 0; k < strPoints.length; k++) {
				strItems = strPoints[k].split("\\,");
				Picture.add(new Vertex(Integer.parseInt(strItems[0]
						.toString()), Integer.parseInt(strItems[1].toString()),
						k != 0));
			}
		}
	}
	invalidate();
}

private void initializeControls() {
	// Lets getSignatureImageByte and getBase64BMPWithSignatureImageByte read a bitmap from
	// getDrawingCache.
	this.setDrawingCacheEnabled(true);
	
	Picture = new ArrayList<Vertex>();
	
	//back 컬러 만들어 놓기	
	mPntBack = new Paint();
	mPntBack.setColor(Color.WHITE);
	
	mPntTransBack  = new Paint();
	mPntTransBack.setColor(Color.TRANSPARENT);
	
	mPntFore = new Paint();
	mPntFore.setColor(Color.BLACK);
	mPntFore.setStrokeWidth(STROKE_WIDTH);
	
	mPntFore.setAntiAlias(true);// 부드러운 그림 세팅
	
	int nX,nY,nKey;
 	int nLineHeight = 70;
 	int nLineWidth=70;

	arPath = new Path[5][5];
	for (nX = 0; nX < 5; nX++) 
	{
		for (nY = 0; nY < 5; nY++) 
		{
			arPath[nX][nY] = new Path();
			arPath[nX][nY].moveTo(nX * nLineWidth, nY * nLineHeight);
			// Each path starts at (nX*70, nY*70) and draws segments of length 2*nKey, turning by
			// nKey % 4: 32 goes right 64, 31 down 62, 30 left 60, 29 up 58, and so on, shrinking
			// into a square spiral.
			for (nKey = 32; nKey > 1; nKey--) 
			{
				switch (nKey % 4) {

				case 0:
					arPath[nX][nY].rLineTo(nKey * 2, 0);
					break;
				case 1:
					arPath[nX][nY].rLineTo(0, -nKey * 2);
					break;
				case 2:
					arPath[nX][nY].rLineTo(-nKey * 2, 0);
					break;
				case 3:
					arPath[nX][nY].rLineTo(0, nKey * 2);
					break;
				}
			}
		}
	}
}

@Override
public void setEnabled(boolean enabled)
{
	mbEnabled = enabled;
	super.setEnabled(enabled);
}

public void setSignImage(){
	mbSignImage = true;
}

@Override
public void onDraw(Canvas canvas)
{
	// The clip bounds limit redrawing to the area invalidated by onTouchEvent, so unchanged
	// segments outside it are skipped.
	Rect rc = canvas.getClipBounds();	

	if(mbSignImage)//이미지보고 사인할때
	{				
		canvas.drawRect(0,0, getWidth(), getHeight(), mPntBack);
		mPntFore.setStrokeWidth(STROKE_WIDTH);
	}else
		canvas.drawRect(0,0, getWidth(), getHeight(), mPntTransBack);
	
	for(int i = 0;i < Picture.size();i++)
	{
		if(Picture.get(i).Draw)
			if (Rect.intersects(rc, GetLineRect(i)))
						canvas.drawLine(Picture.get(i-1).x,Picture.get(i-1).y,Picture.get(i).x,Picture.get(i).y, mPntFore);
			
	}

}

@Override
public boolean onTouchEvent(MotionEvent event)
{
	
	if(mbEnabled == false)
		return false;

	
	// Returning true on the down event keeps the following move events of the same gesture coming
	// to this view; other actions return false.
	if(event.getAction()==MotionEvent.ACTION_DOWN)
	{
		Picture.add(new Vertex((int)event.getX(),(int)event.getY(),false));///start point setting   
		return true;
	}

	if(event.getAction()==MotionEvent.ACTION_MOVE)
	{
		Picture.add(new Vertex((int)event.getX(),(int)event.getY(),true));
		// Invalidates only the box around the segment just added instead of the whole view.
		invalidate(GetLineRect(Picture.size() -1));
		return true;
	}
	return false;

}

/**
 * Bounding box of the segment from nEnd-1 to nEnd, padded by 2 on the left and top and 3 on the
 * right and bottom to cover the stroke width. Example: (10,20) to (15,12) gives (8,10,18,23). nEnd
 * must be at least 1.
 */
Rect GetLineRect(int nEnd)
{
	Rect rc = new Rect();
	Vertex a = Picture.get(nEnd - 1);
	Vertex b = Picture.get(nEnd);
	rc.set(Math.min(b.x, a.x) - 2, Math.min(b.y, a.y) - 2, Math.max(b.x, a.x) + 3, Math.max(b.y, a.y) + 3);
	return rc;
}

public void clearSign()
{
	Picture.clear();
	invalidate();
}
 public byte[] getSignatureImageByte()
{
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	setDrawingCacheEnabled(true);
	getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, bos);
	return bos.toByteArray();
}

/**
 * Scales the drawing cache to 100x50 without filtering and hands it to BmpMonochromeUtil.save; any
 * exception leaves the result "".
 */
public String getBase64BMPWithSignatureImageByte() 
 {
	String strBase64BMP = "";
	try
	{
		setDrawingCacheEnabled(true);
		Bitmap bitmapScale = Bitmap.createScaledBitmap(this.getDrawingCache(), 100, 50, false);
		BmpMonochromeUtil bmpMonoUtil = new BmpMonochromeUtil();
		strBase64BMP =  bmpMonoUtil.save(bitmapScale);		
	}catch( Exception e ){}
	
	return strBase64BMP;
 }

/**
 * Renders the view into a new ARGB bitmap of its measured size, keeps that size when nImageSize is
 * 0 or scales to an nImageSize square, then writes a PNG. Returns "" on success or the exception
 * message, which SignActivity shows as the error.
 */
public String makeSignatureImage(String strPath, int nImageSize)
{
	try 
	{
		setDrawingCacheEnabled(true);
		
		buildDrawingCache(true);
		
		Bitmap bmDraw = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas mC = new Canvas(bmDraw);
			
		draw(mC);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Bitmap scaledBitmap = null;
		
		
		if( nImageSize == 0)
			scaledBitmap = Bitmap.createScaledBitmap(bmDraw, bmDraw.getWidth(), bmDraw.getHeight(), false);
		else
			scaledBitmap = Bitmap.createScaledBitmap(bmDraw, nImageSize, nImageSize, false);
		
		scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		
		// write the bytes in file
		try {
			File f = new File(strPath);
			f.delete();// 같은 파일명으로 새로 저장시 이전값이 초기화되지 않음을 방지
			FileOutputStream fs = new FileOutputStream(f, false);
			fs.write(bos.toByteArray());
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();			
		}
		
		return "";
	} 
	catch (Exception e)
	{
		e.printStackTrace();
		return e.getMessage();
	}
	
}

/**
 * Like makeSignatureImage, but always keeps the view's current width and height, skips the delete
 * before writing, and turns the drawing cache off after a successful write.
 */
public String makeSignatureImageEx(String strPath, int nImageSize)
{
	try 
	{
		setDrawingCacheEnabled(true);
		
		buildDrawingCache(true);
		
		Bitmap bmDraw = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas mC = new Canvas(bmDraw);
			
		draw(mC);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Bitmap scaledBitmap = null;
		
		scaledBitmap = Bitmap.createScaledBitmap(bmDraw, getWidth(), getHeight(), false);

		
		scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		
		// write the bytes in file
		try {
			File f = new File(strPath);
			FileOutputStream fs = new FileOutputStream(f, false);
			fs.write(bos.toByteArray());
			fs.close();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();			
		}
		
		setDrawingCacheEnabled(false);
		
		return "";
	} 
	catch (Exception e)
	{
		e.printStackTrace();
		return e.getMessage();
	}
	
}

/**
 * Returns the rendered view as a bitmap at its current size, or null if any step throws.
 */
public Bitmap makeSignatureImageBitmap()
{
	try 
	{
		setDrawingCacheEnabled(true);
		
		buildDrawingCache(true);
		 
		Bitmap bmDraw = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas mC = new Canvas(bmDraw);
			
		 
		draw(mC);
		
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmDraw, getWidth(), getHeight(), false);
		
		setDrawingCacheEnabled(false);
				
		return scaledBitmap;
	} 
	catch (Exception e)
	{
		e.printStackTrace();
		return null;
	}
	
}

/**
 * True only when more than 20 vertices are recorded; 21 vertices pass, 20 do not.
 */
public boolean isExistSign()
{
	boolean blCheck = false;
	
	if(  20 < Picture.size() )
		blCheck = true;
	
	return blCheck;
	
}

}
