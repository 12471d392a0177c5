/*
 * Stand-in for the OneSignal SDK: a notification as it reaches the extender service.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
