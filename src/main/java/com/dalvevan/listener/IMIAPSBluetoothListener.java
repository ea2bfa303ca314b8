/*
 * Callback interface with two string callbacks, where chat also carries a connection flag.
 */
package com.dalvevan.listener;

public interface IMIAPSBluetoothListener
{
	
	//sString 스트링값 
	void chat(String sString, boolean blnConnect);
	
	//sString 스트링값
	void read(String sString);
	
}
