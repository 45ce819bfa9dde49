/*
 * What the window calls on the connection service: its callbacks, the world to connect to, the
 * lines to send, and the settings and direction table that the window's shortcuts read.
 */
package com.solsatix.blowtorch2.lib.service;

import android.os.RemoteException;

import com.solsatix.blowtorch2.lib.service.plugin.settings.SettingsGroup;

import java.util.Map;

public interface IConnectionBinder {

    void registerCallback(IConnectionBinderCallback callback) throws RemoteException;

    void unregisterCallback(IConnectionBinderCallback callback) throws RemoteException;

    void connect(String host, int port) throws RemoteException;

    /** Sends a line as typed: split on ';', with '.' commands run by the client. */
    void sendData(String line) throws RemoteException;

    /** sendData with a SendEcho mode for the line's local echo. */
    void sendData(String line, int echo) throws RemoteException;

    SettingsGroup getSettings() throws RemoteException;

    void updateStringSetting(String key, String value) throws RemoteException;

    Map getDirectionData() throws RemoteException;
}
