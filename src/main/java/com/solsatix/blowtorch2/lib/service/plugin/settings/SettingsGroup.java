/*
 * The connection's settings, looked up by key.
 */
package com.solsatix.blowtorch2.lib.service.plugin.settings;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsGroup {

    private final Map<String, Option> options = new LinkedHashMap<String, Option>();

    public void addOption(Option option) {
        options.put(option.getKey(), option);
    }

    /** The option stored under {@code key}, or null. */
    public Option findOptionByKey(String key) {
        return options.get(key);
    }
}
