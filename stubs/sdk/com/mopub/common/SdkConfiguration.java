/*
 * Stand-in for the MoPub SDK: the ad unit and the mediated networks MoPub.initializeSdk starts.
 */
package com.mopub.common;

import java.util.ArrayList;
import java.util.List;

public class SdkConfiguration {
    private final String adUnitId;
    private final List<String> networksToInit;

    private SdkConfiguration(String adUnitId, List<String> networksToInit) {
        this.adUnitId = adUnitId;
        this.networksToInit = networksToInit;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public List<String> getNetworksToInit() {
        return networksToInit;
    }

    public static class Builder {
        private final String adUnitId;
        private final List<String> networksToInit = new ArrayList<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withNetworksToInit(List<String> networks) {
            networksToInit.addAll(networks);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, new ArrayList<>(networksToInit));
        }
    }
}
