/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matConnection;

import android.bluetooth.BluetoothDevice;

/** Connection events, called on the main thread. */
public interface SleepMatConnectionInterface {
    void matConnected();
    void matDisconnected();
    void matConnectionFailed(String reason);
    void matConnectedBreMode(MatConnectionBreMode breMode);
    void noDeviceFound();
    void deviceFound(BluetoothDevice device);
    void discoveryStopped();
    void dataReceived(String msg);
    void writeData(String data);
}
