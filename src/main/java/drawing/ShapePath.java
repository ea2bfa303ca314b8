/*
 * Path subclass that adds polygons, rectangles and rounded rectangles after converting coordinates
 * to display units through MyBuilderCoreView.
 */
package drawing;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import app.common.Point2;
import app.layout.RectBox;

import com.calralix.core.jcore.MyBuilderCoreView;

public class ShapePath extends Path {

	public ShapePath( ) {
		super();

	}

	public boolean addRegionStub( int nRect, int dwReserved, int sizeBuffer, int BufferPtr) {
		Log.d("appcore", "CRgn 구현안됨3");
		return true;
	}

	/**
	 * Needs around[0] non-null and nCount within the array; stops at the first null point, then
	 * closes back to the first point; nFillMode is unused.
	 */
	public boolean addPolygon( Point2[] around, int nCount, int nFillMode){
		this.moveTo( MyBuilderCoreView.pxToDip( around[0].getX()), MyBuilderCoreView.pxToDip( around[0].getY()));
		for( int i=1; i < nCount; i++ ){
			if( around[i] == null)
				break;


			this.lineTo( MyBuilderCoreView.pxToDip( around[i].getX()), MyBuilderCoreView.pxToDip( around[i].getY()));

		}
		this.lineTo( MyBuilderCoreView.pxToDip( around[0].getX()), MyBuilderCoreView.pxToDip( around[0].getY()));

		return true;
	}

	public boolean addRectRegion( RectBox rect) {
		super.addRect( new RectF( MyBuilderCoreView.toDisplay(rect).getRect()), android.graphics.Path.Direction.CW);

		return true;
	}
	public boolean addRoundRectRegion(  int x1, int y1, int x2, int y2, int arc_x, int arc_y ) {

		RectBox rect = new RectBox(x1, y1, x2, y2);
		// Halved because the Path takes corner radii: an arc that converts to 20 gives a radius of
		// 10.
		arc_x = MyBuilderCoreView.toDisplay(arc_x)/2;
		arc_y = MyBuilderCoreView.toDisplay(arc_y)/2;

		// Eight values give the x and y radius for each of the four corners, all equal here.
		float[] arc= new float[]{ arc_x, arc_y, arc_x, arc_y, arc_x, arc_y, arc_x, arc_y };
		super.addRoundRect( new RectF( MyBuilderCoreView.toDisplay(rect).getRect()), arc, android.graphics.Path.Direction.CW);


		return true;
	}

	public boolean isValid() {

		return true;
	}
}
