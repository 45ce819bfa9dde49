/*
 * One named setting of a SettingsGroup.
 */
package com.solsatix.blowtorch2.lib.service.plugin.settings;

public interface Option {
    String getKey();
}
