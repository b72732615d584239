/*
 * Settings are stored as text rows keyed by name. initializeAppSetting inserts the defaults
 * without overwriting, put replaces one row, and the getters parse the text back. defaults() is
 * the one list of known setting names; getAppSetting takes its Integer-valued entries, so a new
 * integer setting appears there only once it is listed in defaults(). Sleep records and day logs
 * have no key, so every add inserts a new row, and the matching delete methods clear a day before
 * it is written again.
 */
package com.solnolix.osts200.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnolix.osts200.AppApplication;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's SQLite store: the settings and the cloud account as name/value rows, the sleep log as
 * one row per record, and the sound and temperature logs as one "minute#value,..." text per day.
 * Every setter also sets the value on AppApplication.getInstance(), where the app reads it.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sts200.db";
    /**
     * The order matches the parameters of setCloudMainAcctInfo, which pairs these keys with its
     * values by index.
     */
    private static final String[] CLOUD_KEYS = {"mainAccountId", "mainAccount", "mainPassword", "accessAccount", "accessPassword"};
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        // Schema version 1; onCreate builds all three tables on first use.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Screens call this while they are being constructed, before they have a context of their own,
     * so the instance that the application made is reused; a new application makes a new one.
     */
    public static synchronized DbHelper getInstance(Context context) {
        // The application context is what gets stored, so a later call with that same Application
        // compares equal and keeps the instance, while any non-Application context always reuses
        // it.
        if (instance == null || context instanceof Application && instance.context != context) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, which lets CONFLICT_IGNORE and CONFLICT_REPLACE act per
        // setting.
        db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE sleep_log (year INTEGER, month INTEGER, day INTEGER, minute_of_day INTEGER, state INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE day_log (kind TEXT, year INTEGER, month INTEGER, day INTEGER, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The insertion order is kept. Each value's Java type, taken from SettingDO's getters, decides
     * whether getAppSetting treats the setting as an integer, and the cloud keys default to empty
     * strings.
     */
    private static Map<String, Object> defaults() {
        SettingDO s = new SettingDO();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("matSlowBreathAlarm", s.getMatSlowBreathAlarm());
        d.put("absenceAlarm", s.getAbsenceAlarm());
        d.put("wakeupAlarm", s.getWakeupAlarm());
        d.put("slowBreathAlarm", s.getSlowBreathAlarm());
        d.put("rapidBreathAlarm", s.getRapidBreathAlarm());
        d.put("errorAlarm", s.getErrorAlarm());
        d.put("linkLostAlarm", s.getLinkLostAlarm());
        d.put("lowBatAlarm", s.getLowBatAlarm());
        d.put("allOffAlert", s.getAllOffAlert());
        d.put("appOffAlert", s.getAppOffAlert());
        d.put("matOffAlert", s.getMatOffAlert());
        d.put("feedingReminderSetting", s.getFeedingReminderSetting());
        d.put("feedingReminder", s.getFeedingReminder());
        d.put("sensitivityLevel", s.getSensitivityLevel());
        d.put("babyGender", s.getBabyGender());
        d.put("babyPhoto", s.getBabyPhoto());
        d.put("dayTimeHours", s.getDayTimeHours());
        d.put("dayTimeStart", s.getDayTimeStart());
        d.put("dayTimeEnd", s.getDayTimeEnd());
        d.put("temperatureFormat", s.getTemperatureFormat());
        d.put("volumeLevel", s.getVolumeLevel());
        d.put("themeColor", s.getThemeColor());
        d.put("wizardComplete", s.getWizardComplete());
        d.put("babyName", s.getBabyName());
        d.put("babyBirthday", s.getBabyBirthday());
        for (String key : CLOUD_KEYS) d.put(key, "");
        return d;
    }

    /** Adds each setting that is not stored yet with its default; stored values stay. */
    public void initializeAppSetting() {
        SQLiteDatabase db = getWritableDatabase();
        for (Map.Entry<String, Object> e : defaults().entrySet()) {
            ContentValues v = new ContentValues();
            v.put("name", e.getKey());
            v.put("value", String.valueOf(e.getValue()));
            // Existing names are skipped, so rerunning this only fills in settings that are
            // missing.
            db.insertWithOnConflict("setting", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    private void put(String name, Object value) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("value", String.valueOf(value));
        // Inserts the row, or overwrites the stored value when the name already exists.
        getWritableDatabase().insertWithOnConflict("setting", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String get(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[] {name})) {
            // Returns null when the name has no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int getInt(String name) {
        // A missing row or non-numeric text makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(get(name));
    }

    /** Every stored setting, by name, in one read. */
    private Map<String, String> getAll() {
        Map<String, String> all = new HashMap<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM setting", null)) {
            while (c.moveToNext()) all.put(c.getString(0), c.getString(1));
        }
        return all;
    }

    /** The 23 integer settings, by name. */
    public Map<String, Integer> getAppSetting() {
        Map<String, String> all = getAll();
        Map<String, Integer> settings = new HashMap<>();
        for (Map.Entry<String, Object> e : defaults().entrySet()) {
            // The stored text is parsed, and the default only decides whether the name counts as
            // an integer setting.
            if (e.getValue() instanceof Integer) settings.put(e.getKey(), Integer.parseInt(all.get(e.getKey())));
        }
        return settings;
    }

    public Map<String, String> getCloudAccountSetting() {
        Map<String, String> all = getAll();
        Map<String, String> account = new HashMap<>();
        // A key without a row maps to null.
        for (String key : CLOUD_KEYS) account.put(key, all.get(key));
        return account;
    }

    public void setCloudMainAcctInfo(String mainAccountId, String mainAccount, String mainPassword,
                                     String accessAccount, String accessPassword) {
        String[] values = {mainAccountId, mainAccount, mainPassword, accessAccount, accessPassword};
        // Each value is written to the database first and then mirrored to AppApplication.
        for (int i = 0; i < CLOUD_KEYS.length; i++) put(CLOUD_KEYS[i], values[i]);
        AppApplication app = AppApplication.getInstance();
        app.setMainAccountId(mainAccountId);
        app.setMainAccount(mainAccount);
        app.setMainPassword(mainPassword);
        app.setAccessAccount(accessAccount);
        app.setAccessPassword(accessPassword);
    }

    public String getBabyName() {
        return get("babyName");
    }

    public String getBabyBirthday() {
        return get("babyBirthday");
    }

    public void setBabyBirthday(String babyBirthday) {
        put("babyBirthday", babyBirthday);
        AppApplication.getInstance().setBabyBirthday(babyBirthday);
    }

    /** The baby's name, birthday, gender and photo go back to their defaults. */
    public void deleteBabyAppSetting() {
        // Removing these four rows and rerunning initializeAppSetting re-inserts only them with
        // their defaults; every other row is left alone by CONFLICT_IGNORE.
        getWritableDatabase().delete("setting", "name IN ('babyName', 'babyBirthday', 'babyGender', 'babyPhoto')", null);
        initializeAppSetting();
    }

    public void setMainAccountName(String name) {
        // This name is not in defaults(), so its row exists only once it has been set here.
        put("mainAccountName", name);
        AppApplication.getInstance().setMainAccountName(name);
    }

    public void setMainAccountEmail(String email) {
        put("mainAccountEmail", email);
        AppApplication.getInstance().setMainAccountEmail(email);
    }

    public void setSensitivityLevel(int level) {
        put("sensitivityLevel", level);
        AppApplication.getInstance().setSensitivityLevel(level);
    }

    public void setVolumeLevel(int level) {
        put("volumeLevel", level);
        AppApplication.getInstance().setVolumeLevel(level);
    }

    public void setMatSlowBreathAlarm(int value) {
        put("matSlowBreathAlarm", value);
        AppApplication.getInstance().setMatSlowBreathAlarm(value);
    }

    public void setTemperatureFormat(int format, Context context) {
        put("temperatureFormat", format);
        AppApplication.getInstance().setTemperatureFormat(format);
    }

    public int getTemperatureFormat() {
        return getInt("temperatureFormat");
    }

    public void setWizardComplete(int value) {
        put("wizardComplete", value);
        AppApplication.getInstance().setWizardComplete(value);
    }

    public void setAppOfAlert(int value) {
        put("appOffAlert", value);
        AppApplication.getInstance().setAppOffAlert(value);
    }

    public void setSlowBreathAlarm(int value) {
        put("slowBreathAlarm", value);
        AppApplication.getInstance().setSlowBreathAlarm(value);
    }

    public void setRapidBreathAlarm(int value) {
        put("rapidBreathAlarm", value);
        AppApplication.getInstance().setRapidBreathAlarm(value);
    }

    public void setWakeupAlarm(int value) {
        put("wakeupAlarm", value);
        AppApplication.getInstance().setWakeupAlarm(value);
    }

    public void setAbsenceAlarm(int value) {
        put("absenceAlarm", value);
        AppApplication.getInstance().setAbsenceAlarm(value);
    }

    public void setDayTimeStart(int minuteOfDay) {
        put("dayTimeStart", minuteOfDay);
        AppApplication.getInstance().setDayTimeStart(minuteOfDay);
    }

    public void setDayTimeEnd(int minuteOfDay) {
        put("dayTimeEnd", minuteOfDay);
        AppApplication.getInstance().setDayTimeEnd(minuteOfDay);
    }

    public void setDayTimeHours(int hours) {
        put("dayTimeHours", hours);
        AppApplication.getInstance().setDayTimeHours(hours);
    }

    public int getFeedingReminder() {
        return getInt("feedingReminder");
    }

    public void setFeedingReminder(int value) {
        put("feedingReminder", value);
        AppApplication.getInstance().setFeedingReminder(value);
    }

    public int getFeedingReminderSetting() {
        return getInt("feedingReminderSetting");
    }

    /** Records when the next feeding reminder is due, the setting's minutes from now. */
    public void updateFeedingTimeTick() {
        // The setting counts minutes: a setting of 120 gives now + 120 * 60 * 1000 = 7,200,000 ms,
        // with the long literal making the last product a long.
        Date next = new Date(System.currentTimeMillis() + getFeedingReminderSetting() * 60 * 1000L);
        // Locale.US keeps the formatted digits in ASCII whatever the device's locale.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(next);
        put("nextFeedingTime", time);
        AppApplication.getInstance().setNextFeedingTime(time);
    }

    private static String[] date(int year, int month, int day) {
        // The date parts are turned into strings because they bind to the "?" placeholders.
        return new String[] {String.valueOf(year), String.valueOf(month), String.valueOf(day)};
    }

    public void deleteSleepLog(int year, int month, int day) {
        // Removes every record of that day.
        getWritableDatabase().delete("sleep_log", "year = ? AND month = ? AND day = ?", date(year, month, day));
    }

    public void addSleepLog(SleepLogDO log) {
        ContentValues v = new ContentValues();
        v.put("year", log.getSlYear());
        v.put("month", log.getSlMonth());
        v.put("day", log.getSlDay());
        v.put("minute_of_day", log.getSlMinuteOfDay());
        v.put("state", log.getSlState());
        v.put("duration", log.getSlDuration());
        // Always a new row, even when an identical record is already stored.
        getWritableDatabase().insert("sleep_log", null, v);
    }

    /** The day's rows in minute order. */
    public List<SleepLogDO> getSleepLogByDate(int year, int month, int day) {
        List<SleepLogDO> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT minute_of_day, state, duration FROM sleep_log"
                + " WHERE year = ? AND month = ? AND day = ? ORDER BY minute_of_day", date(year, month, day))) {
            while (c.moveToNext()) {
                SleepLogDO log = new SleepLogDO();
                log.setSlYear(year);
                log.setSlMonth(month);
                log.setSlDay(day);
                log.setSlMinuteOfDay(c.getInt(0));
                log.setSlState(c.getInt(1));
                log.setSlDuration(c.getInt(2));
                list.add(log);
            }
        }
        return list;
    }

    private void deleteDayLog(String kind, int year, int month, int day) {
        // kind keeps the three kinds of day log apart in the shared table.
        getWritableDatabase().delete("day_log", "kind = ? AND year = ? AND month = ? AND day = ?",
                new String[] {kind, String.valueOf(year), String.valueOf(month), String.valueOf(day)});
    }

    private void addDayLog(String kind, int year, int month, int day, String log) {
        ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("year", year);
        v.put("month", month);
        v.put("day", day);
        v.put("log", log);
        getWritableDatabase().insert("day_log", null, v);
    }

    public void deleteSoundLogPeak(int year, int month, int day) {
        deleteDayLog("soundPeak", year, month, day);
    }

    public void deleteSoundLogAverage(int year, int month, int day) {
        deleteDayLog("soundAverage", year, month, day);
    }

    public void addSoundLog(SoundLog soundLog, String average, String peak) {
        // One sound log becomes two rows, so the average and the peak can be deleted separately.
        addDayLog("soundAverage", soundLog.year, soundLog.month, soundLog.day, average);
        addDayLog("soundPeak", soundLog.year, soundLog.month, soundLog.day, peak);
    }

    public void deleteTemperatureLog(int year, int month, int day) {
        deleteDayLog("temperature", year, month, day);
    }

    public void addTemperatureLog(TemperatureLog temperatureLog, String log) {
        // One temperature row per add, under kind "temperature".
        addDayLog("temperature", temperatureLog.year, temperatureLog.month, temperatureLog.day, log);
    }
}
