/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

public enum MatBabyStatus {
    BABY_STATUS_SLEEPING, BABY_STATUS_MOVING, BABY_STATUS_ABSENCE, BABY_STATUS_WAKEUP,
    BABY_STATUS_APNEA, BABY_STATUS_APNEA_CLEARED, BABY_STATUS_INDETERMINATE, BABY_STATUS_BR_RAPID,
    BABY_STATUS_BR_SLOW, BABY_STATUS_INITIALIZEING, BABY_STATUS_NOBABY, BABY_STATUS_ERROR
}
