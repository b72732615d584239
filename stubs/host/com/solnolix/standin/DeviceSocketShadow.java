/*
 * Part of the host stand-in (see Host.java): a phone links the device it asks for, but
 * Robolectric's ShadowBluetoothDevice hands every device one shared RFCOMM socket. This shadow,
 * named in robolectric.properties, gives each device (by address) its own socket, so that with
 * several mats in reach each Mat reads and answers only its own link.
 */
package com.solnolix.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class DeviceSocketShadow extends ShadowBluetoothDevice {
    private static final Map<String, BluetoothSocket> SOCKETS = new HashMap<>();

    @RealObject
    BluetoothDevice real;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        synchronized (SOCKETS) {
            return SOCKETS.computeIfAbsent(real.getAddress(), address -> Shadow.newInstanceOf(BluetoothSocket.class));
        }
    }

    /** The device's link ended: its next connection gets a new socket. */
    public static void free(BluetoothDevice device) {
        synchronized (SOCKETS) {
            SOCKETS.remove(device.getAddress());
        }
    }

    /** A new process: no device has a socket. */
    public static void reset() {
        synchronized (SOCKETS) {
            SOCKETS.clear();
        }
    }
}
