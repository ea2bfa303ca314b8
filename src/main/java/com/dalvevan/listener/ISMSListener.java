/*
 * Callback interface that delivers one received string through its single read method.
 */
package com.dalvevan.listener;

public interface ISMSListener
{
	//sString 스트링값
	void read(String sString);		
}
