/*
 * Stand-in for Facebook AccountKit (phone-number sign-in). logIn signs in the account a run or
 * test sets with setTestAccount and cancels when none is set; like the real sign-in screen, the
 * outcome comes back to the activity's onActivityResult with the request code it was asked with
 * (RESULT_OK makes that account's access token current). getCurrentAccount answers the signed-in
 * account; logOut clears the token.
 */
package com.facebook.accountkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.ResultDelivery;

import java.util.UUID;

public final class AccountKit {
    private static Account testAccount;
    private static AccessToken currentAccessToken;

    /** For runs and tests: the account the next sign-ins sign in; a null id clears it. */
    public static synchronized void setTestAccount(String id, String phoneNumber) {
        testAccount = id == null ? null : new Account(id, new PhoneNumber(phoneNumber));
    }

    public static void logIn(Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        synchronized (AccountKit.class) {
            if (testAccount != null) {
                currentAccessToken = new AccessToken("AK" + UUID.randomUUID().toString().replace("-", ""), testAccount.getId());
                data.putExtra("access_token", currentAccessToken.getToken());
                resultCode = Activity.RESULT_OK;
            }
        }
        ResultDelivery.deliver(activity, requestCode, resultCode, data);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account account;
                synchronized (AccountKit.class) {
                    boolean signedIn = currentAccessToken != null && testAccount != null
                            && testAccount.getId().equals(currentAccessToken.getAccountId());
                    account = signedIn ? testAccount : null;
                }
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError("No account is signed in"));
                }
            }
        });
    }

    public static synchronized void logOut() {
        currentAccessToken = null;
    }
}
