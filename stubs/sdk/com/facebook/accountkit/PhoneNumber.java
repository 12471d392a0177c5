/*
 * Stand-in for Facebook AccountKit: an account's phone number; toString gives it as set.
 */
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
