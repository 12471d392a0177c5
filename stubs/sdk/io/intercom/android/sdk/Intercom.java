/*
 * Stand-in for the Intercom SDK: Intercom.client(). Keeps in memory the registered user, the
 * user's attributes (registration ones, then updates merged in), the events logged for that user,
 * the launcher visibility and how often the conversation list was asked for; logout forgets the
 * user. Nothing is sent and no Intercom screen exists. The getters show this to runs and tests.
 */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Intercom {

    public enum Visibility {
        VISIBLE,
        GONE
    }

    public static final Visibility VISIBLE = Visibility.VISIBLE;
    public static final Visibility GONE = Visibility.GONE;

    private static final Intercom client = new Intercom();

    private String userId;
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private Visibility launcherVisibility = Visibility.VISIBLE;
    private int conversationListShown;

    public static Intercom client() {
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        logout();
        userId = registration.getUserId();
        if (registration.getUserAttributes() != null) {
            attributes.putAll(registration.getUserAttributes().toMap());
        }
    }

    public synchronized void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.toMap());
    }

    public synchronized void logEvent(String eventName, Map<String, ?> metaData) {
        events.add(metaData == null || metaData.isEmpty() ? eventName : eventName + " " + metaData);
    }

    public synchronized void logout() {
        userId = null;
        attributes.clear();
        events.clear();
    }

    public synchronized void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    /** Intercom's pending push (a conversation to open) would be shown; the stand-in has none. */
    public void handlePushMessage() {
    }

    public synchronized void displayConversationsList() {
        conversationListShown++;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, Object> getAttributes() {
        return new HashMap<>(attributes);
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Visibility getLauncherVisibility() {
        return launcherVisibility;
    }

    public synchronized int getConversationListShown() {
        return conversationListShown;
    }
}
