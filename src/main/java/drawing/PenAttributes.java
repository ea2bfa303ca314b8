/*
 * Plain pen fields shared by the pen classes; the copy constructor copies all six.
 */
package drawing;

public class PenAttributes{

	public long phase = 0;
	public int width = 8;
	public int style = 5;
	public long color = 0;
	public int cap = 0;
	public int mode = 2;


	public void setStyleAndColor( int style, long color){

		this.style=style;
		this.color=color;


	}
	public PenAttributes(){

	}

	public PenAttributes(PenAttributes src){
		this.phase = src.phase;


		this.width= src.width;
		this.color= src.color;
		this.style = src.style;
		this.cap  = src.cap;
		this.mode = src.mode;

	}

	/**
	 * Style goes into cap and color into phase, as in DashedPen's constructors; the style and
	 * color fields are left as they are.
	 */
	public void setAttributes( int width, int style, long color)
	{


		this.width=width;
		this.cap = style;
		this.phase =color;



	}

	public DashedPen toDashedPen(){
		return new DashedPen( this);
	}
}
