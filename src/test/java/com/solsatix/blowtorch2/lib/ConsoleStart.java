/*
 * The console start: MainWindow on a world under Robolectric. Each line read from standard input
 * is typed into the input bar and sent; what the output view shows is printed as it arrives, and
 * the main looper's clock follows the wall clock, so that delayed posts come due. Arguments: host
 * port [folder], where the folder's settings.xml and plugins/*.xml are copied into the app's files
 * folder before the connection service is created.
 */
package com.solsatix.blowtorch2.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public final class ConsoleStart {

    private static final String END = "\u0000end";

    public static void main(String[] args) {
        // The session runs in Robolectric's own class loader, so the world travels as properties.
        System.setProperty("world.host", args[0]);
        System.setProperty("world.port", args[1]);
        if (args.length > 2) System.setProperty("world.plugins", args[2]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
                } catch (Exception e) {
                    // Standard input is gone: end as at its end.
                }
                lines.add(END);
            });
            reader.setDaemon(true);
            reader.start();
            copyPlugins(System.getProperty("world.plugins"));
            WindowHost window = new WindowHost(System.getProperty("world.host"),
                    Integer.parseInt(System.getProperty("world.port")));
            int printed = 0;
            long endAt = Long.MAX_VALUE;
            long clock = System.currentTimeMillis();
            while (System.currentTimeMillis() < endAt) {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
                clock = now;
                if (END.equals(line)) endAt = System.currentTimeMillis() + 1000;
                else if (line != null) window.type(line);
                String shown = window.shown();
                System.out.print(shown.substring(printed));
                System.out.flush();
                printed = shown.length();
            }
            window.close();
        }

        private static void copyPlugins(String from) throws IOException {
            if (from == null) return;
            File files = RuntimeEnvironment.getApplication().getFilesDir();
            File settings = new File(from, "settings.xml");
            if (settings.isFile()) {
                Files.copy(settings.toPath(), new File(files, "settings.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File[] plugins = new File(from, "plugins").listFiles((dir, name) -> name.endsWith(".xml"));
            if (plugins == null) return;
            new File(files, "plugins").mkdirs();
            for (File plugin : plugins) {
                Files.copy(plugin.toPath(), new File(files, "plugins/" + plugin.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
