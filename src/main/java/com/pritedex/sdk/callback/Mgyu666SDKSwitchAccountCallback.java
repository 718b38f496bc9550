/*
 * Single-method listener for an account-switch event, with no arguments.
 */
package com.pritedex.sdk.callback;

public interface Mgyu666SDKSwitchAccountCallback {
    void onSwitchAccount();

}
