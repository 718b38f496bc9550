/*
 * Callback for an operation's start, failure and success, passing JSON results.
 */
package com.pritedex.sdk.callback;

import org.json.JSONObject;

public interface Mgyu666SDKCallback {
    void onStart();
    void onFailure(JSONObject jsonObject);
    void onSuccess(JSONObject jsonObject);

}
