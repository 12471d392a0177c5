/*
 * Stand-in for the Facebook SDK: a login refused by the account (see LoginManager).
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
