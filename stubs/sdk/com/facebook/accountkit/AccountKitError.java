/*
 * Stand-in for Facebook AccountKit: why an account request failed.
 */
package com.facebook.accountkit;

public final class AccountKitError {
    private final String message;

    AccountKitError(String message) {
        this.message = message;
    }

    public String getUserFacingMessage() {
        return message;
    }
}
