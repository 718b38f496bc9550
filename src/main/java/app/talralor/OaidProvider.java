package app.talralor;

/**
 * Gives the device's oaid when the SDK could not get one itself.
 */
public interface OaidProvider {
    /**
     * Set by the game through KuaishouConfig.oaidProxy.
     */
    String getOaid();
}
