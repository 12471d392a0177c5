/*
 * Stand-in for the OneSignal SDK: what the opened handler is told.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
