/*
 * Negative error codes grouped by range: -1001 to -1007 for connection send and read steps, -1101
 * for a cookie timeout, and -2001 for a GPS location action; every value is distinct.
 */
package com.dalvevan;

public interface IMinkErrDefine {
	public final static int E_Connection_sendData = -1001;
	
	public final static int E_Connection_SendDataThread1 = -1002;
	public final static int E_Connection_SendDataThread2 = -1003;
	public final static int E_Connection_SendDataThread3 = -1004;
	public final static int E_Connection_SendDataThread4 = -1005;
	
	public final static int E_Connection_readStream      = -1006;
	public final static int E_Connection_setMinkParams   = -1007;
	
	public final static int E_Action_Gps_Location = -2001;
	
	public final static int E_Cookie_timeout      = -1101;
	
}
