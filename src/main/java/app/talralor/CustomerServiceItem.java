/*
 * Float-menu item that opens the customer-service web page through the shared PopupManager when
 * tapped.
 */
package app.talralor;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * 客户中心
 */
class CustomerServiceItem extends FloatMenuItem {

    final PopupManager popupManager;

    CustomerServiceItem(PopupManager popupManager, Drawable backgroundDrawable) {
        super(backgroundDrawable);
        this.popupManager = popupManager;
    }

    @Override
    public void onClick() {
        Bundle bundle = RequestParams.customerServiceBundle();
        // Goes through the singleton rather than the stored popupManager field; openWebPage
        // ignores the tap while another page is busy.
        PopupManager.getInstance().openWebPage(bundle);
    }

}
