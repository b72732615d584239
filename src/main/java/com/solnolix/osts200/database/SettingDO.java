/*
 * Defines a settings record whose field initializers are the defaults. No method of the class
 * changes a field, so an instance built with the no-argument constructor reports exactly these
 * starting values through its getters. Each alarm, alert and reminder is an int status taken from
 * the Util constants rather than a boolean, and other code converts it with Util.intToBoolean.
 */
package com.solnolix.osts200.database;

import com.solnolix.osts200.Util;

/**
 * The default of every app setting: alarms and alerts on, feeding reminder off, the recommended
 * daytime, medium sensitivity and volume, no temperature unit chosen, wizard not complete.
 */
public class SettingDO {
    /**
     * Both text fields start as empty strings rather than null, so a getter returns a non-null
     * String before any name or birthday is known.
     */
    private String babyName = "";
    private String babyBirthday = "";
    private int matSlowBreathAlarm = Util.ALARM_ACTIVE_STATUS;
    private int absenceAlarm = Util.ALARM_ACTIVE_STATUS;
    private int wakeupAlarm = Util.ALARM_ACTIVE_STATUS;
    private int slowBreathAlarm = Util.ALARM_ACTIVE_STATUS;
    private int rapidBreathAlarm = Util.ALARM_ACTIVE_STATUS;
    private int errorAlarm = Util.ALARM_ACTIVE_STATUS;
    private int linkLostAlarm = Util.ALARM_ACTIVE_STATUS;
    private int lowBatAlarm = Util.ALARM_ACTIVE_STATUS;
    private int allOffAlert = Util.ALARM_ACTIVE_STATUS;
    private int appOffAlert = Util.ALARM_ACTIVE_STATUS;
    private int matOffAlert = Util.ALARM_ACTIVE_STATUS;
    /**
     * The reminder time and the reminder switch are separate fields: the default time is held even
     * though the reminder itself starts inactive on the next line.
     */
    private int feedingReminderSetting = Util.DEFAULT_FEEDING_REMINDER_TIME;
    private int feedingReminder = Util.ALARM_INACTIVE_STATUS;
    private int sensitivityLevel = Util.SENSITIVITY_MEDIUM;
    /**
     * Starts at -1, which is not one of the Util constants used elsewhere in this record.
     */
    private int babyGender = -1;
    private int babyPhoto = 0;
    /**
     * Hours, start and end each come from their own Util constant, and nothing in this class
     * checks that the hours agree with the span from start to end.
     */
    private int dayTimeHours = Util.RECOMMENDED_DAYTIME_HOURS;
    private int dayTimeStart = Util.RECOMMENDED_DAYTIME_START;
    private int dayTimeEnd = Util.RECOMMENDED_DAYTIME_END;
    private int temperatureFormat = -1;
    private int volumeLevel = Util.VOLUME_MEDIUM;
    private int themeColor = 1;
    /**
     * Stored as an int flag, 0 here, like the alarm statuses rather than as a boolean.
     */
    private int wizardComplete = 0;

    public String getBabyName() { return babyName; }
    public String getBabyBirthday() { return babyBirthday; }
    public int getMatSlowBreathAlarm() { return matSlowBreathAlarm; }
    public int getAbsenceAlarm() { return absenceAlarm; }
    public int getWakeupAlarm() { return wakeupAlarm; }
    public int getSlowBreathAlarm() { return slowBreathAlarm; }
    public int getRapidBreathAlarm() { return rapidBreathAlarm; }
    public int getErrorAlarm() { return errorAlarm; }
    public int getLinkLostAlarm() { return linkLostAlarm; }
    public int getLowBatAlarm() { return lowBatAlarm; }
    public int getAllOffAlert() { return allOffAlert; }
    public int getAppOffAlert() { return appOffAlert; }
    public int getMatOffAlert() { return matOffAlert; }
    public int getFeedingReminderSetting() { return feedingReminderSetting; }
    public int getFeedingReminder() { return feedingReminder; }
    public int getSensitivityLevel() { return sensitivityLevel; }
    public int getBabyGender() { return babyGender; }
    public int getBabyPhoto() { return babyPhoto; }
    public int getDayTimeHours() { return dayTimeHours; }
    public int getDayTimeStart() { return dayTimeStart; }
    public int getDayTimeEnd() { return dayTimeEnd; }
    public int getTemperatureFormat() { return temperatureFormat; }
    public int getVolumeLevel() { return volumeLevel; }
    public int getThemeColor() { return themeColor; }
    public int getWizardComplete() { return wizardComplete; }
}
