/*
 * Adds nothing to NameValuePair; used to build the posted parameter lists.
 */
package app.talralor;

public class KeyValue extends NameValuePair {
    public KeyValue(String name, String value) {
        super(name, value);
    }
}
