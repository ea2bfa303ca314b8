/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served by Maven
 * Central). The push service is not part of this build, so no token is ever issued: getToken
 * answers null, as the real one does before a token is issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId
{
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private FirebaseInstanceId() { }

	public static FirebaseInstanceId getInstance() { return INSTANCE; }

	public String getToken() { return null; }
}
