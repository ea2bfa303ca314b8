/*
 * Loads resource images by id into a static Hashtable shared by all instances, building each id's
 * holder once; ifLoaded returns this only once a pen is set.
 */
package drawing;

import com.calralix.core.jcore.util.BitmapCache;

import java.util.Hashtable;

public class PenCache {
	static Hashtable cache= new Hashtable();
	public app.layout.ImageHolder pen= null;

	public PenCache ifLoaded(){
		if( this.pen == null )
			return null;

		return this;
	}
	public  boolean loadPen( int id) {

		Object loaded = cache.get(""+id);
		if( loaded != null ){
			pen =(app.layout.ImageHolder)loaded ;
		}
		else {
			pen = new app.layout.ImageHolder( BitmapCache.loadResourceById( id));
			cache.put( ""+id, pen);

		}
		return true;
	}



}
