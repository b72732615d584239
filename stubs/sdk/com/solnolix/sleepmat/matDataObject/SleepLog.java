/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

import java.util.ArrayList;
import java.util.List;

public class SleepLog {
    public int year;
    public int month;
    public int day;
    public List<SleepLogRecord> sleepLogRecords = new ArrayList<>();
}
