/*
 * Pen attributes that start with style 0; reset sets style 5 and color 0, and an optional PenCache
 * can be kept.
 */
package drawing;

public class DefaultPen extends PenAttributes	 {

	PenCache cache = null;

	public DefaultPen() {
		this.style = 0;

	}
	public DefaultPen( long _color) {
		this();

		this.style = 0;
		super.color =_color;

	}
	public DefaultPen(PenCache cache) {
		this();
		this.cache = cache;


	}

	public void reset(){
		style = 5;
		color =0;
	}




}
