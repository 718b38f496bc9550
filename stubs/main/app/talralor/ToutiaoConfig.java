// Stand-in for the Toutiao (Ocean Engine) reporting SDK's config: keeps what it is given so a test can read it.
package app.talralor;

public class ToutiaoConfig {
    public final String appId;
    public final String channel;
    public int category;
    public boolean debug;

    public ToutiaoConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
