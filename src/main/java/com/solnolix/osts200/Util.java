/*
 * Static helpers shared by the app's screens. They turn stored day logs into JSON arrays of
 * [minute, value] pairs, decode the hex status string read from the sleep mat into a MatStatus,
 * and map status codes and strings to localized text and drawables. They also apply the chosen
 * theme colour to layouts and popups, gate each alarm on the user's switches, and post alarm
 * notifications. Most text lookups go through the static context field, so it must hold a usable
 * Context before they run. loadingData sends the mat's start-up requests on fixed delays before
 * opening MainActivity, and the popup helpers all reuse one set of view ids from the current
 * activity's layout.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.cloud.DownloadPhotoAsyncTask;
import com.solnolix.osts200.database.DbHelper;
import com.solnolix.osts200.database.LogDO;
import com.solnolix.osts200.database.SleepLogDO;
import com.solnolix.osts200.music.MusicFragment;
import com.solnolix.osts200.utils.FileUtil;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.osts200.utils.SharedPrefUtils;
import com.solnolix.sleepmat.SleepMat;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matDataObject.MatBabyStatus;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLogRawCache;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

public class Util {

    public static final String TAG = "Util";
    public static final String DEFAULT_MAT_MODEL = "STS200";
    public static final String DEFAULT_MAT_NAME = "001";


    /**
     * Sentinel for "no reading". roomTemperature starts at it, and showHeaderBabyInfo shows a
     * temperature only when the value differs from it. It is not final, so assigning it elsewhere
     * would also change what counts as inactive.
     */
    public static float INACTIVE_VALUE = -99.0f;
    /**
     * Last known room temperature. getRoomTemperature and getTemperatureStr treat it as Celsius
     * and convert from it. It is shared by every screen through this static.
     */
    public static float roomTemperature = INACTIVE_VALUE;
    public static final int PHOTO_HEIGHT = 200;
    /**
     * Alarm keys. SENSOR_BROKEN_ALARM, WEIGHT_EXCEED_ALARM and MAT_ERROR_ALARM also serve as
     * status strings returned by getBabyStatus and recognised by getStrBabyStatus.
     */
    public static final String APNEA_ALARM ="apneaAlarm";
    public static final String WEIGHT_EXCEED_ALARM ="weightExceedAlarm";
    public static final String LINK_LOST_ALARM ="linkLostAlarm";
    public static final String SENSOR_BROKEN_ALARM ="sensorBrokenAlarm";
    public static final String TOGGLE_ALARM ="toggleAlarm";
    public static final String LOW_BATTERY_ALARM ="lowBatteryAlarm";
    public static final String MAT_ERROR_ALARM = "matErrorAlarm";
    public static final String WAKE_UP_ALARM = "wakeUpAlarm";
    public static final String FEEDING_REMINDER_ALARM = "feedingReminderAlarm";
    public static final String RAPID_BREATH_ALARM = "rapidBreathAlarm";
    public static final String SLOW_BREATH_ALARM = "slowBreathAlarm";
    public static final String ABSENCE_ALARM = "absenceAlarm";
    public static final String APP_STOP = "appStops";
    public static final String PACKAGE_ACCESS = "com.solnolix.osts200Access";
    public static final String PACKAGE_MAIN = "com.solnolix.osts200";
    /**
     * Status strings produced by getBabyStatus from a MatStatus. getStrBabyStatus turns only some
     * of them into display text and returns an empty string for the rest.
     */
    public static final String STATUS_RAPID_BREATH = "rapidbreath";
    public static final String STATUS_SLOW_BREATH = "slowbreath";
    public static final String STATUS_APNEA = "apnea";
    public static final String STATUS_ABSENCE = "absence";
    public static final String STATUS_SLEEP = "sleep";
    public static final String STATUS_AWAKE = "awake";
    public static final String STATUS_MOVING = "moving";
    public static final String STATUS_TOGGLE = "toggle";
    public static final String STATUS_INIT = "init";
    public static final String STATUS_DEFAULT = "default";
    public static final String STATUS_APNEA_ALARM_CLEARED = "apneaAlarmCleared";
    public static final String STATUS_NO_BABY = "nobaby";
    /**
     * Colour strings for Color.parseColor. INACTIVE_COLOR uses the #AARRGGBB form, so it carries a
     * partial alpha.
     */
    public static final String GREEN_COLOR = "#5AD7B1";
    public static final String PINK_COLOR = "#F2878E";
    public static final String PURPLE_COLOR = "#AF9EE1";
    public static final String INACTIVE_COLOR = "#55FFFFFF";
    /**
     * Temperature format codes. getTemperatureType and getTemperatureStr treat any value other
     * than TEMP_UNIT_FAHRENHEIT as Celsius.
     */
    public static final int TEMP_UNIT_FAHRENHEIT = 0;
    public static final int TEMP_UNIT_CELCIUS = 1;
    public static final int VOLUME_LOW = 0;
    public static final int VOLUME_MEDIUM = 1;
    public static final int VOLUME_HIGH = 2;
    public static final int SENSITIVITY_LOW = 0;
    public static final int SENSITIVITY_MEDIUM = 1;
    public static final int SENSITIVITY_HIGH = 2;
    public static final int CUSTOM_DAYTIME_HOURS = 2;
    /**
     * Minutes from midnight: 6 * 60 = 360 and 18 * 60 = 1080.
     */
    public static final int RECOMMENDED_DAYTIME_START = 6 * 60; //6AM
    public static final int RECOMMENDED_DAYTIME_END = 18 * 60; //6PM
    public static final int RECOMMENDED_DAYTIME_HOURS = 1;
    /**
     * Alarm switch values. The permission checks compare against ALARM_ACTIVE_STATUS exactly, so
     * any value other than 1 counts as off there, while setCheckboxStatus shows any non-zero value
     * as on.
     */
    public static final int ALARM_ACTIVE_STATUS= 1;
    public static final int ALARM_INACTIVE_STATUS= 0;


    public static int duration = 0;
    public static int DEFAULT_FEEDING_REMINDER_TIME = 30;

    /**
     * Context used by every lookup here that takes no Context parameter, such as getState, the
     * month and gender names, isInternetConnected and clearAllNotifications. Those calls throw
     * NullPointerException while it is null.
     */
    public static Context context;
    public static Context activity_realtime;
    public static Context activity;

    /**
     * Channel id shared by showNotification's builder and createChannel. Both must use the same
     * value for notifications to land in the channel on Android 8 and later.
     */
    static final String channelId = "sts200_chanel_id";


    /**
     * Turns each sleep log row into a [minuteOfDay, state] pair, in list order. An empty list
     * yields the two placeholder pairs [0,1] and [1439,1]. These cover the first and last minute
     * of a day (24 * 60 - 1 = 1439), so a chart still gets a full-day range. A null list throws at
     * size().
     */
    public static JSONArray constructSleepLogJson(List<SleepLogDO> sleepLogDOList) {
        JSONArray jsonPairs = new JSONArray();

        if (sleepLogDOList.size() > 0) {

            for (int i = 0; i < sleepLogDOList.size(); i++) {
                SleepLogDO sleepLogDO = sleepLogDOList.get(i);

                int slMinute = sleepLogDO.getSlMinuteOfDay();
                int slState = sleepLogDO.getSlState();

                JSONArray jsonPair = new JSONArray();
                jsonPair.put(slMinute);
                jsonPair.put(slState);

                jsonPairs.put(jsonPair);
            }
        } else {
            JSONArray jsonPair = new JSONArray();
            jsonPair.put(0);
            jsonPair.put(1);

            jsonPairs.put(jsonPair);

            JSONArray jsonPair2 = new JSONArray();
            jsonPair2.put(1439);
            jsonPair2.put(1);

            jsonPairs.put(jsonPair2);
        }

        return jsonPairs;
    }

    /**
     * Same output as the list form of constructSleepLogJson, but from the LogDO string. Each entry
     * needs two integer fields, or parseInt or the array index throws.
     */
    public static JSONArray constructSleepLogJson(LogDO logDO) {
        // Pairs come from parseLog, so an entry "30#2" becomes [30, 2]. A null or empty log falls
        // back to the same two placeholder pairs as the list overload.
        JSONArray jsonPairs = new JSONArray();
        List<String[]> slLogs = Util.parseLog(logDO);
        int len = slLogs.size();

        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                String[] slLog = slLogs.get(i);

                int slMinuteOfTheDay = Integer.parseInt(slLog[0]);
                int slState = Integer.parseInt(slLog[1]);
                JSONArray jsonPair = new JSONArray();
                jsonPair.put(slMinuteOfTheDay);
                jsonPair.put(slState);

                jsonPairs.put(jsonPair);
            }
        }
        else {
            JSONArray jsonPair = new JSONArray();
            jsonPair.put(0);
            jsonPair.put(1);
            jsonPairs.put(jsonPair);

            JSONArray jsonPair2 = new JSONArray();
            jsonPair2.put(1439);
            jsonPair2.put(1);
            jsonPairs.put(jsonPair2);
        }

        return jsonPairs;
    }

    /**
     * Builds [minuteOfDay, soundLevel] pairs from the log string the same way the sleep version
     * does. With no entries, the placeholder pairs carry -99 in place of a state, matching the -99
     * "no reading" value used elsewhere in this class.
     */
    public static JSONArray constructSoundLogJson(LogDO logDO) {
        JSONArray jsonPairs = new JSONArray();
        List<String[]> slLogs = Util.parseLog(logDO);
        int len = slLogs.size();

        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                String[] slLog = slLogs.get(i);

                int slMinuteOfTheDay = Integer.parseInt(slLog[0]);
                int soundLevel = Integer.parseInt(slLog[1]);
                JSONArray jsonPair = new JSONArray();
                jsonPair.put(slMinuteOfTheDay);
                jsonPair.put(soundLevel);

                jsonPairs.put(jsonPair);
            }
        }
        else {
            JSONArray jsonPair = new JSONArray();
            jsonPair.put(0);
            jsonPair.put(-99);
            jsonPairs.put(jsonPair);

            JSONArray jsonPair2 = new JSONArray();
            jsonPair2.put(1439);
            jsonPair2.put(-99);
            jsonPairs.put(jsonPair2);
        }

        return jsonPairs;
    }

    /**
     * Builds [minuteOfDay, temperature] pairs with stored values treated as Celsius. With
     * TEMP_UNIT_FAHRENHEIT, each value goes through convertToFahrenheit except -99, which is kept
     * as is. Any other format passes the stored value through unchanged.
     */
    public static JSONArray constructTemperatureLogJson(LogDO logDO, int format) {
        JSONArray jsonPairs = new JSONArray();
        // Holds the converted value for the current row. It is reassigned on every Fahrenheit row
        // before use.
        int temp = 0 ;
        List<String[]> slLogs = Util.parseLog(logDO);
        int len = slLogs.size();

        if (len > 0) {
            for (int i = 0; i < len; ++i) {
                String[] slLog = slLogs.get(i);

                int slMinuteOfTheDay = Integer.parseInt(slLog[0]);
                int temperature = Integer.parseInt(slLog[1]);
                JSONArray jsonPair = new JSONArray();
                jsonPair.put(slMinuteOfTheDay);
                if(format == TEMP_UNIT_FAHRENHEIT) {
                    // Without this check, -99 would convert to round(-99 * 9 / 5 + 32) =
                    // round(-146.2) = -146 and would plot as a real reading instead of a gap.
                    if(temperature == -99)
                        temp = -99;
                    else
                        temp = Util.convertToFahrenheit(temperature);

                    jsonPair.put(temp);
                }
                else
                    jsonPair.put(temperature);
                jsonPairs.put(jsonPair);
            }
        }
        else {
            JSONArray jsonPair = new JSONArray();
            jsonPair.put(0);
            jsonPair.put(-99);
            jsonPairs.put(jsonPair);

            JSONArray jsonPair2 = new JSONArray();
            jsonPair2.put(1439);
            jsonPair2.put(-99);
            jsonPairs.put(jsonPair2);
        }

        return jsonPairs;
    }
    /**
     * Splits the log text held in the slState field on commas into entries, then each entry on
     * '#'. For "0#3,15#2" the result is [["0","3"],["15","2"]]. Null or empty text gives an empty
     * list. An entry without '#' gives a one-element array, which makes the JSON builders fail at
     * index 1.
     */
    public static List<String[]> parseLog(LogDO logDO) {
        List<String[]> slLogs = new ArrayList<>();
        String log = logDO.getSlState();

        if(log != null && !log.isEmpty()) {
            String[] times = log.split(",");

            for (String time : times) {
                slLogs.add(time.split("#"));
            }
        }
        return slLogs;
    }

    /**
     * Maps a numeric state to display text: 0 asleep, 5 awake, 6 crying, and 7, 8 or any unknown
     * value away. Codes 1 to 4 return a fixed English literal instead of a string resource. This
     * numbering differs from activityLogDetailState's; getImgState uses the same scheme as this
     * method for images.
     */
    public static String getState(int state){
        String strState = "";
        switch (state) {
            case 7:
                strState =context.getResources().getString(R.string.away_c);
                break;
            case 0:
                strState= context.getResources().getString(R.string.asleep_c);
                break;
            case 6:
                strState = context.getResources().getString(R.string.cry_c);
                break;
            case 5:
                strState = context.getResources().getString(R.string.awake_c);
                break;

            case 1:
                strState = "SLEEP + AWAKE";
                break;

            case 2:
                strState = "SLEEP + AWAKE";
                break;

            case 3:
                strState = "SLEEP + AWAKE";
                break;

            case 4:
                strState = "SLEEP + AWAKE";
                break;

            case 8:
                strState = context.getResources().getString(R.string.away_c);
                break;
            default:
                strState = context.getResources().getString(R.string.away_c);
                break;
        }

        return  strState;
    }

    /**
     * Detail text for codes 1, 2, 3 and 6, the same codes used by getBabyStatusInt and
     * getActivityLogDetStatusImg. Any other value, including 0, returns an empty string.
     */
    public static String activityLogDetailState(int state){
        String strDetailState = "";


        switch (state) {
            case 1:
                strDetailState = context.getResources().getString(R.string.away_s);
                break;
            case 2:
                strDetailState = context.getResources().getString(R.string.awake_s);
                break;
            case 3:
                strDetailState = context.getResources().getString(R.string.asleep_s);
                break;
            case 6:
                strDetailState = context.getResources().getString(R.string.crying_s);
                break;
            default:
                break;
        }

        return strDetailState;
    }
    /**
     * Collapses a MatStatus into a log code: 1 when absent or no baby, else 2 when moving or
     * awake, else 3 when sleeping, else 0. Absence is tested first and wins, so a status with both
     * babyAbsence and babySleeping set gives 1.
     */
    public static int getBabyStatusInt(MatStatus status) {
        if(status.babyAbsence || status.noBaby)
            return 1;
        if(status.babyMoving || status.babyWakeUp)
            return 2;
        else if(status.babySleeping)
            return 3;
        else
            return 0;
    }
     /**
      * Short month name for a 1-based month, where 1 is January. Values outside 1 to 12 return an
      * empty string.
      */
     public static String getStrMonth(int month) {
        String strMonth = "";
        switch (month) {
            case 1:
                strMonth = context.getResources().getString(R.string.jan);
                break;
            case 2:
                strMonth = context.getResources().getString(R.string.feb);
                break;
            case 3:
                strMonth = context.getResources().getString(R.string.mar);
                break;
            case 4:
                strMonth = context.getResources().getString(R.string.apr);
                break;
            case 5:
                strMonth = context.getResources().getString(R.string.may);
                break;
            case 6:
                strMonth = context.getResources().getString(R.string.jun);
                break;
            case 7:
                strMonth = context.getResources().getString(R.string.jul);
                break;
            case 8:
                strMonth = context.getResources().getString(R.string.aug);
                break;
            case 9:
                strMonth = context.getResources().getString(R.string.sep);
                break;
            case 10:
                strMonth = context.getResources().getString(R.string.oct);
                break;
            case 11:
                strMonth = context.getResources().getString(R.string.nov);
                break;
            case 12:
                strMonth = context.getResources().getString(R.string.dec);
                break;
            default:
                break;
        }
        return strMonth;
    }

    /**
     * Long form of getStrMonth, with the same 1-based range and the same empty result outside it.
     */
    public static String getStrMonthLong(int month) {
        String strMonth = "";
        switch (month) {
            case 1:
                strMonth = context.getResources().getString(R.string.jan_l);
                break;
            case 2:
                strMonth = context.getResources().getString(R.string.feb_l);
                break;
            case 3:
                strMonth = context.getResources().getString(R.string.mar_l);
                break;
            case 4:
                strMonth = context.getResources().getString(R.string.apr_l);
                break;
            case 5:
                strMonth = context.getResources().getString(R.string.may_l);
                break;
            case 6:
                strMonth = context.getResources().getString(R.string.jun_l);
                break;
            case 7:
                strMonth = context.getResources().getString(R.string.jul_l);
                break;
            case 8:
                strMonth = context.getResources().getString(R.string.aug_l);
                break;
            case 9:
                strMonth = context.getResources().getString(R.string.sep_l);
                break;
            case 10:
                strMonth = context.getResources().getString(R.string.oct_l);
                break;
            case 11:
                strMonth = context.getResources().getString(R.string.nov_l);
                break;
            case 12:
                strMonth = context.getResources().getString(R.string.dec_l);
                break;
            default:
                break;
        }
        return strMonth;
    }

    /**
     * Only ALARM_INACTIVE_STATUS shows the off image. Every other value, not just 1, shows the on
     * image.
     */
    public static void setCheckboxStatus(Button button, int alert) {
        if (alert == Util.ALARM_INACTIVE_STATUS) {
            button.setBackgroundResource(R.drawable.image_alertoff);
        } else {
            button.setBackgroundResource(R.drawable.image_alerton);
        }
    }

    /**
     * Flips the alarm value and its image together and returns the new value. The caller must
     * store the result, since the int argument is only a local copy. 0 becomes 1, and any non-zero
     * value becomes 0.
     */
    public static int changeCheckboxStatus(Button button, int alert) {

        if (alert == Util.ALARM_INACTIVE_STATUS) {
            alert = Util.ALARM_ACTIVE_STATUS;
            button.setBackgroundResource(R.drawable.image_alerton);
        } else {
            alert = Util.ALARM_INACTIVE_STATUS;
            button.setBackgroundResource(R.drawable.image_alertoff);
        }

        return alert;
    }

    /**
     * Each click builds a new intent for MenuActivity from the captured context and starts it.
     */
    public static void setMenuButton(final Context activity, Button menuButton) {
        menuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MenuActivity.class);
                activity.startActivity(intent); 
            }
        });
    }
     /**
      * Applies the regular font at size 23 before setting the text.
      */
     public static void setHeaderTextStyle(Context context, TextView textView, String value) {
        FontUtil.setFont(context,textView, FontUtil.FontType.REGULAR,23);
        textView.setText(value);
    }
    /**
     * The click finishes the given activity, so the screen below it in the back stack shows again.
     */
    public static void setBackButton(final Activity activity, Button backButton) {
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    /**
     * Same as setMenuButton but with the target chosen by the caller. A new intent is built on
     * each click from the captured context and class.
     */
    public static void setInfoButton(final Context context, Button menuButton, final Class targetClass) {
        menuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, targetClass);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Formats two values as "AA:BB - CC:DD". The first field of each is value / 60 and the second
     * is value % 60, both padded to two digits. Inputs 390 and 1050 give "06:30 - 17:30", so a
     * minute-of-day value comes out as hours and minutes.
     */
    public static String getTimeRange(int startSecond, int endSecond) {
        int startHour = startSecond / 60;
        int startSec = startSecond % 60;
        int endHour = endSecond / 60;
        int endSec = endSecond % 60;

        String startTime = String.format("%1$02d", startHour) + ":" + String.format("%1$02d", startSec);
        String endTime = String.format("%1$02d", endHour) + ":" + String.format("%1$02d", endSec);
        String pairTime = startTime + " - " + endTime;

        return pairTime;
    }

    /**
     * Splits the value by 60 into an unpadded "h" part and "m" part. 125 gives "2h 5m", and 0
     * gives "0h 0m".
     */
    public static String getDurationTime(int seconds) {
        int hour = seconds/60;
        int min = seconds%60;

        String duration = hour + "h " + min+"m";

        return duration;
    }
    /**
     * Single-value form of getTimeRange's arithmetic: 75 gives "01:15".
     */
    public static String getFormattedTime(int seconds) {
        int startHour = seconds / 60;
        int startSec = seconds % 60;
        String startTime = String.format("%1$02d", startHour) + ":" + String.format("%1$02d", startSec);

        return startTime;
    }
    /**
     * When the default locale's language code contains "zh", the parts are joined with 年, 月 and 日
     * in year-month-day order. Otherwise the result is the day, the short month name from
     * getStrMonth, then the year, separated by spaces.
     */
    public static String getFormattedBirthday(int year, int month, int day) {
        String birthday = "";

        if(Locale.getDefault().getLanguage().indexOf("zh") >-1){
            birthday = year +"年"+ month+"月"+day + "日";
        }else {
            birthday = day + " " + getStrMonth(month) + " " + year;
        }
        return birthday;
    }

    /**
     * Always uses the day, short month, year layout, with no locale check. month must parse as an
     * integer, or Integer.valueOf throws NumberFormatException.
     */
    public static String getFormattedBirthday(String year, String month, String day) {

        String birthday = day + " " + getStrMonth(Integer.valueOf(month)) + " " + year;

        return birthday;
    }

    /**
     * Expects "year/month/day" with numeric parts and delegates to the int overload, so the locale
     * rule applies. Null or empty input returns an empty string. Fewer than three parts throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static String getFormattedBirthday(String birthdayRaw) {

        String birthday = "";

        if(birthdayRaw != null && !birthdayRaw.isEmpty()) {
            int year, month,day;

            String[] raw = birthdayRaw.split("/");

            year = Integer.valueOf(raw[0]);
            month = Integer.valueOf(raw[1]);
            day = Integer.valueOf(raw[2]);

            birthday = Util.getFormattedBirthday(year, month, day);
        }


        return birthday;
    }

    /**
     * Sends an UPDATE_HEADER_CONNECT broadcast through the static context, so any receiver
     * registered for that action can refresh.
     */
    public static void headerInternetConnectionLabelUpdate(){
        Intent intent = new Intent();
        intent.setAction("UPDATE_HEADER_CONNECT");
        context.sendBroadcast(intent);
    }

    /**
     * The "not connected to cloud" label is always shown when MainActivity.skipLogin is set.
     * Otherwise it is hidden only when isInternetConnected finds an active network. INVISIBLE
     * keeps the label's space in the layout.
     */
    public static void headerInternetConnectionLabel(View headerView){

        TextView tvHeaderConnectToCloud = (TextView)headerView.findViewById(R.id.not_connected_to_cloud);

        FontUtil.setFont(context,tvHeaderConnectToCloud,FontUtil.FontType.THIN,14,"#404c59");

        if(MainActivity.skipLogin){
            tvHeaderConnectToCloud.setVisibility(View.VISIBLE);
        }else{
            if(Util.isInternetConnected())
                tvHeaderConnectToCloud.setVisibility(View.INVISIBLE);
            else
                tvHeaderConnectToCloud.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fills the shared header in order: fonts, the photo from a local file, the baby name, then a
     * branch on the running package name that decides where temperature and status text come from.
     */
    public static void showHeaderBabyInfo(Context context,  View view, DbHelper dbHelper, SleepMat sleepMat, TextView tvBabyStatus, TextView tvHeaderTemperature) {

        Log.e("REF", "showHeaderBabyInfo");
        ImageView ivHeaderBabyPhoto = (ImageView) view.findViewById(R.id.image_baby_photo);
        TextView tvHeaderBabyName = (TextView) view.findViewById(R.id.text_baby_name);
        TextView textViewAppType = (TextView) view.findViewById(R.id.text_app_type);


        FontUtil.setFont(context, tvHeaderBabyName, FontUtil.FontType.REGULAR, 25, "#000000");
        FontUtil.setFont(context, tvBabyStatus, FontUtil.FontType.THIN, 14, "#000000");
        FontUtil.setFont(context, tvHeaderTemperature, FontUtil.FontType.THIN, 14, "#404c59");


        // A saved photo is loaded synchronously when the file exists. Otherwise the image view
        // keeps whatever the layout gave it.
        File photoFile = new File(FileUtil.getPhotoFileDirectory(), "baby_photo.png");
        if(photoFile.exists()) {
            ivHeaderBabyPhoto.setImageDrawable(Drawable.createFromPath(photoFile.toString()));
        }

        AppApplication appApplication = AppApplication.getInstance();

        tvHeaderBabyName.setText(appApplication.getBabyName());

        String currentPackage = context.getPackageName();

        // Any package other than the main one takes the remote-access path. There the temperature
        // comes from the static roomTemperature and the mat connection is not checked.
        if(!currentPackage.equals("com.solnolix.osts200")) {
            Log.e("HEADER","AppApplication.lastState : "+ AppApplication.lastState);

            textViewAppType.setText(context.getResources().getString(R.string.cloud_remote_access));

            // The photo download starts only while DownloadPhotoAsyncTask.isDownloaded is false.
            // The flag is set right after execute, before the task finishes, so later calls start
            // no second download even if this one fails.
            if (!DownloadPhotoAsyncTask.isDownloaded) {
                String mainAccountId = appApplication.getMainAccountId();

                // The address is built from the main account id plus a random query value, so each
                // request URL differs.
                String url = "http://photos.example/" + mainAccountId + ".png?r="+Math.random()*1000;
                Log.e(TAG, "url1: " + url);

                DownloadPhotoAsyncTask photoAsyncTask = new DownloadPhotoAsyncTask(context, ivHeaderBabyPhoto);
                photoAsyncTask.execute(url);

                DownloadPhotoAsyncTask.isDownloaded = true;
            }


            if(roomTemperature != INACTIVE_VALUE) {
                    Log.e("HEADER","AppApplication.lastState 3 : "+ AppApplication.lastState);
                    int tempFormat = appApplication.getTemperatureFormat();
                    tvHeaderTemperature.setText(getRoomTemperature(roomTemperature, tempFormat));
                }
            Log.e("HEADER","AppApplication.lastState 2 : "+ AppApplication.lastState);
            // While lastState is still STATUS_DEFAULT, the status shows the no-data message and
            // the temperature set just above is cleared again.
            if (AppApplication.lastState.equals(Util.STATUS_DEFAULT)) {
                Log.e("HEADER","status default");

                tvBabyStatus.setText(context.getResources().getString(R.string.cloud_msg_no_data_available));
                tvHeaderTemperature.setText("");
            }

        }else {

            // Locally, the temperature is shown only while the mat reports CONNECTED and a reading
            // exists; in that case the status text is left to the caller. When not connected, both
            // header texts are replaced.
            if(sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {

            if(roomTemperature != INACTIVE_VALUE) {

                    int tempFormat = appApplication.getTemperatureFormat();
                    tvHeaderTemperature.setText(getRoomTemperature(roomTemperature, tempFormat));

            }

            } else {
                // The mat has not been connected yet
                    tvBabyStatus.setText(context.getResources().getString(R.string.not_connected));
                    tvHeaderTemperature.setText("");

            }

        }


    }

    /**
     * Prefixes the localized room label. For 22.6 with Celsius it gives that label followed by "
     * 23°C".
     */
    public static String getRoomTemperature(float temperature, int format) {
        return context.getResources().getString(R.string.room) + " " + getTemperatureStr(temperature, format);
    }

    /**
     * Rounds first, then converts. For example, 36.6 becomes 37, then round(37 * 9 / 5 + 32) =
     * round(98.6) = 99°F. Any format other than TEMP_UNIT_FAHRENHEIT is shown in Celsius.
     */
    public static String getTemperatureStr(float temperature, int format) {
        int temp = Math.round(temperature);
        String strTemp = "";

        if(format == TEMP_UNIT_FAHRENHEIT) {
            int fahrenheit =   Math.round(temp * 9.0f / 5.0f + 32);
            strTemp = fahrenheit+getTemperatureType(format);
        }
        else {
            strTemp = temp+getTemperatureType(format);
        }

        return strTemp;
    }

    /**
     * Same rounding and conversion as getTemperatureStr but without a unit suffix. The caller must
     * keep -99 out, as constructTemperatureLogJson does.
     */
    public static int convertToFahrenheit(float temperature) {
        int temp = Math.round(temperature);
        int fahrenheit =  Math.round(temp * 9.0f / 5.0f + 32);

        return fahrenheit;
    }

    /**
     * Maps the strings from getBabyStatus to display text. The init, toggle, apnea, breath-rate,
     * apnea-cleared and default strings match no branch and return an empty string. A null
     * argument throws at equals.
     */
    public static String getStrBabyStatus(String babyStatus) {
        String strBabyStatus = "";

        if (babyStatus.equals(Util.STATUS_SLEEP)) {
            strBabyStatus = context.getResources().getString(R.string.asleep_s);
        } else if (babyStatus.equals(Util.STATUS_MOVING) || babyStatus.equals(Util.STATUS_AWAKE)) {
            strBabyStatus = context.getResources().getString(R.string.awake_s);
        } else if (babyStatus.equals(Util.STATUS_ABSENCE) || babyStatus.equals(Util.STATUS_NO_BABY)) {
            strBabyStatus = context.getResources().getString(R.string.away_s);
        } else if (babyStatus.equals(Util.SENSOR_BROKEN_ALARM)) {
            strBabyStatus = context.getResources().getString(R.string.error1);
        } else if (babyStatus.equals(Util.WEIGHT_EXCEED_ALARM)) {
            strBabyStatus = context.getResources().getString(R.string.error8);
        } else if (babyStatus.equals(Util.MAT_ERROR_ALARM)) {
            strBabyStatus = context.getResources().getString(R.string.error);
        }

        return strBabyStatus;
    }

    /**
     * Theme colour 0 selects the red background, 1 green and 2 purple. Any other value leaves the
     * current background untouched.
     */
    public static void updateThemePage(Context context, LinearLayout linearLayout) {
        AppApplication appApplication = AppApplication.getInstance();

        int color = appApplication.getThemeColor();

        if (color == 0) {
            linearLayout.setBackgroundResource(R.drawable.image_bg_red);
        } else if (color == 1) {
            linearLayout.setBackgroundResource(R.drawable.image_bg_green);
        } else if (color == 2) {
            linearLayout.setBackgroundResource(R.drawable.image_bg_purple);
        } 
    }

    /**
     * Same colour rule as the LinearLayout overload, applied to a RelativeLayout.
     */
    public static void updateThemePage(Context context, RelativeLayout relativeLayout) {
        AppApplication appApplication = AppApplication.getInstance();

        int color = appApplication.getThemeColor();

        if (color == 0) {
            relativeLayout.setBackgroundResource(R.drawable.image_bg_red);
        } else if (color == 1) {
            relativeLayout.setBackgroundResource(R.drawable.image_bg_green);
        } else if (color == 2) {
            relativeLayout.setBackgroundResource(R.drawable.image_bg_purple);
        }
    }

    /**
     * Title-bar background for detail screens, with the same 0/1/2 colour rule. Other values
     * change nothing.
     */
    public static void updateThemeHeaderDetails(Context context, LinearLayout linearLayout) {
        AppApplication appApplication = AppApplication.getInstance();

        int color = appApplication.getThemeColor();

        if (color == 0) {
            linearLayout.setBackgroundResource(R.drawable.image_details_bg_red_titlebar);
        } else if (color == 1) {
            linearLayout.setBackgroundResource(R.drawable.image_details_bg_green_titlebar);
        } else if (color == 2) {
            linearLayout.setBackgroundResource(R.drawable.image_details_bg_purple_titlebar);
        } 
    }

    /**
     * Themes both popup parts together: a rounded-corner drawable on one and the matching solid
     * colour (PINK_COLOR, GREEN_COLOR or PURPLE_COLOR) on the other, so the two halves match.
     * Colour values outside 0 to 2 leave both unchanged.
     */
    public static void updateThemePopup(LinearLayout roundLinearLayout, LinearLayout rectLinearLayout) {
        AppApplication appApplication = AppApplication.getInstance();

        int color = appApplication.getThemeColor();

        if (color == 0) {
            roundLinearLayout.setBackgroundResource(R.drawable.layout_round_corner_pink);
            rectLinearLayout.setBackgroundColor(Color.parseColor(PINK_COLOR));
        } else if (color == 1) {
            roundLinearLayout.setBackgroundResource(R.drawable.layout_round_corner_green);
            rectLinearLayout.setBackgroundColor(Color.parseColor(GREEN_COLOR));
        } else if (color == 2) {
            roundLinearLayout.setBackgroundResource(R.drawable.layout_round_corner_purple);
            rectLinearLayout.setBackgroundColor(Color.parseColor(PURPLE_COLOR));
        }
    }

    /**
     * Title-bar background for main screens, with the same 0/1/2 colour rule as the other theme
     * methods.
     */
    public static void updateThemeHeaderTitle(Context context, LinearLayout linearLayout) {
        AppApplication appApplication = AppApplication.getInstance();

        int color = appApplication.getThemeColor();

        if (color == 0) {
            linearLayout.setBackgroundResource(R.drawable.image_bg_red_titlebar);
        } else if (color == 1) {
            linearLayout.setBackgroundResource(R.drawable.image_bg_green_titlebar);
        } else if (color == 2) {
            linearLayout.setBackgroundResource(R.drawable.image_bg_purple_titlebar);
        } 
    }

    /**
     * Each alarm permission needs the global switch (getAllOffAlert), the app switch
     * (getAppOffAlert) and the alarm's own switch all equal to ALARM_ACTIVE_STATUS. This one reads
     * the mat slow-breath setting, while getAppSlowBreathAlarmPermission reads the app setting.
     */
    public static boolean getMatSlowBreathAlarmPermission(Context context) {
        AppApplication appApplication = AppApplication.getInstance();

        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && appApplication.getMatSlowBreathAlarm() == Util.ALARM_ACTIVE_STATUS)
            return true;
        else
            return false;
    }

    /**
     * Same two master switches as the mat version, combined with the app's slow-breath switch.
     */
    public static boolean getAppSlowBreathAlarmPermission(Context context) {
        AppApplication appApplication = AppApplication.getInstance();

        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && appApplication.getSlowBreathAlarm() == Util.ALARM_ACTIVE_STATUS)
            return true;
        else
            return false;
    }

    /**
     * Toggle alarms are allowed when either the slow-breath or the absence switch is on, in
     * addition to the two master switches.
     */
    public static boolean getAppToggleAlarmPermission(Context context) {
        AppApplication appApplication = AppApplication.getInstance();

        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && (appApplication.getSlowBreathAlarm() == Util.ALARM_ACTIVE_STATUS || appApplication.getAbsenceAlarm() == Util.ALARM_ACTIVE_STATUS ))
            return true;
        else
            return false;
    }

    /* No wake-up alarm while music is playing */
    public static boolean getWakeUpAlarmPermission(Context context) {
        AppApplication appApplication = AppApplication.getInstance();

        // This runs before the switch checks, so a playing MusicFragment.mediaPlayer blocks the
        // wake-up alarm even when every switch is on. A null player counts as not playing.
        if(MusicFragment.mediaPlayer != null && MusicFragment.mediaPlayer.isPlaying() )
        return false;
        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && appApplication.getWakeupAlarm() == Util.ALARM_ACTIVE_STATUS)
            return true;
        else
            return false;
    }

    /**
     * Master switches plus the absence switch.
     */
    public static boolean getAbsenceAlarmPermission(Context context) {
        AppApplication appApplication = AppApplication.getInstance();

        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && appApplication.getAbsenceAlarm() == Util.ALARM_ACTIVE_STATUS )
            return true;
        else
            return false;
    }

    /**
     * Master switches plus the rapid-breath switch.
     */
    public static boolean getRapidBreathAlarmPermission(Context context){
        AppApplication appApplication = AppApplication.getInstance();

        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && appApplication.getRapidBreathAlarm() == Util.ALARM_ACTIVE_STATUS )
            return true;
        else
            return false;

    }

    /**
     * Master switches plus the feeding-reminder switch.
     */
    public static boolean getFeedingReminderPermission(Context context) {
        AppApplication appApplication = AppApplication.getInstance();

        if(appApplication.getAllOffAlert() == Util.ALARM_ACTIVE_STATUS
                && appApplication.getAppOffAlert()== Util.ALARM_ACTIVE_STATUS
                && appApplication.getFeedingReminder() == Util.ALARM_ACTIVE_STATUS )
            return true;
        else
            return false;
    }

    /**
     * FLAG_KEEP_SCREEN_ON holds only while this window is visible, and nothing in this class
     * clears it.
     */
    public static void makeWindowAlwaysActive(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 0 gives the female text, 1 the male text, and any other value an empty string.
     */
    public static String getStringGender(int gender) {
        String strGender = "";

        if (gender == 0) {
            strGender = context.getResources().getString(R.string.female_c);
        } else if (gender == 1) {
            strGender = context.getResources().getString(R.string.male_c);
        }

        return strGender;
    }

    /**
     * Picks one status string by a fixed priority: sleeping, then init, moving, awake, absence, no
     * baby, toggle, apnea, rapid breath, slow breath, apnea cleared, and finally mat error. With
     * none of these flags set, it returns STATUS_DEFAULT.
     */
    public static String getBabyStatus(MatStatus matStatus) {
        String babyStatus = STATUS_DEFAULT;
        if(matStatus.babySleeping)
            babyStatus = STATUS_SLEEP;
        else if(matStatus.matInit)
            babyStatus = STATUS_INIT;
        else if(matStatus.babyMoving)
            babyStatus = STATUS_MOVING;
        else if(matStatus.babyWakeUp)
            babyStatus = STATUS_AWAKE;
        else if(matStatus.babyAbsence)
            babyStatus = STATUS_ABSENCE;
        else if(matStatus.noBaby)
            babyStatus = STATUS_NO_BABY;
        else if(matStatus.babyToggle)
            babyStatus = STATUS_TOGGLE;
        else if(matStatus.babyApnea)
            babyStatus = STATUS_APNEA;
        else if(matStatus.babyAbnormalRapidBreath)
            babyStatus = STATUS_RAPID_BREATH;
        else if(matStatus.babyAbnormalSlowBreath)
            babyStatus = STATUS_SLOW_BREATH;
        else if(matStatus.babyApneaAlarmCleared)
            babyStatus = STATUS_APNEA_ALARM_CLEARED;
        else if(matStatus.matError) {
            // Error codes 1 and 8 map to their own alarm keys, and any other code gives
            // MAT_ERROR_ALARM. babyStatusHandle sets matError only for codes 1 and 8.
            if(matStatus.matErrorCode == 1)
                babyStatus = Util.SENSOR_BROKEN_ALARM;
            else if(matStatus.matErrorCode == 8)
                babyStatus = Util.WEIGHT_EXCEED_ALARM;
            else
                babyStatus = Util.MAT_ERROR_ALARM;
        }

        return babyStatus;
    }

    /**
     * Acts only while a mat exists and reports CONNECTED. It then turns A2DP off and mutes the mat
     * speaker; otherwise nothing is sent.
     */
    public static void setSpeakerOff() {
        //Set Speaker off on starting activity

        if(AppApplication.sleepMat != null
                && AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
            AppApplication.sleepMat.requestA2DP(false);
            AppApplication.sleepMat.requestSetSpeakerMute(true);
        }
    }

    /**
     * Starts a session with the mat. The raw sleep-log cache is cleared first, so the coming
     * download starts from an empty cache. Requests then go out in a fixed order: device type and
     * clock at once, breathscope off at 1 s, MCU version at 1.2 s, alarm configuration at 1.4 s,
     * temperature unit at 1.6 s, model name at 1.8 s, the previous-days download at 3 s, and
     * minute updates after 60 s.
     */
    public static void loadingData(final Context context, SleepMat sleepMat) {

        SleepLogRawCache.getInstance().sleepLogRaws.clear();

        sleepMat.requestSetDeviceTypeVersion();
        sleepMat.requestSetCurrentDateTime();

        // The context must be an Activity. It is cast here to reach the application, and again in
        // the first delayed task for runOnUiThread; any other Context throws ClassCastException.
        final AppApplication appApplication = (AppApplication) ((Activity) context).getApplication();

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delayed tasks use the static AppApplication.sleepMat, not the sleepMat
                // argument. They act on whichever mat is stored there when they fire.
                AppApplication.sleepMat.requestBreathscope(false);//to close
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.loadingView.setVisibility(View.VISIBLE);
                    }
                });

            }
        }, 1000);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppApplication.sleepMat.requestMatMcuVersion();
            }
        }, 1200);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppApplication.sleepMat.requestSetAlarmConfiguration(true, true, true, true);
            }
        }, 1400);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int format = AppApplication.getInstance().getTemperatureFormat();
                boolean isCelsius = format == Util.TEMP_UNIT_CELCIUS;
                AppApplication.sleepMat.requestSetCelsius(isCelsius);
            }
        }, 1600);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppApplication.sleepMat.requestModelName();
            }
        }, 1800);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Sets requestDays to totalDayLoad and zeroes the loaded-day and packet counters
                // before asking for the previous days, so progress from an earlier session is not
                // carried over.
                AppApplication.requestDays = AppApplication.totalDayLoad;
                AppApplication.totalDayLoaded = 0;
                AppApplication.packetCount = 0;
                appApplication.requestPreviousDays();
            }
        }, 3000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appApplication.startMinuteUpdate();
            }
        }, 1 * 60 * 1000);

        // These steps run immediately, before any delayed request fires. MainActivity is therefore
        // started while the queued requests are still pending.
        setSpeakerOff();

        AppApplication.getInstance().setAppShouldRunning(true);

        AppWatchdogBroadcastReceiver.getInstance().setAlarm(context);

        // Restarts both alarm counters for the new session.
        AlarmActivity.watchdogAlarmCount = 0;
        AlarmActivity.disconnectedAlarmCount = 0;


        context.startActivity(new Intent(context, MainActivity.class));

    }

    /**
     * Looks up the popup container in the activity's current layout and reapplies the theme to its
     * rounded and rectangular parts. Every create* helper uses these shared ids, so the layout
     * must contain them or findViewById returns null.
     */
    public static LinearLayout createPopupAlertLayout(final Activity activity) {
        final LinearLayout linearLayout = (LinearLayout)activity.findViewById(R.id.layout_alert_message);

        LinearLayout roundLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_round_corner);
        LinearLayout rectLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_rectangle_corner);

        Util.updateThemePopup(roundLinearLayout, rectLinearLayout);

        return linearLayout;
    }

    /**
     * Message text view, themed like the container and set in the regular font at 21.
     */
    public static TextView createPopupAlertText(final Activity activity) {
        TextView tvAlertTitle = (TextView) activity.findViewById(R.id.text_alert_message);


        LinearLayout roundLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_round_corner);
        LinearLayout rectLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_rectangle_corner);

        Util.updateThemePopup(roundLinearLayout, rectLinearLayout);

        FontUtil.setFont(activity,tvAlertTitle,FontUtil.FontType.REGULAR,21,"#000000");

        return tvAlertTitle;
    }


    /**
     * Title view, set in bold at 23. Only layouts that contain text_alert_title can use it.
     */
    public static TextView createPopupAlertTitle(final Activity activity) {
        TextView tvAlertTitle = (TextView) activity.findViewById(R.id.text_alert_title);


        LinearLayout roundLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_round_corner);
        LinearLayout rectLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_rectangle_corner);

        Util.updateThemePopup(roundLinearLayout, rectLinearLayout);

        FontUtil.setFont(activity,tvAlertTitle,FontUtil.FontType.BOLD,23,"#000000");

        return tvAlertTitle;
    }



    /**
     * OK button, set in the regular font at 20. The caller attaches the click behaviour.
     */
    public static Button createPopupAlertButton(final Activity activity) {
        Button btnAlertOk = (Button) activity.findViewById(R.id.btn_alert_ok);

        LinearLayout roundLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_round_corner);
        LinearLayout rectLinearLayout = (LinearLayout) activity.findViewById(R.id.layout_rectangle_corner);

        Util.updateThemePopup(roundLinearLayout, rectLinearLayout);

        FontUtil.setFont(activity,btnAlertOk,FontUtil.FontType.REGULAR,20);

        return btnAlertOk;
    }

    /**
     * Prepares a hidden popup whose OK button finishes the activity. The caller shows it by making
     * the returned layout visible. Each create* call reapplies the theme, so the popup is themed
     * three times with the same result.
     */
    public static LinearLayout initializeAlertLayout(final Activity activity, String text) {
        final LinearLayout linearLayout = createPopupAlertLayout(activity);
        linearLayout.setVisibility(View.INVISIBLE);
        TextView tvAlertTitle = createPopupAlertText(activity);
        tvAlertTitle.setText(text);

        Button btnAlertOk = createPopupAlertButton(activity);

        btnAlertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               activity.finish();
            }
        });

        return linearLayout;
    }
    /**
     * Wizard variant. OK hides the popup, clears CloudLoginActivity.isAlertShown, then runs the
     * given runnable on the click thread.
     */
    public static LinearLayout initializeAlertLayoutForWizardSetup(final Activity activity, String text, final Runnable runnable) {
        final LinearLayout linearLayout = createPopupAlertLayout(activity);
        linearLayout.setVisibility(View.INVISIBLE);
        TextView tvAlertTitle = createPopupAlertText(activity);
        tvAlertTitle.setText(text);

        Button btnAlertOk = createPopupAlertButton(activity);

        btnAlertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.INVISIBLE);
                CloudLoginActivity.isAlertShown = false;
                runnable.run();
            }
        });

        return linearLayout;
    }

    /**
     * Same as the runnable variant but with no follow-up action after OK hides the popup and
     * clears the flag.
     */
    public static LinearLayout initializeAlertLayoutForWizardSetup(final Activity activity, String text) {
        final LinearLayout linearLayout = createPopupAlertLayout(activity);
        linearLayout.setVisibility(View.INVISIBLE);
        TextView tvAlertTitle = createPopupAlertText(activity);
        tvAlertTitle.setText(text);

        Button btnAlertOk = createPopupAlertButton(activity);

        btnAlertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.INVISIBLE);
                CloudLoginActivity.isAlertShown = false;
            }
        });

        return linearLayout;
    }

    /**
     * Also fills the bold title view, so the layout must include text_alert_title.
     */
    public static LinearLayout initializeAlertLayoutForWizardSetup(final Activity activity, String message, String title) {
        final LinearLayout linearLayout = createPopupAlertLayout(activity);
        linearLayout.setVisibility(View.INVISIBLE);
        TextView tvAlertMessage = createPopupAlertText(activity);
        tvAlertMessage.setText(message);

        TextView tvAlertTitle = createPopupAlertTitle(activity);
        tvAlertTitle.setText(title);


        Button btnAlertOk = createPopupAlertButton(activity);

        btnAlertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout.setVisibility(View.INVISIBLE);
                CloudLoginActivity.isAlertShown = false;
            }
        });

        return linearLayout;
    }



    /**
     * Shows the popup at once and returns its OK button with no listener, leaving the caller to
     * decide what OK does. The button font is set twice, inside createPopupAlertButton and again
     * here, with the same values.
     */
    public static Button showAlertMessage(final Activity activity, String text) {
        LinearLayout linearLayout = createPopupAlertLayout(activity);
        linearLayout.setVisibility(View.VISIBLE);
        TextView tvAlertTitle = createPopupAlertText(activity);
        tvAlertTitle.setText(text);

        Button btnAlertOk = createPopupAlertButton(activity);
        FontUtil.setFont(activity,btnAlertOk,FontUtil.FontType.REGULAR,20);


        return btnAlertOk;
    }

    /**
     * Decodes a mat status string of hex digit pairs into MatStatus.getInstance() after reset().
     * Characters 2-3 give val1, 4-5 give val2 and 6-7 the signal value, so data needs at least 8
     * characters. Shorter data throws StringIndexOutOfBoundsException, and non-hex digits throw
     * NumberFormatException. Null or empty data returns the object just as reset() left it.
     */
    public static MatStatus babyStatusHandle(String data) {
        MatStatus matStatus = MatStatus.getInstance();
        matStatus.reset();

        if(data != null && data.length()> 0) {
            // Buckets the signal value into levels 1 to 6 using half-open ranges. So 0xa9 is level
            // 1, 0xaa is level 2, and 0xc0 and above is level 6.
            int rssi = Integer.parseInt(data.substring(6, 8), 16);
            if (rssi < 0xaa)
                matStatus.matRssi = 1;
            else if (rssi >= 0xaa && rssi < 0xad)
                matStatus.matRssi = 2;
            else if (rssi >= 0xad && rssi < 0xb0)
                matStatus.matRssi = 3;
            else if (rssi >= 0xb0 && rssi < 0xb4)
                matStatus.matRssi = 4;
            else if (rssi >= 0xb4 && rssi < 0xc0)
                matStatus.matRssi = 5;
            else if (rssi >= 0xc0 )
                matStatus.matRssi = 6;


            int val1 = Integer.parseInt(data.substring(2, 4), 16);
            int val2 = Integer.parseInt(data.substring(4, 6), 16);
            // An error frame has val1's top three bits equal to 0x60, or val2's equal to 0x70.
            // Only a low nibble of 1 or 8 in val1 counts as a mat error. Either way the method
            // returns here, so battery and baby flags keep their reset values. For example, val1
            // 0x61 gives 0x61 & 0xe0 = 0x60 and 0x61 & 0x0f = 1, so matErrorCode is 1.
            if(((val1& 0xe0) == 0x60)
                || ((val2& 0xe0) == 0x70)    ) {
                int matErrorCode = ((val1& 0x0f) == 0x01)?1:(((val1& 0x0f) == 0x08)?8:-1);
                if(matErrorCode == 1 || matErrorCode == 8) {
                    matStatus.matError = true;
                    matStatus.matErrorCode = matErrorCode;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_ERROR;
                    matStatus.babySleeping = false;
                }
                else {
                    matStatus.matError = false;
                    matStatus.matErrorCode = -1;
                }
                return matStatus;
            }
            else {
                matStatus.matErrorCode = -1;
                matStatus.matError = false;
            }


            // Bit 0x02 of val1 is separate from the state value. That is why the state tests below
            // accept each value both with and without it, such as 0x00 or 0x02 and 0x01 or 0x03.
            if((val1 & 0x02)!=0)//battery low
                matStatus.matBatteryLow = true;
            else
                matStatus.matBatteryLow = false;


            // With val1 at 0 or 2, val2 0xff marks initialising and 0x7f marks no baby. Both take
            // priority over the state decoding below.
            if(val1 == 0x00 || val1 == 0x02) {
                if(val2 == 0xff) {
                    matStatus.matInit = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_INITIALIZEING;
                }
                else if(val2 == 0x7f) {
                    matStatus.noBaby = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_NOBABY;
                }
            }

            // The empty branch skips decoding when init, no baby or error was set, or when val1's
            // 0x80 bit is set. In those cases only the signal and battery fields are filled.
            if(matStatus.babyStatus == MatBabyStatus.BABY_STATUS_INITIALIZEING || matStatus.babyStatus == MatBabyStatus.BABY_STATUS_NOBABY || matStatus.babyStatus == MatBabyStatus.BABY_STATUS_ERROR || ((val1& 0x80) != 0) ) {

            }
            else {

                // Example: val1 0x01 with val2 0x14 passes the error test (both masks give 0),
                // leaves 0x80 clear, and sets moving here.
                if (val1 == 0x01 || val1 == 0x03) {
                    matStatus.babyMoving = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_MOVING;
                } else if (val1 == 0x04 || val1 == 0x06) {
                    matStatus.babyAbsence = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_ABSENCE;
                } else if (val1 == 0x08 || val1 == 0x0a) {
                    matStatus.babyWakeUp = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_WAKEUP;
                } else if (val1 == 0x10 || val1 == 0x12) {
                    matStatus.babyApnea = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_APNEA;
                } else if (val1 == 0x14 || val1 == 0x16) {
                    matStatus.babyToggle = true;
                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_INDETERMINATE;
                } else {

                    // val2's 0x80 bit marks an indeterminate reading. It is tested before val2 is
                    // used as a breath rate, so values of 128 and above never count as a rate.
                    if ((val2 & 0x80) != 0) {
                        matStatus.babyToggle = true;
                        matStatus.babyStatus = MatBabyStatus.BABY_STATUS_INDETERMINATE;
                    } else {


                        // val1 0 or 2 with val2 0 marks the apnea alarm as cleared. val2 values
                        // 0xff and 0x7f were already handled above.
                        if ((val1 == 0x00 || val1 == 0x02) && val2 == 0x00) {
                            matStatus.babyApneaAlarmCleared = true;
                            matStatus.babyStatus = MatBabyStatus.BABY_STATUS_APNEA_CLEARED;
                        } else {


                            // When bit 0x20 of val1 is clear, the result is plain sleep. When it
                            // is set, val2 is read as a breath rate: 80 or more is rapid, 1 to 10
                            // is slow, and anything else (including 0) is still sleeping. Example:
                            // val1 0x20 with val2 85 passes the error masks (0x20 and 0x40) and
                            // gives rapid.
                            if ((val1 & 0x20) == 0) {
                                matStatus.babySleeping = true;
                                matStatus.babyStatus = MatBabyStatus.BABY_STATUS_SLEEPING;
                            } else {
                                if (val2 >= 80) {
                                    matStatus.babyAbnormalRapidBreath = true;
                                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_BR_RAPID;
                                } else if (val2 <= 10 && val2 > 0) {
                                    matStatus.babyAbnormalSlowBreath = true;
                                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_BR_SLOW;
                                } else {
                                    matStatus.babySleeping = true;
                                    matStatus.babyStatus = MatBabyStatus.BABY_STATUS_SLEEPING;
                                }
                            }
                            // The rate is stored for both the sleep and the breath-rate results.
                            // The earlier states leave it at its reset value.
                            matStatus.babyBreathRate = val2;

                        }


                    }
                }
            }

        }
    return matStatus;
    }

    /**
     * Parses "year/month/day" like getFormattedBirthday and returns midnight of that day in the
     * default time zone. GregorianCalendar months are zero-based, hence month - 1. Null or empty
     * input returns 0, and malformed input throws as it does in getFormattedBirthday.
     */
    public static long convertBdayToMillisecond(String birthdayRaw) {

        long millis = 0;
        if(birthdayRaw != null && !birthdayRaw.isEmpty()) {
            int year, month,day;

            String[] raw = birthdayRaw.split("/");

            year = Integer.valueOf(raw[0]);
            month = Integer.valueOf(raw[1]);
            day = Integer.valueOf(raw[2]);

            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);

            millis = calendar.getTimeInMillis();



        }

        return millis;
    }

    /**
     * Null returns false instead of throwing. Otherwise the whole text must match
     * Patterns.EMAIL_ADDRESS, not just part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Any active network counts as connected; the NetworkInfo's own connection state is not read.
     * This uses the static context.
     */
    public static boolean isInternetConnected() {
        boolean internetConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            internetConnected = true;
        } else {

            internetConnected = false;
        }

        return internetConnected;
    }
    /**
     * Only TEMP_UNIT_FAHRENHEIT gives °F; every other value gives °C.
     */
    public static String getTemperatureType(int tempType) {
        String type = "°C";

        if(tempType == TEMP_UNIT_FAHRENHEIT)
            type = "°F";

        return type;
    }
    /**
     * Only exactly 1 is true, so 2 or -1 map to false. booleanToInt is the inverse for 0 and 1.
     */
    public static boolean intToBoolean(int val) {
        return val == 1;
    }



    /**
     * Opens the policy page through ACTION_VIEW. Languages whose code contains "zh" get the
     * Chinese page, and all others get the English one. The view's own context starts the
     * activity.
     */
    public static View.OnClickListener onPrivacyPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = "";
            String lang = Locale.getDefault().getLanguage();
            if(lang.indexOf("zh") > -1)
                url = "http://policy.example/policy/ToS_DPP_Archives_CHI.html";
            else
                url = "http://policy.example/policy/ToS_DPP_Archives_ENG.html";

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
        }
    };

    /**
     * Returns the index of the first entry whose name part appears in the display name of the
     * SIM's country, or 42 when none matches. Each entry must contain '(' with one character
     * before it, which is cut off, so "Name (code)" yields "Name". An entry without '(' makes
     * substring throw. getDisplayCountry uses the default locale, so entries must be in that
     * language to match.
     */
    public static int getCountryIndex(String[] countries, TelephonyManager tm ) {
        int countryId = 42;
        String countryCode = "";
        String simCountry = tm.getSimCountryIso();
        Locale locale = new Locale("",simCountry);
        Log.d("Util","=============locale" +locale.getDisplayCountry());
       for(int i = 0; i < countries.length; i++){
           countryCode = countries[i].substring(0,countries[i].indexOf('(')-1);
           Log.d("Util","=============countryCode" +countryCode);
           if(locale.getDisplayCountry().indexOf(countryCode)>-1){
               countryId = i;
               break;
           }
       }
        return countryId;
}

    /**
     * Stores the current versionName under the previous-version key. Any failure, such as the
     * package lookup throwing, is printed and then ignored.
     */
    public static void saveVersionName(Context context) {

        try {
            SharedPrefUtils.saveData(context, "STS_SHARED_PREFERENCES_PREVIOUS_VERSION",context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The music volume is raised only on Android 10 (Q) and later; earlier versions are left
     * unchanged.
     */
    public static void setStreamVolumeMax(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e(TAG, "setStreamVolumeMax");
            adjustStreamVolumeMax(context);
        }
    }

    /**
     * Sets STREAM_MUSIC to one step below its maximum, with flags 0 so no volume UI appears. A
     * maximum of 15 gives 14.
     */
    public static void adjustStreamVolumeMax(Context context) {
        if (context == null) {
            Log.e("adjustStreamVolumeMax","context is null");
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            Log.e("adjustStreamVolumeMax","audioManager is null");
            return;
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 1, 0);
    }

    /**
     * True while the process lifecycle is at least STARTED, that is, while some activity of the
     * app is visible.
     */
    public static boolean isForegroundMode() {
        Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Posts an alarm notification for the intent's "alarm_type" extra; intents without that extra
     * are ignored. All earlier notifications are cancelled first, so only the newest alarm stays
     * in the shade.
     */
    public static void showNotification(Intent alarmIntent, Context context) {

        Log.e(TAG, "showNotification1");

        if(!alarmIntent.hasExtra("alarm_type"))
            return;

        String alarmName = alarmIntent.getStringExtra("alarm_type");

        ErrorMessage errorMessage = AppApplication.getErrorMessage(context, alarmName);

        Log.e(TAG, "showNotification2");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        final int notificationFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Request code 0 with FLAG_UPDATE_CURRENT means an equal intent from a later alarm
        // replaces the extras of the pending intent already issued.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, alarmIntent, notificationFlag);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's sound and priority apply only before Android 8. From then on, the
        // channel's settings decide.
        notificationBuilder.setSound(alarmSound);

        notificationBuilder.setSmallIcon(R.drawable.btn_alarm);

        notificationBuilder.setContentTitle(errorMessage.title);

        notificationBuilder.setContentText(errorMessage.message);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        notificationBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);

        // Tapping the notification opens the alarm intent
        notificationBuilder.setContentIntent(pendingIntent);

        // Created before notify so the channel exists on Android 8 and later. Creating it again
        // with the same id does not add a second channel.
        createChannel(notificationManager);

        // Wake the screen so the alarm is seen even when the device is idle
        PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is released right after notify, so it only turns the screen on rather than
        // keeping it on.
        PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SMOK Komunal");

        wakeLock.acquire();

        Random rnd = new Random();
        // nextInt(15) returns 0 to 14, so the notification id falls between 65 and 79.
        int randomNumber = 65 + rnd.nextInt(15);


        notificationManager.notify(randomNumber, notificationBuilder.build());

        wakeLock.release();

        // Below Android 10, the default notification sound is also played directly through a
        // Ringtone. Failures there are printed and ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 100 ms, then vibrates for 500 ms. The -1 index means no repeat, and the
            // AudioAttributes tag the vibration as alarm usage.
            long[] pattern = { 100,500 };
            if (v != null) {
                v.vibrate(pattern, -1, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            }
        } else {
            // Before Android 5 the vibration is a single 1000 ms pulse.
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            //used for versions less than 21
            v.vibrate(1000);
        }
    }

    /**
     * Registers the channel with default importance and public lock-screen visibility. Channels do
     * not exist below Android 8, so the method returns at once there.
     */
    public static void createChannel(NotificationManager notificationManager) {
        // Oreo is API level 26, that is when notification channels got introduced
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String channelNameDisplayedToUser = "STS200ChannelName";
        String channelDescriptionDisplayedToUser = "STS200ChannelName";
        int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

        Log.e(TAG, String.format("channelId: %s - channelName: %s", channelId, channelNameDisplayedToUser));


        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelNameDisplayedToUser, channelImportance);
        notificationChannel.setDescription(channelDescriptionDisplayedToUser);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Removes every notification this app posted. It uses the static context.
     */
    public static void clearAllNotifications() {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    /**
     * Walks the running-service list and matches on the class name. On Android 8 and later that
     * list holds only the calling app's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service status", "Running");
                return true;
            }
        }
        Log.i ("Service status", "Not running");
        return false;
    }
    public static int booleanToInt(boolean val) {
        return val ? 1 : 0;
    }

    /**
     * Chart image for detail codes 1, 2, 3 and 6. Every other code gets the inactive away image,
     * the same as the initial value.
     */
    public static int getActivityLogDetStatusImg(int state){
        int img = R.drawable.image_list_away_inactive ;

        switch(state)
        {
            case 1:
                img = R.drawable.image_chart_away;
                break;
            case 2:
                img = R.drawable.image_chart_awake;
                break;
            case 3:
                img = R.drawable.image_chart_asleep;
                break;
            case 6:
                img = R.drawable.image_chart_crying;
                break;
            default:
                img = R.drawable.image_list_away_inactive;
                break;
        }

        return img;
    }
    /**
     * Uses getState's numbering: 0 to 4 share the asleep image, 5 is awake, 6 is crying, and every
     * other value is away.
     */
    public static int getImgState(int state){
        int img = R.drawable.image_status_asleep ;
        switch(state)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                img = R.drawable.image_status_asleep;
                break;
            case 5:
                img = R.drawable.image_status_awake;
                break;
            case 6:
                img = R.drawable.image_status_crying;
                break;
            default:
                img = R.drawable.image_status_away;
                break;
        }

        return img;
    }

}
