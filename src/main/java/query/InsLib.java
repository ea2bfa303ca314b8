package query;

/**
 * The window's instance library, reset when a window is set up.
 */
public class InsLib {
	/** Resets the library for a new window; it holds no state of its own. */
	public static void reset() {
	}
}
