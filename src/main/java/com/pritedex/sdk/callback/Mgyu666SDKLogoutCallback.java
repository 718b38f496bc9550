/*
 * Single-method listener for a logout event, with no arguments.
 */
package com.pritedex.sdk.callback;

public interface Mgyu666SDKLogoutCallback {
    void onLogout();

}
