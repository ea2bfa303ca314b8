/*
 * Wraps another bitmap cache, passing reads, key listings and removals straight through, while put
 * locks the delegate, removes the first stored key that the comparator rates equal to the new key,
 * and then stores the image under the new key.
 */
package app.cache;

import android.graphics.Bitmap;

import app.bitmap.BitmapCache;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

public class SyncedBitmapCache implements BitmapCache {
    private final BitmapCache delegate;
    private final Comparator comparator;

    public SyncedBitmapCache(BitmapCache delegate, Comparator comparator) {
        this.delegate = delegate;
        this.comparator = comparator;
    }

    @Override
    public Bitmap get(String key) {
        return this.delegate.get(key);
    }

    @Override
    public boolean put(String key, Bitmap image) {
        // The lock is the delegate object itself, so the scan, removal and insert run as one step
        // only against other code that also synchronizes on that delegate; get, keys and remove
        // here take no lock.
        synchronized (delegate)
        {
            String remove = null;
            Iterator iterator = delegate.keys().iterator();
            while (iterator.hasNext()) {
                String candidate = (String) iterator.next();
                // The scan stops at the first match, so at most one older key is removed; for
                // example, with a case-insensitive comparator, putting "A" while "a" is stored
                // removes "a" and then stores "A".
                if (comparator.compare(key, candidate) == 0) {
                    remove = candidate;
                    break;
                }
            }

            if (remove != null) {
                delegate.remove(remove);
            }

            return delegate.put(key, image);
        }

    }

    @Override
    public Collection keys() {
        return delegate.keys();
    }

    @Override
    public Bitmap remove(String key) {
        return delegate.remove(key);
    }
}
