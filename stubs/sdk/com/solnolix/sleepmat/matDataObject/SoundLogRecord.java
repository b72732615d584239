/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

public class SoundLogRecord {
    public int hour;
    public int minute;
    public int sound;
}
