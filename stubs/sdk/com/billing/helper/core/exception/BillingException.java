/*
 * Stand-in for the billing helper library: a purchase that could not be started.
 */
package com.billing.helper.core.exception;

public class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}
