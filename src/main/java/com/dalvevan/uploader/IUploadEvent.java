/*
 * Callbacks the host Context implements to receive the upload outcome.
 */
package com.dalvevan.uploader;

public interface IUploadEvent {
	public void uploadSuccess(String sResult);
	public void uploadFail();
}
