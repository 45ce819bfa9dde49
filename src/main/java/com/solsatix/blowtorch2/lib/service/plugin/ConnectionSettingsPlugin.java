/*
 * The connection's own plugin: its aliases are the connection's aliases, so a change goes to
 * Connection.setAliases instead of the plugin alias sets.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import com.solsatix.blowtorch2.lib.service.Connection;

public class ConnectionSettingsPlugin extends Plugin {

    public ConnectionSettingsPlugin(Connection parent) {
        super(parent);
    }

    @Override
    public void buildAliases() {
        parent.setAliases(getSettings().getAliases());
    }
}
