/*
 * Shows an update confirmation dialog and, once the user confirms, starts a CDownloadFileAsync
 * task that fetches the app's APK into the directory and file name taken from GlobalCommonData.
 * The dialog texts come from the resource ids in aryRes. The Handler passed in receives
 * DIALOG_CANCEL or DIALOG_CANCEL_AND_EXIT when the user declines, and the same Handler is given to
 * the download task. One checkUpdateApk family uses the given file string directly as the URL. The
 * other builds the URL from SERVER_URL, the user ID, the device ID and the app version through
 * setFileDownloadUrl. download() starts the task with no dialog.
 */
package com.dalvevan.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.GlobalCommonData;
import com.dalvevan.comm.CMinkUtils;

public class CDownload {
    
    private Context m_context = null;
    private Handler m_handler = null;
    /**
     * Expected layout: 0 is the prompt message, 1 the OK label, 2 the cancel label, 3 the error
     * text and 4 an optional download-progress label. Only index 4 is length-checked before use.
     */
    private int[] aryRes = null;
    
    public static int DIALOG_CANCEL = 10101;
    /**
     * Which of the two codes is sent depends on the flagUpdate argument of checkUpdateApk, not on
     * any field.
     */
    public static int DIALOG_CANCEL_AND_EXIT = 10102;       // 강제업데이트 , 다운로드 스킵 시 어플리케이션 종료를 위한 플래그.
    
    /**
     * Stays empty unless the four-argument constructor is used, and while it is empty the
     * version-based checkUpdateApk shows a toast and returns.
     */
    private String SERVER_URL = "";
    
    // indices into aryRes
    private int local_launcher_apkdown_msg = 0;
    private int local_ok = 1;
    private int local_cancel = 2;
    private int local_file_download_error = 3;
    private int local_download = 4;

    /**
     * Leaves aryRes null, so both checkUpdateApk families show a toast and return, and only
     * download() does any work.
     */
    public CDownload(Context context, Handler handler){
        m_context = context;
        m_handler = handler;
    }
    
    public CDownload(Context context, Handler handler, int[] resUpdateParam){
        m_context = context;
        m_handler = handler;
        aryRes = resUpdateParam;
    }
        
    public CDownload(Context context, Handler handler, int[] resUpdateParam, String url){
        m_context = context;
        m_handler = handler;
        aryRes = resUpdateParam;
        SERVER_URL = url;
    }
            
    public void checkUpdateApk(String aFile) {
        checkUpdateApk(aFile, false);
    }
    
