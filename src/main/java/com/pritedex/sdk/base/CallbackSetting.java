/*
 * Declares get/set pairs for the six callbacks the SDK holds: login, pay, exit-app,
 * switch-account, logout and real-name. BaseSDkSupport implements them with plain fields, except
 * getLoginCallback, which returns a wrapper around the stored login callback.
 */
package com.pritedex.sdk.base;

import com.pritedex.sdk.callback.Mgyu666SDKCallback;
import com.pritedex.sdk.callback.Mgyu666SDKLogoutCallback;
import com.pritedex.sdk.callback.Mgyu666SDKSwitchAccountCallback;

interface CallbackSetting
{
    void setLoginCallback(Mgyu666SDKCallback loginCallback);

    Mgyu666SDKCallback getLoginCallback();

    void setPayCallback(Mgyu666SDKCallback payCallback);

    Mgyu666SDKCallback getPayCallback();

    void setExitAppCallback(Mgyu666SDKCallback exitAPPCallback);

    Mgyu666SDKCallback getExitAppCallback();

    void setSwitchAccountCallback(Mgyu666SDKSwitchAccountCallback switchCallback);

    Mgyu666SDKSwitchAccountCallback getSwitchAccountCallback();

    void setLogoutCallBack(Mgyu666SDKLogoutCallback logoutCallback);

    Mgyu666SDKLogoutCallback getLogoutCallBack();

    void setRealNameCallback(Mgyu666SDKCallback realNameCallback);

    Mgyu666SDKCallback getRealNameCallback();

}
