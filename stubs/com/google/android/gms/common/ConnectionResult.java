/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not served
 * by Maven Central): the result codes of a connection to Play services.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SERVICE_INVALID = 9;

	private final int mStatusCode;

	public ConnectionResult(int statusCode) { mStatusCode = statusCode; }

	public int getErrorCode() { return mStatusCode; }

	public boolean isSuccess() { return mStatusCode == SUCCESS; }
}
