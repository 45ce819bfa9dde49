/*
 * A setting that is on or off.
 */
package com.solsatix.blowtorch2.lib.service.plugin.settings;

public class BooleanOption extends BaseOption {

    public BooleanOption(String key, boolean value) {
        super(key, value);
    }
}
