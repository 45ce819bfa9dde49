/*
 * Android's part under Robolectric, for the console start and the tests: creates the connection
 * service, binds it for MainWindow, starts MainWindow on a world, types lines into its input bar
 * and reads what its output view shows.
 */
package com.solsatix.blowtorch2.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatix.blowtorch2.lib.service.ConnectionService;
import com.solsatix.blowtorch2.lib.service.IConnectionBinder;
import com.solsatix.blowtorch2.lib.window.MainWindow;

import java.io.IOException;
import java.net.ServerSocket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import world.StandInWorld;

public final class WindowHost {

    public final ConnectionService service;
    public final ActivityController<MainWindow> activity;
    private ServerSocket world;

    public WindowHost(String host, int port) {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ConnectionService.class), service.onBind(new Intent()));
        Intent start = new Intent(app, MainWindow.class)
                .putExtra(MainWindow.EXTRA_HOST, host).putExtra(MainWindow.EXTRA_PORT, port);
        activity = Robolectric.buildActivity(MainWindow.class, start).setup();
        idle();
    }

    /** Starts a stand-in world on a free port and the window on it, once the world has greeted it. */
    public static WindowHost onStandInWorld() throws Exception {
        ServerSocket world = new ServerSocket(0);
        new Thread(() -> StandInWorld.serve(world)).start();
        WindowHost host = new WindowHost("localhost", world.getLocalPort());
        host.world = world;
        host.await("Welcome to the stand-in world.");
        return host;
    }

    /** What the window holds of the service. */
    public IConnectionBinder binder() {
        return (IConnectionBinder) service.onBind(new Intent());
    }

    /** Types {@code line} into the input bar and sends it as Enter would. */
    public void type(String line) {
        EditText input = (EditText) activity.get().findViewById(R.id.input);
        input.setText(line);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
    }

    /** Presses and lets go of a hardware key with the input bar focused. */
    public void press(int keyCode) {
        activity.get().findViewById(R.id.input).requestFocus();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.get().dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, 1, 1));
        }
        idle();
    }

    /** Everything the output view shows. */
    public String shown() {
        idle();
        return ((TextView) activity.get().findViewById(R.id.output)).getText().toString();
    }

    /** Waits up to five seconds for the output to contain {@code text}; returns what it shows. */
    public String await(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !shown().contains(text); i++) {
            Thread.sleep(20);
        }
        return shown();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() throws IOException {
        activity.pause().stop().destroy();
        service.onDestroy();
        if (world != null) {
            world.close();
        }
    }
}
