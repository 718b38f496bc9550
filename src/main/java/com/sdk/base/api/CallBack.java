package com.sdk.base.api;

/**
 * Result callback of the one-key login configuration.
 */
public interface CallBack<T> {
    /**
     * Only failure is reported here; no method uses the type T.
     */
    void onFailed(int code, int status, String msg);
}
