/*
 * Stand-in for the OneSignal SDK: a notification the member opened.
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
