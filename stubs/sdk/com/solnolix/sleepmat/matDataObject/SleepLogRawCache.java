/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

import java.util.ArrayList;
import java.util.List;

/** The raw log packets received since the app last cleared it. */
public class SleepLogRawCache {
    private static final SleepLogRawCache instance = new SleepLogRawCache();
    public final List<String> sleepLogRaws = new ArrayList<>();

    public static SleepLogRawCache getInstance() {
        return instance;
    }
}
