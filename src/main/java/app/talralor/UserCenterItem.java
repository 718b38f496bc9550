/*
 * Float-menu item that opens the user-center web page through the shared PopupManager when tapped.
 */
package app.talralor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

class UserCenterItem extends FloatMenuItem {

    final PopupManager popupManager;

    UserCenterItem(PopupManager popupManager, Drawable backgroundDrawable) {
        super(backgroundDrawable);
        this.popupManager = popupManager;
    }

    @Override
    public void onClick() {
        Bundle bundle = RequestParams.userCenterBundle();
        // Uses the singleton, not the stored popupManager field; openWebPage ignores the tap while
        // another page is busy.
        PopupManager.getInstance().openWebPage(bundle);
    }
}
