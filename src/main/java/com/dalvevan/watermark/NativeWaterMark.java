/*
 * Draws its text as a rotated, translucent watermark instead of normal TextView text. Settings
 * come either from direct parameters or from a pipe-separated string, and are kept in fields that
 * onDraw and its helpers read. onDraw chooses between three layouts. With spacing yH below 1, it
 * draws one centered line. Otherwise it draws a vertical series of lines yH apart, or, when the
 * "all" flag is set, several such series offset sideways to tile the view.
 */
package com.dalvevan.watermark;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import java.util.Vector;

public class NativeWaterMark extends TextView
{	
	int r;
	int g;
	int b;
	int x;
	int y;
	int angle;
	int transparency;
	String data = "";
	int yH = -1;
	boolean all = false;
	int fSize = 0;
	String posY = "0";
	int crossH = 0;
	
	/**
	 * t is the text size in dp, and per is the alpha (0 to 255) later passed to Color.argb.
	 */
	public NativeWaterMark(Context context,int r,int g,int b,int t,int tx,int ty,int ang,int per,String _data)
	{
		super(context);
		SetData(r, g, b, t, tx, ty, ang, per, _data);
	}
	
	public int getPx(float dp)
	{
	    final float scale = getResources().getDisplayMetrics().density;
	    // Converts dp to px with rounding. Example: 10 dp at density 2.75 gives 27.5 + 0.5, which
	    // becomes 28.
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Unlike the string overload, this one neither invalidates nor changes visibility. x and y are
	 * recomputed on every draw anyway.
	 */
	public void SetData(int r,int g,int b,int t,int tx,int ty,int ang,int per,String _data)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		super.setTextSize(0,getPx(t)); 
		x = tx;
		y = ty;
		angle = ang;
		transparency = per;
		data = _data;
	}
	public void SetData(String _data)
	{
		SetData(_data,0);
	}
	public void SetData(String _data,float pxsize)
	{
		all = false;
		// Expected fields are: index 1 "r^g^b", 2 size in dp, 3 "all", 4 angle in degrees, 5
		// alpha, 6 text, and an optional 7 spacing in dp. Index 0 is not read, and fewer than
		// seven fields throws.
		String iDatas[] = _data.split("\\|");
		String iColors = iDatas[1];
		String iTextsize = iDatas[2];
		String iIsAll = iDatas[3];
		String iAngle = iDatas[4];
		String iTransparency = iDatas[5];
		String iData = iDatas[6];
		String iYH = "0"; 
		if (iDatas.length > 7)
			iYH = iDatas[7];
		
		
		String []colors = iColors.split("\\^");
		r = GetIntVal(colors[0]);
		g = GetIntVal(colors[1]);
		b = GetIntVal(colors[2]);
		
		if (iIsAll.equalsIgnoreCase("all"))
			all = true;
		
		// A pxsize of 0 means the dp size from the string is used.
		if (0.0 == pxsize)
		{
			super.setTextSize(0,getPx(Float.parseFloat(iTextsize)));
		}else
		{
			super.setTextSize(0,pxsize); 
		}
		
		// A missing or unparsable spacing gives 0, which selects single-line mode in onDraw.
		yH = getPx(GetIntVal(iYH));
		
	
		
		angle = GetIntVal(iAngle);
		transparency = GetIntVal(iTransparency);
		data = iData;
		
		

		this.setVisibility(VISIBLE);
		
		invalidate();
	}
	public void SetHide()
	{
		this.setVisibility(INVISIBLE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.save(); 
		Paint paint = new Paint();
		paint.setTextSize(getTextSize()); 
		paint.setPathEffect(null);
		paint.setColor(Color.argb(transparency, r, g, b));
		paint.getFontMetricsInt();
		paint.setStyle(Paint.Style.FILL);
		
		Rect bounds = new Rect();
		paint.getTextBounds(data, 0, data.length(), bounds);
		
		// Centers the text bounds. Example: width 400 and text width 100 give x 150. Adding the
		// height then puts the baseline at the bottom of the centered box.
		x = (getWidth() - bounds.width()) / 2; 
		y = (getHeight() - bounds.height()) / 2 ; 
		
		y = y + bounds.height();
		if (yH < 1)
		{
			onDrawLine(canvas,getWidth()/2,getHeight()/2);
		}else
		{
			if (all)
			{
				int cnt;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					// Example: length 800, text height 20 and yH 60 give 800/80 + 1 = 11,
					// producing rows -11 through 11.
					cnt = getWidth() / (bounds.height() + yH) + 1;
				}else
				{
					cnt = getHeight() / (bounds.height() + yH) + 1;
				}
				Vector rows = new Vector<>();
				for(int i = cnt; i > 0; i--)
					rows.add(-i);
				rows.add(0);
				for(int i = 1; i <= cnt; i++)
					rows.add(i);
				
				int cY;
				for(Object row : rows)
				{				
					// This value becomes the text x position. Each row step shifts it by the text
					// width plus three text sizes.
					cY = x+(bounds.width()*(Integer)row) + (int) (getTextSize()*3 * (Integer)row);
					DrawRowAll(canvas,bounds,getWidth()/2,cY,(Integer)row);
				}
			}else
			{
				int cY = getWidth() / 2 ;
				double dangle = Math.toRadians(angle);
				
				// Example: at 30° with text width 200, calY is 0.5 × 100 = 50, so the first line
				// starts 50 px higher.
				double crossH = Math.sin(dangle);				
				
				double calY = crossH * ((bounds.width()/2));
				// 회전으로 생기는 높이만큼 시작 위치를 올린다
				for(int size = yH - (int) calY; size < getHeight()*2; size += yH)
				{
					onDrawLineMulti(canvas,cY,size);
				}
			}
		}
	}
	
