/*
 * Callback interface that reports a player finish with an int code and a message.
 */
package com.dalvevan.listener;

public interface IMIAPSFinishListener
{
	//sCode 완료코드
	//sMessage 메시지
	void playerFinish(int sCode, String sMessage);
}
