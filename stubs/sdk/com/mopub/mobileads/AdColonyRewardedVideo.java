/*
 * Stand-in for MoPub's AdColony adapter: only its class name is used, to list it among the
 * networks MoPub starts.
 */
package com.mopub.mobileads;

public class AdColonyRewardedVideo {
}
