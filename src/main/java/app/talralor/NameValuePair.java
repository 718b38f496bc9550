/*
 * Mutable holder pairing a name string with a value string; the constructor routes both through
 * the setters, and null is accepted for either.
 */
package app.talralor;

public class NameValuePair {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.setName(name);
        this.setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