	private void DrawRowAll(Canvas canvas,Rect bounds,int cX,int cY,int yPos)
	{
		double dangle = Math.toRadians(angle);
		double sinAngle = Math.sin(dangle);
		double calY = sinAngle * ((bounds.width()/2));
		// Row n starts at yH × (n − 1) − calY, so negative rows begin above the view.
		for(int size = yH*yPos-yH-(int) calY; size < getHeight()*2; size += yH)
		{
			onDrawLineMulti(canvas,cX,size,cY,crossH);
		}		
	}
	
	protected void onDrawLine(Canvas canvas,int pivotPointX,int pivotPointY) 
	{
		canvas.save(); 
		Paint paint = new Paint();
		paint.setTextSize(getTextSize()); 
		paint.setPathEffect(null);
		paint.setColor(Color.argb(transparency, r, g, b));
		paint.getFontMetricsInt();
		paint.setStyle(Paint.Style.FILL);
		// Rotating by −angle around the pivot tilts the text counterclockwise for a positive
		// angle.
		canvas.rotate(-angle,pivotPointX,pivotPointY);
		canvas.drawText(data, x, y, paint);
		canvas.restore();
	}
	
	
	protected void onDrawLineMulti(Canvas canvas,int pivotPointX,int pivotPointY) 
	{
		onDrawLineMulti(canvas,pivotPointX,pivotPointY,x,0);
	}
	
	protected void onDrawLineMulti(Canvas canvas,int pivotPointX,int pivotPointY,int a_x,int crossH) 
	{
		canvas.save(); 
		Paint paint = new Paint();
		paint.setTextSize(getTextSize()); 
		paint.setPathEffect(null);
		paint.setColor(Color.argb(transparency, r, g, b));
		paint.getFontMetricsInt();
		paint.setStyle(Paint.Style.FILL);
		canvas.rotate(-angle,pivotPointX,pivotPointY);
		canvas.drawText(data, a_x, pivotPointY-crossH, paint);
		canvas.restore();
	}
	
	private int GetIntVal(String v)
	{
		int ret = 0;
		try
		{
			// Null, blank or non-numeric input gives 0.
			ret = Integer.parseInt(v.trim());
		}catch(Exception ignored)
		{
			ret = 0;
		}
		
		return ret;
	}
}
