/*
 * Carries one sleep-log row: the date as three separate ints, the minute of that day where the
 * state begins, the state code and its length in minutes. Each setter and getter reads or writes
 * one field with no checks, and toString joins all six fields into one line for logging.
 */
package com.solnolix.osts200.database;

/** One stored sleep-log row: the state from a minute of the day, lasting duration minutes. */
public class SleepLogDO {
    private int slYear;
    private int slMonth;
    private int slDay;
    private int slMinuteOfDay;
    private int slState;
    private int slDuration;

    public void setSlYear(int slYear) { this.slYear = slYear; }
    public void setSlMonth(int slMonth) { this.slMonth = slMonth; }
    public void setSlDay(int slDay) { this.slDay = slDay; }
    public void setSlMinuteOfDay(int slMinuteOfDay) { this.slMinuteOfDay = slMinuteOfDay; }
    public void setSlState(int slState) { this.slState = slState; }
    public void setSlDuration(int slDuration) { this.slDuration = slDuration; }
    public int getSlYear() { return slYear; }
    public int getSlMonth() { return slMonth; }
    public int getSlDay() { return slDay; }
    public int getSlMinuteOfDay() { return slMinuteOfDay; }
    public int getSlDuration() { return slDuration; }
    public int getSlState() { return slState; }

    @Override
    public String toString() {
        // Month and day are printed without zero padding, so the date part of the text has no
        // fixed width.
        return slYear + "/" + slMonth + "/" + slDay + " minute " + slMinuteOfDay + " state " + slState
                + " duration " + slDuration;
    }
}
