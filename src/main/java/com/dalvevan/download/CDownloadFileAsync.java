/*
 * Downloads one file over HTTP on a background thread into a folder under the app's external files
 * directory, with a dialog on screen while it runs. The arguments are, in order, the folder name,
 * the file name and the URL. onPreExecute picks a horizontal percentage bar or an indeterminate
 * message dialog. doInBackground sends a GET with configured headers and the global cookie,
 * streams the body to disk and publishes percentages. onProgressUpdate moves the bar and sends
 * DOWNLOAD_COMPLETE to the handler on "100"; any failure sends DOWNLOAD_FILESIZE_ERROR instead.
 * Both dialogs and the title are static, so they are shared by every instance.
 */
package com.dalvevan.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CGlobalCookie;
import com.dalvevan.comm.CMinkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CDownloadFileAsync extends AsyncTask<String, String, String> {
    /** Progress dialog type */
    public static final int DIALOG_DOWNLOAD_PROGRESS        = 0;
    /**
     * Static, so a later task's showProgressDialog first dismisses the bar left by an earlier one.
     */
    private static ProgressDialog mProgressDialog = null;
    
    /**
     * Message "what" codes sent to m_handler: 10000 after a finished download, 10001 for any
     * failure, not only size problems.
     */
    private static int DOWNLOAD_COMPLETE = 10000;
    private static int DOWNLOAD_FILESIZE_ERROR = 10001;
    
    Context m_context = null;
    Handler m_handler = null;
    
    /**
     * Static, so setDownDialogMsg on one instance changes the title for every later task; it must
     * be called before execute to affect this task's dialog.
     */
    private static String m_sDialogTitle = "Download...";
    
    public CDownloadFileAsync(Context context, Handler handler) {
        this.m_context = context;
        this.m_handler = handler;
    }
    
    public void setDownDialogMsg(String title) {
        m_sDialogTitle = title;
    }
    
    
    /**
     * Before starting background thread
     * Show Progress Bar Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Style 0 shows a horizontal bar that receives percentages; any other value shows an
        // indeterminate dialog that never shows a percentage.
        if (GlobalCommonData.instance().getApkDownDialogStyle() == 0) {
            showProgressDialog();
        }
        else {
            showDialog();
        }
    }

    
    
    /**
     * Downloading file in background thread
     * */
    @Override
    protected String doInBackground(String... f_url) {
        HttpURLConnection connection = null;
        
        try {
            // Needs at least three arguments; with fewer, the index error is caught below and the
            // error code is sent.
            CMinkLogMan.WriteT("file 1 :: " + f_url[0]);
            CMinkLogMan.WriteT("file  2:: " + f_url[1]);
            CMinkLogMan.WriteT("file  3:: " + f_url[2]);
            String sDSDCardPath = m_context.getExternalFilesDir(null) + "/";
            File file = new File(sDSDCardPath + f_url[0]);
            
            // mkdir creates only one level, so f_url[0] must name a folder whose parent exists;
            // otherwise opening the output file throws and the error code is sent.
            if(!file.exists()){
                file.mkdir();
            }
            
            URL url = new URL(f_url[2]);
            
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setInstanceFollowRedirects(true);
               
            // The header string has the form "name=value&name=value"; "A=1&B=2" sets request
            // headers A: 1 and B: 2.
            String sHttpHeaders = GlobalCommonData.instance().getHttpheader();
            if (false == TextUtils.isEmpty(sHttpHeaders)) {
                Map<String, String> mapHttpHeader = getQueryMap(sHttpHeaders);
                if(!mapHttpHeader.isEmpty()) {
                    Set<String> setHeadName = mapHttpHeader.keySet();
                    Iterator<String> iterName = setHeadName.iterator();
                    while (iterName.hasNext()) {
                        String sName = iterName.next();
                        connection.setRequestProperty(sName, mapHttpHeader.get(sName));
                    }
                }
            }

            CMinkLogMan.WriteT("CDownloadFileAsync::mHttpHeader = " + sHttpHeaders);
            
            // The shared cookie is attached only when it is non-null and non-empty.
            String sCookie = CGlobalCookie.getCookie();
            if(sCookie != null && !sCookie.equals(""))
                connection.setRequestProperty("Cookie", sCookie);

            connection.connect();
            
            String contentType = connection.getContentType();
            int responsecode = connection.getResponseCode();
            CMinkLogMan.WriteT("ANDRO_ASYNC getResponseCode : "+responsecode);
            
            // getContentLength gives -1 when the server sends no length; then the loop publishes
            // nothing and only the final 100 arrives.
            int lengthOfFile = connection.getContentLength();
            CMinkLogMan.WriteT("ANDRO_ASYNC Lenght of file: " + lengthOfFile);

            // Only 200 writes a file; a redirect is followed first, and any other final code sends
            // the error code without creating the output file.
            if(responsecode == HttpURLConnection.HTTP_OK){
                // download the file
                OutputStream output = new FileOutputStream(new File(file, f_url[1]));
                InputStream input = new BufferedInputStream(connection.getInputStream());
                
                byte data[] = new byte[4096];
                long total = 0;
                int count = 0;
                boolean bComplete = false;
                
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lengthOfFile > 0) {
                        // The multiplication is done in long so large files do not overflow; 2048
                        // of 8192 bytes gives 204800 / 8192 = 25. A 100 is held back here because
                        // onProgressUpdate would report completion before the file is flushed and
                        // closed.
                        int per = (int) ((total * 100) / lengthOfFile);
                        if (per == 100) {
                            bComplete = true;
                        } else {
                            publishProgress("" + per);
                        }
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }
                
                // flushing output
                output.flush();
                
                // closing streams
                output.close();
                input.close();
                
                // A 100 is published only after the file is written and closed, also when the
                // length was unknown, since only a 100 triggers the completion message.
                publishProgress("100");
            }
            else{
                // A non-200 response is reported with the same code as an exception.
                m_handler.sendEmptyMessage(DOWNLOAD_FILESIZE_ERROR);
            }
        } catch (Exception e) {
            // Catches every exception, including a bad URL, a missing argument and I/O errors
            // during the copy.
            CMinkLogMan.WriteE(-4404, "apk doInBackground ..... " + e.toString());
            m_handler.sendEmptyMessage(DOWNLOAD_FILESIZE_ERROR);
        }finally{
            if (connection != null) {
                // Runs on every path, including success, a non-200 response and exceptions.
                connection.disconnect();
            }
        }
        
        // The result is always null, and onPostExecute ignores it.
        return null;
    }
    
    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        Log.d("ANDRO_ASYNC", progress[0]);
        // Runs on the UI thread. In the indeterminate style only the check for 100 below has an
        // effect.
        if (GlobalCommonData.instance().getApkDownDialogStyle() == 0) {
            if(mProgressDialog != null)
                mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        
        // The value is a string built from an int in doInBackground, so parsing it does not fail.
        if(Integer.parseInt(progress[0]) == 100){
            m_handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
        }
    }
    
    /**
     * After completing background task
     * Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog after the file was downloaded
        hideProgress();
        // Dismisses whichever dialog the chosen style opened; it also runs after a failure,
        // because doInBackground returns normally then.
        dismissProgressDialog();

    }

    private void showDialog() {
        createLoadingProgress(
                m_context,
                m_sDialogTitle,
                false);
    }

    /**
     * The indeterminate dialog, kept apart from mProgressDialog and also static, so hideProgress
     * closes whichever instance opened it.
     */
    private static ProgressDialog m_proDiag = null;
    
    /**
     * 경과 시간이 오래 걸리 때 사용함 : 프로그레스다이얼로그
     */
    public void createLoadingProgress(Context context, String sMessage, boolean bCancelable) {
    	// 1. 기존 프로그래스다이얼로그 감추고.
    	hideProgress();
    	// A negative theme style means the default ProgressDialog theme is used.
    	int themeStyle = CMinkUtils.getResourceThemeStyle(context, true);
    	// 2. 새로운 프로그래스다이얼로그 생성하고.
    	if (themeStyle < 0) {
            m_proDiag = new ProgressDialog(context);            
        }
        else {
            m_proDiag = new ProgressDialog(context, themeStyle);            
        }
		m_proDiag.setIcon(android.R.drawable.ic_dialog_info);
		// The message is inserted into HTML as it is, so markup in the title is rendered rather
		// than shown literally.
		m_proDiag.setMessage(Html.fromHtml("<font color=white>"+sMessage+"</font>"));
		m_proDiag.setIndeterminate(true);
		m_proDiag.setCancelable(bCancelable);
		// 3. 새로운 프로그래스다이얼로그 보여주고.
		m_proDiag.show();
		CMinkUtils.setDialogStyle(m_context, mProgressDialog, true);
	}
    
    /**
     * 경과 시간이 오래 걸리 때 사용함 : 프로그레스다이얼로그 감춤
     */
    public void hideProgress() {
		// Nulling the field after dismissing makes repeated calls do nothing.
		if(m_proDiag != null) {
			m_proDiag.setOnKeyListener(null);
			m_proDiag.dismiss();
			m_proDiag = null;
		}
	}
    
    /**
     * Showing Dialog
     * */
    private void showProgressDialog() {
        // Dismissing first keeps at most one static bar on screen.
        dismissProgressDialog();

        int themeStyle = CMinkUtils.getResourceThemeStyle(m_context, true);
        if (themeStyle < 0) {
            mProgressDialog = new ProgressDialog(m_context);
        }
        else {
            mProgressDialog = new ProgressDialog(m_context, themeStyle);
        }
        
        mProgressDialog.setTitle(m_sDialogTitle);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot close it; only dismissProgressDialog removes it.
        mProgressDialog.setCancelable(false);
        
        mProgressDialog.show();
        
        CMinkUtils.setDialogStyle(m_context, mProgressDialog, true);
    }
    
    /**
     * Dismiss Progress Dialog
     */
    private void dismissProgressDialog() {
        if(mProgressDialog != null) {
          mProgressDialog.setOnKeyListener(null);
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
    }
    
    /**
     * Splits on "&" and keeps only parts with exactly one "=" and a non-empty value; "a=b=c",
     * "flag" and "a=" are dropped. A repeated name keeps its last value, and nothing is
     * URL-decoded.
     */
    private Map<String, String> getQueryMap(String query)
    {
        Map<String, String> map = new HashMap<String, String>();
        if(query != null)
        {
            String[] params = query.split("&");
            for (String param : params)
            {
                if(param.split("=").length == 2)
                {
                    String name = param.split("=")[0];
                    String value = param.split("=")[1];
                    map.put(name, value);
                }
            }
        }
        return map;
    }
}
