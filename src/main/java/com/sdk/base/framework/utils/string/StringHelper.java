package com.sdk.base.framework.utils.string;

public class StringHelper {

    public static boolean isNotEmpty(String s) {
        // Whitespace counts as content: " " is not empty, null is.
        return s != null && s.length() > 0;
    }
}
