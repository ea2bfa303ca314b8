package app.progress;

import java.util.Vector;

/**
 * Holds the tasks that are running now, so that their number can be checked and all of them can
 * be stopped at once when a new form is opened.
 */
public class ListenerRegistry {

	private static final Vector listeners = new Vector();

	public static void addListener(Cancellable listener) {
		listeners.addElement(listener);
	}

	public static void removeListener(Cancellable listener) {
		listeners.removeElement(listener);
	}

	public static int count() {
		return listeners.size();
	}

	/**
	 * Tells every registered task to stop and empties the registry.
	 */
	public static void notifyAndClear() {
		Object[] pending;
		synchronized (listeners) {
			pending = listeners.toArray();
			listeners.removeAllElements();
		}
		for (Object listener : pending)
			((Cancellable) listener).cancelTask();
	}
}
