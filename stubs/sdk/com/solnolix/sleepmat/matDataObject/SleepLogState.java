/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

public enum SleepLogState {
    BABY_NONE_STATE, BABY_ABSENCE, BABY_MOVING, BABY_SLEEPING, BABY_SLEEPING_MANUAL, BABY_CRYING
}
