package app.progress;

/**
 * A running task that can be told to stop.
 */
public interface Cancellable {

	public void cancelTask();
}
