/*
 * Runs one file upload on AsyncTask's worker thread and reports the result to a listener. The
 * constructor stores the URL, field name and path, records the file size and shows a progress
 * dialog straight away. doInBackground builds an HttpFileUpload from those fields and returns its
 * response text. onPostExecute hides the dialog, then calls uploadFail for "ERROR" and
 * uploadSuccess for any other text. It has no null check, so setEvent must be called before the
 * task finishes.
 */
package com.calralix.ext.app.mink.uploader.mgr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;

import com.dalvevan.comm.CMinkUtils;
import com.calralix.core.jcore.D;
import com.calralix.ext.app.mink.MiCMinkUploadFile;
import com.calralix.ext.app.mink.uploader.MiIUploadEvent;

import java.io.File;

public class HttpUploadFileAsync  extends AsyncTask<String, Integer, String> {
    Context m_context;
    int mTotalValue;
    /**
     * The file size in bytes. It stays 0 when the path is not an existing file.
     */
    int m_totalFileSizes;
    private MiIUploadEvent iUploadEvent = null;

    String urlString ="";
    String fileName  ="";
    String filePath  ="";

    ProgressDialog m_ProgressDlg =null ;

    /**
     * Adds each value to a running total and logs that total as a percentage of the file size. For
     * example, 500 of 2000 logs 25.0. Because the division is in float, a size of 0 logs Infinity
     * or NaN instead of throwing.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        int value = Integer.parseInt(values[0].toString()) ;
        mTotalValue += value ;
        D.w ( "onProgressUpdate()========================================" ) ;
        D.w("파일의 전체 value :: " + value) ;
        D.w("파일의 전체 mTotalValue :: " + mTotalValue) ;
        D.w("progress per :: " + (( mTotalValue  / (m_totalFileSizes * 1.0f )) * 100.0f) + "/" + m_totalFileSizes);
        super.onProgressUpdate(values);
    }

    /**
     * The varargs are ignored; every input comes from the constructor's fields.
     */
    @Override
    protected String doInBackground(String... file) {
        HttpFileUpload ful = new HttpFileUpload(urlString, fileName, filePath ) ;
        // 파일 업로드 시작
        return ful.upload () ;
    }

    @Override
    protected void onPostExecute(String result) {
        D.w ( "onPostExecute()....................................................." ) ;
        D.w(result);
        hideProgress ( ) ;
        // A response body that is exactly "ERROR" is also reported as a failure.
        if ( result != null ) {
            if ("ERROR".equals ( result )) {
                iUploadEvent.uploadFail ();
            } else {
                iUploadEvent.uploadSuccess ( result );
            }
        }
    }

    public HttpUploadFileAsync ( Context context, String serverUrl, String uploadName, String fileName ) {
        m_context = context;
        mTotalValue = 0 ;
        m_totalFileSizes = 0 ;
        // 스레드 동작을 검사하기 위해서 이 소스 코드 추가함
        StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
        this.urlString = serverUrl ;
        this.fileName = uploadName ;
        this.filePath = fileName ;
        this.addFile ( uploadName , fileName ) ;
        showProgress ( "파일을 업로드 중입니다." ) ;
    }

    /**
     * Only records the size. HttpFileUpload registers the form part itself.
     */
    public void addFile( String uploadName, String filePath) {
        try {
            if (uploadName == null || uploadName.length() <= 0 || filePath == null || filePath.length() <= 0) {
                return;
            }
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                m_totalFileSizes = (int) file.length();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public void hideProgress() {
        if ( m_ProgressDlg != null ) {
            m_ProgressDlg.setOnKeyListener(null);
            m_ProgressDlg.dismiss ( );
            m_ProgressDlg = null ;
        }
    }

    public void setEvent(MiCMinkUploadFile event) {
        iUploadEvent = event;
    }

    void showProgress ( String d) {
        // A negative theme id falls back to the default ProgressDialog theme.
        int theme = CMinkUtils.getResourceThemeStyle ( m_context , true ) ;
        if ( theme < 0 ) {
            m_ProgressDlg = new ProgressDialog ( m_context );
        } else {
            m_ProgressDlg = new ProgressDialog ( m_context , theme ) ;
        }
        m_ProgressDlg.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey( DialogInterface arg0, int arg1, KeyEvent arg2) {
                    // Consumes the back key's down event; every other key goes on to the dialog's
                    // normal handling.
                    return arg2.getAction()==KeyEvent.ACTION_DOWN && arg1==KeyEvent.KEYCODE_BACK;
                }
        });
        m_ProgressDlg.setMessage (  Html.fromHtml("<font color=white>"+ d + "</font>")  );
        m_ProgressDlg.setIndeterminate(true);
        m_ProgressDlg.setCancelable(true);
        m_ProgressDlg.show();
        CMinkUtils.setDialogStyle ( m_context ,  m_ProgressDlg , true ) ;
    }

}
