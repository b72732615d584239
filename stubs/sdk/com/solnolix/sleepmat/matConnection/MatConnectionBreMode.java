/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matConnection;

/** The mat's BRE (Wi-Fi bridge) mode; the classic mat never reports one. */
public enum MatConnectionBreMode {
}
