/*
 * Serializable record for one file in an upload: name, display size, path, date, checked and state
 * flags, byte size and the path reported after upload. MiCFileUploadUtils.makeFileInfo fills the
 * name, path and byte size, and getFileTotalSize sums the byte sizes; the other fields are filled
 * only by callers through the plain setters.
 */
package com.calralix.ext.app.mink.uploader;

import java.io.Serializable;

public class MiCFileData implements Serializable {

	private String			fileName = "";
	private String			fileDisplaySize = "";
	private String			filePath = "";
	private String			fileDate = "";
	/**
	 * These two flags are package-private, so classes in this package can read or write them
	 * without the accessors.
	 */
	boolean					isChecked = false;
	boolean					isState = false;
	
	/**
	 * Has no initializer, so it stays null until set, unlike the other strings, which start as "".
	 */
	private String          fileUploadCompletPath;
	/**
	 * Byte length, as makeFileInfo copies it from File.length().
	 */
	private long 		fileUnitSize = 0;

	public String getFileDate() {
		return fileDate;
	}
	
	public String getFileDisplaySize() {
		return fileDisplaySize;
	}
	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileUnitSize() {
		return fileUnitSize;
	}
	public String getFileUploadCompletPath() {
		return fileUploadCompletPath;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	public boolean isState() {
		return isState;
	}

	public void setChecked(boolean isChecked) {
	 this.isChecked = isChecked;
	}
	
	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}
	
	public void setFileDisplaySize(String fileDisplaySize) {
		this.fileDisplaySize = fileDisplaySize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setFileUnitSize(long fileUnitSize) {
		this.fileUnitSize = fileUnitSize;
	}
	
	public void setFileUploadCompletPath(String fileUploadCompletPath) {
	 this.fileUploadCompletPath = fileUploadCompletPath;
	}

	public void setState(boolean isState) {
		this.isState = isState;
	}

}
