package app.progress;

/**
 * Receives the progress of a running download: the message parts to show and the number of
 * steps.
 */
public interface ProgressCallback {

	public void updateMessage(String[] value);

	public void setMax(int nMax);
}
