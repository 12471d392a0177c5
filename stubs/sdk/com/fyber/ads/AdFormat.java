/*
 * Stand-in for the Fyber SDK: the kind of ad a request asked for.
 */
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO
}
