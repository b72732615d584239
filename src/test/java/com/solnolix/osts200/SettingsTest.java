/*
 * Walks the settings screens reached from the menu and checks what each setting changes. These are
 * alert switches that hold back alarms, mat sensitivity sent to the mat and the cloud, a birthday
 * picker that refuses future dates, and a feeding reminder armed through AlarmManager. The click
 * helper acts on the top activity and returns whatever is on top once the looper settles, so
 * navigation steps can be chained. Robolectric's alarm and notification shadows let the reminder
 * test read the scheduled alarm and the posted notification directly.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import com.solnolix.osts200.settings.AdvancedActivity;
import com.solnolix.osts200.settings.AlarmManagerBroadcastReceiver;
import com.solnolix.osts200.settings.AlertsAccessActivity;
import com.solnolix.osts200.settings.BabyBirthdayActivity;
import com.solnolix.osts200.settings.SettingsActivity;
import com.solnolix.standin.Mat;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class SettingsTest extends AppTest {

    /**
     * Returns the activity on top after the click has been handled, which may be a newly started
     * screen or the same one.
     */
    private Activity click(int id) {
        host.top().findViewById(id).performClick();
        return host.settle();
    }

    @Test
    public void theMenuLeadsToSettingsAndEachSettingsScreen() {
        host.launch(MenuActivity.class);
        assertTrue(click(R.id.button_settings) instanceof SettingsActivity);
        // Each back button must return to SettingsActivity, so the next click starts from the
        // settings screen again.
        assertTrue(click(R.id.button_alerts) instanceof AlertsAccessActivity);
        assertTrue(click(R.id.btn_back) instanceof SettingsActivity);
        assertTrue(click(R.id.button_advanced) instanceof AdvancedActivity);
        assertTrue(click(R.id.btn_back) instanceof SettingsActivity);
        assertTrue(click(R.id.button_birthday) instanceof BabyBirthdayActivity);
    }

    @Test
    public void theAppAlertSwitchOffGreysTheFourAlertsAndHoldsThemBack() {
        Activity alerts = host.launch(AlertsAccessActivity.class);
        ((Switch) alerts.findViewById(R.id.switch_app)).setChecked(false);
        // With the app alert switch turned off, each of the four alert boxes must be disabled.
        for (int id : new int[] {R.id.cb_app_slow_breath, R.id.cb_app_rapid_breath, R.id.cb_app_wakeup, R.id.cb_app_absent}) {
            assertFalse(alerts.findViewById(id).isEnabled());
        }
        ((AppApplication) host.app).onBabyStatusReceived(Util.babyStatusHandle("AA0400B5FF"));
        // An absence frame delivered with the switch off must leave absenceAlarm at 0 and no alarm
        // screen on top, even after 25 seconds.
        host.idleFor(25 * 1000);
        assertEquals(0, AlarmActivity.absenceAlarm);
        assertTrue(host.top() instanceof AlertsAccessActivity);
    }

    @Test
    public void aSensitivityGoesToTheConnectedMatAndTheCloudAndIsDisabledWithoutAMat() {
        Activity advanced = host.launch(AdvancedActivity.class);
        // Without a mat, the button starts disabled. The screen is then closed and opened again
        // after connecting, so its enabled state is read afresh.
        assertFalse(advanced.findViewById(R.id.btn_mat_sensitivity_high).isEnabled());
        advanced.finish();

        logIn(CloudTest.MAIN, CloudTest.PASSWORD);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        advanced = host.launch(AdvancedActivity.class);
        assertTrue(advanced.findViewById(R.id.btn_mat_sensitivity_high).isEnabled());
        click(R.id.btn_mat_sensitivity_high);
        // One click must reach the mat as SENSITIVITY 2, be stored as SENSITIVITY_HIGH and be
        // uploaded as mat_sensitivity 2.
        host.await(() -> mat.received.contains("SENSITIVITY 2"));
        assertEquals(Util.SENSITIVITY_HIGH, AppApplication.getInstance().getSensitivityLevel());
        host.await(() -> cloud.accounts.get(CloudTest.MAIN).properties.has("mat_sensitivity"));
        assertEquals(2, cloud.accounts.get(CloudTest.MAIN).properties.get("mat_sensitivity").getAsInt());
    }

    @Test
    public void aFutureBirthdayIsRefusedAndAPastOneSavedAndUploaded() {
        logIn(CloudTest.MAIN, CloudTest.PASSWORD);
        BabyBirthdayActivity birthday = (BabyBirthdayActivity) host.launch(BabyBirthdayActivity.class);
        DatePicker picker = birthday.findViewById(R.id.datePicker_birthdate);
        TextView text = birthday.findViewById(R.id.text_birthdate);
        // The text starts with today's date, and a future pick must leave it unchanged.
        String today = text.getText().toString();
        Calendar future = Calendar.getInstance();
        future.add(Calendar.DAY_OF_MONTH, 3);
        // Three days ahead is in the future on any run, so the refusal does not depend on the day
        // the test runs.
        picker.updateDate(future.get(Calendar.YEAR), future.get(Calendar.MONTH), future.get(Calendar.DAY_OF_MONTH));
        assertEquals(today, text.getText().toString());

        // DatePicker months count from zero, so month index 2 is saved as 3 in the slash-separated
        // form.
        picker.updateDate(2025, 2, 7);
        click(R.id.btn_done);
        assertEquals("2025/3/7", AppApplication.getInstance().getBabyBirthday());
        host.await(() -> cloud.accounts.get(CloudTest.MAIN).properties.has("baby_birthday"));
        long uploaded = cloud.accounts.get(CloudTest.MAIN).properties.get("baby_birthday").getAsLong();
        // The cloud receives the birthday as milliseconds, equal to Util.convertBdayToMillisecond
        // applied to the saved string.
        assertEquals(Util.convertBdayToMillisecond("2025/3/7"), uploaded);
    }

    @Test
    public void theFeedingReminderAlarmsInTheForegroundOrBackgroundAndArmsTheNext() {
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        Activity settings = host.launch(SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.switch_feeding_reminder)).setChecked(true);
        ShadowAlarmManager.ScheduledAlarm first = shadowAlarms.getNextScheduledAlarm();
        assertNotNull(first);
        // The trigger must lie 30*60*1000 = 1,800,000 ms ahead of the shadow clock, allowing 1000
        // ms either way.
        assertEquals(30 * 60 * 1000, first.getTriggerAtMs() - ShadowSystem.currentTimeMillis(), 1000);

        // The receiver is called directly with the intent saved in the alarm's PendingIntent, the
        // same one the scheduled alarm carries.
        new AlarmManagerBroadcastReceiver().onReceive(host.app, shadowOf(first.operation).getSavedIntent());
        host.settle();
        assertTrue(host.top() instanceof AlarmActivity);
        assertEquals("feedingReminderAlarm", host.top().getIntent().getStringExtra("alarm_type"));
        // Handling one reminder arms the next, so an alarm is still scheduled afterwards.
        assertNotNull(shadowAlarms.getNextScheduledAlarm());

        host.top().finish();
        host.settle();
        // With every activity finished, the same reminder must appear as a notification instead of
        // an alarm screen.
        for (Activity activity : host.activities()) activity.finish();
        host.idleFor(1000);
        new AlarmManagerBroadcastReceiver().onReceive(host.app, shadowOf(first.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken as the reminder, and its title must be the
        // feeding-reminder string.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.feeding_reminder_alert), shadowOf(shown).getContentTitle());

        settings = host.launch(SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.switch_feeding_reminder)).setChecked(false);
        // Turning the switch off cancels the armed reminder, leaving nothing scheduled.
        assertNull(shadowAlarms.getNextScheduledAlarm());
    }
}
