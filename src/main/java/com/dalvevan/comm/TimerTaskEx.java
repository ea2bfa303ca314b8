/*
 * Callbacks TimerEx calls with its parameter: at start, each tick, at expiry.
 */
package com.dalvevan.comm;

public interface TimerTaskEx {

	public void onStart(String param);
	public void run(String param);
	public void onStop(String param);
}
