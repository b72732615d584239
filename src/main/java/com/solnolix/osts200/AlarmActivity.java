/*
 * Shows a full-screen alarm over the lock screen, takes its text and layout from the alarm_type
 * extra through getErrorMessage, and starts a repeating vibration plus a looping sound, loud for
 * breathing and toggle alarms and gentle for the rest. The vibrator and MediaPlayer are static, so
 * a new alarm replaces whatever an earlier one left running, and a one-hour timer stops both.
 * Buttons either close through onDismiss and finish(), or silence the alarm and open a tip,
 * read-more or connection-loss screen on top while this one stays. finish() does the shared
 * bookkeeping: it may clear the alarm on the mat, stamps per-type times and flags into public
 * static fields, zeroes the nine per-type counters and alarmStatus, and opens a wizard page.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.music.MusicFragment;
import com.solnolix.osts200.settings.AlarmManagerBroadcastReceiver;
import com.solnolix.osts200.setupWizard.WizardPage3Activity;
import com.solnolix.osts200.setupWizard.WizardPageStartActivity;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.osts200.utils.SharedPrefUtils;

import java.io.IOException;

public class AlarmActivity extends Activity
{

    public static final String TAG = "AlarmActivity";

    /**
     * Set to this in onCreate and handed to CloudUtil in onDismiss.
     */
    Context context;

    /**
     * Raw alarm_type extra; every branch compares it as a string, mostly ignoring case, and a
     * missing extra makes the first comparison in getErrorMessage throw NullPointerException.
     */
    String alarmType;

    /**
     * In this class it types only the second parameter of playRingtones, which does not read it;
     * the screen itself is driven by the alarmType string.
     */
    public enum AlarmType
    {
        ABNORMAL_ALARM,
        ABSENSE_ALARM,
        WAKEUP_ALARM,
        TOGGLE_ALARM,
        APNEA_ALARM,
        layout2FEEDING_ALARM,
        LINKLOST_ALARM,
        APPS_ABNORMAL_TERMINATED_ALARM,
        ERROR_ALARM,
        BATTERYLOW_ALARM,
        BATTERYLOW_ALARM_NOTIFICATION,
        NONE_ALARM,
    }

    /**
     * Returned by getPreferenceAlarmRingtoneType.
     */
    public static final int ALARM_TYPE_VIBRATE_AND_RINGTONE = 3;
    /**
     * Static, so one player is shared by every instance; playMusic and stopRingtone release it and
     * set it back to null.
     */
    static MediaPlayer alarmPlayer;

    /**
     * Intent extra key for the alarm type string, read in onCreate and passed on to RapidSlowTip
     * and RapidSlowReadMore.
     */
    public static final String ALARM_TYPE         = "alarm_type";

    /**
     * Both are set to false by finish() when a sensor-broken or weight-exceed alarm closes;
     * nothing in this class sets them back to true.
     */
    public static boolean sensorBrokenAlarmClear = true;
    public static boolean weightExceedAlarmClear = true;

    public static int toggleFlag = 0;

    /**
     * disconnectedAlarmCount rises by one per closed link-lost alarm, in either hasLostReadMore or
     * finish() but not both; watchdogAlarmCount rises per closed appStops alarm. Neither is reset
     * here.
     */
    public static int disconnectedAlarmCount = 0;
    public static int watchdogAlarmCount = 0;

    /**
     * Per-type counters; finish() and hasLostReadMore zero all nine together with alarmStatus.
     */
    public static int absenceAlarm = 0;
    public static int wakeupAlarm = 0;
    public static int slowBreathAlarm = 0;
    public static int toggleAlarm = 0;
    public static int apneaAlarm = 0;
    public static int rapidBreathAlarm = 0;
    public static int matErrorAlarm = 0;
    public static int weightExceedAlarm = 0;
    public static int sensorBrokenAlarm = 0;

    public static int alarmStatus = 0;

    /**
     * Set to false by onDismiss and by the read-more button.
     */
    public static boolean autoClear = false;

    /**
     * Wall-clock milliseconds from System.currentTimeMillis, stamped when an alarm of that type
     * closes; slowBreathAlarmTime and apneaAlarmTime are not written in this class.
     */
    public static long matErrorAlarmTime = 0;
    public static long linkLostAlarmTime = 0;
    public static long lowBatteryAlarmTime = 0;
    public static long wakeupAlarmTime = 0;
    public static long slowBreathAlarmTime = 0;
    public static long apneaAlarmTime = 0;

    /**
     * layout1 is the single-OK view and layout2 the dismiss plus read-more view; onCreate leaves
     * exactly one visible.
     */
    LinearLayout layout1, layout2;

    /**
     * While true, playAlarm returns without starting vibration or sound.
     */
    private boolean 	stopingAlarm = false;

    /**
     * True while prvPlayAlarm runs, so a playAlarm call arriving meanwhile is dropped rather than
     * queued.
     */
    private boolean 	openingAlarm = false;
    /**
     * Set once RapidSlowTip has been opened, so the next dismiss press closes the alarm instead of
     * showing the tip again.
     */
    private boolean		showedTipAlarm = false;
    /**
     * Set by hasLostReadMore so finish() skips the link-lost bookkeeping it already did, keeping
     * disconnectedAlarmCount from rising twice.
     */
    private boolean		lostReadMore = false;
    /**
     * alarm and this_ are assigned only in finish(), for feeding reminder alarms.
     */
    AlarmManagerBroadcastReceiver alarm;
    Context this_;

    /**
     * Holds the one-hour stop runnable posted by prvPlayAlarm.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_alert_message);
        Util.makeWindowAlwaysActive(this.getWindow());
        Window window = getWindow();
        // These flags let the alarm appear over the lock screen, dismiss a non-secure keyguard and
        // switch the display on as the activity starts.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        context = this;
        Log.e("alarmActivity", "4");
        // Publishes this instance in a static field of AppApplication; a later alarm overwrites
        // it.
        AppApplication.alarmActivity = this;
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        // Provisional visibility; it is set again once the message type is known.
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.GONE);

        alarmType = getIntent().getStringExtra(ALARM_TYPE);

        // Decides both the texts and which of the two layouts is used.
        ErrorMessage errorMessage = getErrorMessage(this, alarmType);

        layout1.setVisibility(errorMessage.alertViewType == ALERT_VIEW_TYPE.OK ? View.VISIBLE : View.GONE);
        layout2.setVisibility(errorMessage.alertViewType == ALERT_VIEW_TYPE.READ_MORE ? View.VISIBLE : View.GONE);

        if (errorMessage.alertViewType == ALERT_VIEW_TYPE.OK) {
            TextView txtMessage = (TextView)findViewById(R.id.text_alert_message);
            FontUtil.setFont(this, txtMessage, FontUtil.FontType.REGULAR, 21, "#000000");
            txtMessage.setText(errorMessage.message);

            Button btnOK = (Button)findViewById(R.id.btn_alert_ok);
            FontUtil.setFont(this, btnOK, FontUtil.FontType.REGULAR, 20);
            btnOK.setOnClickListener(btnAlertOkClickListener);
        }
        else {
            // READ_MORE view: title, hint and message each have their own view; the hint is empty
            // except for link-lost alarms.
            TextView txtTitle = (TextView)findViewById(R.id.text_alert_title2);
            txtTitle.setText(errorMessage.title);

            TextView txtHint = (TextView)findViewById(R.id.text_alert_hint2);
            txtHint.setText(errorMessage.hint);

            TextView txtMessage = (TextView)findViewById(R.id.text_alert_message2);
            txtMessage.setText(errorMessage.message);

            // btn_alert_ok2a dismisses, possibly after a tip, and btn_alert_ok2b opens the
            // read-more screen.
            Button btnOK1 = (Button)findViewById(R.id.btn_alert_ok2a);
            btnOK1.setOnClickListener(btnAlertDismissClickListener);

            Button btnOK2 = (Button)findViewById(R.id.btn_alert_ok2b);
            btnOK2.setOnClickListener(btnReadMoreClickListener);
        }

        // Background music from MusicFragment is paused and its flag cleared so it does not mix
        // with the alarm sound; nothing here resumes it.
        if (MusicFragment.mediaPlayer != null && MusicFragment.mediaPlayer.isPlaying()) {
            MusicFragment.mediaPlayer.pause();
            MusicFragment.isPlaying = false;
        }

        // vibrate alarm, play ringtone

        playAlarm(isAlarmSerious());

        Util.clearAllNotifications();
    }

    /**
     * True for slowBreathAlarm, toggleAlarm, apneaAlarm and rapidBreathAlarm in any letter case,
     * which makes playMusic use R.raw.alarm; any other type, e.g. lowBatteryAlarm, gets
     * R.raw.alarm_gentle.
     */
    private boolean isAlarmSerious() {
        if (this.alarmType.equalsIgnoreCase("slowBreathAlarm")) {
            return true;
        }
        else if (this.alarmType.equalsIgnoreCase("toggleAlarm")) {
            return true;
        }
        else if (this.alarmType.equalsIgnoreCase("apneaAlarm")) {
            return true;
        }
        else if (this.alarmType.equalsIgnoreCase("rapidBreathAlarm")) {
            return true;
        }
        return false;
    }

    /**
     * Static so it needs only a Context; it starts from the OK layout with an empty hint and
     * overwrites title and message for each known type, while an unmatched type keeps the OK
     * layout and whatever title and message a new ErrorMessage holds. For breathing and link-lost
     * alarms, a package other than com.solnolix.osts200Access switches to READ_MORE with longer
     * texts: slowBreathAlarm there gets slow_breathing_detected_title and msg1, but inside that
     * package it gets slow_breath with the OK layout.
     */
    public static ErrorMessage getErrorMessage(Context context, String alarmType) {
        ErrorMessage errMsg = new ErrorMessage();
        errMsg.alertViewType = ALERT_VIEW_TYPE.OK;
        errMsg.hint = "";

        // Matching ignores case, so MATERRORALARM matches too; the first matching branch wins.
        if (alarmType.equalsIgnoreCase("matErrorAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.error);
        }
        else if (alarmType.equalsIgnoreCase("sensorBrokenAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.error_sensor_broken);
        }
        else if (alarmType.equalsIgnoreCase("weightExceedAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.error_weight_limit_exceed);
        }
        else if (alarmType.equalsIgnoreCase("lowBatteryAlarm")) {
            errMsg.title = context.getResources().getString(R.string.low_battery);
            errMsg.message = context.getResources().getString(R.string.battery_low);
        }
        else if (alarmType.equalsIgnoreCase("absenceAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.baby_off_mat);
        }
        else if (alarmType.equalsIgnoreCase("wakeUpAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.baby_is_awake);
        }
        else if (alarmType.equalsIgnoreCase("slowBreathAlarm")) {
            System.out.println("----------------------SLOW_BREATH_ALARM----------------------");
            errMsg.title = context.getResources().getString(R.string.slow_breath);
            errMsg.message = context.getResources().getString(R.string.slow_breathing_detected);

            if (!context.getPackageName().equals("com.solnolix.osts200Access")) {
                errMsg.title = context.getResources().getString(R.string.slow_breathing_detected_title);
                errMsg.message = context.getResources().getString(R.string.slow_breathing_detected_msg1);
                errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
            }
        }
        else if (alarmType.equalsIgnoreCase("toggleAlarm")) {
            errMsg.title = context.getResources().getString(R.string.error);
            errMsg.message = context.getResources().getString(R.string.baby_toggle);
        }
        else if (alarmType.equalsIgnoreCase("apneaAlarm")) {
            // apneaAlarm gets exactly the same strings and layout choice as slowBreathAlarm.
            System.out.println("----------------------APNEA_ALARM----------------------");
            errMsg.title = context.getResources().getString(R.string.slow_breath);
            errMsg.message = context.getResources().getString(R.string.slow_breathing_detected);

            if (!context.getPackageName().equals("com.solnolix.osts200Access")) {
                errMsg.title = context.getResources().getString(R.string.slow_breathing_detected_title);
                errMsg.message = context.getResources().getString(R.string.slow_breathing_detected_msg1);
                errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
            }

        }
        else if (alarmType.equalsIgnoreCase("rapidBreathAlarm")) {
            System.out.println("----------------------RAPID_BREATH_ALARM----------------------");
            errMsg.title = context.getResources().getString(R.string.rapid_breath);
            errMsg.message = context.getResources().getString(R.string.rapid_breathing_detected);

            if (!context.getPackageName().equals("com.solnolix.osts200Access")) {
                errMsg.title = context.getResources().getString(R.string.rapid_breathing_detected_title);
                errMsg.message = context.getResources().getString(R.string.rapid_breathing_detected_msg1);
                errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
            }
        }
        else if (alarmType.equalsIgnoreCase("linkLostAlarm")) {
            errMsg.title = context.getResources().getString(R.string.link_lost);
            errMsg.message = context.getResources().getString(R.string.msg_disconnected);

            // This is the only branch that sets a hint.
            if (!context.getPackageName().equals("com.solnolix.osts200Access")) {
                errMsg.alertViewType = ALERT_VIEW_TYPE.READ_MORE;
                errMsg.title = context.getResources().getString(R.string.disconnect_title);
                errMsg.message = context.getResources().getString(R.string.disconnect_message);
                errMsg.hint = context.getResources().getString(R.string.disconnect_hint);
            }
        }
        else if (alarmType.equalsIgnoreCase("feedingReminderAlarm")) {
            //Feeding Reminder
            errMsg.title = context.getResources().getString(R.string.feeding_reminder_alert);
            // Title and message share one string here and for appStops; the OK layout shows only
            // the message anyway.
            errMsg.message = context.getResources().getString(R.string.feeding_reminder_alert);
        }
        else if (alarmType.equalsIgnoreCase("appStops")) {
            errMsg.title = context.getResources().getString(R.string.app_killed_by_android_msg);
            errMsg.message = context.getResources().getString(R.string.app_killed_by_android_msg);
        }

        return errMsg;
    }

    /**
     * OK-layout button: closes the alarm at once.
     */
    View.OnClickListener btnAlertOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onDismiss();
        }
    };

    /**
     * For rapid, slow or apnea alarms outside the com.solnolix.osts200Access package, the first
     * press may show a tip screen instead of closing; other types, or a press after the tip, close
     * through onDismiss.
     */
    View.OnClickListener btnAlertDismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!getPackageName().equals("com.solnolix.osts200Access") && !showedTipAlarm &&
                    (alarmType.equalsIgnoreCase("rapidBreathAlarm") ||
                     alarmType.equalsIgnoreCase("slowBreathAlarm") ||
                     alarmType.equalsIgnoreCase("apneaAlarm"))) {
                // rapidBreathAlarm reads rapid_show_tip while slowBreathAlarm and apneaAlarm share
                // slow_show_tip; true closes the alarm, false silences it and opens RapidSlowTip
                // over this screen.
                boolean notBeingShown = SharedPrefUtils.getBooleanData(AlarmActivity.this,
                        alarmType.equalsIgnoreCase("rapidBreathAlarm") ?
                        "rapid_show_tip" : "slow_show_tip");
                System.out.println("notBeingShown " + (alarmType.equalsIgnoreCase("rapidBreathAlarm") ?
                        "rapid_show_tip" : "slow_show_tip") + ": " + notBeingShown);
                if (!notBeingShown) {
					stopMakingSounds();
					Intent intent = new Intent(AlarmActivity.this, RapidSlowTip.class);
					intent.putExtra(ALARM_TYPE, alarmType);
					startActivity(intent);
					// The sound is already off, so the next press on this button goes straight to
					// onDismiss.
					showedTipAlarm = true;
				}
				else {
					onDismiss();
				}
            }
            else {
                onDismiss();
            }
        }
    };

    /**
     * Never finishes this activity: link-lost goes through hasLostReadMore, and breathing types
     * silence the alarm and open RapidSlowReadMore; any other type does nothing, though
     * getErrorMessage gives READ_MORE only to these four types.
     */
    View.OnClickListener btnReadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            autoClear = false;
            if (alarmType.equalsIgnoreCase("linkLostAlarm")) {
                hasLostReadMore();
            }
            else if (alarmType.equalsIgnoreCase("rapidBreathAlarm") ||
                    alarmType.equalsIgnoreCase("slowBreathAlarm") ||
                    alarmType.equalsIgnoreCase("apneaAlarm")) {
                stopMakingSounds();

                Intent intentTip = new Intent(AlarmActivity.this, RapidSlowReadMore.class);
                intentTip.putExtra(ALARM_TYPE, alarmType);
                startActivity(intentTip);
            }
        }

    };

    /**
     * Requests status bytes through CloudUtil with the stored access account, password and main
     * account id, then closes through the overridden finish().
     */
    private void onDismiss() {
        AppApplication app = AppApplication.getInstance();
        CloudUtil.getInstance(context).getStatusBytes(app.getAccessAccount(), app.getAccessPassword(), app.getMainAccountId());

        autoClear = false;
        finish();
    }

    /**
     * Silences the alarm and clears it on the mat but keeps the screen open; a later finish()
     * finds vibrator and player already null, so those calls do nothing, while clearAlarmStatus
     * sends its command again.
     */
    private void stopMakingSounds() {
        if (AppApplication.sleepMat != null) {
            clearAlarmStatus();
        }
        stopVibrator();
        stopRingtone();
    }

    /**
     * Method for actually playing the sound and vibration
     */
    public void playAlarm(boolean serious)
    {
        if(stopingAlarm) return;

        // The synchronized blocks guard only the writes of openingAlarm.
        if (!openingAlarm) {
            synchronized (this) {
                openingAlarm = true;
            }

            prvPlayAlarm(serious);

            synchronized (this) {
                openingAlarm = false;
            }
        }
    }

    /**
     * Vibration starts first, then the sound, then the one-hour stop is scheduled.
     */
    private void prvPlayAlarm(boolean serious)
    {
        playVibrator();
        playMusic(serious);

        //stop the sound and vibration after one hour
        // Caps the alarm at 60 * 60 * 1000 = 3,600,000 ms, one hour. The runnable stops the static
        // vibrator and player; finish() cancels it, so a closed alarm does not silence a later one.
        handler.postDelayed(new Runnable(){

            public void run() {
                stopVibrator();
                stopRingtone();
            }}, 60 * 60 * 1000);
    }


    /**
     * Static so a new alarm cancels the vibration an earlier instance started before starting its
     * own.
     */
    static Vibrator vt;

    private void playVibrator() {
        if (vt != null) {
            stopVibrator();
        }

        vt = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        // Values alternate off and on in ms, starting with a 1000 ms wait; repeat index 1 skips
        // that wait on later rounds, so each round lasts 2000+2000+1000+2000+3000 = 10,000 ms, and
        // the 3000 ms buzz runs straight into the next 2000 ms one.
        long[] vibratorPattern = { 1000, 2000, 2000, 1000, 2000, 3000 };
        if (vt != null) {
            vt.vibrate(vibratorPattern, 1);
        }
    }

    /**
     * Nulling vt makes repeated calls no-ops and lets playVibrator fetch a fresh service.
     */
    private void stopVibrator()  {
        if (vt != null) {
            vt.cancel();
            vt = null;
        }
    }

    /**
     * Stream type, data source, looping and prepare are all set before start(); any failure is
     * caught below and leaves the vibration running without sound.
     */
    private void playMusic(boolean serious)  {
        try {
            int streamType = AudioManager.STREAM_ALARM;
            // An old player is stopped and released only while it is still playing; a new one is
            // always created.
            if (alarmPlayer != null && alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
                alarmPlayer.release();
                alarmPlayer = null;
            }
            alarmPlayer = new MediaPlayer();

            if (serious)
                alarmPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm));
            else
                alarmPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm_gentle));

            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            // When the alarm stream is muted the player keeps its default volume; otherwise it is
            // given the music stream's maximum volume minus one.
            if (audioManager.getStreamVolume(streamType) != 0)
            {
                float volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
                alarmPlayer.setVolume(volume, volume);
            }

            alarmPlayer.setAudioStreamType(streamType);
            // Looping keeps the sound going until stopRingtone or the one-hour runnable ends it.
            alarmPlayer.setLooping(true);
            // Synchronous prepare of a bundled raw resource; MediaPlayer throws
            // IllegalStateException if start() comes before it.
            alarmPlayer.prepare();

            AppApplication.getInstance().setA2DP(false);
            alarmPlayer.start();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and prepares a looping alarm-stream player from soundUri only when none exists and
     * the alarm stream is not muted, then starts whatever player is present; on an IOException it
     * shows a toast, leaves an empty player in alarmPlayer and returns without starting.
     */
    private void playRingtones(Uri soundUri, AlarmType ringtoneType)
    {
        try {

            if (alarmPlayer == null) {
                alarmPlayer = new MediaPlayer();
                alarmPlayer.setDataSource(this, soundUri);
                AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
                {
                    float volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
                    alarmPlayer.setVolume(volume, volume);
                    alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    alarmPlayer.setLooping(true);
                    alarmPlayer.prepare();
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error when sounding alarm.", Toast.LENGTH_SHORT).show();
            if (alarmPlayer == null) {
                alarmPlayer = new MediaPlayer();
            }
            return;
        }
        alarmPlayer.start();
    }

    /**
     * Returns 3 on every call; no stored setting is read.
     */
    public int getPreferenceAlarmRingtoneType() {
        return ALARM_TYPE_VIBRATE_AND_RINGTONE;
    }

    /**
     * stop() only while playing, but release() always, then null so playMusic and playRingtones
     * build a fresh player.
     */
    private void stopRingtone(){
        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }



    /**
     * Does the link-lost bookkeeping of finish() without finishing, then opens ConnectionLoss on
     * top of this activity. finish() then leaves that bookkeeping out.
     */
    public void hasLostReadMore()
    {
        clearAlarmStatus();
        stopVibrator();
        stopRingtone();

        // Same home-page reset as finish(), chosen by the package name.
        if(this.getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
            AppApplication.previousPage=AppApplication.initPageAccess;
            AppApplication.buttonState = AppApplication.initPageAccess;
        }
        else {
            AppApplication.previousPage=AppApplication.initPage;
            AppApplication.buttonState = AppApplication.initPage;
        }

        linkLostAlarmTime = System.currentTimeMillis();
        disconnectedAlarmCount++;
        AppApplication.getInstance().displaying_alarm = "";
        AppApplication.getInstance().displaying_alarm_changed = true;
        AppApplication.getInstance().clearDisconnectAtCloud();
        // After this, finish() matches no branch for linkLostAlarm, so none of the link-lost steps
        // above run a second time.
        lostReadMore = true;

        absenceAlarm = 0;
        wakeupAlarm = 0;
        slowBreathAlarm = 0;
        toggleAlarm = 0;
        apneaAlarm = 0;
        rapidBreathAlarm = 0;
        matErrorAlarm = 0;
        weightExceedAlarm = 0;
        sensorBrokenAlarm = 0;
        alarmStatus = 0;

        // This activity is not finished here; it stays beneath ConnectionLoss.
        Intent intent = new Intent(this, ConnectionLoss.class);
        startActivity(intent);
    }

    /**
     * Sends the clear command to the mat only when one is connected and the type is not appStops,
     * lowBatteryAlarm, wakeUpAlarm, rapidBreathAlarm or toggleAlarm, e.g. slowBreathAlarm clears
     * while rapidBreathAlarm does not; this match is case-sensitive, unlike the others in this
     * class, and each call sends the command again.
     */
    private void clearAlarmStatus() {
        if( !alarmType.equals("appStops") &&
            !alarmType.equals("lowBatteryAlarm") &&
            !alarmType.equals("wakeUpAlarm") &&
            !alarmType.equals("rapidBreathAlarm") &&
            !alarmType.equals("toggleAlarm") &&
            AppApplication.sleepMat != null) {

            Log.e ("STATUS2SEC", "clear alarm command");
            AppApplication.sleepMat.requestSetAlarmClear();
            AppApplication.getInstance().setA2DP(false);
        }
    }


    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void finish() {

        Log.e(TAG, "finish22");
        // super.finish() only schedules the close, so the cleanup below still runs on this
        // instance.
        super.finish();

        clearAlarmStatus();
        stopVibrator();
        stopRingtone();
        handler.removeCallbacksAndMessages(null);

        if(this.getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
            AppApplication.previousPage=AppApplication.initPageAccess;
            AppApplication.buttonState = AppApplication.initPageAccess;
        } else {
            AppApplication.previousPage=AppApplication.initPage;
            AppApplication.buttonState = AppApplication.initPage;
        }

        // Per-type bookkeeping: the absenceAlarm branch is empty, so displaying_alarm stays as it
        // is for that type, and a link-lost alarm already handled by hasLostReadMore falls through
        // every branch.
        if(alarmType.equalsIgnoreCase("matErrorAlarm")) {
            matErrorAlarmTime = System.currentTimeMillis();
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("sensorBrokenAlarm")) {
            sensorBrokenAlarmClear = false;
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("weightExceedAlarm")) {
            weightExceedAlarmClear = false;
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("lowBatteryAlarm")) {
            lowBatteryAlarmTime = System.currentTimeMillis();
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("absenceAlarm")) {
        }
        else if(alarmType.equalsIgnoreCase("wakeUpAlarm")) {
            wakeupAlarmTime = System.currentTimeMillis();
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("slowBreathAlarm")) {
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if (alarmType.equalsIgnoreCase("toggleAlarm")) {
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("apneaAlarm")) {
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("rapidBreathAlarm")) {
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
        }
        else if(alarmType.equalsIgnoreCase("linkLostAlarm") && !lostReadMore) {
            linkLostAlarmTime = System.currentTimeMillis();
            disconnectedAlarmCount++;
            AppApplication.getInstance().displaying_alarm = "";
            AppApplication.getInstance().displaying_alarm_changed = true;
            AppApplication.getInstance().clearDisconnectAtCloud();
        }
        else if(alarmType.equalsIgnoreCase("appStops")) {
            AppApplication.getInstance().setAppShouldRunning(false);
            AppWatchdogBroadcastReceiver.getInstance().cancelAlarm(this);
            watchdogAlarmCount++;
        }
        else if(alarmType.equalsIgnoreCase("feedingReminderAlarm")) {
            // Feeding reminders only store the AlarmManagerBroadcastReceiver instance and this
            // activity in fields.
            alarm = AlarmManagerBroadcastReceiver.getInstance();
            this_ = this;
        }
        // Whatever the type, every close zeroes the nine per-type counters and alarmStatus.
        absenceAlarm = 0;
        wakeupAlarm = 0;
        slowBreathAlarm = 0;
        toggleAlarm = 0;
        apneaAlarm = 0;
        rapidBreathAlarm = 0;
        matErrorAlarm = 0;
        weightExceedAlarm = 0;
        sensorBrokenAlarm = 0;
        alarmStatus = 0;
        Intent intent;
        // A wizard page always opens after closing: WizardPage3Activity when
        // MainActivity.fromWizard is set and skipLogin is not, otherwise WizardPageStartActivity.
        if (MainActivity.fromWizard && !MainActivity.skipLogin) {
            Log.e(TAG, "fromWizard");
            intent = new Intent(this, WizardPage3Activity.class);
        } else {
            Log.e(TAG, "Non-fromWizard");
            intent = new Intent(this, WizardPageStartActivity.class);
        }
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        // The theme is applied again on each resume, which includes coming back from RapidSlowTip,
        // RapidSlowReadMore or ConnectionLoss.
        super.onResume();
        updateTheme();
    }

    private void updateTheme() {
        LinearLayout layoutRoundCorner = (LinearLayout)findViewById(R.id.layout_round_corner);
        LinearLayout layoutRectangleCorner = (LinearLayout)findViewById(R.id.layout_rectangle_corner);
        Util.updateThemePopup(layoutRoundCorner, layoutRectangleCorner);
    }
}
