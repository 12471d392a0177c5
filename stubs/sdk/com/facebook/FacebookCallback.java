/*
 * Stand-in for the Facebook SDK: the outcome of a login (see LoginManager).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
