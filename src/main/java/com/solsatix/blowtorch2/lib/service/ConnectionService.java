/*
 * The service that owns the Connection to the world. Windows bind to it, get an IConnectionBinder
 * and register their IConnectionBinderCallback; everything the connection has for the window goes
 * out to every registered callback.
 */
package com.solsatix.blowtorch2.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.solsatix.blowtorch2.lib.service.plugin.settings.SettingsGroup;

import java.util.Map;

public class ConnectionService extends Service {

    private final RemoteCallbackList<IConnectionBinderCallback> callbacks =
            new RemoteCallbackList<IConnectionBinderCallback>();
    private Connection connection;

    private final IBinder binder = new LocalBinder();

    private interface Call {
        void to(IConnectionBinderCallback callback) throws RemoteException;
    }

    private final class LocalBinder extends Binder implements IConnectionBinder {
        public void registerCallback(IConnectionBinderCallback callback) {
            callbacks.register(callback);
        }

        public void unregisterCallback(IConnectionBinderCallback callback) {
            callbacks.unregister(callback);
        }

        public void connect(String host, int port) {
            connection.connect(host, port);
        }

        public void sendData(String line) {
            connection.sendToServer(line);
        }

        public void sendData(String line, int echo) {
            connection.sendToServer(line, echo);
        }

        public SettingsGroup getSettings() {
            return connection.getSettings();
        }

        public void updateStringSetting(String key, String value) {
            connection.updateStringSetting(key, value);
        }

        public Map getDirectionData() {
            return connection.getDirectionData();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        connection = new Connection(this);
    }

    @Override
    public void onDestroy() {
        connection.disconnect();
        callbacks.kill();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Asks the window to send the way back from the last pad walk. */
    public void doStepBack() {
        dispatch(IConnectionBinderCallback::stepBack);
    }

    /** Asks the window to run one of its own actions, such as "shortcuts-edit". */
    public void doRunUiAction(final String action) {
        dispatch(callback -> callback.runUiAction(action));
    }

    /** Asks the window to put {@code word} in the input bar at the caret. */
    public void doInputBarInsertWord(final String word) {
        dispatch(callback -> callback.inputBarInsertWord(word));
    }

    /** Asks the window to empty the input bar. */
    public void doClearInputBar() {
        dispatch(IConnectionBinderCallback::clearInputBar);
    }

    /** Asks the window to move the input bar's caret to its start ({@code start}) or end. */
    public void doInputBarCursor(boolean start) {
        dispatch(start ? IConnectionBinderCallback::inputBarCursorToStart : IConnectionBinderCallback::inputBarCursorToEnd);
    }

    void dataIncoming(final byte[] data) {
        dispatch(callback -> callback.dataIncoming(data));
    }

    void settingsChanged() {
        dispatch(IConnectionBinderCallback::loadSettings);
    }

    private synchronized void dispatch(Call call) {
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    call.to(callbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    // The list drops a dead callback by itself.
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
    }
}
