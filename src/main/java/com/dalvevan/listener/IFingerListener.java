/*
 * Callback interface for an input flow that reports a value, success, failure or user cancel.
 */
package com.dalvevan.listener;

public interface IFingerListener
{
	void result(int value);		// 입력값

	void success();				// 입력 성공

	void fail();				// 입력 실패

	void cancel();				// 사용자 입력 취소
}
