/*
 * One trigger of a plugin's settings; TriggerEnabled reads and sets its enabled flag.
 */
package com.solsatix.blowtorch2.lib.trigger;

public class TriggerData {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
