/*
 * Acts as the app's Android Application object and as the listener for the sleep mat library's
 * connection and data callbacks. Baby status frames become alarm screens or notifications here.
 * Mat logs are written to the local database and gathered for cloud upload. Most callbacks re-send
 * their result as a broadcast intent, using the action strings declared below, so screens can
 * react. onCreate must run first: it attaches the mat listeners, opens the database and cloud
 * helper, and stores a second AppApplication in instance. That second object holds the settings
 * and account fields that the rest of the code reads through getInstance.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.database.DbHelper;
import com.solnolix.osts200.database.SettingDO;
import com.solnolix.osts200.database.SleepLogDO;
import com.solnolix.osts200.music.MusicFragment;
import com.solnolix.osts200.music.Song;
import com.solnolix.osts200.settings.AlarmManagerBroadcastReceiver;
import com.solnolix.osts200.setupWizard.WizardMatNameActivity;
import com.solnolix.osts200.setupWizard.WizardPage4Activity;
import com.solnolix.osts200.status.StatusFragment;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matConnection.MatConnectionBreMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matConnection.SleepMatConnectionInterface;
import com.solnolix.sleepmat.matDataObject.BPMLog;
import com.solnolix.sleepmat.matDataObject.BPMLogRecord;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogRecord;
import com.solnolix.sleepmat.matDataObject.SleepLogState;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.SoundLogRecord;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLogRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both mat listener interfaces, so one object receives connection events and parsed
 * data. Many callbacks the app does not act on are left as empty bodies.
 */
