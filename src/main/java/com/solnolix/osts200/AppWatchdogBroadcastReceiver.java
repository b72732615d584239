/*
 * Runs a repeating watchdog through AlarmManager: setAlarm schedules a wake-up broadcast to this
 * receiver 10000 ms ahead, and onReceive either re-arms it or, once AppApplication reports the app
 * should not be running, wakes the screen, opens AlarmActivity with alarm_type "appStops" and
 * cancels all notifications. The chain lasts only as long as each onReceive calls setAlarm again,
 * and cancelAlarm ends it early. wakeLockOn and wakeLockRelease share the wl field and are used as
 * a pair around the activity launch.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;

public class AppWatchdogBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Tag for logging/debugging
	 */
	private static final String TAG = "AppWatchdogBroadcast";
	
	/**
	 * Tag for checking if the time is a single time or repetitive
	 */
	public static final String ONE_TIME = "onetime";

	/**
	 * TIME INTERVAL FOR EVERY ALARM, IN MILLIS
	 */
	public static final int TIMEINTERVAL_WATCHDOG = 10000;

	private static AppWatchdogBroadcastReceiver instance = null; 

	public static AppWatchdogBroadcastReceiver getInstance()
	{ 
		if(instance == null) instance = new AppWatchdogBroadcastReceiver(); 
		    
		return instance;
	}
 
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!AppApplication.getInstance().isAppShouldRunning())
		{
			Log.e(TAG,"show the alarm activity setAlarm");

			// The lock spans only the startActivity call, which is enough to turn the screen on
			// for the launch without keeping it on afterwards.
			wakeLockOn(context);

			Intent i = new Intent(context,AlarmActivity.class);
			// NEW_TASK is required to start an activity from a receiver's Context; CLEAR_TOP
			// closes activities above an existing AlarmActivity in its task instead of piling
			// another on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("alarm_type", "appStops");
			context.startActivity(i);
			wakeLockRelease();
			NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancelAll();
		}
		else
		{
			Log.e(TAG,"re-set setAlarm");
			// Re-arming here is what makes the check repeat every 10 seconds.
			setAlarm(context);
		}
	}

	/**
	 * Builds an AlarmActivity intent tagged as an abnormal-termination alarm with the current
	 * time; with the screen off it casts context to Activity to set window flags and disables the
	 * keyguard, then launches under a full wake lock.
	 */
	private void openAppsNeedRestartDlg(Context context)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		Intent repeating_intent = new Intent(context,AlarmActivity.class);
		repeating_intent.putExtra("alarm_type","appStops");
		repeating_intent.putExtra("alarm_type","test");
		repeating_intent.putExtra(AppApplication.INTENT_TYPE_KEY,AppApplication.INTENT_TYPE_APPS_ABNORMAL_TERMINATED_ALARM_VALUE);
		repeating_intent.putExtra(AppApplication.INTENT_TIMESTAMP_KEY,System.currentTimeMillis());
		repeating_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (!isScreenOn)
		{

			if (android.os.Build.VERSION.SDK_INT <= 8)
			{
				Activity a = ((Activity) context);
				a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("Alert");
				kl.disableKeyguard();
			} else
			{
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				KeyguardManager.KeyguardLock kl = km.newKeyguardLock("TAG");
				Activity a = ((Activity) context);
				a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				kl.disableKeyguard();
			}

			PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
			wl.acquire();
			context.startActivity(repeating_intent);
			wl.release();

		} else
		{
			context.startActivity(repeating_intent);
		}
	}

	private boolean isNamedProcessRunning(Context context, String processName)
	{
		if (processName == null || context == null) return false;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
		    if (processName.equals(process.processName))
		    {
		        return true;
		    }
		}
		
		return false;
	}
	
	PowerManager.WakeLock wl;
	
	/**
	 * Takes a lock only when the screen is off, adding ACQUIRE_CAUSES_WAKEUP so acquiring it turns
	 * the screen on; with the screen on, wl is not assigned.
	 */
	private void wakeLockOn(Context context)
	{
	    int flags = 0x0;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		flags |= PowerManager.FULL_WAKE_LOCK;

		boolean isScreenOn = pm.isScreenOn();
		if( !isScreenOn ) {
			flags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
			
			wl = pm.newWakeLock(flags, TAG);
	
			wl.acquire();
		}
	}

	/**
	 * Nulling wl after release makes a repeated call do nothing.
	 */
	private void wakeLockRelease() {
		if( wl != null ) {
			wl.release();
			wl = null;
		}
	}

	/* schedule the next watchdog check */
	public void setAlarm(Context context) {
		
		Log.e(TAG,"setAlarm watchdog");

		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    
		Intent intent = new Intent(context, AppWatchdogBroadcastReceiver.class);
		
		// Request code 0 and the same target component make every PendingIntent built this way
		// match, so a new call replaces the pending alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		// API 23 and up use setAlarmClock, API 19 to 22 need setExact because plain set may be
		// deferred there, and older set is already exact; each fires near now plus 10000 ms of
		// wall-clock time and wakes the device.
		if (Build.VERSION.SDK_INT >= 23)
		{
			alarmManager.setAlarmClock (new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + TIMEINTERVAL_WATCHDOG,pi),pi);		//set the alarm
		}
		else if (Build.VERSION.SDK_INT >= 19)	//api level 19
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + TIMEINTERVAL_WATCHDOG, pi);
		}
		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + TIMEINTERVAL_WATCHDOG, pi);
		}
	}

	public void cancelAlarm(Context context)
	{
	    Intent intent = new Intent(context, AppWatchdogBroadcastReceiver.class);
		
		// Built like setAlarm's PendingIntent so it matches; extras take no part in the match, so
		// the one-time alarm is cancelled as well.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	AlarmManager alarmManager;

	/**
	 * Fires once immediately; its PendingIntent matches setAlarm's, so it takes the place of any
	 * pending watchdog alarm.
	 */
	public void setOnetimeTimer(Context context)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, AppWatchdogBroadcastReceiver.class);
		i.putExtra(ONE_TIME, Boolean.TRUE);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
	}

}
