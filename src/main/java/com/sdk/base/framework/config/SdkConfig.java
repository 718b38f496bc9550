package com.sdk.base.framework.config;

/**
 * Switches of the one-key login configuration.
 */
public class SdkConfig {
    /**
     * Both switches start false. As public statics, any code can change them.
     */
    public static boolean debug = false;
    public static boolean verboseLog = false;
}