public class AppApplication extends Application implements
        SleepMatConnectionInterface, SleepMatDataInterface {

    public static final String TAG = "AppApplication";
    /**
     * Set in onCreate to a separate object that holds only settings and account values. It is not
     * the running Application, so fields such as fastBreathCounter on the running object are not
     * shared with it.
     */
    private static AppApplication instance;
    public static String packageName = "";
    public String countryName = "";
    /**
     * Reset to false on each new connection and set from onA2DPStatusReceived whenever the mat
     * reports its audio link state.
     */
    public static boolean currentA2DPStatus = false;
    /**
     * Set to true whenever a new alarm label is written to displaying_alarm.
     * onBabyStatusRawReceived then uploads the next raw frame even if its status bytes have not
     * changed, and clears the flag.
     */
    public static boolean displaying_alarm_changed = false;
    /**
     * Short label sent to the cloud together with status bytes. onBabyStatusReceived overwrites it
     * with the newest raised alarm, for example FAST or SLOW.
     */
    public static String displaying_alarm = "";
    /**
     * Set the first time statusReceiver sees the all-f status string and cleared by the next real
     * status, so repeated disconnect strings call matDisconnected only once.
     */
    public static boolean disconnected = false;
    public static boolean cloudConnection;
    /**
     * Raised when the baby goes absent and lowered by any frame that is not absent. The delayed
     * absenceCheck only alarms if the flag is still up after 20 seconds.
     */
    public static boolean absence20seconds = false;
    /**
     * The pending 20 second absence check. It is kept so a newer absence transition can cancel it
     * before posting a fresh one.
     */
    private Runnable absenceCheck;
    /**
     * The alarm screen currently shown, if any. clearAlarmOnStatusChange finishes it and sets this
     * back to null when the baby state no longer matches the alarm.
     */
    public static Activity alarmActivity;

    public static final String CONNECT_DEVICE_FOUND = "deviceFound";
    public static final String CONNECT_NO_DEVICE_FOUND = "noDeviceFound";
    public static final String CONNECT_DISCOVERY_STOPPED = "discoveryStopped";
    public static final String CONNECT_CONNECTED = "matConnected";
    public static final String CONNECT_DISCONNECTED = "matDisconnected";
    public static final String CONNECT_FAILED = "matConnectionFailed";
    public static final String MAT_BABY_STATUS = "onBabyStatusReceived";
    public static final String MAT_BREATHSCOPE = "onBreathScopeReceived";
    public static final String MAT_TEMPERATURE = "onTemperatureReceived";
    public static final String MAT_A2DP_STATUS = "onA2DPStatusReceived";
    public static final String UPDATE_HEADER_CONNECT = "UPDATE_HEADER_CONNECT";
    public static final String UPDATE_HEADER = "UPDATE_HEADER";
    public static final String SLEEPLOG_UPDATE = "sleeplog_update";

    public static final String INTENT_TYPE_KEY = "BABYMAT_INTENT_TYPE";
    public static final String INTENT_TIMESTAMP_KEY = "BABYMAT_INTENT_TIMESTAMP";

    public static final int INTENT_TYPE_APPS_ABNORMAL_TERMINATED_ALARM_VALUE = 8;

    /**
     * State label of the previous processed frame. Each alarm branch in onBabyStatusReceived
     * compares against it so that one alarm fires per transition, not once per frame.
     * configureAppSetting resets it to "default".
     */
    public static String lastState = "default";
    /**
     * Previous MatStatus. Rapid breath detection only runs once this is set, so the first frame
     * after start passes through unchanged.
     */
    public static MatStatus lastStatus;
    public static boolean factoryReset = false;

    /**
     * Returns the settings object that onCreate stored. If it is called before onCreate has run, a
     * bare AppApplication is created here whose settings fields were never loaded.
     */
    public static AppApplication getInstance() {
        if (instance == null) instance = new AppApplication();
        return instance;
    }

    /**
     * Shared handles set in onCreate and used by every callback and by other screens through the
     * class name.
     */
    public static volatile SleepMat sleepMat;
    public static volatile DbHelper db;
    /**
     * Page indices for the main package (1) and the second package (5). onCreate copies
     * initPageAccess into previousPage when running as the second package.
     */
    public static volatile int initPage = 1;
    public static volatile int previousPage = 1;
    public static volatile int initPageAccess = 5;
    public static volatile int previousPageAccess = 5;
    public static volatile int buttonState = 1;
    public static volatile boolean initialized = false;

    private String babyName = "";
    private String babyBirthday = "";

    private int matSlowBreathAlarm;
    private int absenceAlarm;
    private int wakeupAlarm;
    private int slowBreathAlarm;
    private int rapidBreathAlarm;
    private int errorAlarm;
    private int linkLostAlarm;
    private int lowBatAlarm;
    private int allOffAlert;
    private int appOffAlert;
    private int matOffAlert;
    private int feedingReminderSetting;
    private int feedingReminder;
    private int sensitivityLevel;
    private int babyGender;
    private int babyPhoto;
    private int dayTimeHours;
    private int dayTimeStart;
    private int dayTimeEnd;
    private int temperatureFormat;
    private int volumeLevel;
    private int themeColor;
    private int wizardComplete;

    private String sleepmatVersion = "";
    private String sleepmatModel = "";

    private boolean appShouldRunning;

    private String mainAccountId = "";
    private String mainAccount = "";
    private String mainPassword = "";

    private String accessAccount = "";
    private String accessPassword = "";

    private String macAddress = "";

    private String mainAccountEmail = "";
    private String accessAccountEmail = "";

    private String mainAccountName = "";
    private String accessAccountName = "";

    /**
     * Holds whatever setNextFeedingTime last stored. It stays null until that setter is called.
     */
    private String nextFeedingTime;

    /**
     * Per-day log entries collected during a multi-day download. The key is year, month and day
     * written out as digits with no separator, so month 3 and day 7 append "37". The whole map is
     * uploaded and replaced when the download finishes.
     */
    public Map<String, CloudDayLog> mapCloudDayLog = new HashMap<String, CloudDayLog>();
    /**
     * Number of past days fetched by a download. requestDays counts down from this value, and each
     * day's sleep log moves it one step lower until it drops below zero.
     */
    static final int totalDayLoad = 5;
    static int requestDays = totalDayLoad;
    /**
     * Reset by requestPreviousDays. totalDayLoaded rises once per received day and packetCount
     * once per received sleep log packet, then goes back to zero at each new day.
     */
    static int totalDayLoaded = 0;
    static int packetCount = 0;

    static CloudUtil cloud;
    /**
     * Single-day accumulator used when no multi-day download is running. The sound, temperature
     * and BPM callbacks fill it, and the sleep log branch uploads it once all four log strings are
     * set.
     */
    public CloudDayLog cloudDayLog = new CloudDayLog();

    /**
     * Time of the first failed status fetch in the current run of failures. The value -1 means the
     * last fetch succeeded or none has failed yet.
     */
    long timeoutTimestamp = -1;

    /**
     * delay is final, so it must be assigned here. 60,000 ms gives one minute between log
     * requests.
     */
    public AppApplication() {
        super();

        delay = 1000 * 60; // milliseconds * 1 minutes
    }

    final int delay;
    /**
     * Runs on handler once a minute. While the mat is connected it asks for today's sleep log
     * (offset 0) and schedules itself again. Otherwise it reports the disconnect to the cloud, may
     * raise the link lost alarm, and does not reschedule, so the cycle stops until
     * startMinuteUpdate is called again.
     */
    Runnable minuteUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            if (sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                sleepMat.requestSleepLog(0);
                handler.postDelayed(this, delay);
            } else {
                handler.removeCallbacks(null);
                CloudUtil.getInstance(getApplicationContext()).updateStatusBytes(
                        instance.getMainAccount(), instance.getMainPassword(), "ffffffffff", "DISCONNECT");

                // disconnectedAlarmCount gates the alarm. logoutMain sets it to 10, which
                // suppresses the alarm after logout, and statusReceiver sets it back to 0 when a
                // real status arrives.
                if(AlarmActivity.disconnectedAlarmCount == 0) {
                    // The watchdog alarm is cancelled before the link lost screen opens, matching
                    // the same step in matDisconnected.
                    AppWatchdogBroadcastReceiver.getInstance().cancelAlarm(getApplicationContext());
                    AlarmActivity.linkLostAlarmTime = System.currentTimeMillis();
                    Intent intent = new Intent(getApplicationContext(), AlarmActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("alarm_type", "linkLostAlarm");

                    startAlarmActivity(intent);
                }
            }
        }

    };

    public void startMinuteUpdate() {
        // requests the sleep log every minute while the mat is connected
        handler.removeCallbacks(minuteUpdateRunnable);
        // Removing any queued copy first keeps repeated calls from running two chains in parallel.
        // The first request goes out one minute after this call, not at once.
        handler.postDelayed(minuteUpdateRunnable, delay);
    }

    /**
     * Starts a multi-day download from the day offset in requestDays, which is 5 on first use.
     * Each following day is requested from onSleepLogReceived, not from here.
     * MainActivity.loadingView must already exist because its progress is updated at once.
     */
    public void requestPreviousDays() {
        totalDayLoaded = 0;
        packetCount = 0;
        Log.d(TAG, "request... " + requestDays + " @@@" + new Date());

        MainActivity.loadingView.updateDownloadProgress();
        sleepMat.requestSleepLog(requestDays);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Util.context is set before anything else, because later steps such as clearing
        // notifications use Util.
        Util.context = getApplicationContext();

        sleepMat = SleepMat.getSleepMat(this);
        // The listeners are attached before any connection starts, so no callback arrives while a
        // listener is unset.
        sleepMat.setConnectionListener(this);
        sleepMat.setDataListener(this);

        Log.e(TAG,"getSleepMatSDKVersion: " + sleepMat.getSleepMatSDKVersion());

        sleepMat.brandName = "";

        cloud = CloudUtil.getInstance(this);
        db = DbHelper.getInstance(this);
        // Default settings rows must exist before configureAppSetting unboxes them. A missing key
        // would give a null Integer and throw on assignment to an int field.
        db.initializeAppSetting();
        // Replaces any object that getInstance may have created lazily earlier. From here on, all
        // settings reads and writes go to this freshly loaded object.
        instance = new AppApplication();
        instance.configureAppSetting(this);

        // The second package name runs the remote viewer role. It registers receivers for polled
        // status and shared account data. The main package listens for its own account updates and
        // for status error codes.
        if (getPackageName().equals("com.solnolix.osts200Access")) {
            previousPage = initPageAccess;
            registerAppReceiver(statusReceiver, new IntentFilter("STATUS_GET"));
            registerAppReceiver(accessReceiver, new IntentFilter("ACCESS_PROPERTY_UPDATE"));
        } else {
            registerAppReceiver(mainReceiver, new IntentFilter("MAIN_PROPERTY_UPDATE"));
            registerAppReceiver(statusUpdateReceiver,new IntentFilter("STATUS_UPDATE"));
            // macErrorReceiver shares the MAIN_PROPERTY_UPDATE action with mainReceiver, so each
            // such broadcast is handled by both.
            registerAppReceiver(macErrorReceiver, new IntentFilter("MAIN_PROPERTY_UPDATE"));
        }

        // Locks text scaling at 1 for the application resources, so the system font size setting
        // does not change layouts.
        adjustFontScale(this, getResources().getConfiguration());

        Util.clearAllNotifications();
    }

    /**
     * From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported.
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, and older versions use
     * the plain two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing when the scale is already 1. Otherwise, for example with a system scale of 1.3,
     * it sets fontScale to 1 and scaledDensity to exactly density, so sp units size like dp. It
     * then pushes the changed configuration and metrics back into the resources.
     */
    public static void adjustFontScale(Context context, Configuration configuration) {
        if (configuration.fontScale != 1) {
            configuration.fontScale = (float) 1;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Loads baby name, birthday, every integer setting and the cloud account fields from the
     * database into this object. Each named key must be in the returned settings map, because
     * unboxing a missing key's null Integer into an int throws NullPointerException.
     */
    public void configureAppSetting(Context context) {
        DbHelper db;
        babyName = DbHelper.getInstance(context)
                .getBabyName();
        babyBirthday = DbHelper.getInstance(context).getBabyBirthday();
        db = DbHelper.getInstance(context);
        Map<String, Integer> aSetting = db.getAppSetting();

        matSlowBreathAlarm = aSetting.get("matSlowBreathAlarm");
        absenceAlarm = aSetting.get("absenceAlarm");
        wakeupAlarm = aSetting.get("wakeupAlarm");
        slowBreathAlarm = aSetting.get("slowBreathAlarm");
        rapidBreathAlarm = aSetting.get("rapidBreathAlarm");
        errorAlarm = aSetting.get("errorAlarm");
        linkLostAlarm = aSetting.get("linkLostAlarm");
        lowBatAlarm = aSetting.get("lowBatAlarm");
        allOffAlert = aSetting.get("allOffAlert");
        appOffAlert = aSetting.get("appOffAlert");
        matOffAlert = aSetting.get("matOffAlert");
        feedingReminderSetting = aSetting.get("feedingReminderSetting");
        feedingReminder = aSetting.get("feedingReminder");
        sensitivityLevel = aSetting.get("sensitivityLevel");
        babyGender = aSetting.get("babyGender");
        babyPhoto = aSetting.get("babyPhoto");
        dayTimeHours = aSetting.get("dayTimeHours");
        dayTimeStart = aSetting.get("dayTimeStart");
        dayTimeEnd = aSetting.get("dayTimeEnd");
        temperatureFormat = aSetting.get("temperatureFormat");
        volumeLevel = aSetting.get("volumeLevel");
        themeColor = aSetting.get("themeColor");
        wizardComplete = aSetting.get("wizardComplete");
        // Resetting lastState makes the next status frame count as a transition, so an ongoing
        // condition can raise its alarm again after settings reload.
        lastState = "default";

        Map<String, String> cSetting = db.getCloudAccountSetting();

        mainAccountId = cSetting.get("mainAccountId");
        mainAccount = cSetting.get("mainAccount");
        mainPassword = cSetting.get("mainPassword");
        accessAccount = cSetting.get("accessAccount");
        accessPassword = cSetting.get("accessPassword");

    }

    /**
     * Deletes the baby rows, then reads name and birthday back from the database, so these fields
     * take whatever the database returns after the delete. Gender and photo are set directly to -1
     * and 0.
     */
    public void resetBabySettings(Context context){
        db.deleteBabyAppSetting();
        babyName = db.getBabyName();
        babyBirthday = db.getBabyBirthday();
        babyGender = -1;
        babyPhoto = 0;
    }

    /**
     * Resets only the fields held in memory, using the values a new SettingDO starts with. The
     * database, account fields, MAC address and mat model and version are not touched. It also
     * clears the mat name kept by the setup wizard.
     */
    public void resetAllSettings() {
        SettingDO settings = new SettingDO();

        babyName = settings.getBabyName();
        babyBirthday = settings.getBabyBirthday();

        matSlowBreathAlarm = settings.getMatSlowBreathAlarm();
        absenceAlarm = settings.getAbsenceAlarm();
        wakeupAlarm = settings.getWakeupAlarm();
        slowBreathAlarm = settings.getSlowBreathAlarm();
        rapidBreathAlarm = settings.getRapidBreathAlarm();
        errorAlarm = settings.getErrorAlarm();
        linkLostAlarm = settings.getLinkLostAlarm();
        lowBatAlarm = settings.getLowBatAlarm();
        allOffAlert = settings.getAllOffAlert();
        appOffAlert = settings.getAppOffAlert();
        matOffAlert = settings.getMatOffAlert();
        feedingReminderSetting = settings.getFeedingReminderSetting();
        feedingReminder = settings.getFeedingReminder();
        sensitivityLevel = settings.getSensitivityLevel();
        babyGender = settings.getBabyGender();
        babyPhoto = settings.getBabyPhoto();
        dayTimeHours = settings.getDayTimeHours();
        dayTimeStart = settings.getDayTimeStart();
        dayTimeEnd = settings.getDayTimeEnd();
        temperatureFormat = settings.getTemperatureFormat();
        volumeLevel = settings.getVolumeLevel();
        themeColor = settings.getThemeColor();
        wizardComplete = settings.getWizardComplete();
        WizardMatNameActivity.matName = "";
    }


    public int getAbsenceAlarm() {
        return absenceAlarm;
    }

    public void setAbsenceAlarm(int absenceAlarm) {
        this.absenceAlarm = absenceAlarm;
    }

    public int getAllOffAlert() {
        return allOffAlert;
    }

    public void setAllOffAlert(int allOffAlert) {
        this.allOffAlert = allOffAlert;
    }

    public int getAppOffAlert() {
        return appOffAlert;
    }

    public void setAppOffAlert(int appOffAlert) {
        this.appOffAlert = appOffAlert;
    }

    public String getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public int getBabyGender() {
        return babyGender;
    }

    public void setBabyGender(int babyGender) {
        this.babyGender = babyGender;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public int getBabyPhoto() {
        return babyPhoto;
    }

    public void setBabyPhoto(int babyPhoto) {
        this.babyPhoto = babyPhoto;
    }

    public int getDayTimeEnd() {
        return dayTimeEnd;
    }

    public void setDayTimeEnd(int dayTimeEnd) {
        this.dayTimeEnd = dayTimeEnd;
    }

    public int getDayTimeHours() {
        return dayTimeHours;
    }

    public void setDayTimeHours(int dayTimeHours) {
        this.dayTimeHours = dayTimeHours;
    }

    public int getDayTimeStart() {
        return dayTimeStart;
    }

    public void setDayTimeStart(int dayTimeStart) {
        this.dayTimeStart = dayTimeStart;
    }

    public int getErrorAlarm() {
        return errorAlarm;
    }

    public void setErrorAlarm(int errorAlarm) {
        this.errorAlarm = errorAlarm;
    }

    public int getFeedingReminder() {
        return feedingReminder;
    }

    public void setFeedingReminder(int feedingReminder) {
        this.feedingReminder = feedingReminder;
    }


    /**
     * A null argument stores an empty string, because an empty format string produces "" and
     * ignores the Date argument.
     */
    public void setNextFeedingTime(String time) {
        if (time != null) {
            nextFeedingTime = time;
        }else {
            nextFeedingTime = String.format("", new Date());
        }
    }

    public String getNextFeedingTime() {
        return nextFeedingTime;
    }

    public int getFeedingReminderSetting() {
        return feedingReminderSetting;
    }

    public void setFeedingReminderSetting(int feedingReminderSetting) {
        this.feedingReminderSetting = feedingReminderSetting;
    }

    public void setLinkLostAlarm(int linkLostAlarm) {
        this.linkLostAlarm = linkLostAlarm;
    }

    public void setLowBatAlarm(int lowBatAlarm) {
        this.lowBatAlarm = lowBatAlarm;
    }

    public int getMatOffAlert() {
        return matOffAlert;
    }

    public void setMatOffAlert(int matOffAlert) {
        this.matOffAlert = matOffAlert;
    }

    public int getMatSlowBreathAlarm() {
        return matSlowBreathAlarm;
    }

    public void setMatSlowBreathAlarm(int matSlowBreathAlarm) {
        this.matSlowBreathAlarm = matSlowBreathAlarm;
    }

    public int getRapidBreathAlarm() {
        return rapidBreathAlarm;
    }

    public void setRapidBreathAlarm(int rapidBreathAlarm) {
        this.rapidBreathAlarm = rapidBreathAlarm;
    }

    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }

    public int getSlowBreathAlarm() {
        return slowBreathAlarm;
    }

    public void setSlowBreathAlarm(int slowBreathAlarm) {
        this.slowBreathAlarm = slowBreathAlarm;
    }

    public int getTemperatureFormat() {
        return temperatureFormat;
    }

    public void setTemperatureFormat(int temperatureFormat) {
        this.temperatureFormat = temperatureFormat;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public int getWakeupAlarm() {
        return wakeupAlarm;
    }

    public void setWakeupAlarm(int wakeupAlarm) {
        this.wakeupAlarm = wakeupAlarm;
    }

    public int getWizardComplete() {
        return wizardComplete;
    }

    public void setWizardComplete(int wizardComplete) {
        this.wizardComplete = wizardComplete;
    }

    public String getSleepmatVersion() {
        return sleepmatVersion;
    }

    public void setSleepmatVersion(String sleepmatVersion) {
        this.sleepmatVersion = sleepmatVersion;
    }

    public boolean isAppShouldRunning() {
        return appShouldRunning;
    }

    public void setAppShouldRunning(boolean appShouldRunning) {
        this.appShouldRunning = appShouldRunning;
    }

    public String getSleepmatModel() {
        return sleepmatModel;
    }

    public void setSleepmatModel(String sleepmatModel) {
        this.sleepmatModel = sleepmatModel;
    }

    public String getAccessAccount() {
        return accessAccount;
    }

    public void setAccessAccount(String accessAccount) {
        this.accessAccount = accessAccount;
    }

    public String getAccessPassword() {
        return accessPassword;
    }

    public void setAccessPassword(String accessPassword) {
        this.accessPassword = accessPassword;
    }

    public String getMainAccountId() {
        return mainAccountId;
    }

    public void setMainAccountId(String mainAccountId) {
        this.mainAccountId = mainAccountId;
    }

    public String getMainAccount() {
        return mainAccount;
    }

    public void setMainAccount(String mainAccount) {
        this.mainAccount = mainAccount;
    }

    public String getMainPassword() {
        return mainPassword;
    }

    public void setMainPassword(String mainPassword) {
        this.mainPassword = mainPassword;
    }

    public Map<String, CloudDayLog> getMapCloudDayLog() {
        return mapCloudDayLog;
    }

    public CloudDayLog getCloudDayLog() {
        return cloudDayLog;
    }

    public void setCloudDayLog(CloudDayLog cloudDayLog) {
        this.cloudDayLog = cloudDayLog;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAccessAccountName() {
        return accessAccountName;
    }

    public void setAccessAccountName(String accessAccountName) {
        this.accessAccountName = accessAccountName;
    }

    public String getMainAccountName() {
        return mainAccountName;
    }

    public void setMainAccountName(String mainAccountName) {
        this.mainAccountName = mainAccountName;
    }

    public String getMainAccountEmail() {
        return mainAccountEmail;
    }

    public void setMainAccountEmail(String mainAccountEmail) {
        this.mainAccountEmail = mainAccountEmail;
    }

    public String getAccessAccountEmail() {
        return accessAccountEmail;
    }

    public void setAccessAccountEmail(String accessAccountEmail) {
        this.accessAccountEmail = accessAccountEmail;
    }

    /**
     * Tells screens about the connection, then treats audio as off until the mat reports its A2DP
     * state. If the music player is playing, it asks the mat to turn A2DP on and unmute its
     * speaker.
     */
    @Override
    public void matConnected() {
        Intent i = new Intent();
        i.setAction(CONNECT_CONNECTED);
        sendBroadcast(i);
        Log.e(TAG, "adjustStreamVolumeMax");
        currentA2DPStatus = false;
        Util.adjustStreamVolumeMax(getApplicationContext());
        if(MusicFragment.mediaPlayer != null && MusicFragment.mediaPlayer.isPlaying()) {
            sleepMat.requestA2DP(true);
            sleepMat.requestSetSpeakerMute(false);
        }
    }


    /**
     * Stops the mat session and cancels any pending packet re-request. If setup is finished, it
     * raises the link lost alarm at most once, using the same disconnectedAlarmCount gate as the
     * minute update, and broadcasts the disconnect. During setup it reopens wizard page 4 with
     * ShowDisconnect, unless a factory reset is in progress. statusReceiver also calls this when
     * polled status shows a disconnect.
     */
    @Override
    public void matDisconnected() {
        Log.e(TAG, "matDisconnected1: " + sleepMat.getConnectionState());
        sleepMat.stopSleepMat();

        handler.removeCallbacks(rerequestRunnable);

        // Only the main package pushes the all-f disconnect status to the cloud. The second
        // package learns of disconnects by reading that status.
        if (getPackageName().equals("com.solnolix.osts200")) {
            cloud.updateStatusBytes(instance.getMainAccount(),
                    instance.getMainPassword(), "ffffffffff",
                    "DISCONNECT");
        }

        if(getInstance().getWizardComplete() == 1) {
            Log.e(TAG, "matDisconnected1: 1");
            if (AlarmActivity.disconnectedAlarmCount == 0) {
                Log.e(TAG, "matDisconnected1: 2");
                AlarmActivity.linkLostAlarmTime = System.currentTimeMillis();
                AppWatchdogBroadcastReceiver.getInstance().cancelAlarm(this);
                Intent intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("alarm_type", "linkLostAlarm");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startAlarmActivity(intent);
            }
            Intent i = new Intent();
            i.setAction(CONNECT_DISCONNECTED);
            sendBroadcast(i);
        } else {
            Log.e(TAG, "matDisconnected1: 3");
            if(!factoryReset) {
                Log.e(TAG, "matDisconnected1: 4");
                Intent intent = new Intent(this, WizardPage4Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ShowDisconnect", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Cancels the 2 second packet re-request so it does not fire against a connection that never
     * came up.
     */
    @Override
    public void matConnectionFailed(String reason) {
        handler.removeCallbacks(rerequestRunnable);
        Intent i = new Intent();
        i.setAction(CONNECT_FAILED);
        sendBroadcast(i);
    }

    @Override
    public void matConnectedBreMode(MatConnectionBreMode breMode) {
    }

    @Override
    public void noDeviceFound() {
        Intent i = new Intent();
        i.setAction(CONNECT_NO_DEVICE_FOUND);
        sendBroadcast(i);
    }

    /**
     * The found BluetoothDevice is carried in the broadcast so a device list screen can offer it
     * for connection.
     */
    @Override
    public void deviceFound(BluetoothDevice device) {
        Intent i = new Intent();
        i.setAction(CONNECT_DEVICE_FOUND);
        i.putExtra("device", device);
        sendBroadcast(i);
    }

    @Override
    public void discoveryStopped() {
        Intent i = new Intent();
        i.setAction(CONNECT_DISCOVERY_STOPPED);
        sendBroadcast(i);
    }

    @Override
    public void dataReceived(String msg) {
    }

    @Override
    public void writeData(String data) {
    }

    /**
     * This method and the model and MCU version callbacks each store one of three mat properties
     * and upload all three once none is empty. Whichever value arrives last triggers the upload,
     * and any later repeat uploads them again.
     */
    @Override
    public void onMacAddressReceived(String address) {
        // registers macAddress, mat model and version once all three are known
        if (address != null) {
            getInstance().setMacAddress(address);
        }
        if (!getInstance().getMacAddress().isEmpty()
                && !getInstance().getSleepmatModel().isEmpty()
                && !getInstance().getSleepmatVersion().isEmpty()) {
            String[] propertyKey = {
                    "macAddress",
                    "matModel",
                    "matVersion"
            };
            String[] propertyValue = {
                    getInstance().getMacAddress(),
                    getInstance().getSleepmatModel(),
                    getInstance().getSleepmatVersion()
            };

            CloudUtil.getInstance(this).mainUserPropertyUpdate(instance.getMainAccount(),
                    instance.getMainPassword(),
                    propertyKey,
                    propertyValue);
        }
    }

    @Override
    public void onBluetoothVersionReceived(int version) {

    }

    @Override
    public void onMatTypeVersionReceived(int mattype, int matVersion) {
    }

    @Override
    public void onAuthorizeResponseReceived(int result) {
    }

    @Override
    public void onMatAckReceived(int command) {
    }

    /**
     * Overwrites the disconnect marker in the cloud with the current alarm label and resets the
     * repeat counter. The next unchanged status frame then counts from zero.
     */
    public void clearDisconnectAtCloud(){
        cloud.updateStatusBytes(
                instance.getMainAccount(),
                instance.getMainPassword(), "ffffffffff",
                AppApplication.displaying_alarm);
        cloud.setStatusCount(0);
    }

    /**
     * Throttles cloud status uploads. Characters 2 to 5 of the raw string (four characters, so the
     * string must be at least 6 long) are compared with the previous frame. If they match, fewer
     * than 30 repeats have been skipped, and no new alarm label is pending, only the counter
     * rises. Otherwise the full frame is uploaded with the alarm label and the counter resets.
     * With identical frames, counts 0 to 29 are skipped and the 31st frame is uploaded.
     */
    @Override
    public void onBabyStatusRawReceived(String status) {
        Log.e("STATUS2SEC", status);

        String currentStatusByte = status.substring(2, 6);
        if (cloud.getLastStatusByte().equals(currentStatusByte)
                && cloud.getStatusCount() < 30
                && !AppApplication.displaying_alarm_changed) {
            cloud.setStatusCount(cloud.getStatusCount() + 1);
        } else {

            displaying_alarm_changed = false;
            cloud.updateStatusBytes(instance.getMainAccount(), instance.getMainPassword(), status, AppApplication.displaying_alarm);
            cloud.setStatusCount(0);
        }
        // The stored status bytes are updated on every frame, uploaded or not, so the next
        // comparison is always against the latest frame.
        cloud.setLastStatusByte(currentStatusByte);

    }

    /**
     * Runs for every frame, before any new alarm is raised. With no alarm active (alarmStatus 0),
     * it only re-arms latches: toggleFlag once the state leaves default and toggle, and the weight
     * and sensor clear flags once the state differs from theirs. With an alarm active, it keeps
     * the screen while the state still matches that alarm; otherwise it may close the screen.
     */
    private void clearAlarmOnStatusChange(String currentState, boolean matError) {
        Log.e(TAG, "clearAlarmOnStatusChange - current state: " + currentState);
        if(AlarmActivity.alarmStatus == 0) {
            if (AlarmActivity.toggleFlag == 1 && !currentState.equals("default") && !currentState.equals("toggle")) {
                AlarmActivity.toggleFlag = 0;
            }
            if(!AlarmActivity.weightExceedAlarmClear && !currentState.equals("weightExceedAlarm")) {
                AlarmActivity.weightExceedAlarmClear = true;
            }
            if(!AlarmActivity.sensorBrokenAlarmClear && !currentState.equals("sensorBrokenAlarm")) {
                AlarmActivity.sensorBrokenAlarmClear = true;
            }
            return;
        }

        // Only the first raised flag in this order is checked: absence, wakeup, slow breath or
        // apnea, toggle, rapid, sensor, weight, mat error. If both absenceAlarm and wakeupAlarm
        // are 1, only absence is compared with currentState.
        if (AlarmActivity.absenceAlarm == 1) {
            if (currentState.equals("absence")) {
                return;
            }
        } else if (AlarmActivity.wakeupAlarm == 1) {
            if (currentState.equals("awake")) {
                return;
            }
        } else if (AlarmActivity.slowBreathAlarm == 1 || AlarmActivity.apneaAlarm == 1) {
            if (currentState.equals("slowbreath") || currentState.equals("apnea")) {
                return;
            }
        } else if (AlarmActivity.toggleAlarm == 1) {
            if (currentState.equals("toggle")) {
                return;
            }
        } else if (AlarmActivity.rapidBreathAlarm == 1) {
            if (currentState.equals("rapidbreath")) {
                return;
            }
        } else if (AlarmActivity.sensorBrokenAlarm == 1) {
            if (currentState.equals("sensorBrokenAlarm")) {
                return;
            }
        } else if (AlarmActivity.weightExceedAlarm == 1) {
            if (currentState.equals("weightExceedAlarm")) {
                return;
            }
        } else if (AlarmActivity.matErrorAlarm == 1) {
            if (currentState.equals("matErrorAlarm")) {
                return;
            }
        }

        System.out.println("------------------currentState-----------" + currentState);
        // && binds tighter than ||. The screen closes when the state is none of default,
        // apneaAlarmCleared or sleep, or when it is sleep and the mat reports no error. Example: a
        // wakeup alarm is showing and the next frame is "sleep" with matError false, so the screen
        // is finished with autoClear set. On "default" it stays open.
        if (alarmActivity != null && (!currentState.equals("default")  && !currentState.equals("apneaAlarmCleared") && !currentState.equals("sleep") || !matError && currentState.equals("sleep"))) {
            System.out.println("------------------alarmActivity--currentState-----------" + currentState);
            AlarmActivity.autoClear = true;
            alarmActivity.finish();
            alarmActivity = null;
            Log.e("alarmActivity", "5");
        }
        System.out.println("------------------------------------");
    }

    /**
     * State of the app's own rapid breath detector. The counter counts consecutive qualifying
     * frames at or above FAST_BREATH_THRESHOLD (80 breaths per minute), and four such frames mark
     * the baby as breathing rapidly.
     */
    private int fastBreathCounter = 0;
    private final int FAST_BREATH_THRESHOLD = 80;
    private boolean startDetectingFastBreath = false;

    /**
     * Processes one parsed status frame in this order. First the rapid breath flag is recomputed
     * from breath rate with hysteresis. Then current alarms may be cleared. Unless the loading
     * screen is up, new alarms are raised for states that were not present in the previous frame.
     * Finally this frame becomes lastState and lastStatus and is broadcast. statusReceiver also
     * feeds polled cloud status through here.
     */
    @Override
    public void onBabyStatusReceived(MatStatus status) {
        Log.e(TAG, "onBabyStatusReceived -"
                + status.babyBreathRate + "-"
                + " , sleeping: " + status.babySleeping
                + ", abnormalRapidBreath: " + status.babyAbnormalRapidBreath
                + " matError: " + status.matError
                + ", moving: " + status.babyMoving
                + ", toggle: " + status.babyToggle
                + ", wakeup: " + status.babyWakeUp
                + ", absence: " + status.babyAbsence
                + ", no baby: " + status.noBaby
                + ", abnormalSlowBreath: " + status.babyAbnormalSlowBreath
                + ", apnea: " + status.babyApnea
                + ", apneaAlarmCleared: " + status.babyApneaAlarmCleared);

        if (lastStatus != null) {
            Log.e(TAG, "lastStatus -"
                    + lastStatus.babyBreathRate + "-"
                    + " , sleeping: " + lastStatus.babySleeping
                    + ", abnormalRapidBreath: " + lastStatus.babyAbnormalRapidBreath
                    + " matError: " + lastStatus.matError
                    + ", moving: " + lastStatus.babyMoving
                    + ", toggle: " + lastStatus.babyToggle
                    + ", wakeup: " + lastStatus.babyWakeUp
                    + ", absence: " + lastStatus.babyAbsence
                    + ", no baby: " + lastStatus.noBaby
                    + ", abnormalSlowBreath: " + lastStatus.babyAbnormalSlowBreath
                    + ", apnea: " + lastStatus.babyApnea
                    + ", apneaAlarmCleared: " + lastStatus.babyApneaAlarmCleared);

            // The mat's own rapid breath flag is discarded and the frame is treated as sleeping.
            // The breath rate counting below then decides rapid breath on its own.
            if (status.babyAbnormalRapidBreath) {
                status.babyAbnormalRapidBreath = false;
                status.babySleeping = true;
                Log.e(TAG, "onBabyStatusReceived: "
                        + "ignored BABY_TACHYPNEA status from Mat, detect TACHYPNEA by the hysteresis(BPM)");

            }

            // Counting only happens while the baby is asleep and the previous frame was not
            // already flagged rapid. Once a frame is flagged, later frames go to the else branch
            // below.
            if (status.babySleeping && !lastStatus.babyAbnormalRapidBreath) {
                // A rate of 80 or more either starts a run with the counter at 1 or extends the
                // current run by one.
                if (status.babyBreathRate >= FAST_BREATH_THRESHOLD) {
                    if (startDetectingFastBreath) {
                        fastBreathCounter++;
                        Log.e(TAG, "onBabyStatusReceived: fastBreathCounter1 " + fastBreathCounter);
                    } else {
                        startDetectingFastBreath = true;
                        fastBreathCounter = 1;
                        Log.e(TAG, "onBabyStatusReceived: startDetectingFastBreath");
                    }
                } else {
                    // Below 80, a run that has already reached 4 continues while the rate stays at
                    // 75 or more (threshold minus 5). Any other drop ends the run and resets the
                    // counter.
                    if (startDetectingFastBreath && fastBreathCounter >= 4 && status.babyBreathRate >= FAST_BREATH_THRESHOLD - 5) {
                        // searching from the peaked point recession back to the base line

                        fastBreathCounter++;
                        Log.e(TAG, "onBabyStatusReceived: fastBreathCounter2 " + fastBreathCounter);
                    } else {
                        fastBreathCounter = 0;
                        startDetectingFastBreath = false;
                        Log.e(TAG, "onBabyStatusReceived: quitDetectingFastBreath "
                                + "- BPM:" + status.babyBreathRate);
                    }
                }

                // Example: sleeping frames at 82, 85, 81 and 80 breaths per minute give counts 1,
                // 2, 3 and 4. The fourth frame is turned from sleeping into rapid breath.
                if (fastBreathCounter >= 4) {
                    Log.e(TAG, "onBabyStatusReceived: detected BABY_TACHYPNEA");
                    status.babyAbnormalRapidBreath = true;
                    status.babySleeping = false;
                }
            } else {
                // Reached when the frame is not sleeping or the previous frame was flagged rapid.
                // The run resets, but a rapid episode carries on while the baby is asleep at 75 or
                // more. Example: after a rapid frame, 77 stays rapid and 74 returns to sleeping.
                fastBreathCounter = 0;
                startDetectingFastBreath = false;
                Log.e(TAG, "onBabyStatusReceived: different babyStatus");
                if (lastStatus.babyAbnormalRapidBreath && status.babySleeping && status.babyBreathRate >=  (FAST_BREATH_THRESHOLD - 5)) {
                    status.babyAbnormalRapidBreath = true;
                    status.babySleeping = false;
                }
            }
        }
        // True during the first one to three counted frames of a run, before rapid breath is
        // declared. It goes out in the broadcast so screens can show that detection is in
        // progress.
        boolean detectingFastBreath = !status.babyAbnormalRapidBreath && startDetectingFastBreath && fastBreathCounter > 0 && fastBreathCounter < 4;
        Log.e(TAG, "detectingFastBreath : " + detectingFastBreath
                + " - fastBreathCounter:" + fastBreathCounter + " - BPM:" + status.babyBreathRate);

        // clear notification in foreground mode
        if (status.babySleeping) {
            // Notifications are only cleared while the app is in the foreground. In the
            // background, alarm notifications posted by startAlarmActivity remain.
            if (Util.isForegroundMode())
                Util.clearAllNotifications();
        }

        Log.e(TAG, "onBabyStatusReceived2 -"
                + status.babyBreathRate + "-"
                + "  matError: " + status.matError
                + ", moving: " + status.babyMoving
                + ", toggle: " + status.babyToggle
                + ", wakeup: " + status.babyWakeUp
                + ", sleeping: " + status.babySleeping
                + ", absence: " + status.babyAbsence
                + ", no baby: " + status.noBaby
                + ", abnormalRapidBreath: " + status.babyAbnormalRapidBreath
                + ", abnormalSlowBreath: " + status.babyAbnormalSlowBreath
                + ", apnea: " + status.babyApnea
                + ", apneaAlarmCleared: " + status.babyApneaAlarmCleared);

        // The state label derived from the adjusted flags. It is the value that
        // clearAlarmOnStatusChange and the next frame's lastState comparisons use.
        String currentState = Util.getBabyStatus(status);

        Log.e(TAG, "currentState - " + currentState + " - lastState: " + lastState);

        // Clearing runs before the loading screen check, so alarms can still close while a
        // download is shown even though no new ones are raised then.
        clearAlarmOnStatusChange(currentState, status.matError);
        // Any frame with the baby present lowers the absence flag, so a pending 20 second check
        // will find it down and do nothing.
        if (!status.babyAbsence) {
            if (absence20seconds)
                absence20seconds = false;
        }

        // While the download screen is visible, the method returns here. No alarm is raised,
        // lastState and lastStatus are not updated, and no status broadcast is sent.
        if (MainActivity.loadingView != null
                && MainActivity.loadingView.getVisibility() == View.VISIBLE)
            return;

        // Inside the anonymous Runnable below, this refers to the Runnable, so the Application is
        // captured here to build the Intent.
        AppApplication that = this;

        // Mat error code 1 raises sensorBrokenAlarm with cloud label FIBRE. The clear latch goes
        // false here, and clearAlarmOnStatusChange sets it back once the state moves away.
        if (status.matError && status.matErrorCode == 1
                && lastState != "sensorBrokenAlarm") {

            displaying_alarm = "FIBRE";
            displaying_alarm_changed = true;
            AlarmActivity.alarmStatus = 1;
            AlarmActivity.sensorBrokenAlarm = 1;
            AlarmActivity.sensorBrokenAlarmClear = false;
            Intent intent = new Intent(that, AlarmActivity.class);
            intent.putExtra("alarm_type", "sensorBrokenAlarm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startAlarmActivity(intent);
        }

        // Mat error code 8 raises weightExceedAlarm with cloud label OVERWEIGHT, handled with the
        // same latch pattern as the sensor error.
        if (status.matError && status.matErrorCode == 8
                && lastState != "weightExceedAlarm") {

            displaying_alarm = "OVERWEIGHT";
            displaying_alarm_changed = true;
            AlarmActivity.alarmStatus = 1;
            AlarmActivity.weightExceedAlarm = 1;
            AlarmActivity.weightExceedAlarmClear = false;
            Intent intent = new Intent(that, AlarmActivity.class);
            intent.putExtra("alarm_type", "weightExceedAlarm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startAlarmActivity(intent);
        }

        if (status.babyAbsence && lastState != "absence"
                && Util.getAbsenceAlarmPermission(this)) {

            // if more than 20 seconds, than this would be true;
            absence20seconds = true;
            // Each new transition into absence replaces the earlier delayed check, so the alarm
            // waits 20 s from the latest one.
            handler.removeCallbacks(absenceCheck);
            // Runs 20 seconds after the latest transition into absence and alarms only if
            // absence20seconds is still true. Example: absent at t=0 and present at t=10 clears
            // the flag, so the check at t=20 shows nothing.
            absenceCheck = new Runnable() {
                @Override
                public void run() {
                    if (absence20seconds) {

                        displaying_alarm = "ABSENCE";
                        displaying_alarm_changed = true;
                        AlarmActivity.alarmStatus = 1;
                        AlarmActivity.absenceAlarm = 1;
                        Intent intent = new Intent(that, AlarmActivity.class);
                        intent.putExtra("alarm_type", "absenceAlarm");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startAlarmActivity(intent);
                    }
                }
            };
            // Posted on handler, so the check runs on the thread whose looper created that
            // handler.
            handler.postDelayed(absenceCheck, 20 * 1000);
        }
        if (status.babyWakeUp && lastState != "awake") {
            // send alarm

            if (Util.getWakeUpAlarmPermission(this)) {
                // First frame of waking, with wakeup alarms allowed: shows the alarm and stores
                // its time for the repeat rule below.
                displaying_alarm = "CRY";
                displaying_alarm_changed = true;
                AlarmActivity.alarmStatus = 1;
                AlarmActivity.wakeupAlarm = 1;
                AlarmActivity.wakeupAlarmTime = System.currentTimeMillis();
                Intent intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("alarm_type", "wakeUpAlarm");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startAlarmActivity(intent);
            }
        } else if (status.babyWakeUp && lastState == "awake") {
            boolean permission = Util.getWakeUpAlarmPermission(this);
            // While the baby stays awake, the alarm repeats once 5 minutes (300,000 ms) have
            // passed since the last one. A stored time of 0 means it fires at once. Example: the
            // last alarm was at T, a frame at T+4 min is silent, and a frame at T+5 min alarms
            // again.
            if ((AlarmActivity.wakeupAlarmTime == 0
                    || System.currentTimeMillis() - AlarmActivity.wakeupAlarmTime >= 5*60*1000)
                    && permission) {
                // send alarm
                displaying_alarm = "CRY";
                displaying_alarm_changed = true;
                AlarmActivity.alarmStatus = 1;
                AlarmActivity.wakeupAlarm = 1;
                AlarmActivity.wakeupAlarmTime = System.currentTimeMillis();
                Intent intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("alarm_type", "wakeUpAlarm");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startAlarmActivity(intent);
            }
        }


        // Fires on entry into the rapid breath state that the detector above produced, if rapid
        // breath alarms are allowed.
        if (status.babyAbnormalRapidBreath && lastState != "rapidbreath"
                && Util.getRapidBreathAlarmPermission(this)) {

            displaying_alarm = "FAST";
            displaying_alarm_changed = true;
            AlarmActivity.alarmStatus = 1;
            AlarmActivity.rapidBreathAlarm = 1;
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("alarm_type", "rapidBreathAlarm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startAlarmActivity(intent);
        }

        // Toggle alarms send the cloud label SLOW, the same label as slow breath and apnea.
        if (status.babyToggle && lastState != "toggle"
                && Util.getAppToggleAlarmPermission(this)) {

            displaying_alarm = "SLOW";
            displaying_alarm_changed = true;
            AlarmActivity.alarmStatus = 1;
            AlarmActivity.toggleAlarm = 1;
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("alarm_type", "toggleAlarm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startAlarmActivity(intent);
        }

        if (status.babyAbnormalSlowBreath && lastState != "slowbreath"
                && Util.getAppSlowBreathAlarmPermission(this)) {

            displaying_alarm = "SLOW";
            displaying_alarm_changed = true;
            AlarmActivity.alarmStatus = 1;
            AlarmActivity.slowBreathAlarm = 1;
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("alarm_type", "slowBreathAlarm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startAlarmActivity(intent);
        }

        // Apnea alarms use the slow breath permission. They do not fire when the previous state
        // was apneaAlarmCleared.
        if (status.babyApnea && lastState != "apnea" && lastState != "apneaAlarmCleared"
                && Util.getAppSlowBreathAlarmPermission(this)) {

            displaying_alarm = "SLOW";
            displaying_alarm_changed = true;
            AlarmActivity.alarmStatus = 1;
            AlarmActivity.apneaAlarm = 1;
            Intent intent = new Intent(this, AlarmActivity.class);
            intent.putExtra("alarm_type", "apneaAlarm");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startAlarmActivity(intent);
        }

        // Low battery alerts only appear when no other alarm is active and at most once every
        // 300,000 ms (5 minutes). This branch does not set alarmStatus, so it does not block other
        // alarms.
        if (status.matBatteryLow && AlarmActivity.alarmStatus == 0) {
            Log.e("STATUS2SEC", "matBatteryLow 001 -- "
                    + (System.currentTimeMillis()-AlarmActivity.lowBatteryAlarmTime) + ">300000");
            if (AlarmActivity.lowBatteryAlarmTime == 0
                    || System.currentTimeMillis()
                    - AlarmActivity.lowBatteryAlarmTime
                    >= 300000) {
                Log.e("STATUS2SEC", "matBatteryLow 002");

                displaying_alarm = "BATTERY";
                displaying_alarm_changed = true;
                AlarmActivity.lowBatteryAlarmTime = System.currentTimeMillis();
                Intent intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("alarm_type", "lowBatteryAlarm");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startAlarmActivity(intent);
            }
        }

        // Stored after all alarm checks, so each comparison above saw the previous frame and not
        // this one.
        lastState = currentState;
        lastStatus = status;

        // The broadcast carries the adjusted status, so screens see the app's rapid breath
        // decision and not the mat's raw flag.
        Intent i = new Intent();
        i.setAction(MAT_BABY_STATUS);
        i.putExtra("babystatus", status);
        i.putExtra("detectingFastBreath", detectingFastBreath);
        sendBroadcast(i);
    }

    @Override
    public void onMatStatusIndicationReceived(int param1, int param2) {
    }

    @Override
    public void onMatPowerOffStatusReceived() {
    }

    @Override
    public void onSleepMatTimeReceived(int year, int month, int day, int hour,
                                       int minute, int second) {
    }

    @Override
    public void onSoundLevelReceived(int volume) {
    }

    @Override
    public void onBreathScopeReceived(int value) {
        Intent i = new Intent();
        i.setAction(MAT_BREATHSCOPE);
        i.putExtra("breathscope", value);
        sendBroadcast(i);

    }

    @Override
    public void onApneaLogReceived(int year, int month, int day, int[] logLine) {

    }

    /**
     * Turns one day's sleep log into database rows and a cloud string. Each record's duration runs
     * to the next record's start. The last record runs to minute 1440, the end of the day.
     * Example: records at 0:00 sleeping and 3:00 moving get durations 180 and 1260. The cloud
     * string is "minute#state" pairs joined by commas, such as "0#3,180#2". The list must hold at
     * least one record, or trimming the final comma throws StringIndexOutOfBoundsException.
     */
    @Override
    public void onSleepLogReceived(SleepLog periodicSleepLog) {
        StringBuilder slLog = new StringBuilder();

        List<SleepLogRecord> list = periodicSleepLog.sleepLogRecords;
        SleepLogDO[] slDO = new SleepLogDO[list.size()];

        Log.d(TAG, "onSleepLogReceived - list size : " + list.size());
        for (int i = 0; i < list.size(); i++) {

            // 配置 db 投進原表格內

            SleepLogDO sl = new SleepLogDO();
            // Every row takes its date from the log header, not from the record, so one callback
            // fills exactly one day.
            sl.setSlYear(periodicSleepLog.year);
            sl.setSlMonth(periodicSleepLog.month);
            sl.setSlDay(periodicSleepLog.day);
            SleepLogRecord slr = list.get(i);

            int duration = 0;
            int minuteOfDay = slr.hour * 60 + slr.minute;

            // 今天到幾分 0~1440; ex) 180 -> 3hr -> AM 3:00; 845 -> 14hr 5min -> PM 2:05;
            sl.setSlMinuteOfDay(minuteOfDay);

            // 0-no baby 1-absence 2-moving 3-sleeping 4-sleepingM 6-crying
            if (slr.state == SleepLogState.BABY_NONE_STATE) {
                // A state not covered by these branches leaves the row with the state that
                // SleepLogDO starts with.
                sl.setSlState(0);
            } else if (slr.state == SleepLogState.BABY_ABSENCE) {
                sl.setSlState(1);
            } else if (slr.state == SleepLogState.BABY_MOVING) {
                sl.setSlState(2);
            } else if (slr.state == SleepLogState.BABY_SLEEPING) {
                sl.setSlState(3);
            } else if (slr.state == SleepLogState.BABY_SLEEPING_MANUAL) {
                sl.setSlState(4);
            } else if (slr.state == SleepLogState.BABY_CRYING) {
                sl.setSlState(6);
            }

            // Durations come from the next record's start minus this one's, so they only add up
            // correctly when records arrive in time order.
            if (i < list.size() - 1) {
                SleepLogRecord slr_next = list.get(i + 1);
                // 移至下一項的分鐘  - 比較與有值的分鐘
                duration = slr_next.hour * 60 + slr_next.minute - minuteOfDay;
            } else {
                // 最後一項 如果為整點(minuteOfDay = 1440)，就直接設定為0；如果不是就算下一天整天(minuteOfDay不是1440)
                // 現在minuteOfDay = 1430(for example); Duration = 1440 - 1430 = 10(min left);
                if (minuteOfDay == 1440) duration = 0;
                else duration = 1440 - minuteOfDay;
            }
            sl.setSlDuration(duration);

            slDO[i] = sl;

            slLog.append(minuteOfDay);
            slLog.append("#");
            slLog.append(sl.getSlState());
            slLog.append(",");

        }
        // Drops the trailing comma left by the loop.
        String cloudSleepLogStr = slLog.substring(0, slLog.length() - 1);


        Log.e(TAG, "year:" + periodicSleepLog.year
                + ", month:" + periodicSleepLog.month
                + ", day:" + periodicSleepLog.day);

        // Removes the day's rows before inserting, so a day that is fetched again replaces its old
        // rows instead of adding duplicates.
        db.deleteSleepLog(periodicSleepLog.year, periodicSleepLog.month, periodicSleepLog.day);

        // The day's rows are read back here only to be logged.
        List<SleepLogDO> tmpList = db.getSleepLogByDate(periodicSleepLog.year,
                periodicSleepLog.month, periodicSleepLog.day);

        Log.e(TAG, "log count 1: " + tmpList.size());
        for (SleepLogDO tmpL : tmpList) {
            Log.e(TAG, "log 1: " + tmpL.toString());
        }

        for(SleepLogDO sldo: slDO) {
            db.addSleepLog(sldo);
        }

        db.getSleepLogByDate(periodicSleepLog.year, periodicSleepLog.month,
                periodicSleepLog.day);

        Intent i = new Intent();  // to be listened
        i.setAction(SLEEPLOG_UPDATE);
        sendBroadcast(i);

        // The day map and the single-day accumulator live on the settings object, not on this
        // Application.
        AppApplication app = AppApplication.getInstance();

        // requestDays of zero or more means a multi-day download is running. The day's sleep
        // string is merged into that day's map entry, which may already hold sound, temperature or
        // BPM strings.
        if(requestDays >= 0) {
            Log.e(TAG, "still LOADING DATA FOR 5 DAAAAYYYSSS!!");
            String dateKey = "" + periodicSleepLog.year + periodicSleepLog.month
                    + periodicSleepLog.day;
            CloudDayLog temp_cloudDayLog = app.getMapCloudDayLog().get(dateKey);
            Log.e(TAG, "onSleepLogReceived - 1 cloudSleepLogStr: " + cloudSleepLogStr);
            if (temp_cloudDayLog != null) {
                Log.e(TAG, "onSleepLogReceived - 1 cloudDayLog is NOT null");
                temp_cloudDayLog.setSleepLog(cloudSleepLogStr);
            } else {
                Log.e(TAG, "onSleepLogReceived - 1 cloudDayLog == null");
                temp_cloudDayLog = new CloudDayLog();
                temp_cloudDayLog.setYear(String.valueOf(periodicSleepLog.year));
                temp_cloudDayLog.setMonth(String.valueOf(periodicSleepLog.month));
                temp_cloudDayLog.setDay(String.valueOf(periodicSleepLog.day));
                temp_cloudDayLog.setSleepLog(cloudSleepLogStr);
            }
            app.mapCloudDayLog.put(dateKey, temp_cloudDayLog);
            //request days(after this request), will request previous until 0
            requestDays--;
            // Each day moves the download forward here. packetCount returns to zero for the next
            // day's packets.
            totalDayLoaded++;
            packetCount = 0;
            // The next older request is sent only after the current day has arrived. Starting from
            // 5, the requests go 5, 4, 3, 2, 1, 0. The log for day 0 takes requestDays to -1.
            if(requestDays >= 0)
                sleepMat.requestSleepLog(requestDays);

            // Progress is refreshed after every day. MainActivity.loadingView must exist for the
            // whole download.
            MainActivity.loadingView.updateDownloadProgress();

            // The batch upload and LOADING_COMPLETE fire once day 0 has arrived and the counter
            // has passed 0. The map is then replaced, so later entries start a new batch.
            if (requestDays < 0) {

                // Runs once, after day 0 has arrived. The whole map is uploaded, the map is
                // replaced with an empty one, and the calling thread waits one second.
                // LOADING_COMPLETE is then posted so handler hides the loading view.
                try {
                    Log.e(TAG, "SEND 5 DAAAYYSSS!!!");
                    cloud.addLogByDay(app.mapCloudDayLog);
                    app.mapCloudDayLog = new HashMap<String, CloudDayLog>();

                    Thread.sleep(1000);

                    Message msg = new Message();
                    msg.what = LOADING_COMPLETE;
                    handler.sendMessage(msg);

                } catch(InterruptedException e) {e.printStackTrace();}
            }
        } else {

            // Outside a download, every fifth sleep log starts an upload attempt for the
            // single-day accumulator. If one of the four log strings is still missing, the counter
            // stays at 5 or more, so every later sleep log tries again until the upload happens
            // and the counter returns to 0.
            logCounter++;
            Log.e(TAG, "onSleepLogReceived - counter:" + logCounter);

            if(logCounter >= 5) {
                Log.e(TAG, "UPLOAD PER DAY");
                CloudDayLog cloudDayLog = app.getCloudDayLog();
                cloudDayLog.setYear(String.valueOf(periodicSleepLog.year));
                cloudDayLog.setMonth(String.valueOf(periodicSleepLog.month));
                cloudDayLog.setDay(String.valueOf(periodicSleepLog.day));
                cloudDayLog.setSleepLog(cloudSleepLogStr);

                if (cloudDayLog.getSleepLog() != null
                        && cloudDayLog.getTemperatureLog() != null
                        && cloudDayLog.getSoundPeakLog() != null
                        && cloudDayLog.getSoundAverageLog() != null) {
                    Log.e(TAG, "onSleepLogReceived - all log complete "
                            + "SUBMIT DAY LOG TO CLOUD! count:" + logCounter);
                    CloudUtil.getInstance(this).addLogByDay(cloudDayLog);
                    logCounter = 0; // reset

                }
            }
        }

    }

    /**
     * Shared count of sleep logs received outside a download, used by the upload rule above.
     */
    public static int logCounter = 0;

    /**
     * Each arriving packet cancels the pending re-request and advances the progress bar.
     */
    @Override
    public void onSleepLogPacketReceived() {
        packetCount ++;
        MainActivity.loadingView.updateDownloadProgress();
        handler.removeCallbacks(rerequestRunnable);
    }

    /**
     * Arms a re-request that fires 2 seconds later unless a packet arrives first. Example:
     * requested at t=0 and packet at t=1.5 s, so nothing is re-sent; with no packet, the packet is
     * asked for again at t=2 s.
     */
    @Override
    public void onSleepLogPacketRequested() {
        handler.postDelayed(rerequestRunnable, 2 * 1000);
    }

    Runnable rerequestRunnable = new Runnable() {
        @Override
        public void run() {
            sleepMat.rerequestSleepLogPacket();
        }
    };

    /**
     * Replaces the day's stored peak and average sound logs and builds one "minute#level" string
     * for each. Both record lists must be non-empty, since each string drops its final character.
     */
    @Override
    public void onSoundLogReceived(SoundLog soundLog) {
        db.deleteSoundLogPeak(soundLog.year, soundLog.month, soundLog.day);
        db.deleteSoundLogAverage(soundLog.year, soundLog.month, soundLog.day);

        StringBuilder slogA = new StringBuilder();
        StringBuilder slogP = new StringBuilder();

        for (SoundLogRecord slrA : soundLog.soundAverage) {
            int minuteOfDay = slrA.hour*60+slrA.minute;
            slogA.append(minuteOfDay);
            slogA.append("#");
            slogA.append(slrA.sound);
            slogA.append(",");
        }

        for (SoundLogRecord slrP : soundLog.soundPeak) {
            int minuteOfDay = slrP.hour*60+slrP.minute;
            slogP.append(minuteOfDay);
            slogP.append("#");
            slogP.append(slrP.sound);
            slogP.append(",");
        }

        String cloudSoundLogAverage = slogA.substring(0, slogA.length()-1);
        String cloudSoundLogPeak = slogP.substring(0, slogP.length()-1);

        // The database receives the trimmed strings along with the log object.
        db.addSoundLog(soundLog, cloudSoundLogAverage, cloudSoundLogPeak);

        AppApplication app = AppApplication.getInstance();

        // During a download the strings go into the day's map entry. Otherwise they fill the
        // single-day accumulator that the sleep log branch uploads.
        if(requestDays >= 0) {
            String dateKey = "" + soundLog.year + soundLog.month + soundLog.day;
            CloudDayLog temp_cloudDayLog = app.getMapCloudDayLog().get(dateKey);
            if (temp_cloudDayLog != null) {
                Log.e(TAG, "onSoundLogReceived - 1 cloudDayLog is NOT null");
                temp_cloudDayLog.setSoundAverageLog(cloudSoundLogAverage);
                temp_cloudDayLog.setSoundPeakLog(cloudSoundLogPeak);
            } else {
                Log.e(TAG, "onSoundLogReceived - 1 cloudDayLog == null");
                temp_cloudDayLog = new CloudDayLog();
                temp_cloudDayLog.setYear(String.valueOf(soundLog.year));
                temp_cloudDayLog.setMonth(String.valueOf(soundLog.month));
                temp_cloudDayLog.setDay(String.valueOf(soundLog.day));
                temp_cloudDayLog.setSoundAverageLog(cloudSoundLogAverage);
                temp_cloudDayLog.setSoundPeakLog(cloudSoundLogPeak);
            }
            app.mapCloudDayLog.put(dateKey, temp_cloudDayLog);
        } else {
            Log.e(TAG, "onSoundLogReceived - counter:" + logCounter);
            CloudDayLog cdl = app.getCloudDayLog();
            cdl.setYear(String.valueOf(soundLog.year));
            cdl.setMonth(String.valueOf(soundLog.month));
            cdl.setDay(String.valueOf(soundLog.day));
            cdl.setSoundAverageLog(cloudSoundLogAverage);
            cdl.setSoundPeakLog(cloudSoundLogPeak);
        }

    }

    /**
     * Replaces the day's stored temperature log and prepares the same "minute#value" string for
     * the cloud. The record list must be non-empty for the trim below.
     */
    @Override
    public void onTemperatureLogReceived(TemperatureLog tempLog) {

        List<TemperatureLogRecord> tempRec = tempLog.temperatureLog;
        StringBuilder strTemp = new StringBuilder();

        for (int i = 0; i < tempRec.size(); i++) {
            TemperatureLogRecord tlr = tempRec.get(i);
            int minuteOfDay = tlr.hour * 60 + tlr.minute;

            strTemp.append(minuteOfDay);
            strTemp.append("#");
            strTemp.append(tlr.temperature);
            strTemp.append(",");
        }


        db.deleteTemperatureLog(tempLog.year,
                tempLog.month, tempLog.day);

        // The database receives the string before trimming, so it still ends with a comma.
        db.addTemperatureLog(tempLog, strTemp.toString());

        String cloudTempStr = strTemp.substring(0, strTemp.length()
                - 1);

        AppApplication app = AppApplication.getInstance();

        if(requestDays >= 0) {
            String dateKey = "" + tempLog.year + tempLog.month+ tempLog.day;
            CloudDayLog temp_cloudDayLog = app.getMapCloudDayLog().get(dateKey);
            if (temp_cloudDayLog != null) {
                Log.e(TAG, "onTemperatureLogReceived - 1 cloudDayLog is NOT null");
                temp_cloudDayLog.setTemperatureLog(cloudTempStr);
            } else {
                Log.e(TAG, "onTemperatureLogReceived - 1 cloudDayLog == null");
                temp_cloudDayLog = new CloudDayLog();
                temp_cloudDayLog.setYear(String.valueOf(tempLog.year));
                temp_cloudDayLog.setMonth(String.valueOf(tempLog.month));
                temp_cloudDayLog.setDay(String.valueOf(tempLog.day));
                temp_cloudDayLog.setTemperatureLog(cloudTempStr);
                // A day first seen through its temperature log also becomes the single-day
                // accumulator.
                app.setCloudDayLog(temp_cloudDayLog);
            }
            app.mapCloudDayLog.put(dateKey, temp_cloudDayLog);
        } else {
            CloudDayLog cdl = app.getCloudDayLog();
            Log.e(TAG, "onTemperatureLogReceived - counter:" + logCounter);
            cdl.setYear(String.valueOf(tempLog.year));
            cdl.setMonth(String.valueOf(tempLog.month));
            cdl.setDay(String.valueOf(tempLog.day));
            cdl.setTemperatureLog(cloudTempStr);
        }
    }

    /**
     * Builds a "minute#bpm" string for the cloud only. Nothing is written to the local database
     * here. The record list must be non-empty for the trim.
     */
    @Override
    public void onBPMLogReceived(BPMLog bpmLog) {

        List<BPMLogRecord> bpmRec = bpmLog.bpm;
        StringBuilder strBPM = new StringBuilder();

        for (int i = 0; i < bpmRec.size(); i++) {
            BPMLogRecord blr = bpmRec.get(i);
            int minuteOfDay = blr.hour * 60 + blr.minute;

            strBPM.append(minuteOfDay);
            strBPM.append("#");
            strBPM.append(blr.bpm);
            strBPM.append(",");
        }

        String cloudBpmStr = strBPM.substring(0, strBPM.length()
                - 1);

        AppApplication app = AppApplication.getInstance();
        if(requestDays >= 0) {
            String dateKey = "" + bpmLog.year + bpmLog.month + bpmLog.day;
            CloudDayLog temp_cloudDayLog = app.getMapCloudDayLog().get(dateKey);
            if (temp_cloudDayLog != null) {
                temp_cloudDayLog.setBpmLog(cloudBpmStr);
            } else {
                temp_cloudDayLog = new CloudDayLog();
                temp_cloudDayLog.setYear(String.valueOf(bpmLog.year));
                temp_cloudDayLog.setMonth(String.valueOf(bpmLog.month));
                temp_cloudDayLog.setDay(String.valueOf(bpmLog.day));
                temp_cloudDayLog.setBpmLog(cloudBpmStr);
                // As with temperature, a day first seen through its BPM log also becomes the
                // single-day accumulator.
                app.setCloudDayLog(temp_cloudDayLog);
            }
            app.mapCloudDayLog.put(dateKey, temp_cloudDayLog);
        } else {
            CloudDayLog cdl = app.getCloudDayLog();
            cdl.setYear(String.valueOf(bpmLog.year));
            cdl.setMonth(String.valueOf(bpmLog.month));
            cdl.setDay(String.valueOf(bpmLog.day));
            cdl.setBpmLog(cloudBpmStr);
        }
    }

    @Override
    public void onTiValueReceived(String tiValue) {

    }

    /**
     * Only the main package uploads live temperature. Both packages broadcast it to screens,
     * including values that statusReceiver passes in from the cloud.
     */
    @Override
    public void onTemperatureReceived(float temperature) {
        Log.e(TAG, "onTemperatureReceived - temperature:" + temperature);
        if(getPackageName().equals("com.solnolix.osts200")) {
            cloud.updateTemperature(
                    instance.getMainAccount(),
                    instance.getMainPassword(), temperature);
        }
        Intent i = new Intent();
        i.setAction(MAT_TEMPERATURE);
        i.putExtra("temperature", temperature);
        sendBroadcast(i);
    }

    /**
     * Sensitivity and volume from the mat are written to the database only. The in-memory fields
     * on the settings object keep their earlier values until settings are loaded again.
     */
    @Override
    public void onMatConfigurationReceived(MatConfiguration matConfiguration) {
        Log.d("VOLUME", "onMatConfigurationReceived - isA2dpOn: "
                + matConfiguration.isA2dpOn + ", volume : " + matConfiguration.matVolume);

        db.setSensitivityLevel(matConfiguration.sensitivityLevel);
        db.setVolumeLevel(matConfiguration.matVolume);
    }

    @Override
    public void onBRECurrentSetupReceived(BreSetupConfiguration breSetup) {
    }

    /**
     * When audio is enabled, the phone stream is set to maximum. After 300 ms on the main looper,
     * the mat speaker is set to the stored volume level.
     */
    @Override
    public void onA2DPStatusReceived(final boolean isEnabled) {
        Log.e(TAG, "onA2DPStatusReceived : " + isEnabled);
        currentA2DPStatus = isEnabled;

        Intent i = new Intent();
        i.setAction(MAT_A2DP_STATUS);
        i.putExtra("enable", isEnabled);
        sendBroadcast(i);

        if(isEnabled) {
            Log.e(TAG, "run: setStreamVolumeMax");
            Util.setStreamVolumeMax(Util.context);
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "run: requestSetSpeakerVolume: "
                                    + AppApplication.getInstance().getVolumeLevel());
                            sleepMat.requestSetSpeakerVolume(
                                    AppApplication.getInstance().getVolumeLevel());
                        }
                    },
                    300);
        }
    }

    @Override
    public void onBreFirmwareVersionReceived(String firmwareVer,
                                             String firmwareNum, int major) {
    }

    /**
     * A model name that does not contain the expected model text, compared without regard to case,
     * ends the session with the mat at once and is not stored.
     */
    @Override
    public void onSleepMatModelNameReceived(String modelname) {
        if(!modelname.toUpperCase().contains("STS200".toUpperCase())) {
            // the connected mat is not an STS200
            Log.e("ModelAndVersion", "Mat modeeel is wroooonggg, stop sleepmat!!!");
            sleepMat.stopSleepMat();
            return;
        }

        if (modelname != null) {
            getInstance().setSleepmatModel(modelname);
        }
        if (!getInstance().getMacAddress().isEmpty()
                && !getInstance().getSleepmatModel().isEmpty()
                && !getInstance().getSleepmatVersion().isEmpty()) {
            String[] propertyKey = {
                    "macAddress",
                    "matModel",
                    "matVersion"
            };
            String[] propertyValue = {
                    getInstance().getMacAddress(), getInstance().getSleepmatModel(),
                    getInstance().getSleepmatVersion()
            };
            CloudUtil.getInstance(this).mainUserPropertyUpdate(instance.getMainAccount(),
                    instance.getMainPassword(), propertyKey, propertyValue);
        }
    }

    /**
     * Stores the MCU version as the mat version and uploads MAC, model and version once all three
     * are known.
     */
    @Override
    public void onMatMcuVersionReceived(String mcuVersion) {
        if (mcuVersion != null) {
            getInstance().setSleepmatVersion(mcuVersion);
        }

        if (!getInstance().getMacAddress().isEmpty()
                && !getInstance().getSleepmatModel().isEmpty()
                && !getInstance().getSleepmatVersion().isEmpty()) {
            String[] propertyKey = {
                    "macAddress",
                    "matModel",
                    "matVersion"
            };
            String[] propertyValue = {
                    getInstance().getMacAddress(), getInstance().getSleepmatModel(),
                    getInstance().getSleepmatVersion()
            };
            CloudUtil.getInstance(this).mainUserPropertyUpdate(instance.getMainAccount(),
                    instance.getMainPassword(), propertyKey, propertyValue);
        }
    }

    /**
     * The second value from the mat is stored as the app's temperature format, together with the
     * mat's slow breath alarm setting.
     */
    @Override
    public void onSleepMatBellTempConfigReceived(int matSlowBreathAlarm, int tempUnit) {
        Log.d("TEMPERATURE", "onSleepMatBellTempConfigReceived " +
                "- matSlowBreathAlarm: " + matSlowBreathAlarm + ", tempUnitOnMat: " + tempUnit);
        // tempUnit is stored as the temperature format.
        db.setMatSlowBreathAlarm(matSlowBreathAlarm);
        // This setter also takes a Context, unlike the one above it.
        db.setTemperatureFormat(tempUnit, this);
    }

    @Override
    public void onBluetoothDisconnectIndicationReceived(int result,
                                                        int deviceId) {
    }

    @Override
    public void onBluetoothInquiryFinishReceived(int result, int deviceCount) {
    }

    @Override
    public void onBluetoothInquiryResultReceived(BreBluetoothInfo info) {
    }

    @Override
    public void onWLANConnectResponseReceived(int result) {
    }

    @Override
    public void onBluetoothDeviceConnectConfirmReceived(int result, int deviceId) {
    }

    @Override
    public void onMatRequestTimeReceived() {
    }

    @Override
    public void onBRESetupResponseReceived(int result) {
    }

    @Override
    public void onChangePasswordResponseReceived(int result, int value) {
    }

    @Override
    public void onConfigurationCurrentResultReceived(String first, String second, int value1, int value2) {
    }

    @Override
    public void onConfigurationResponseReceived(int result, int value) {
    }

    @Override
    public void onFirmwareUpgradeResponseReceived(int result, int value) {
    }

    @Override
    public void onSetupExitResponseReceived(int result) {
    }

    @Override
    public void onWLANInquiryFinishReceived(int result) {
    }

    @Override
    public void onWLANInquiryResultReceived(BreWifiInfo info) {
    }

    /**
     * Clears the stored account with five empty values. It resets all shared music player state if
     * a player exists and sets disconnectedAlarmCount to 10, so the disconnect paths, which alarm
     * only at 0, stay silent. It then stops a connected mat, cancels the watchdog and alarm
     * schedules, and opens the login screen with status passed as LOGIN_STATUS.
     */
    public void logoutMain(int status) {
        Log.e(TAG, "logoutMain: " + status);

        db.setCloudMainAcctInfo("", "", "", "", "");


        if(MusicFragment.mediaPlayer != null) {

            if(MusicFragment.mediaPlayer.isPlaying()) {
                MusicFragment.mediaPlayer.stop();
                MusicFragment.isPlaying = false;
            }

            // variables
            MusicFragment.isPlaying = false;
            MusicFragment.isPlayAudio = false;
            MusicFragment.isSleepTimer = false;
            MusicFragment.isMusicSleepTimeOut= false;
            MusicFragment.playingSongTitle = null;
            MusicFragment.playingSongArtist= null;
            MusicFragment.playingSongPath= null;
            MusicFragment.typeAudioSelected= "song";
            MusicFragment.infoType= "song";
            MusicFragment.selectedButton= "song";

            MusicFragment.queueSongIndex= 0;
            MusicFragment.spinnerPosition=0;
            MusicFragment.playingSongId= 0L;
            MusicFragment.musicTimeOutMilliSeconds = 0L;

            //objects
            MusicFragment.handler = new Handler();
            MusicFragment.sleepTimerRunnable= null;
            MusicFragment.buttonPlayPause = null;
            MusicFragment.spinnerTimer = null;
            // The player is released before the static reference is dropped, so its native
            // resources are freed.
            MusicFragment.mediaPlayer.release();
            MusicFragment.mediaPlayer = null;
            MusicFragment.layoutAudioPlayer = null;
            MusicFragment.playingSong = new Song();

            MusicFragment.spinnerAdapter = null;
            MusicFragment.audioList = new ArrayList();
            MusicFragment.songList = new ArrayList();
            MusicFragment.recordingList = new ArrayList();
            MusicFragment.albumTitleList = new ArrayList();

            // Selection indexes of -1 clear the highlighted item in each list adapter.
            MusicFragment.expandableListViewAdapter.setGroupSelectedIndex(-1);
            MusicFragment.expandableListViewAdapter.setChildSelectedIndex(-1);
            MusicFragment.songListAdapter.setSelectedIndex(-1);
            MusicFragment.recordingListAdapter.setSelectedIndex(-1);
        }

        AlarmActivity.disconnectedAlarmCount = 10;
        if(sleepMat != null && sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
            sleepMat.stopSleepMat();
        }

        AppWatchdogBroadcastReceiver.getInstance().cancelAlarm(this);
        AlarmManagerBroadcastReceiver alarmReceiver = AlarmManagerBroadcastReceiver.getInstance();
        if(alarmReceiver != null)
            alarmReceiver.cancelAlarm(this);

        Intent intent = new Intent(this, CloudLoginActivity.class);
        intent.putExtra("LOGIN_STATUS", status);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only acts while connected. A request made while disconnected is dropped and not queued.
     */
    public void setA2DP(boolean on) {
        if(AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
            if (on) {
                sleepMat.requestA2DP(true);
            } else {
                sleepMat.requestA2DP(false);
            }
        }

    }
    /**
     * Created with the no-argument constructor during Application construction, so it is bound to
     * that thread's looper. The minute update, absence check, packet re-request and
     * LOADING_COMPLETE message all run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADING_COMPLETE:
                    MainActivity.loadingView.setVisibility(View.INVISIBLE);
            }
        }
    };

    public final static int LOADING_COMPLETE = 1;

    /**
     * Reacts to error codes in main account property replies: -97 logs out with that code, and -2
     * stops a connected mat session.
     */
    BroadcastReceiver macErrorReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    int result = intent.getIntExtra("statusCode", -1);
                    if(result == -97) {
                        logoutMain(-97);
                    }
                    if(result == -2) {

                        if (AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                            sleepMat.stopSleepMat();
                        }
                    }
                }
            };

    /**
     * A -99 code in a status update reply logs out of the main account and passes -99 to the login
     * screen.
     */
    BroadcastReceiver statusUpdateReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("status", "status");

                    int result = intent.getIntExtra("statusCode", -1);
                    Log.e(TAG, "onReceive - result : " + result);

                    if(result == -99) {
                        Log.e("LOGIN", "statusAlreadyLogin");
                        logoutMain(-99);
                    }

                }
            };

    /**
     * Handles polled mat status in the second package. Code 0 with the all-f string is a
     * disconnect, handled once using the disconnected flag. Any other string is decoded and sent
     * through the same status and temperature paths as live mat data. Code -1 or -99 returns to
     * login with setup marked incomplete. Other codes count as network failures that go to login
     * after two minutes.
     */
    BroadcastReceiver statusReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("status", "status");

                    int result = intent.getIntExtra("statusCode", -1);
                    Log.e(TAG, "onReceive - result : " + result);
                    if(result == 0) {
                        timeoutTimestamp = -1;

                        String status = intent.getStringExtra("statusByte");
                        if (status.equals("ffffffffff")) {
                            if (!disconnected) {
                                disconnected = true;
                                matDisconnected();
                            }
                        } else {

                            disconnected = false;
                            float lastTemperature = Float.valueOf(intent.getStringExtra("temperature"));
                            MatStatus matStatus = Util.babyStatusHandle(status);
                            onBabyStatusReceived(matStatus);
                            onTemperatureReceived(lastTemperature);
                            // A real status re-arms the link lost alarm, which matDisconnected and
                            // the minute update show only at 0.
                            AlarmActivity.disconnectedAlarmCount = 0;
                        }
                    } else if(result == -1) {

                        db.setWizardComplete(0);
                        MainActivity.isDownloadFromCloud = false;

                        Log.e(TAG, "FAILED -1");
                        Intent in = new Intent(context, CloudLoginActivity.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    } else if(result == -99) {
                        db.setWizardComplete(0);
                        MainActivity.isDownloadFromCloud = false;

                        Log.e(TAG, "status already login!!!!");
                        if (StatusFragment.handler != null) {
                            // Stops the status screen's polling before leaving for the login
                            // screen.
                            StatusFragment.handler.removeCallbacksAndMessages(null);
                        }
                        StatusFragment.handler = null;

                        Log.e(TAG, "status already login, go to new intent!!!!");
                        Intent in = new Intent(context, CloudLoginActivity.class);
                        in.putExtra("LOGIN_STATUS", -99);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    } else {
                        Log.e(TAG, "getStatusByte failed!");
                        Date now = new Date();
                        long currentTimestamp = now.getTime();
                        // The first failure starts the window, and a success resets it to -1.
                        // Example: failures at 0 s, 60 s and 130 s, so the third one is more than
                        // 120,000 ms after the first and opens login with NETWORK_ERROR.
                        if (timeoutTimestamp == -1) {
                            timeoutTimestamp = currentTimestamp;
                        } else {
                            if (currentTimestamp - timeoutTimestamp > 2 * 60 * 1000) {
                                db.setWizardComplete(0);
                                MainActivity.isDownloadFromCloud = false;

                                Log.e(TAG, "status already login!!!!");
                                if (StatusFragment.handler != null) {
                                    StatusFragment.handler.removeCallbacksAndMessages(null);
                                }
                                StatusFragment.handler = null;

                                Log.e(TAG, "status already login, go to new intent!!!!");
                                Intent in = new Intent(context, CloudLoginActivity.class);
                                in.putExtra("NETWORK_ERROR", true);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(in);
                            }
                        }
                    }
                }
            };

    /**
     * Copies shared settings from the main account into the second package's settings object. Only
     * keys present in the reply are applied, so missing keys keep their earlier values. Each extra
     * must hold a JSON object. Afterwards UPDATE_HEADER is broadcast so headers refresh.
     */
    BroadcastReceiver accessReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    int result = intent.getIntExtra("statusCode", -1);
                    if (result == 0) {
                        String user = intent.getStringExtra("user");
                        String main = intent.getStringExtra("main");
                        String you = intent.getStringExtra("you");

                        JsonObject jsonUser = new JsonParser().parse(user).getAsJsonObject();
                        JsonObject jsonMain = new JsonParser().parse(main).getAsJsonObject();
                        JsonObject jsonYou = new JsonParser().parse(you).getAsJsonObject();

                        Log.e(TAG, "onReceive - user: " + jsonUser);
                        Log.e(TAG, "onReceive - main: " + jsonMain);
                        Log.e(TAG, "onReceive - you: " + jsonYou);

                        AppApplication instance = getInstance();

                        if (!jsonUser.isJsonNull()) {
                            if (jsonUser.has("alert_app")) {
                                instance.setAppOffAlert(jsonUser.get("alert_app").getAsInt());
                            }
                            if (jsonUser.has("alert_slow_breath")) {
                                instance.setSlowBreathAlarm(jsonUser.get("alert_slow_breath").getAsInt());
                            }
                            if (jsonUser.has("alert_rapid_breath")) {
                                instance.setRapidBreathAlarm(jsonUser.get("alert_rapid_breath").getAsInt());
                            }
                            if (jsonUser.has("alert_absent")) {
                                instance.setAbsenceAlarm(jsonUser.get("alert_absent").getAsInt());
                            }
                            if (jsonUser.has("alert_wake_up")) {
                                instance.setWakeupAlarm(jsonUser.get("alert_wake_up").getAsInt());
                            }
                            if (jsonUser.has("temperature_unit")) {
                                instance.setTemperatureFormat(jsonUser.get("temperature_unit").getAsInt());
                            }
                        }
                        if (!jsonYou.isJsonNull()) {
                            if (jsonYou.has("phone_number")) {
                                instance.setAccessAccount(jsonYou.get("phone_number").getAsString());
                            }
                            if (jsonYou.has("name")) {
                                instance.setAccessAccountName(jsonYou.get("name").getAsString());
                            }
                            if (jsonYou.has("email")) {
                                instance.setAccessAccountEmail(jsonYou.get("email").getAsString());
                            }
                        }
                        if (!jsonMain.isJsonNull()) {

                            if (jsonMain.has("mac_address")) {
                                instance.setMacAddress(jsonMain.get("mac_address").getAsString());
                            }
                            if (jsonMain.has("mat_model")) {
                                instance.setSleepmatModel(jsonMain.get("mat_model").getAsString());
                            }
                            if (jsonMain.has("mat_version")) {
                                instance.setSleepmatVersion(jsonMain.get("mat_version").getAsString());
                            }
                            if (jsonMain.has("baby_name")) {
                                instance.setBabyName(jsonMain.get("baby_name").getAsString());
                            }
                            if (jsonMain.has("baby_gender")) {
                                instance.setBabyGender(jsonMain.get("baby_gender").getAsInt());
                            }
                            if (jsonMain.has("baby_birthday")) {
                                int[] date = new int[3];
                                Log.e(TAG, "jsonMain.get(\"baby_birthday\"):" + jsonMain.get("baby_birthday"));
                                // The birthday arrives as a millisecond timestamp in text form. It
                                // is parsed as a double and truncated to a long before being read
                                // in the device's default time zone.
                                Long longBDay = (long) Double.valueOf(jsonMain.get("baby_birthday").getAsString()).doubleValue();
                                Calendar calendar = GregorianCalendar.getInstance();
                                Log.e(TAG, "bday num:" + longBDay);
                                calendar.setTimeInMillis(longBDay);
                                date[0] = calendar.get(Calendar.YEAR);
                                // Calendar.MONTH counts from 0, so 1 is added. January is stored
                                // as 1 in the "year/month/day" string.
                                date[1] = calendar.get(Calendar.MONTH) + 1;
                                date[2] = calendar.get(Calendar.DAY_OF_MONTH);
                                Log.e(TAG, "date[0]:" + date[0] + ", date[1]:" + date[1] + ", date[2]:" + date[2]);
                                String birthDate = date[0] + "/" + date[1] + "/" + date[2];
                                Log.e(TAG, "birthdate:" + birthDate);
                                instance.setBabyBirthday(birthDate);
                            }
                            if (jsonMain.has("day_time_hours")) {
                                instance.setDayTimeHours(jsonMain.get("day_time_hours").getAsInt());
                            }
                            if (jsonMain.has("day_time_start")) {
                                instance.setDayTimeStart(jsonMain.get("day_time_start").getAsInt());
                            }
                            if (jsonMain.has("day_time_end")) {
                                instance.setDayTimeEnd(jsonMain.get("day_time_end").getAsInt());
                            }
                            if (jsonMain.has("mat_alert")) {
                                instance.setMatOffAlert(jsonMain.get("mat_alert").getAsInt());
                            }
                            if (jsonMain.has("mat_slow_breath_alarm")) {
                                Log.e("MATSLOWBREATH", "mat slow breath alarm:" + getInstance().getMatSlowBreathAlarm());
                                instance.setMatSlowBreathAlarm(jsonMain.get("mat_slow_breath_alarm").getAsInt());
                            }
                            if (jsonMain.has("mat_volume")) {
                                instance.setVolumeLevel(jsonMain.get("mat_volume").getAsInt());
                            }
                            if (jsonMain.has("mat_sensitivity")) {
                                instance.setSensitivityLevel(jsonMain.get("mat_sensitivity").getAsInt());
                            }
                        }

                        Intent i = new Intent();
                        i.setAction(UPDATE_HEADER);
                        context.sendBroadcast(i);
                    } else {
                        Log.e(TAG, "FAILED! - statusCode:" + result
                                + ", error msg:" + intent.getStringExtra("message"));
                    }
                }
            };

    /**
     * Stores the main account's name and email in the database. The user object must contain both
     * keys, since a missing key returns null and the following getAsString call throws.
     */
    BroadcastReceiver mainReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    int result = intent.getIntExtra("statusCode", -1);

                    if (result == 0) {
                        String user = intent.getStringExtra("user");
                        JsonObject jsonUser = new JsonParser().parse(user).getAsJsonObject();
                        if (!jsonUser.isJsonNull()) {
                            db.setMainAccountName(jsonUser.get("name").getAsString());
                            db.setMainAccountEmail(jsonUser.get("email").getAsString());
                        }
                    } else {
                        Log.e(TAG, "FAILED1! - statusCode:" + result
                                + ", error msg:" + intent.getStringExtra("message"));
                    }
                }
            };

    /**
     * Maps an alarm type, compared without regard to case, to the title and message shown with it.
     * Every result starts with an OK button and an empty hint. In the main package, slow breath,
     * apnea and rapid breath use other strings and a READ_MORE view. An unknown type leaves title
     * and message as a new ErrorMessage starts.
     */
    public static ErrorMessage getErrorMessage(Context context, String alarm_type) {
        ErrorMessage errMsg = new ErrorMessage();
        errMsg.alertViewType = ALERT_VIEW_TYPE.OK;
        errMsg.hint = "";
        if (alarm_type.equalsIgnoreCase("matErrorAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.error);
        } else if (alarm_type.equalsIgnoreCase("sensorBrokenAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.error_sensor_broken);
        } else if (alarm_type.equalsIgnoreCase("weightExceedAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.error_weight_limit_exceed);
        } else if (alarm_type.equalsIgnoreCase("lowBatteryAlarm")) {
            errMsg.title = context.getResources().getString(R.string.low_battery);
            errMsg.message = context.getResources().getString(R.string.battery_low);
        } else if (alarm_type.equalsIgnoreCase("absenceAlarm")) {
            errMsg.title = context.getResources().getString(R.string.baby_off_mat);
            errMsg.message = "";
        } else if (alarm_type.equalsIgnoreCase("wakeUpAlarm")) {
            errMsg.title = context.getResources().getString(R.string.baby_is_awake);
            errMsg.message = "";
        } else if (alarm_type.equalsIgnoreCase("slowBreathAlarm")) {
            System.out.println("----------------------SLOW_BREATH_ALARM----------------------");
            errMsg.title = context.getResources().getString(R.string.slow_breath);
            errMsg.message = context.getResources().getString(R.string.slow_breathing_detected);
            if(!context.getPackageName().equals("com.solnolix.osts200Access")) {
                errMsg.title = context.getResources().getString(R.string.slow_breathing_detected_title);
                errMsg.message = context.getResources().getString(R.string.slow_breathing_detected_msg1);
                errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
            }
        } else if (alarm_type.equalsIgnoreCase("toggleAlarm")) {
            errMsg.title = context.getResources().getString(R.string.baby_toggle);
            errMsg.message = "";
        } else if (alarm_type.equalsIgnoreCase("apneaAlarm")) {
            System.out.println("----------------------APNEA_ALARM----------------------");
            errMsg.title = context.getResources().getString(R.string.slow_breath);
            errMsg.message = context.getResources().getString(R.string.slow_breathing_detected);
            if(!context.getPackageName().equals("com.solnolix.osts200Access")) {
                errMsg.title = context.getResources().getString(R.string.slow_breathing_detected_title);
                errMsg.message = context.getResources().getString(R.string.slow_breathing_detected_msg1);
                errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
            }
        } else if (alarm_type.equalsIgnoreCase("rapidBreathAlarm")) {
            System.out.println("----------------------RAPID_BREATH_ALARM----------------------");
            errMsg.title = context.getResources().getString(R.string.rapid_breath);
            errMsg.message = context.getResources().getString(R.string.rapid_breathing_detected);

                if(!context.getPackageName().equals("com.solnolix.osts200Access")) {
                    errMsg.title = context.getResources().getString(R.string.rapid_breathing_detected_title);
                    errMsg.message = context.getResources().getString(R.string.rapid_breathing_detected_msg1);
                    errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
                }

        } else if (alarm_type.equalsIgnoreCase("linkLostAlarm")) {
            errMsg.title = context.getResources().getString(R.string.link_lost);
            errMsg.message = context.getResources().getString(R.string.msg_disconnected);
        } else if (alarm_type.equalsIgnoreCase("feedingReminderAlarm")) {
            errMsg.title = context.getResources().getString(R.string.feeding_reminder_alert);
            errMsg.message = "";
        } else if (alarm_type.equalsIgnoreCase("appStops")) {
            errMsg.title = context.getResources().getString(R.string.app_killed_by_android_msg);
            errMsg.message = "";
        }
        return errMsg;
    }

    /**
     * In the foreground the alarm screen opens directly. In the background the same intent is
     * handed to a notification instead.
     */
    private void startAlarmActivity(Intent intent) {
        Log.e(TAG, "startAlarmActivity is called");
        if (Util.isForegroundMode()) {
            Log.e(TAG, "startAlarmAct");
            startActivity(intent);
        } else {
            Log.e(TAG, "showNotification111");
            Util.showNotification(intent, getApplicationContext());
        }
    }

}
