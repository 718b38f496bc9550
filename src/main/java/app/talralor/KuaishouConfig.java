package app.talralor;

import android.content.Context;

/**
 * Set-up of the Kuaishou reporting: the app as Kuaishou knows it, and where the device ids come
 * from. SdkContext.init reads it.
 */
public class KuaishouConfig {
    public Context context;
    public String appId;
    public String appName;
    public String appChannel;
    /** Asked for the oaid when the SDK has none; may be null. */
    public OaidProvider oaidProxy;
    public boolean debug;

    /**
     * Each Builder fills one config, and build hands back that same object, so setter calls made
     * after build still change it.
     */
    public static class Builder {
        private final KuaishouConfig config = new KuaishouConfig();

        /**
         * This is the only place that sets context. Fields left unset stay null, and debug stays
         * false.
         */
        public static Builder with(Context context) {
            Builder builder = new Builder();
            builder.config.context = context;
            return builder;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            config.appChannel = appChannel;
            return this;
        }

        public Builder enableDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public KuaishouConfig build() {
            return config;
        }
    }
}
