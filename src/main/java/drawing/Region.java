/*
 * Holds an offset, width and height read from a StatusRecord, plus a bounds record that copies
 * duplicate into their own instance.
 */
package drawing;

import app.geom.StatusRecord;

public class Region {

	public long offset = 0;

	public StatusRecord bounds;
	public int width;
	public int height;


	public Region(){
		bounds = new StatusRecord();
		width = height =0;
	}

	public boolean loadFrom( StatusRecord bounds){
		readRect( bounds);
		return true;
	}

	public boolean isValid() {

		return true;
	}

	public long getOffset() {


		return offset;
	}

	public Region( Region src){

		bounds = new StatusRecord();
		width = height =0;

		this.offset = src.offset;
		this.bounds.copyFrom( src.bounds);
		this.width = src.width;
		this.height = src.height;
	}

	private void readRect( StatusRecord src){

		// startTime becomes offset, size is cast to int for width, and flagA gives height; bounds
		// itself is not updated here.
		offset = src.startTime ;
		width = (int)src.size ;
		height = src.flagA;
	}

	public void copyFrom( Region src) {

		offset = src.offset ;
		bounds.copyFrom( src.bounds);
		width = src.width;
		height = src.height;

	}


}
