/*
 * Stand-in for a world (a MUD server), so that the client has something to talk to on this
 * machine. It is no game: it greets each player, then answers every line with what it heard.
 * Start: java -cp target/classes world.StandInWorld <port>
 */
package world;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class StandInWorld {

    private StandInWorld() {
    }

    public static void main(String[] args) throws IOException {
        serve(new ServerSocket(Integer.parseInt(args[0])));
    }

    /** Accepts players until the server socket is closed, each on its own thread. */
    public static void serve(ServerSocket server) {
        try {
            while (true) {
                final Socket player = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        talk(player);
                    }
                }).start();
            }
        } catch (IOException e) {
            // The server socket was closed.
        }
    }

    private static void talk(Socket player) {
        try (Socket s = player) {
            OutputStream out = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            write(out, "Welcome to the stand-in world.\r\n");
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                write(out, "The world heard: " + line + "\r\n");
            }
        } catch (IOException e) {
            // The player left.
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