    /**
     * aFile is passed unchanged as the download URL. The checks reject only a null or empty
     * resource array and a null or empty aFile.
     */
    public void checkUpdateApk(String aFile, boolean flagUpdate) {
        try {
            if(aryRes == null || aryRes.length == 0) {
                Toast.makeText(m_context, "다운로드param 값이  없습니다", Toast.LENGTH_SHORT).show();
                return;
            } else if(aFile == null || aFile.length() == 0) {
                Toast.makeText(m_context, "다운로드 server url 이 없습니다", Toast.LENGTH_SHORT).show();
                return;
            }
            
            String smsg = "";
            
            // load resources ///////////////////////////////////////////////////////////////////////////
            {
                Resources res = m_context.getResources();
                smsg  = res.getString(aryRes[local_launcher_apkdown_msg]);
            }
            
            /////////////////////////////////////////////////////////////////////////////////////////////
            String sok = smsg;
            String scancel = smsg;
            
            {
                Resources res = m_context.getResources();
                sok = res.getString(aryRes[local_ok]);
                scancel = res.getString(aryRes[local_cancel]);
            }
            
            if(aFile != "" && aFile != null)
            {
                int smartbookIntThemID = CMinkUtils.getResourceThemeStyle(m_context);
                // The dialog is not cancelable, so the back key or a tap outside cannot dismiss
                // it. The user must press a button, and every decline reaches the handler.
                AlertDialog m_dialog = new AlertDialog.Builder(new ContextThemeWrapper(m_context, smartbookIntThemID))
                    .setTitle("Update")
                    .setMessage(smsg)
                    .setCancelable(false)
                    .setPositiveButton(sok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            CMinkLogMan.WriteT("다운로드 시작 한다 ");
                                String pUrl;
                                String localdownload = "Download...";
                                // Index 4 is optional, and a shorter array keeps the "Download..."
                                // fallback text.
                                if(aryRes != null && aryRes.length > 4 ) {
                                    localdownload = m_context.getResources().getString(aryRes[local_download]); 
                                }
                                pUrl = localdownload; 
                                
                                String[] params;
                                // The elements are in the order directory, file name, URL, the
                                // same order btnApkDownLoad and download() use.
                                params = new String[]{
                                        GlobalCommonData.instance().getApkFiledownloadDir(),
                                        GlobalCommonData.instance().getApkName() + ".apk",
                                        aFile
                                };
                                
                                CDownloadFileAsync task = new CDownloadFileAsync(m_context, m_handler);
                                task.setDownDialogMsg(pUrl);
                                task.execute(params);
                        }
                    })
                    .setNegativeButton(scancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // When flagUpdate is true, declining is signalled with
                            // DIALOG_CANCEL_AND_EXIT; otherwise DIALOG_CANCEL is sent.
                            if(flagUpdate){
                                m_handler.sendEmptyMessage(DIALOG_CANCEL_AND_EXIT);
                            }
                            else {
                                m_handler.sendEmptyMessage(DIALOG_CANCEL);
                            }
                        }
                    })
                    .create();
                m_dialog.show();
                
                CMinkUtils.setDialogStyle(m_context,m_dialog);
            }
        } catch (Exception e) {
            // dlg 생성 실패
            e.printStackTrace();
            // Any exception thrown while building or showing the dialog lands here, and the
            // resource at index 3 is shown as a toast.
            String sfile_download_failed = m_context.getResources().getString(aryRes[local_file_download_error]);
            
            Toast.makeText(m_context, sfile_download_failed, 3000).show();
        }
    }
    
    
    
    /**
     * 
     * @param aAppVersion 클라이언트 버전
     * @param aFile 서버로 부터 받은 file url 값    
     */
    public void checkUpdateApk(String aAppVersion, String aFile) {
        checkUpdateApk(aAppVersion, aFile, false);
    }
        
    /**
     * 업데이트 다운로드 창을 띄우는 함수
     * */
    public void checkUpdateApk(String aAppVersion, String aFile, boolean flagUpdate) {
        try {
            if(aryRes == null || aryRes.length == 0) {
                Toast.makeText(m_context, "다운로드param 값이  없습니다", Toast.LENGTH_SHORT).show();
                return;
            } 
            
            // Checks SERVER_URL instead of aFile, because here aFile is only a file name that
            // setFileDownloadUrl appends to that URL.
            if(SERVER_URL == null || SERVER_URL.length() == 0)
            {
                Toast.makeText(m_context, "다운로드 server url 이 없습니다", Toast.LENGTH_SHORT).show();
                return;
            }
            
            String smsg = "";
            
            // load resources ///////////////////////////////////////////////////////////////////////////
            {
                Resources res = m_context.getResources();
                smsg  = res.getString(aryRes[local_launcher_apkdown_msg]);
            }
            
            /////////////////////////////////////////////////////////////////////////////////////////////
            String sok = smsg;
            String scancel = smsg;
            
            {
                Resources res = m_context.getResources();
                sok = res.getString(aryRes[local_ok]);
                scancel = res.getString(aryRes[local_cancel]);
            }
            
            if(aFile != "" && aFile != null)
            {
                int smartbookIntThemID = CMinkUtils.getResourceThemeStyle(m_context);
                AlertDialog m_dialog = new AlertDialog.Builder(new ContextThemeWrapper(m_context, smartbookIntThemID))
                    .setTitle("Update")
                    .setMessage(smsg)
                    .setCancelable(false)
                    .setPositiveButton(sok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 다운로드 시작.
                            CMinkLogMan.WriteT("다운로드 시작 한다 ");
                            
                                // The URL is built only when the user confirms, so it uses the
                                // user ID held at that moment.
                                btnApkDownLoad(aFile, aAppVersion);
                            
                        }
                    })
                    .setNegativeButton(scancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(flagUpdate){
                                m_handler.sendEmptyMessage(DIALOG_CANCEL_AND_EXIT);
                            }
                            else {
                                m_handler.sendEmptyMessage(DIALOG_CANCEL);
                            }
                        }
                    })
                    .create();
                m_dialog.show();
                CMinkUtils.setDialogStyle(m_context,m_dialog);
            }
        } catch (Exception e) {
            // dlg 생성 실패
            e.printStackTrace();
            String sfile_download_failed = m_context.getResources().getString(aryRes[local_file_download_error]);
            
            Toast.makeText(m_context, sfile_download_failed, 3000).show();
        }
    }
    
    
    /*****************************************************************
     * btnApkDownLoad 실제 다운로드 하는곳
     ******************************************************************/
    private void btnApkDownLoad(String aFile, String aAppVersion) {
        // Sets up the same task as the positive button of the two-argument checkUpdateApk, except
        // that the URL comes from setFileDownloadUrl.
        String pUrl;
        String localdownload = "Download...";
        
        if(aryRes != null && aryRes.length > 4) {
            localdownload = m_context.getResources().getString(aryRes[local_download]); 
        }
                
        pUrl = localdownload;
        
        String[] params;
        params = new String[]{
                GlobalCommonData.instance().getApkFiledownloadDir(),
                GlobalCommonData.instance().getApkName() + ".apk",
                setFileDownloadUrl(aFile, aAppVersion)
        };
        
        CDownloadFileAsync task = new CDownloadFileAsync(m_context, m_handler);
        task.setDownDialogMsg(pUrl);
        task.execute(params);
    }
    
    /***************************************************************************************************************
     * builds the download url for the new version file
     **************************************************************************************************************/
    public String setFileDownloadUrl(String aFileName, String aAppVersion)
    {
        // Appends the parameters in a fixed order. For user "u1", file "a.apk" and version "1.2",
        // the result is SERVER_URL followed by ?LoginId=u1&Filename=a.apk&device_id=<device
        // id>&app_version=1.2.
        String aLoginID = GlobalCommonData.instance().getUserID();
        String aUrl = SERVER_URL +"?";
        aUrl = aUrl + "LoginId="+aLoginID;
        aUrl = aUrl + "&Filename="+aFileName;
        aUrl = aUrl + "&device_id="+CMinkUtils.getDeviceID(m_context);
        aUrl = aUrl + "&app_version="+aAppVersion;
        
        CMinkLogMan.WriteT("file dowload url :: "+aUrl);
        
        return aUrl;
    }
    
    /**
     * Starts the download at once with a fixed "Download..." label and needs neither aryRes nor
     * SERVER_URL.
     */
    public void download(String pUrl) {
        String[] params;
        params = new String[]{
                GlobalCommonData.instance().getApkFiledownloadDir(),
                GlobalCommonData.instance().getApkName() + ".apk",
                pUrl
        };
        CDownloadFileAsync task = new CDownloadFileAsync(m_context, m_handler);
        task.setDownDialogMsg("Download...");
        task.execute(params);
    }
}
