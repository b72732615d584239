/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matConnection;

public enum MatConnectionMode {
    MAT_CLASSIC
}
