/*
 * One connection to a world. connect opens the socket on its own thread, whose read loop runs the
 * bytes through the inbound filters to the window. sendToServer splits a typed line on ';' (";;"
 * is a literal ';'), runs '.'-commands through the SpecialCommands by name, and sends the rest
 * through the outbound filters with a local echo. Lines sent while the socket is still opening are
 * held and go out once it is open.
 */
package com.solsatix.blowtorch2.lib.service;

import com.solsatix.blowtorch2.lib.alias.AliasData;
import com.solsatix.blowtorch2.lib.alias.AliasExpansionBudget;
import com.solsatix.blowtorch2.lib.alias.AliasLocalEcho;
import com.solsatix.blowtorch2.lib.alias.AliasPattern;
import com.solsatix.blowtorch2.lib.http.HttpRequestFetch;
import com.solsatix.blowtorch2.lib.service.function.DisconnectCommand;
import com.solsatix.blowtorch2.lib.service.function.PrefixCommand;
import com.solsatix.blowtorch2.lib.service.function.ScrollCommand;
import com.solsatix.blowtorch2.lib.service.function.IconCommand;
import com.solsatix.blowtorch2.lib.service.function.KbCommand;
import com.solsatix.blowtorch2.lib.service.function.ShortcutsCommand;
import com.solsatix.blowtorch2.lib.service.function.SimulateCommand;
import com.solsatix.blowtorch2.lib.service.function.SpecialCommand;
import com.solsatix.blowtorch2.lib.service.function.StepBackCommand;
import com.solsatix.blowtorch2.lib.service.function.WalkCommand;
import com.solsatix.blowtorch2.lib.service.plugin.ConnectionSettingsPlugin;
import com.solsatix.blowtorch2.lib.service.plugin.Plugin;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BaseOption;
import com.solsatix.blowtorch2.lib.service.plugin.settings.BooleanOption;
import com.solsatix.blowtorch2.lib.service.plugin.settings.Option;
import com.solsatix.blowtorch2.lib.service.plugin.settings.SettingsGroup;
import com.solsatix.blowtorch2.lib.speedwalk.DirectionData;
import com.solsatix.blowtorch2.lib.timer.TimerData;
import com.solsatix.blowtorch2.lib.util.BlowTorchLogger;
import com.solsatix.blowtorch2.lib.window.KeyboardShortcuts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Connection {

    /** What a SpecialCommand hands back: the commands to send and the text to echo. */
    public static class Data {
        /**
         * Both start empty rather than null, so a command that sets only one still hands send a
         * string for the other.
         */
        private String cmdString = "";
        private String visString = "";

        public String getCmdString() {
            return cmdString;
        }

        public void setCmdString(String cmdString) {
            this.cmdString = cmdString;
        }

        public String getVisString() {
            return visString;
        }

        public void setVisString(String visString) {
            this.visString = visString;
        }
    }

    private static final String ENCODING = "UTF-8";
    /**
     * Appended to every line write puts on the socket, after the outbound filters have run.
     */
    private static final String LINE_END = "\r\n";
    /** The default Speedwalk Directions: each letter is sent as is and walked back by its opposite. */
    private static final String[][] DIRECTIONS = { { "n", "s" }, { "s", "n" }, { "e", "w" }, { "w", "e" },
            { "ne", "sw" }, { "sw", "ne" }, { "nw", "se" }, { "se", "nw" }, { "u", "d" }, { "d", "u" } };

    private final ConnectionService service;
    private final SettingsGroup settings = new SettingsGroup();
    /**
     * A LinkedHashMap, so the default directions keep the order of DIRECTIONS when listed.
     */
    private final HashMap<String, DirectionData> directions = new LinkedHashMap<String, DirectionData>();
    /**
     * Keyed by each command's commandName; runSpecial looks up the lowercased word after the '.'.
     */
    private final HashMap<String, SpecialCommand> specialCommands = new HashMap<String, SpecialCommand>();
    private final List<InboundTextHook.Filter> inboundFilters = new ArrayList<InboundTextHook.Filter>();
    private final List<InboundTextHook.Filter> outboundFilters = new ArrayList<InboundTextHook.Filter>();
    /**
     * Lines sent between connect and the socket opening; guarded, with opening, by this list's own
     * monitor.
     */
    private final List<String> held = new ArrayList<String>();
    /**
     * One thread for all writes, so lines reach the socket in the order send queued them and the
     * caller never waits on the network.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * Set by the reader thread and read by others, hence volatile; non-null from the moment the
     * socket opens until the read loop ends.
     */
    private volatile Socket socket;
    private volatile OutputStream out;
    private boolean opening;
    /**
     * Plugins load on the first connect only, not again on a reconnect.
     */
    private boolean pluginsLoaded;

    public Connection(ConnectionService service) {
        this.service = service;
        settings.addOption(new BooleanOption(PrefixCommand.OPTION_KEY, false));
        settings.addOption(new BaseOption(KeyboardShortcuts.SETTING_KEY, ""));
        for (String[] row : DIRECTIONS) {
            // Key and command are the same letter, with the opposite letter as the way back, e.g.
            // "ne" walks back with "sw".
            directions.put(row[0], new DirectionData(row[0], row[0], row[1]));
        }
        Data data = new Data();
        // WalkCommand alone gets the Data object made above.
        SpecialCommand[] commands = { new PrefixCommand(), new SimulateCommand(), new StepBackCommand(),
                new ShortcutsCommand(), new WalkCommand(data), new DisconnectCommand(),
                new ScrollCommand("scrollv"), new ScrollCommand("scrollh"), new ScrollCommand("scrollnew"), new IconCommand(), new KbCommand() };
        for (SpecialCommand command : commands) {
            // Two commands with one commandName would leave only the later in the map.
            specialCommands.put(command.commandName, command);
        }
    }

    public ConnectionService getService() {
        return service;
    }

    public SettingsGroup getSettings() {
        return settings;
    }

    public HashMap<String, DirectionData> getDirectionData() {
        return directions;
    }

    /**
     * Opens the socket on a new thread and reads from it until the world closes it. The first
     * connect loads the plugins, once a window is there to show their errors.
     */
    public void connect(final String host, final int port) {
        // Set under held's lock so isHoldingConnectedSends sees opening and the socket state
        // together.
        synchronized (held) {
            opening = true;
        }
        if (!pluginsLoaded) {
            pluginsLoaded = true;
            // Loaded before the reader thread starts, so whatever the plugins set up is in place
            // before any held line is released.
            loadPlugins(service.getFilesDir());
        }
        new Thread(new Runnable() {
            public void run() {
                read(host, port);
            }
        }, "world-reader").start();
    }

    private void read(String host, int port) {
        Socket s = null;
        try {
            // Blocks this thread until connected or refused; s stays null on failure, which the
            // catch uses to choose its message.
            s = new Socket(host, port);
            InputStream in = s.getInputStream();
            // out is set before socket, so once isConnected is true, write finds a stream.
            out = s.getOutputStream();
            socket = s;
            // Sends the lines held while opening; isConnected is now true, so they go out rather
            // than being held again.
            release();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                // Copies just the n bytes read, so the filters never see stale bytes left from an
                // earlier, longer read.
                receive(Arrays.copyOf(buffer, n));
            }
            // Reached when read returns -1, the end of the world's stream.
            sendDataToWindow("\nThe world closed the connection.\n");
        } catch (IOException e) {
            sendDataToWindow(s == null ? "\nCould not connect to " + host + ":" + port + ": " + e.getMessage() + "\n"
                    : "\nConnection lost: " + e.getMessage() + "\n");
        } finally {
            // Lines still held are dropped, and after a failed open the next sendToServer reports
            // "Not connected." instead of holding.
            synchronized (held) {
                opening = false;
                held.clear();
            }
            socket = null;
            out = null;
        }
    }

    public void disconnect() {
        Socket s = socket;
        if (s != null) {
            try {
                // Closing the socket makes the blocked read on the reader thread throw, which ends
                // its loop through the catch and finally in read.
                s.close();
            } catch (IOException e) {
                // Closed already.
            }
        }
    }

    private boolean isConnected() {
        return socket != null;
    }

    public boolean isHoldingConnectedSends() {
        synchronized (held) {
            // True only after connect and before the socket opens; false both before any connect
            // and after read ends.
            return opening && !isConnected();
        }
    }

    public void holdConnectedSend(String command) {
        synchronized (held) {
            held.add(command);
        }
    }

    private void release() {
        List<String> lines;
        synchronized (held) {
            lines = new ArrayList<String>(held);
            held.clear();
        }
        for (String line : lines) {
            sendToServer(line);
        }
    }

    /** Sends a typed line: each ';'-separated part is a '.'-command or a command for the world. */
    public void sendToServer(String line) {
        sendToServer(line, SendEcho.INHERIT);
    }

    /** sendToServer with a SendEcho mode for the line's local echo, which an alias may override. */
    public void sendToServer(String line, int echo) {
        if (line == null) return;
        // Held lines are stored as typed and go through aliases and special commands only when
        // release sends them.
        if (isHoldingConnectedSends()) {
            holdConnectedSend(line);
            return;
        }
        // Null means the alias budget ran out; the limit message was shown and no part of the line
        // is sent.
        List<Outgoing> parts = expandAliases(line, SendEcho.mode(echo));
        if (parts == null) return;
        for (Outgoing outgoing : parts) {
            String part = outgoing.command;
            // A part starting with '.' that names no special command goes to the world as typed.
            if (!part.startsWith(".") || !runSpecial(part)) {
                // The echo is the part itself unless SendEcho.hideLine says its mode hides it;
                // steps is false, so a ';' that came from ";;" stays inside the one line.
                send(part, SendEcho.hideLine(outgoing.echo) ? "" : part, false);
            }
        }
    }

    /** Splits on ';'; ";;" stands for a ';' inside a part. */
    static List<String> split(String line) {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        // Worked: "say a;;b;look" gives "say a;b" and "look"; "a;;;b" gives "a;" and "b", since
        // the pair is taken first.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ';' && i + 1 < line.length() && line.charAt(i + 1) == ';') {
                part.append(';');
                i++;
            } else if (c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so "" gives one empty part and "look;" gives "look" and
        // "".
        parts.add(part.toString());
        return parts;
    }

    private boolean runSpecial(String part) {
        int space = part.indexOf(' ');
        // The name is the text after '.' up to the first space, lowercased: ".WALK 3n" looks up
        // "walk" with argument "3n".
        String name = (space < 0 ? part.substring(1) : part.substring(1, space)).toLowerCase(Locale.US);
        SpecialCommand command = specialCommands.get(name);
        if (command == null) return false;
        Object result = command.execute(space < 0 ? "" : part.substring(space + 1), this);
        if (result instanceof Data) {
            Data data = (Data) result;
            // steps is true here, so a ';' in the command's output splits it into separate lines.
            send(data.getCmdString(), data.getVisString(), true);
        }
        // True even when the result is no Data, so a known command's part is never also sent to
        // the world.
        return true;
    }

    /** Echoes {@code echo}, then sends {@code command}, split on ';' when it holds {@code steps}. */
    private void send(String command, String echo, boolean steps) {
        if (!isConnected()) {
            sendDataToWindow("\nNot connected.\n");
            return;
        }
        final OutboundHook.Batch batch;
        try {
            // The outbound filters may change both the command and its echo; the batch carries
            // what they leave.
            batch = OutboundHook.apply(command, echo, outboundFilters, ENCODING);
        } catch (UnsupportedEncodingException e) {
            sendDataToWindow("\nThe world's encoding cannot carry that text.\n");
            return;
        }
        final List<String> lines = steps ? split(batch.command) : Arrays.asList(batch.command);
        String shown = OutboundHook.formatEcho(batch.echo, "\n");
        // The echo is shown now, before the write is queued.
        if (shown.length() > 0) {
            sendDataToWindow(shown);
        }
        writer.execute(new Runnable() {
            public void run() {
                write(lines);
            }
        });
    }

    private void write(List<String> lines) {
        // out is read once; if the connection ended meanwhile, the queued lines are dropped
        // without a message.
        OutputStream o = out;
        if (o == null) return;
        try {
            for (String line : lines) {
                o.write((line + LINE_END).getBytes(ENCODING));
            }
            o.flush();
        } catch (IOException e) {
            sendDataToWindow("\nCould not send: " + e.getMessage() + "\n");
        }
    }

    private void receive(byte[] data) {
        byte[] text = InboundTextHook.apply(data, inboundFilters);
        // Filters may swallow a whole chunk; nothing reaches the windows then.
        if (text.length > 0) {
            service.dataIncoming(text);
        }
    }

    /** Shows {@code text} as if the world had sent it; false when not connected. */
    public boolean simulateIncoming(String text) throws UnsupportedEncodingException {
        if (!isConnected()) return false;
        // Goes through the inbound filters exactly as world data would, unlike sendDataToWindow.
        receive(text.getBytes(ENCODING));
        return true;
    }

    /** Shows the client's own text in the window. */
    public void sendDataToWindow(String text) {
        try {
            // Skips the inbound filters and goes straight to the service's registered windows.
            service.dataIncoming(text.getBytes(ENCODING));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    public void updateBooleanSetting(String key, boolean value) {
        update(key, value);
    }

    public void updateStringSetting(String key, String value) {
        update(key, value);
    }

    private void update(String key, Object value) {
        Option option = settings.findOptionByKey(key);
        // Unknown keys and options that are no BaseOption are ignored, and no settingsChanged is
        // sent for them.
        if (option instanceof BaseOption) {
            ((BaseOption) option).setValue(value);
            service.settingsChanged();
        }
    }

    private final HashMap<String, AliasData> aliases = new HashMap<String, AliasData>();
    /**
     * One alias map per plugin name, in the order first set; enabledAliases tries them after the
     * connection's own aliases.
     */
    private final LinkedHashMap<String, HashMap<String, AliasData>> pluginAliases = new LinkedHashMap<String, HashMap<String, AliasData>>();
    private final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final ExecutorService http = Executors.newCachedThreadPool();
    /**
     * Ids start at 1 and are unique within this connection.
     */
    private final AtomicInteger httpIds = new AtomicInteger();

    /** A command on its way out and its SendEcho mode. */
    private static final class Outgoing {
        final String command;
        final int echo;

        Outgoing(String command, int echo) {
            this.command = command;
            this.echo = echo;
        }
    }

    /**
     * Loads the connection's own plugin from settings.xml and every plugins/*.xml as a plugin,
     * from the service's files folder.
     */
    private void loadPlugins(File dir) {
        File settingsFile = new File(dir, "settings.xml");
        if (settingsFile.exists()) load(new ConnectionSettingsPlugin(this), settingsFile);
        // listFiles gives null when the plugins folder is missing or unreadable.
        File[] files = new File(dir, "plugins").listFiles();
        if (files == null) return;
        // Sorted by path so plugins load in a stable, name-based order.
        Arrays.sort(files);
        for (File file : files) {
            // Each file gets a fresh Plugin; files not ending in .xml are skipped.
            if (file.getName().endsWith(".xml")) load(new Plugin(this), file);
        }
    }

    private void load(Plugin plugin, File file) {
        // Any failure is caught, so one bad file does not stop the rest from loading.
        try {
            plugin.load(file);
        } catch (Exception e) {
            BlowTorchLogger.logThrowable("Connection: could not load plugin " + file, e);
            sendDataToWindow("\nCould not load plugin " + file.getName() + ": " + e.getMessage() + "\n");
        }
    }

    /** Puts a loaded plugin on this connection and takes its aliases. */
    public void addPlugin(Plugin plugin) {
        // A second plugin with the same name replaces the first in this map.
        plugins.put(plugin.getName(), plugin);
        plugin.buildAliases();
    }

    /** The names no alias may take. */
    public Collection<String> getSystemCommands() {
        // The live key set of the commands registered in the constructor.
        return specialCommands.keySet();
    }

    public synchronized void setAliases(HashMap<String, AliasData> aliases) {
        // Without this check, passing the connection's own map would clear it before copying it
        // back, leaving no aliases.
        if (aliases != this.aliases) {
            this.aliases.clear();
            // Copies the entries; the AliasData objects are shared with the caller's map.
            this.aliases.putAll(aliases);
        }
    }

    /** The aliases of a loaded plugin, or null when no plugin of that name is loaded. */
    public synchronized HashMap<String, AliasData> getPluginAliases(String name) {
        return pluginAliases.get(name);
    }

    public synchronized void setPluginAliases(String name, HashMap<String, AliasData> aliases) {
        pluginAliases.put(name, aliases);
    }

    /** The timers of a loaded plugin, or null when no plugin of that name is loaded. */
    public HashMap<String, TimerData> getPluginTimers(String name) {
        Plugin plugin = plugins.get(name);
        return plugin == null ? null : plugin.getSettings().getTimers();
    }

    /** Fetches on a worker thread and hands the outcome to the plugin's Lua function; the request's id. */
    public Integer startHttpRequest(final Plugin plugin, final String method, final String url, final byte[] body,
            final Map<String, String> headers, final boolean followRedirects, final String callback) {
        final int id = httpIds.incrementAndGet();
        http.execute(new Runnable() {
            public void run() {
                // Runs on a pool thread, so the callback reaches the plugin off both the caller's
                // and the reader's threads.
                plugin.httpDone(callback, id, HttpRequestFetch.fetch(method, url, body, headers, followRedirects));
            }
        });
        // Returned at once, before the fetch ends, so the plugin can match the later callback by
        // its id.
        return id;
    }

    private synchronized List<AliasData> enabledAliases() {
        List<AliasData> rules = new ArrayList<AliasData>();
        // A new list each call, built under the lock, so a line expands against the rules as they
        // stood when it arrived.
        List<HashMap<String, AliasData>> sets = new ArrayList<HashMap<String, AliasData>>(pluginAliases.values());
        // The connection's own aliases come first; within one map, HashMap order decides which of
        // two matching rules wins.
        sets.add(0, aliases);
        for (HashMap<String, AliasData> set : sets) {
            for (AliasData rule : set.values()) {
                if (rule.isEnabled()) rules.add(rule);
            }
        }
        return rules;
    }

    /**
     * Splits {@code line} on ';' and rewrites each part that an enabled alias matches, again for
     * what the rewrite gives, under an AliasExpansionBudget. Null, with the limit message shown,
     * when the budget runs out.
     */
    private List<Outgoing> expandAliases(String line, int lineEcho) {
        List<AliasData> rules = enabledAliases();
        AliasExpansionBudget budget = new AliasExpansionBudget();
        ArrayDeque<Outgoing> todo = new ArrayDeque<Outgoing>();
        List<String> parts = split(line);
        // Pushed in reverse so pop yields the parts in typed order.
        for (int i = parts.size() - 1; i >= 0; i--) {
            todo.push(new Outgoing(parts.get(i), lineEcho));
        }
        List<Outgoing> out = new ArrayList<Outgoing>();
        while (!todo.isEmpty()) {
            Outgoing outgoing = todo.pop();
            // take is charged for every part looked at, matched or not; spend only when an alias
            // rewrites it.
            budget.take();
            AliasData rule = null;
            Matcher matcher = null;
            for (AliasData candidate : rules) {
                // The pattern is compiled afresh for each candidate and each part; the first rule
                // whose wrapped pattern finds a match wins.
                matcher = Pattern.compile(AliasPattern.wrapped(candidate.getPre())).matcher(outgoing.command);
                if (matcher.find()) {
                    rule = candidate;
                    break;
                }
            }
            if (rule == null) {
                out.add(outgoing);
                continue;
            }
            if (!budget.spend()) {
                sendDataToWindow("\n" + budget.limitMessage() + "\n");
                return null;
            }
            // quoteReplacement makes post literal, so '$' and '\' in it are not group references;
            // every match in the part is replaced and the result is split on ';' again. Worked:
            // alias "k" to "kill rat" on "k;look": "k" becomes "kill rat", which "k" no longer
            // matches since its k is followed by 'i', so "kill rat" then "look" go out.
            List<String> produced = split(matcher.replaceAll(Matcher.quoteReplacement(rule.getPost())));
            budget.children(produced.size());
            // The rule's echo, combined by SendEcho.shown with the mode the part came with, sets
            // the mode for every part it produces.
            AliasLocalEcho shown = SendEcho.shown(rule.getLocalEcho(), outgoing.echo);
            int echo = shown == AliasLocalEcho.FORCE_OFF ? SendEcho.HIDE
                    : shown == AliasLocalEcho.FORCE_ON ? SendEcho.SHOW : SendEcho.INHERIT;
            // Produced parts go back on the front of the queue, so an expansion finishes in place
            // before the next typed part, and an alias that rewrites to itself keeps matching
            // until the budget runs out.
            for (int i = produced.size() - 1; i >= 0; i--) {
                todo.push(new Outgoing(produced.get(i), echo));
            }
        }
        return out;
    }
}
