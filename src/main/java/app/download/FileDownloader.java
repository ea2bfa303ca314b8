/*
 * Downloads one URL to a local file on AsyncTask's thread pool and reports byte progress and a
 * FileResult to optional listeners. startDownload builds a DownloadTask whose doInBackground runs
 * fetchFile. Each chunk read publishes bytes-so-far and content length, which onProgressUpdate
 * forwards through reportProgress; onPostExecute passes the result to deliverResult. Listeners are
 * read only when a callback fires, so they can be set any time before then. I/O and interrupt
 * failures come back in the result's error instead of being thrown.
 */
package app.download;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileDownloader
{
    /**
     * Holds only the latest task, since each startDownload replaces it; getDownloadTask exposes it
     * so callers can cancel it or check its status.
     */
    DownloadTask downloadTask;
    private ProgressListener progressListener;
    private DownloadListener2 resultListener;

    public FileDownloader()
    {
    }

    public AsyncTask getDownloadTask()
    {
        return downloadTask;
    }

    /**
     * Index 0 of the params is the remote URL and index 1 the destination path; the thread-pool
     * executor lets several downloads run at once instead of one after another.
     */
    public void startDownload(String fileUrl, String localPath, ArrayList extraHeaders)
    {
        downloadTask = new DownloadTask(extraHeaders);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{fileUrl, localPath});
    }

    void deliverResult(FileResult request)
    {
        if (resultListener != null)
            resultListener.onResult(request);
    }

    /**
     * Total is -1 when the server reports no content length.
     */
    void reportProgress(long progress, long total)
    {
        if (progressListener != null)
            progressListener.onProgress(progress, total);
    }

    public void setResultListener(DownloadListener2 onResult)
    {
        resultListener = onResult;
    }

    public void setProgressListener(ProgressListener listener)
    {
        progressListener = listener;
    }

    private class DownloadTask extends AsyncTask
    {
        private WeakReference listRef;

        DownloadTask(ArrayList extraHeaders)
        {
            listRef = new WeakReference(extraHeaders);
        }

        protected FileResult download(String... urlList)
        {
            FileResult result = new FileResult();
            result = fetchFile(urlList);
            return result;
        }

        protected void handleResult(FileResult result)
        {
            deliverResult(result);
        }

        protected void handleProgress(Long... list)
        {
            reportProgress(list[0], list[1]);
        }

        /**
         * On success the result's file is set and error stays null; on failure error is set and
         * file stays null.
         */
        private FileResult fetchFile(String... urlList)
        {
            FileResult result = new FileResult();
            try
            {
                // Interruption during this 100 ms pause ends as an error result, like an I/O
                // failure.
                Thread.sleep(100L);
                // Spaces are escaped as %20 before encodeHangul runs.
                String remoteUrl = urlList[0].replaceAll(Pattern.quote(" "), "%20");
                // A malformed URL raises MalformedURLException, an IOException, so it also becomes
                // an error result.
                URL fileUrl = new URL(com.calralix.core.jcore.util.FileDownloader.encodeHangul(remoteUrl));

                URLConnection connection = fileUrl.openConnection(); // 다운로드 파일
                connection.connect();

                // getContentLength gives an int, -1 when the length is unknown; it is widened to
                // long to match total.
                long length = connection.getContentLength(); // 파일크기를 구함
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                // 내장 메모리에 뿌릴 경로와 이름 설정
                OutputStream outputStream = new FileOutputStream(urlList[1]);

                // Progress is published once per read; with a 2500-byte body read as 1024, 1024
                // and 452 bytes, reports are 1024, 2048 and 2500 of 2500.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(data)) != -1)
                {
                    total += count;
                    // Cancellation is checked before the chunk is written, so that chunk is
                    // dropped; bytes already written stay in the local file and the task returns
                    // null.
                    if (isCancelled())
                        return null;

                    publishProgress(new Long[]{total, length});

                    outputStream.write(data, 0, count);
                }

                outputStream.flush();  // 남아있는 데이터를 OutputStream에 출력
                outputStream.close();  // OutputSteam, inpmStream 닫기
                inputStream.close();

                result.file = new File(urlList[1]);
                return result;
            }
            catch(InterruptedException | IOException e)
            {
                e.printStackTrace();
                result.error = e;
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // executeOnExecutor received a String[], so the params array really is a String[] and
            // the cast holds.
            return download(((String[])objects));
        }

        @Override
        protected void onPostExecute(Object o)
        {
            handleResult(((FileResult)o));
        }

        @Override
        protected void onProgressUpdate(Object[] objectList)
        {
            // publishProgress was given a Long[] of {bytes so far, total}, which handleProgress
            // reads as [0] and [1].
            handleProgress((Long[])objectList);
        }
    }
}
