/*
 * Stand-in for Facebook AccountKit: the answer to getCurrentAccount.
 */
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
