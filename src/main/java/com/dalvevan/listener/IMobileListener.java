/*
 * Callback interface that delivers an int code together with an untyped result object.
 */
package com.dalvevan.listener;

public interface IMobileListener
{
	//sCode int값
	//sObject 결과값 
	void result(int sCode, Object sObject);
}
