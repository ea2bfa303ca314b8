/*
 * String keys for notification values and a callback that receives a notification and its
 * additional text.
 */
package com.calralix.ext.app;

/**
 * @brief NotifyGCMListener
 */
public interface NotifyGCMListener {
	public final static String notiKey = "notifyKey";
	public final static String notiParam1 = "notify";
	public final static String notiParam2 = "notifyMore";
	public abstract void goNotify(String notify, String notifyMore);
}
