/*
 * Callback interface with one method that hands an alarm payload string to implementers.
 */
package com.dalvevan.listener;

public interface IAlarmListener
{
	void alarm(String sJson);
}
