/*
 * One Lua plugin of a connection. load reads its file (aliases, triggers and script), puts it on the
 * connection, registers the plugin functions with a new Lua state under the names Lua calls them
 * by, and runs the script. Lua runs on the main looper: mHandler sends what SendToServer hands it
 * (message 20) and runs scheduled callbacks and HTTP replies, which call the named Lua functions.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solsatix.blowtorch2.lib.alias.AliasData;
import com.solsatix.blowtorch2.lib.http.HttpRequestFetch;
import com.solsatix.blowtorch2.lib.service.Connection;
import com.solsatix.blowtorch2.lib.service.plugin.settings.PluginParser;
import com.solsatix.blowtorch2.lib.timer.TimerData;
import com.solsatix.blowtorch2.lib.trigger.TriggerData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaState;

public class Plugin implements PluginParser.NewItemCallback {

    /** The aliases, timers and triggers a plugin holds, and whether they changed since loading. */
    public static class Settings {
        private final HashMap<String, AliasData> aliases = new HashMap<String, AliasData>();
        private final HashMap<String, TimerData> timers = new HashMap<String, TimerData>();
        private final HashMap<String, TriggerData> triggers = new HashMap<String, TriggerData>();
        private boolean dirty;

        public HashMap<String, AliasData> getAliases() {
            return aliases;
        }

        public HashMap<String, TimerData> getTimers() {
            return timers;
        }

        public HashMap<String, TriggerData> getTriggers() {
            return triggers;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }
    }

    final Connection parent;
    final Handler mHandler;
    private final Settings settings = new Settings();
    private final HashMap<Integer, Runnable> scheduled = new HashMap<Integer, Runnable>();
    private String name;
    private LuaState L;

    public Plugin(Connection parent) {
        this.parent = parent;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 20)
                    Plugin.this.parent.sendToServer((String) msg.obj);
            }
        };
    }

    /** Reads {@code file}, puts the plugin on its connection and runs its script. */
    public void load(File file) throws Exception {
        PluginParser parser = new PluginParser();
        InputStream in = new FileInputStream(file);
        try {
            parser.parse(in, this);
        } finally {
            in.close();
        }
        name = parser.getName() != null ? parser.getName() : file.getName().replaceFirst("\\.xml$", "");
        parent.addPlugin(this);
        L = new LuaState();
        new NewAliasFunction(L, this).register("NewAlias");
        new EnableAliasFunction(L, this).register("EnableAlias");
        new NewTimerFunction(L, this).register("NewTimer");
        new TriggerEnabledFunction(L, this).register("TriggerEnabled");
        new SendToServerFunction(L, this).register("SendToServer");
        new ScheduleCallbackFunction(L, this).register("ScheduleCallback");
        new CancelCallbackFunction(L, this).register("CancelCallback");
        new HttpRequestFunction(L, this).register("HttpRequest");
        if (L.LdoString(parser.getScript()) != 0)
            reportError();
    }

    public void addAlias(String key, AliasData alias) {
        settings.getAliases().put(key, alias);
    }

    public void addTrigger(String key, TriggerData trigger) {
        settings.getTriggers().put(key, trigger);
    }

    public Object getParentCallback() {
        return parent;
    }

    public Settings getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }

    /** Hands the plugin's aliases to the connection again after one changed. */
    public void buildAliases() {
        parent.setPluginAliases(getName(), settings.getAliases());
    }

    public void markTriggersDirty() {
        settings.setDirty(true);
    }

    /** Calls the Lua function {@code function} with {@code id} after {@code delay} ms; false without a connection. */
    public boolean scheduleCallback(final int id, final String function, long delay) {
        if (parent == null || mHandler == null)
            return false;
        cancelScheduledCallback(id);
        Runnable call = new Runnable() {
            public void run() {
                scheduled.remove(id);
                L.getGlobal(function);
                L.pushNumber(id);
                call(1);
            }
        };
        scheduled.put(id, call);
        mHandler.postDelayed(call, delay);
        return true;
    }

    public void cancelScheduledCallback(int id) {
        Runnable call = scheduled.remove(id);
        if (call != null)
            mHandler.removeCallbacks(call);
    }

    /** Calls the Lua function {@code function} with (id, ok, status, body, error, headers) from the main looper. */
    public void httpDone(final String function, final int id, final HttpRequestFetch.Outcome outcome) {
        mHandler.post(new Runnable() {
            public void run() {
                L.getGlobal(function);
                L.pushNumber(id);
                L.pushBoolean(outcome.ok);
                L.pushNumber(outcome.status);
                L.pushString(outcome.body);
                L.pushString(outcome.err);
                L.newTable();
                for (Map.Entry<String, String> header : outcome.headers.entrySet()) {
                    L.pushString(header.getValue());
                    L.setField(-2, header.getKey());
                }
                call(6);
            }
        });
    }

    private void call(int args) {
        if (L.pcall(args, 0, 0) != 0)
            reportError();
    }

    private void reportError() {
        parent.sendDataToWindow("\nPlugin " + getName() + ": " + L.toString(-1) + "\n");
        L.pop(1);
    }
}
