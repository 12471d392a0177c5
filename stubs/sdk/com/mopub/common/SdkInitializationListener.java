/*
 * Stand-in for the MoPub SDK: told when MoPub.initializeSdk has finished.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
