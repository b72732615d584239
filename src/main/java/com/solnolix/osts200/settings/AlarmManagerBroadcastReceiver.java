/*
 * Delivers the feeding reminder and keeps it going as a chain of one-shot alarms. When an alarm
 * fires, onReceive wakes the screen if it is off and opens AlarmActivity directly in foreground
 * mode, or posts it as a notification otherwise. It then releases the wake lock, cancels the alarm
 * and reschedules through setRepeatingAlarm. The on/off switch and the interval are read from
 * DbHelper at each scheduling, so a setting change applies from the next alarm.
 */
package com.solnolix.osts200.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.solnolix.osts200.AlarmActivity;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.database.DbHelper;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmBroadcastReceiver";
    public static final String ONE_TIME = "onetime";
    /**
     * Static, so it is shared by all instances; it is held only between wakeLockOn and
     * wakeLockRelease within one onReceive call.
     */
    static PowerManager.WakeLock wakeLock;
    private static AlarmManagerBroadcastReceiver instance;

    /**
     * setRepeatingAlarm and cancelAlarm use the same request code and target class, so the cancel
     * matches the scheduled alarm; extras such as ONE_TIME take no part in PendingIntent matching.
     */
    private final int feedingAlarmRequestCode = 281;

    public AlarmManagerBroadcastReceiver() {
    }

    public static AlarmManagerBroadcastReceiver getInstance() {
        if(instance == null) {
            instance = new AlarmManagerBroadcastReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        wakeLockOn(context);

        Intent i = new Intent(context, AlarmActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP brings an
        // AlarmActivity already in the task to the front, clearing whatever sits above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("alarm_type", "feedingReminderAlarm");

        if(Util.isForegroundMode()) {
            Log.e(TAG, "startAlarmAct onReceive");
            context.startActivity(i);
        } else {
            Log.e(TAG, "FEEDING_REMINDER_ALARM onReceive");
            Util.showNotification(i, context);
        }
        wakeLockRelease();
        // Cancelling before scheduling leaves at most one pending reminder; if the reminder has
        // been switched off, setRepeatingAlarm returns early and the chain ends here.
        cancelAlarm(context);
        setRepeatingAlarm(context);
    }

    private void wakeLockOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is taken only when the screen is off, and ACQUIRE_CAUSES_WAKEUP turns the
        // screen on as it is acquired.
        boolean isScreenOn = pm.isScreenOn();
        if(!isScreenOn) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wakeLock.acquire();
        }
    }

    private void wakeLockRelease() {
        if(wakeLock != null) {
            wakeLock.release();
            // Clearing the field keeps a second call from releasing the same lock again.
            wakeLock = null;
        }
    }

    public void setRepeatingAlarm(Context context) {
        Log.i(TAG, "SetRepeatingAlarm");

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra(ONE_TIME, Boolean.TRUE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, this.feedingAlarmRequestCode, intent, 0);

        DbHelper db = DbHelper.getInstance(context);
        int feedingReminder = db.getFeedingReminder();
        if(feedingReminder == Util.ALARM_INACTIVE_STATUS) {
            Log.e(TAG, "ignored setRepeatingAlarm() feedingReminder=" + feedingReminder);
            return;
        }

        long repeatingTime;
        // The setting is in minutes and is converted to milliseconds: 30 gives 30 * 60 * 1000 =
        // 1,800,000 ms from now.
        repeatingTime = db.getFeedingReminderSetting() * 60 * 1000;
        db.updateFeedingTimeTick();
        Log.e(TAG, "setRepeatingAlarm - repeatingTime:" + repeatingTime);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From API 19,
        // set() became inexact, so setExact keeps the exact time, while older releases use set,
        // which is exact there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatingTime, alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatingTime, alarmIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatingTime, alarmIntent);
        }
    }

    public void cancelAlarm(Context context) {
        Log.e(TAG, "cancelAlarm");

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, this.feedingAlarmRequestCode, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent);
    }
}
