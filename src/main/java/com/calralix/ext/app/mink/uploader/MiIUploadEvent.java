package com.calralix.ext.app.mink.uploader;

// 업로드 완료 및 실패시 콜백 이벤트를 받기 위한 인터페이스
public interface MiIUploadEvent
{
	/**
	 * sValue holds the attach IDs returned by the server, joined with '^'.
	 */
	public void uploadSuccess(String sValue);
	public void uploadFail();
}
