/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matConnection.classic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothAppManager {
    private static BluetoothAppManager manager;

    public static BluetoothAppManager getBluetoothManager(Context context) {
        if (manager == null) manager = new BluetoothAppManager();
        return manager;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
