package app.talralor;

/**
 * One notice of a type from the notice config. The level bounds default to no bounds and the
 * retry interval to none; lastNoticeTime -1 means never shown.
 */
public class NoticeEntry {
    public String url;
    //等级通知: [minLevel, maxLevel) 与重复间隔(毫秒)
    public int minLevel = 0;
    /**
     * maxLevel is exclusive: with 10, level 9 matches and 10 does not.
     */
    public int maxLevel = Integer.MAX_VALUE;
    public long retryInterval = 0;
    /**
     * Any value below 0 is treated as the never-shown marker.
     */
    public long lastNoticeTime = -1;
    //红包通知
    public int redLevel;
    public int priority;
    public int redRetryTime;
    public int amount;
}
