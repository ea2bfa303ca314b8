package com.dalvevan.uploader;

import java.io.Serializable;

public class CFileData implements Serializable{


    private String fileName = "";
    private String fileDisplaySize = "";
    private String filePath = "";
    private String fileDate = "";
    boolean isChecked = false;
    boolean isState = false;
    private long fileUnitSize = 0;
    private String fileUploadCompletPath;
    

    public long getFileUnitSize() {
        return fileUnitSize;
    }


    public void setFileUnitSize(long fileSize) {
        this.fileUnitSize = fileSize;
    }


    public String getFileUploadCompletPath() {
        return fileUploadCompletPath;
    }


    public void setFileUploadCompletPath(String fileUploadCompletPath) {
        this.fileUploadCompletPath = fileUploadCompletPath;
    }


    public String getFileName() {
        return fileName;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public String getFileDisplaySize() {
        return fileDisplaySize;
    }


    public void setFileDisplaySize(String fileDisplaySize) {
        this.fileDisplaySize = fileDisplaySize;
    }


    public String getFilePath() {
        return filePath;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public String getFileDate() {
        return fileDate;
    }


    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }


    public boolean isChecked() {
        return isChecked;
    }


    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


    public boolean isState() {
        return isState;
    }


    public void setState(boolean isState) {
        this.isState = isState;
    }


    
}
