/*
 * Declares the SDK calls a game makes: login, payment, exit, achievement reports and floating-menu
 * control.
 */
package com.pritedex.sdk.base;

import com.pritedex.sdk.model.Mgyu666AchievementModel;

interface BaseSDK {
    void login();

    void login(boolean switch_account);

    void pay(String data);

    void exitApp();

    void achievement(Mgyu666AchievementModel achievementModel);

    void showPopMenu();

    void hidePopMenu();

    void setPopMenuPosition(int position);
}
