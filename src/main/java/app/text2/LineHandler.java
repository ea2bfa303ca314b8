package app.text2;

/**
 * Receives the error of a failed ActionContext.open (the error object passed along with the open
 * call).
 */
public class LineHandler {
	public Exception error;
}
