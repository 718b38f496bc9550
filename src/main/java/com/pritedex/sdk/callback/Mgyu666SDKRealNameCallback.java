/*
 * Single-method listener with a no-argument success notification.
 */
package com.pritedex.sdk.callback;

public interface Mgyu666SDKRealNameCallback {
    void onSuccess();
}
