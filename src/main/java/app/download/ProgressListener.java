package app.download;

/**
 * Receives the bytes downloaded so far and the total (-1 when the server gives no content
 * length) on the main thread.
 */
public interface ProgressListener
{
    public void onProgress(long progress, long total);
}
