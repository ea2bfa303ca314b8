package com.dalvevan.uploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.comm.CMinkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CFileUploadUtils{
    
    private Context m_context;
    
    ProgressDialog m_progressDialog; 
    
    public CFileUploadUtils(Context context)
    {
        m_context = context;
    }
    
    /**
     * @function  name :  getGalleryPath( Activity c_activity, Intent c_intent )
     * @description :  갤러리에서 이미지를 가져오기 위한 절대경로
     * 
     */
    public String getGalleryPath(Activity c_activity, Intent c_intent){
        // 선택한 이미지에서 실제 경로를 환갑
        String path = "";
        try{
            String[] proj = { MediaStore.Images.Media.DATA };
            Uri returnUri = c_intent.getData();
            Cursor cursor = new CursorLoader(m_context, returnUri, proj, null, null, null).loadInBackground();
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            CMinkLogMan.WriteT("VERSION_CODES 11   이상이다");
            
        }catch(Exception e)
        {
            CMinkLogMan.WriteT("getGalleryPath Error ::" + e.toString());
            
        }
        
        return path;
    }
    
    public File[] getFileInfoList(String path)
    {
        File dir = new File(path);
        if(!dir.isDirectory()){
            System.out.println("해당디렉토리는 존재하지 않습니다");
            return null;
        }else{
            return dir.listFiles();
        }
    }
    
    
    public ArrayList<CFileData> makeFileInfo(List<String> filePathList){
        if(filePathList == null || filePathList.size() == 0 )
            return null;
        
        ArrayList<CFileData> file_info_list = new ArrayList<CFileData>();
        for(int i=0;i<filePathList.size();i++){
            CMinkLogMan.WriteT("file " + i+ " : " + filePathList.get(i));
            String path = filePathList.get(i);
            File file = new File(path);
            if (file.exists() == false)
                return null;
            else{
                if(file.length()==0)
                {
                    CMinkLogMan.WriteT("해당 경로에 파일이 존재하지 않습니다 " + filePathList.get(i));
                    return null;
                }
            }
            long filesize = file.length();
            CFileData cFileData = new CFileData();
            cFileData.setFileName("file" + i);
            cFileData.setFilePath(path);
            cFileData.setFileUnitSize(filesize);
            file_info_list.add(cFileData);
            
            CMinkLogMan.WriteT("파일의 name :: file" + i);
            CMinkLogMan.WriteT("파일의 path :: " + path);
            CMinkLogMan.WriteT("파일의 size :: "  + filesize);
            
        }
        
        return file_info_list;
        
    }
    
    public int getFileTotalSize(ArrayList<CFileData> fileInfolist){
        int total_size = 0;
        if(fileInfolist!= null){
            for(int i=0;i<fileInfolist.size();i++){
                total_size += fileInfolist.get(i).getFileUnitSize();
            }
        }
        
        CMinkLogMan.WriteT("파일의 total size :: " + total_size);
        
        return total_size;
        
    }
    
    public void showProgressDialog(String message)
    {
        try
        {
            if (m_progressDialog == null) {
                int style = CMinkUtils.getResourceThemeStyle(m_context, true);
                if(style < 0)
                    m_progressDialog = new ProgressDialog(m_context);
                else
                    m_progressDialog = new ProgressDialog(m_context, style);
                
                m_progressDialog.setTitle(message);
                m_progressDialog.setMessage("파일 업로드중 입니다.     ");
                m_progressDialog.setCancelable(false);
                m_progressDialog.show();
                
                CMinkUtils.setDialogStyle(m_context, m_progressDialog, true);
                
            }else{
                if(m_progressDialog.isShowing()==false)
                    m_progressDialog.show();
            }
        }catch(Exception e)
        {
            CMinkLogMan.WriteT("showProgressDialog error :: " + e.toString());
        }
    }
    
    public void hideProgressDialog(){
        if(m_progressDialog != null && m_progressDialog.isShowing()){
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }
    
    public void setProgressIncrement(int value){
        if(value < 100)
            m_progressDialog.setMessage("파일 업로드중 입니다. "+value + "%");
        else
            m_progressDialog.setMessage("잠시만 기다려 주세요.       ");
    }
    
    public void setProgressMsg(String message){
        m_progressDialog.setMessage(message);
    }
    
}
