/*
 * A setting with a key and a value of any type.
 */
package com.solsatix.blowtorch2.lib.service.plugin.settings;

public class BaseOption implements Option {

    private final String key;
    private Object value;

    public BaseOption(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
