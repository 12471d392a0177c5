/*
 * Stand-in for the MoPub SDK: the consent state; forceGdprApplies marks GDPR as applying.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean gdprApplies;

    public void forceGdprApplies() {
        gdprApplies = true;
    }

    public boolean gdprApplies() {
        return gdprApplies;
    }
}
