/*
 * Drives the app's alarm logic end to end. Each test connects a Mat, pushes raw status frames and
 * moves the main looper's clock forward. It then checks which AlarmActivity starts the app asked
 * for, taken from the shadow application's queue of started activities. send waits until the app
 * has broadcast one more baby status, so each frame is handled before the next check. raised
 * drains the queue, so every check sees only the alarms since the previous call.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.solnolix.standin.Mat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlarmTest extends AppTest {
    /**
     * Frames are sent exactly as written through Mat.status. The names give the state each test
     * expects the app to derive from them.
     */
    static final String SLEEP = "AA0028B5FF", ABSENT = "AA0400B5FF", AWAKE = "AA0800B5FF", SLOW = "AA2005B5FF",
            APNEA = "AA1000B5FF", APNEA_CLEARED = "AA0000B5FF", TOGGLE = "AA1400B5FF", SENSOR_BROKEN = "AA6100B5FF",
            WEIGHT_EXCEEDED = "AA6800B5FF", LOW_BATTERY = "AA0228B5FF", MAT_RAPID_85 = "AA2055B5FF";

    Mat mat;
    /**
     * Collects every MAT_BABY_STATUS broadcast from connect() on; send counts it to know when a
     * frame has been processed.
     */
    List<Intent> statuses;

    @Before
    public void connect() {
        // Launched first so that the app is in the foreground; raised alarms then show up as
        // activity starts rather than notifications.
        host.launch(MenuActivity.class);
        mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        statuses = broadcasts(AppApplication.MAT_BABY_STATUS);
    }

    static String breathing(int bpm) {
        // Puts bpm in as two uppercase hex digits: breathing(85) gives AA0055B5FF, and
        // breathing(80) gives AA0050B5FF.
        return String.format("AA00%02XB5FF", bpm);
    }

    /** The mat sends a frame and the app handles it; the screens it asks for are not opened. */
    void send(String frame) {
        int count = statuses.size();
        mat.status(frame);
        // Polls for up to ten seconds of real time, idling the main looper each round, because the
        // frame is handled asynchronously. The assert then fails if no status arrived, or if more
        // than one did.
        long end = System.nanoTime() + 10_000_000_000L;
        while (statuses.size() == count && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(count + 1, statuses.size());
    }

    void clockOn(long millis) {
        // Advances the main looper's clock and runs everything that comes due. This is how the
        // 20-second and five-minute timers are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The alarms that the app asked to show since the last call. */
    List<String> raised() {
        List<String> alarms = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue.
        // Starts of other activities are dropped.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(AlarmActivity.class.getName())) {
                alarms.add(intent.getStringExtra("alarm_type"));
            }
        }
        return alarms;
    }

    @Test
    public void absenceRaisesOnlyAfter20SecondsStillAbsent() {
        send(ABSENT);
        clockOn(19 * 1000);
        assertEquals(Collections.emptyList(), raised());
        clockOn(2 * 1000);
        assertEquals(Arrays.asList("absenceAlarm"), raised());

        send(SLEEP);
        send(ABSENT);
        clockOn(5 * 1000);
        send(SLEEP);
        clockOn(20 * 1000);
        assertEquals(Collections.emptyList(), raised());

        send(ABSENT);
        clockOn(5 * 1000);
        send(SLEEP);
        send(ABSENT);
        clockOn(16 * 1000);
        assertEquals(Collections.emptyList(), raised());
        clockOn(5 * 1000);
        assertEquals(Arrays.asList("absenceAlarm"), raised());
    }

    @Test
    public void cryingRaisesAtOnceAndAgainAfterFiveMinutesStillAwake() {
        send(AWAKE);
        assertEquals(Arrays.asList("wakeUpAlarm"), raised());
        // Waking raises at once. A repeated awake frame 4 minutes later is ignored, while one at 4
        // + 1 = 5 minutes raises again.
        clockOn(4 * 60 * 1000);
        send(AWAKE);
        assertEquals(Collections.emptyList(), raised());
        clockOn(60 * 1000);
        send(AWAKE);
        assertEquals(Arrays.asList("wakeUpAlarm"), raised());
    }

    @Test
    public void theFourthFastReadingInARowRaisesRapidBreathingWithHysteresis() {
        // The frames MAT_RAPID_85, 85, 80 and 90 form four fast readings, and the alarm comes on
        // the fourth. MAT_RAPID_85 itself leaves the state at sleep. 80 still counts as fast. 76
        // keeps the rapid state and 74 ends it. In the second run, 77 breaks the sequence, leaving
        // three 85s, one short of four.
        send(SLEEP);
        send(MAT_RAPID_85);
        assertEquals("sleep", AppApplication.lastState);
        send(breathing(85));
        send(breathing(80));
        assertEquals(Collections.emptyList(), raised());
        send(breathing(90));
        assertEquals(Arrays.asList("rapidBreathAlarm"), raised());
        send(breathing(76));
        assertEquals("rapidbreath", AppApplication.lastState);
        send(breathing(74));
        assertEquals("sleep", AppApplication.lastState);

        send(breathing(82));
        send(breathing(77));
        send(breathing(85));
        send(breathing(85));
        send(breathing(85));
        assertEquals(Collections.emptyList(), raised());
    }

    @Test
    public void eachAlarmIsRaisedOnTheChangeIntoItAndOnlyWithItsSettingOn() {
        // Each alarm must fire on entering its state and stay silent on a repeat of the same
        // frame. The SLEEP frame and the raised() drain before each one start it from a clean
        // queue.
        String[][] alarms = {{SLOW, "slowBreathAlarm"}, {APNEA, "apneaAlarm"}, {TOGGLE, "toggleAlarm"},
                {SENSOR_BROKEN, "sensorBrokenAlarm"}, {WEIGHT_EXCEEDED, "weightExceedAlarm"}};
        for (String[] alarm : alarms) {
            send(SLEEP);
            raised();
            send(alarm[0]);
            assertEquals(alarm[1], Arrays.asList(alarm[1]), raised());
            send(alarm[0]);
            assertEquals(alarm[1], Collections.emptyList(), raised());
        }

        send(APNEA_CLEARED);
        send(APNEA);
        assertEquals(Collections.emptyList(), raised());

        // With the slow-breath and absence settings off, none of the slow, apnea or toggle frames
        // raises an alarm, each checked after a fresh SLEEP.
        AppApplication.db.setSlowBreathAlarm(Util.ALARM_INACTIVE_STATUS);
        AppApplication.db.setAbsenceAlarm(Util.ALARM_INACTIVE_STATUS);
        for (String frame : new String[] {SLOW, APNEA, TOGGLE}) {
            send(SLEEP);
            send(frame);
            assertEquals(frame, Collections.emptyList(), raised());
        }
    }

    @Test
    public void lowBatteryAlarmsOncePerFiveMinutesAndOnlyWithNoAlarmShowing() {
        // Low battery raises once, stays silent on a repeat, and raises again after five minutes.
        // Once the awake alarm is showing, a low-battery alarm that is due again is held back.
        send(LOW_BATTERY);
        assertEquals(Arrays.asList("lowBatteryAlarm"), raised());
        send(LOW_BATTERY);
        assertEquals(Collections.emptyList(), raised());
        clockOn(5 * 60 * 1000);
        send(LOW_BATTERY);
        assertEquals(Arrays.asList("lowBatteryAlarm"), raised());

        send(AWAKE);
        raised();
        clockOn(5 * 60 * 1000);
        send(LOW_BATTERY);
        assertEquals(Collections.emptyList(), raised());
    }

    @Test
    public void inTheForegroundTheAlarmScreenOpensAndInTheBackgroundANotificationCarriesIt() {
        // With MenuActivity in front, the awake alarm opens AlarmActivity. After every activity
        // has finished, the slow-breath alarm starts no screen. Instead, a notification with the
        // matching title carries the alarm type in its content intent.
        send(AWAKE);
        Activity alarm = host.settle();
        assertTrue(alarm instanceof AlarmActivity);

        alarm.finish();
        host.settle();
        for (Activity activity : host.activities()) activity.finish();
        host.idleFor(1000);
        send(SLOW);
        assertEquals(Collections.emptyList(), raised());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is inspected.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.slow_breathing_detected_title), shadowOf(shown).getContentTitle());
        assertEquals("slowBreathAlarm", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("alarm_type"));
    }

    private Activity showAlarm(String type) {
        // Starts AlarmActivity directly with an alarm_type extra, without any frame from the mat.
        return host.start(new Intent(host.app, AlarmActivity.class).putExtra("alarm_type", type));
    }

    @Test
    public void okClosesTheAlarmAsksTheCloudAndClearsTheMatsAlarm() {
        // Counts STATUS_GET broadcasts, one per status request the OK button triggers.
        List<Intent> statusRequests = broadcasts("STATUS_GET");
        Activity alarm = showAlarm("absenceAlarm");
        alarm.findViewById(R.id.btn_alert_ok).performClick();
        host.settle();
        assertTrue(alarm.isDestroyed());
        host.await(() -> statusRequests.size() == 1);
        // OK on an absence alarm sends ALARMCLEAR to the mat; on a wake-up alarm it does not.
        host.await(() -> mat.received.contains("ALARMCLEAR"));

        mat.received.clear();
        showAlarm("wakeUpAlarm").findViewById(R.id.btn_alert_ok).performClick();
        host.settle();
        host.idleFor(100);
        assertFalse(mat.received.contains("ALARMCLEAR"));

        // a closed alarm's one-hour limit leaves a later alarm sounding (its tone outlasts the test)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2 * 60 * 60 * 1000, 0));
        // The tone is given two hours, so only a timer could stop it. At 10 + 55 = 65 minutes, the
        // first alarm's hour has passed while the slow-breath alarm has run for only 55 minutes.
        clockOn(10 * 60 * 1000);
        showAlarm("slowBreathAlarm");
        clockOn(55 * 60 * 1000);
        assertTrue(AlarmActivity.alarmPlayer.isPlaying());
    }

    @Test
    public void dismissShowsTheTipOnceUnlessNotWantedAgain() {
        // The first dismiss opens RapidSlowTip. Ticking the checkbox and pressing OK returns to
        // the same alarm. From then on, dismissing closes alarms directly, including a later apnea
        // alarm.
        Activity alarm = showAlarm("slowBreathAlarm");
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.layout2).getVisibility());
        alarm.findViewById(R.id.btn_alert_ok2a).performClick();
        Activity tip = host.settle();
        assertTrue(tip instanceof RapidSlowTip);
        ((CheckBox) tip.findViewById(R.id.checkbox)).setChecked(true);
        tip.findViewById(R.id.btnOk).performClick();
        assertEquals(alarm, host.settle());
        alarm.findViewById(R.id.btn_alert_ok2a).performClick();
        host.settle();
        assertTrue(alarm.isDestroyed());

        Activity next = showAlarm("apneaAlarm");
        next.findViewById(R.id.btn_alert_ok2a).performClick();
        host.settle();
        assertTrue(next.isDestroyed());
    }

    @Test
    public void readMoreOpensTheBreathingHelpOrTheConnectionLossHelp() {
        // A rapid-breath alarm leads to RapidSlowReadMore, and a link-lost alarm leads to
        // ConnectionLoss.
        showAlarm("rapidBreathAlarm").findViewById(R.id.btn_alert_ok2b).performClick();
        assertTrue(host.settle() instanceof RapidSlowReadMore);
        showAlarm("linkLostAlarm").findViewById(R.id.btn_alert_ok2b).performClick();
        assertTrue(host.settle() instanceof ConnectionLoss);
    }

    @Test
    public void aStatusThatLeavesTheAlarmsStateClosesIt() {
        // 21 s of absence opens the alarm screen. Another ABSENT frame leaves it open, and SLEEP
        // closes it.
        send(ABSENT);
        clockOn(21 * 1000);
        Activity alarm = host.settle();
        assertTrue(alarm instanceof AlarmActivity);
        send(ABSENT);
        assertFalse(alarm.isFinishing());
        send(SLEEP);
        host.settle();
        assertTrue(alarm.isDestroyed());
    }

    @Test
    public void theWatchdogRearmsWhileTheAppShouldRunAndAlarmsWhenItShouldNot() {
        // With the app meant to run, the watchdog intent reschedules itself about ten seconds
        // ahead, within 100 ms, and raises nothing. Once the flag is cleared, the same intent
        // raises appStops.
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        AppApplication.getInstance().setAppShouldRunning(true);
        AppWatchdogBroadcastReceiver.getInstance().setAlarm(host.app);
        // The intent is taken from the PendingIntent of the scheduled alarm, so the test can
        // deliver it to a new receiver by hand.
        Intent watchdog = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        clockOn(10 * 1000);
        new AppWatchdogBroadcastReceiver().onReceive(host.app, watchdog);
        assertEquals(10 * 1000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - ShadowSystem.currentTimeMillis(), 100);
        assertEquals(Collections.emptyList(), raised());

        AppApplication.getInstance().setAppShouldRunning(false);
        new AppWatchdogBroadcastReceiver().onReceive(host.app, watchdog);
        assertEquals(Arrays.asList("appStops"), raised());
    }
}
