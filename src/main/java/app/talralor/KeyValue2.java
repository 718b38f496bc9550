package app.talralor;

/**
 * Key Value类
 *
 */
public class KeyValue2 {
    public String key;
    public String value;
}
