/*
 * Tests the plugin layer end to end. Each test writes a plugin XML file into the app's
 * files/plugins directory and opens a WindowHost on a world that answers every line with "The
 * world heard: ". The test then reads the window's shown text, where typed and sent lines are
 * echoed and the replies appear. Timed tests move the main looper's clock forward with waitMs so
 * that ScheduleCallback delays come due. After each test, close shuts the host.
 */
package com.solsatix.blowtorch2.lib.service.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solsatix.blowtorch2.lib.WindowHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    private WindowHost host;

    /** Puts a plugin file with these items and this script where the connection loads it, then starts. */
    private void start(String items, String script) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins");
        dir.mkdirs();
        // The items go inside the plugin element before the script, and the script sits in CDATA
        // so that Lua quotes, "<" and ".." need no XML escaping.
        Files.write(new File(dir, "test.xml").toPath(), ("<plugin name=\"test\">" + items
                + "<script><![CDATA[" + script + "]]></script></plugin>").getBytes(StandardCharsets.UTF_8));
        // The host is opened last so that the file is already in place when plugins are loaded.
        host = WindowHost.onStandInWorld();
    }

    /** Lets the scheduled callbacks come due. */
    private void waitMs(long ms) {
        // idleFor runs the tasks due within this span of the paused looper's clock, and the spans
        // add up: waitMs(400) then waitMs(200) reaches 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void aliasesFromTheFileAndFromNewAliasRewriteWhatIsSent() throws Exception {
        // The file's alias turns "k" into "kill orc" with localEcho off, and the script's NewAlias
        // adds "gg".
        start("<aliases><alias pre=\"^k$\" post=\"kill orc\" localEcho=\"off\"/></aliases>", "NewAlias('gg', 'say good game;bow')");
        host.type("gg");
        String shown = host.await("The world heard: bow");
        // "gg" splits on the semicolon into two commands, each echoed on its own line and heard as
        // a separate line.
        assertTrue(shown.contains("\nsay good game\nbow\n"));
        assertTrue(shown.contains("The world heard: say good game\n"));
        host.type("k");
        // With localEcho off, "kill orc" reaches the world but is not echoed as its own line.
        assertFalse(host.await("The world heard: kill orc").contains("\nkill orc\n"));
    }

    @Test
    public void anAliasThatSendsItsTriggerAgainStopsTheLine() throws Exception {
        // "a" expands to "n;a", which sends "a" again, so the expansion never ends by itself and
        // the host has to stop it.
        start("", "NewAlias('a', 'n;a')");
        host.type("a");
        assertTrue(host.shown().contains("aliases kept rewriting this line (limit 20 levels deep"));
        host.type("look");
        // The whole runaway line is dropped, so not even its first part "n" was sent.
        assertFalse(host.await("The world heard: look").contains("The world heard: n\n"));
    }

    @Test
    public void scheduledCallbackCallsItsLuaFunctionUnlessCancelled() throws Exception {
        // Callbacks 7 and 8 are both due after 500 ms, and 8 is cancelled before either one fires.
        start("", "function fire(id) SendToServer('fired ' .. id) end\n"
                + "ScheduleCallback(7, 'fire', 500) ScheduleCallback(8, 'fire', 500) CancelCallback(8)");
        waitMs(400);
        // At 400 ms neither callback has come due yet.
        assertFalse(host.shown().contains("fired"));
        // The total is now 600 ms, which is past the 500 ms delay.
        waitMs(200);
        assertTrue(host.await("The world heard: fired 7").contains("fired 7"));
        // Waiting for the reply to "look" gives any send from callback 8 time to show, so its
        // absence means the cancel held.
        host.type("look");
        assertFalse(host.await("The world heard: look").contains("fired 8"));
    }

    @Test
    public void loadErrorsShowInTheWindow() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plugins");
        dir.mkdirs();
        // A truncated file is written next to the good one, so both are loaded in the same start.
        Files.write(new File(dir, "broken.xml").toPath(), "<plugin name=".getBytes(StandardCharsets.UTF_8));
        start("", "error('boom')");
        // The broken file does not stop the other plugin from loading: its script still runs and
        // its Lua error "boom" is shown with the plugin's name.
        String shown = host.await("boom");
        assertTrue(shown.contains("Could not load plugin broken.xml: "));
        assertTrue(shown.contains("Plugin test: ") && shown.contains("boom"));
    }

    @Test
    public void httpRequestFetchesAndCallsBackIntoLua() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // script is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler answers 201 with an X-Test header and a body that echoes the request body.
        server.createContext("/hi", exchange -> {
            byte[] body = ("you sent " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Test", "yes");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The callback gets id, ok, status, body, err and headers, and it reads the header as
            // "x-test" although the server set "X-Test", so the test expects header names in lower
            // case.
            start("", "function got(id, ok, status, body, err, headers)\n"
                    + " SendToServer(id .. ' ' .. tostring(ok) .. ' ' .. status .. ' ' .. body .. ' ' .. headers['x-test']) end\n"
                    + "function ask() HttpRequest('post', 'http://localhost:" + server.getAddress().getPort()
                    + "/hi', 'ping', 'got') end\n"
                    + "ScheduleCallback(1, 'ask', 10)");
            // After 10 ms "ask" runs, and await then waits for the response to come back through
            // "got".
            waitMs(10);
            assertTrue(host.await("The world heard: 1 true 201 you sent ping yes").contains("heard: 1 true 201"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void pluginFunctionsAnswerBadCallsWithTheirError() throws Exception {
        // One trigger is declared so that TriggerEnabled has something to find, while every other
        // call is given bad input on purpose.
        start("<triggers><trigger name=\"mytrigger\"/></triggers>", "function run()\n"
                + " SendToServer(tostring(TriggerEnabled('mytrigger')) .. ' ' .. tostring(TriggerEnabled('mytrigger', false))\n"
                + "  .. ' ' .. tostring(TriggerEnabled('mytrigger')))\n"
                + " SendToServer(NewTimer('t', 2.5))\n"
                + " SendToServer(tostring(NewTimer('t', 3, 'go')) .. ' ' .. NewTimer('t', 4))\n"
                + " SendToServer(NewAlias('walk', 'x'))\n"
                + " SendToServer(tostring(EnableAlias('missing')))\n"
                + " SendToServer(TriggerEnabled('missing'))\n"
                + " SendToServer(HttpRequest('PUT', 'http://localhost/', nil, 'f'))\n"
                + " SendToServer(HttpRequest('GET', 'http://localhost/', nil, 'f', {headers = {Host = 'x'}}))\n"
                + " SendToServer(ScheduleCallback('x', 'f', 1))\n"
                + "end\n"
                + "ScheduleCallback(1, 'run', 1)");
        // Waiting 1 ms runs "run", and await waits for its last send.
        waitMs(1);
        String shown = host.await("The world heard: Function: ScheduleCallback");
        // The first query gives true, setting false returns true, and the next query then gives
        // false.
        assertTrue(shown.contains("heard: true true false\n"));
        // A bad call returns a string naming the function's signature and the error instead of
        // raising a Lua error, so SendToServer can pass it on.
        assertTrue(shown.contains("heard: Function: NewTimer(string,number[,string]) Error: seconds must be a whole number\n"));
        // The first NewTimer for "t" succeeds, and a second one with the same name is refused.
        assertTrue(shown.contains("heard: true Function: NewTimer(string,number[,string]) Error: \"t\" exists already\n"));
        assertTrue(shown.contains("heard: Function: NewAlias(string,string) Error: \"walk\" is reserved for a system command\n"));
        assertTrue(shown.contains("heard: Function: EnableAlias(string[,boolean]) Error: \"missing\" does not exist\n"));
        assertTrue(shown.contains("heard: Function: TriggerEnabled(string,boolean) Error: \"missing\" does not exist\n"));
        assertTrue(shown.contains("heard: Function: HttpRequest(string,string,string,string[,table]) Error: method must be GET or POST\n"));
        // Setting Host in the request's headers table is refused.
        assertTrue(shown.contains("Error: header Host is set by the connection\n"));
    }
}
