package app.download;

/**
 * Receives the result of a FileDownloader download on the main thread.
 */
public interface DownloadListener2
{
    public void onResult(FileResult result);
}
