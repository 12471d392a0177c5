/*
 * Stand-in for the Facebook SDK: AppEventsLogger. Keeps the events the app logs in memory
 * (nothing is sent); getLoggedEvents lists them, oldest first, for runs and tests.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<Bundle> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        Bundle event = new Bundle();
        event.putString("event", eventName);
        event.putDouble("value", valueToSum);
        add(event);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle event = new Bundle();
        event.putString("event", "fb_mobile_purchase");
        event.putDouble("value", purchaseAmount.doubleValue());
        event.putString("currency", currency.getCurrencyCode());
        add(event);
    }

    private static synchronized void add(Bundle event) {
        events.add(event);
    }

    public static synchronized List<Bundle> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
