/*
 * Callback interface that reports completion with one result string to its implementer.
 */
package com.dalvevan.listener;

public interface IContactListener
{
	void complete(String result);
}
