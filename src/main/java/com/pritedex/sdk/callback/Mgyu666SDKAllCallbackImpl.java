/*
 * Gathers the start, success, failure, logout and switch-account callbacks into one class whose
 * methods all do nothing, so a subclass can override only the events it handles.
 */
package com.pritedex.sdk.callback;

import org.json.JSONObject;

public class Mgyu666SDKAllCallbackImpl implements Mgyu666SDKCallback,Mgyu666SDKLogoutCallback,Mgyu666SDKSwitchAccountCallback {

    @Override
    public void onStart() {

    }

    @Override
    public void onFailure(JSONObject object) {

    }

    @Override
    public void onSuccess(JSONObject object) {

    }

    @Override
    public void onSwitchAccount() {

    }

    @Override
    public void onLogout() {

    }
}
