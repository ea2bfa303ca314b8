/*
 * Callback interface that passes a command and five related strings to one handler.
 */
package com.dalvevan.listener;

public interface IGCMListener
{
	void goTask(String sCommand, String sUID, String sServiceName, String sUserName, String sDeviceID, String sPush);
}
