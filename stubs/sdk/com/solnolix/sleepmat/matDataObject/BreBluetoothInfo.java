/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

/** BRE (Wi-Fi bridge) data; the classic mat never sends it. */
public class BreBluetoothInfo {
}
