/*
 * Stand-in for the OneSignal SDK: how a notification was opened, plainly or by a button.
 */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
    public String actionID;
}
