/*
 * Looks up a resource id by name and type in the app's own package, and returns 0 if none is found
 * or the lookup throws.
 */
package com.torrerix.h5;

import android.content.Context;

public class VsgResFinder {
    public static int getId(Context context, String type, String id) {
        int resId = 0;
        try {
            resId = context.getResources().getIdentifier(id, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
}
