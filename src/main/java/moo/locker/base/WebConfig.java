package moo.locker.base;

/**
 * The WebView user agent the lock screen saw, sent with its requests' logs.
 */
public class WebConfig {
    public static String userAgent;
}
