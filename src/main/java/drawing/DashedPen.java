/*
 * Configures an Android Paint for stroking, picking a dash pattern from a shared table by the
 * width field.
 */
package drawing;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.Log;

import app.geom.TimedValue;

import com.calralix.core.jcore.D;

public class DashedPen extends PenAttributes {

	public DashedPen( int width, int style, TimedValue color_value ){
		this.width = width;
		this.cap = style;
		this.phase = color_value.startTime;


	}

	public DashedPen( int width , int style, long color ){
		this.width = width;
		this.cap = style;
		this.phase = color;

	}

	public DashedPen self(){
		return this;
	}

	public static  DashedPen fromObject( Object loaded ){


		return null;
	}

	public Paint apply( Paint pen){

		pen.setAntiAlias(true);
		// Cleared first so a reused Paint keeps no dash from an earlier call.
		pen.setPathEffect( null);

		// values 0 and 5 draw a plain stroke, 1..4 pick a dash pattern
		if( width == 5  || width == 0 )
			pen.setStyle(Paint.Style.STROKE);
		else if( width > 0 && width < 5 ){
			try{

				// Width 3, for example, selects the 10-on, 3-off, 3-on, 3-off pattern; these
				// widths leave the Paint's style unchanged.
				pen.setPathEffect( dashEffects[width]);
			}
			catch ( Exception e ){
				Log.d( "appcore","nPenStyle:" +width);
				D.err(e);
			}
		}

		return pen;
	}

	/**
	 * Slot 0 is empty so widths 1 to 4 index directly; each array alternates on and off lengths.
	 */
	static final DashPathEffect[] dashEffects = new DashPathEffect[]{null,

			new DashPathEffect( new float[]{10, 3  }, 0 ) ,
			new DashPathEffect( new float[]{3, 3  }, 0 ) ,
			new DashPathEffect( new float[]{10, 3 , 3, 3 }, 0)	,
			new DashPathEffect( new float[]{ 10, 3 , 3, 3, 3, 3 }, 0)


	};

	public DashedPen(PenAttributes src) {
		this.width = src.width ;
		this.cap = src.cap;

		this.phase =src.phase ;
	}

}
