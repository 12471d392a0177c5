/*
 * Stand-in for the OneSignal SDK: what a notification carries (see OneSignal for its JSON form).
 */
package com.onesignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
    public List<ActionButton> actionButtons;

    public static class ActionButton {
        public String id;
        public String text;
    }

    static OSNotificationPayload fromJson(JSONObject json) throws JSONException {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = json.has("title") ? json.getString("title") : null;
        payload.body = json.has("body") ? json.getString("body") : null;
        payload.additionalData = json.optJSONObject("additionalData");
        JSONArray buttons = json.optJSONArray("actionButtons");
        if (buttons != null) {
            payload.actionButtons = new ArrayList<>();
            for (int i = 0; i < buttons.length(); i++) {
                ActionButton button = new ActionButton();
                button.id = buttons.getJSONObject(i).getString("id");
                button.text = buttons.getJSONObject(i).optString("text", button.id);
                payload.actionButtons.add(button);
            }
        }
        return payload;
    }
}
