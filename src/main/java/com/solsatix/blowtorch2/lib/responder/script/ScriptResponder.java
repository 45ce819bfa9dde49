/*
 * A responder that runs a named Lua function of the plugin that owns it.
 */
package com.solsatix.blowtorch2.lib.responder.script;

public class ScriptResponder {

    private String function;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
