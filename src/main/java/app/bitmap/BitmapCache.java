/*
 * Declares a string-keyed store of bitmaps with lookup, insertion, key listing and removal.
 */
package app.bitmap;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache
{
 public Bitmap get(String key);
 public boolean put(String key, Bitmap bm);
 public Collection keys();
 public Bitmap remove(String key);
}
