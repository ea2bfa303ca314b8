/*
 * Callback contract with a single method, onMessageReceived, taking a Firebase RemoteMessage.
 */
package kr.co.lorsanix.fcm;

import com.google.firebase.messaging.RemoteMessage;

public interface FCMPushNotificationReceivedListener {
     void onMessageReceived(RemoteMessage message);
}
