/*
 * Checks what the app keeps across use. The cases are settings that survive a second onCreate, an
 * alert turned off that then raises nothing, a day's sleep log stored once with its durations even
 * when received twice, and a saved birthday shown again. Each test writes through a screen or
 * AppApplication.db, then reads back through AppApplication getters, the database or a reopened
 * screen.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.DatePicker;
import android.widget.TextView;

import com.solnolix.osts200.database.SleepLogDO;
import com.solnolix.osts200.settings.AlertsAccessActivity;
import com.solnolix.osts200.settings.BabyBirthdayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

public class StorageTest extends AppTest {
    /**
     * JUnit deletes this folder, and the log file made in it, after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsSurviveARestartOfTheApp() {
        AppApplication.db.setSensitivityLevel(Util.SENSITIVITY_HIGH);
        AppApplication.db.setWakeupAlarm(Util.ALARM_INACTIVE_STATUS);
        AppApplication.db.setTemperatureFormat(Util.TEMP_UNIT_FAHRENHEIT, host.app);

        // Calling onCreate again rebuilds the application state from storage, as a restart would.
        host.app.onCreate();

        AppApplication app = AppApplication.getInstance();
        assertEquals(Util.SENSITIVITY_HIGH, app.getSensitivityLevel());
        assertEquals(Util.ALARM_INACTIVE_STATUS, app.getWakeupAlarm());
        assertEquals(Util.TEMP_UNIT_FAHRENHEIT, app.getTemperatureFormat());
        // The absence alarm was never set, so it must come back as active.
        assertEquals(Util.ALARM_ACTIVE_STATUS, app.getAbsenceAlarm());
    }

    @Test
    public void anAlertTurnedOffOnTheAlertsScreenRaisesNoAlarm() {
        AlertsAccessActivity alerts = (AlertsAccessActivity) host.launch(AlertsAccessActivity.class);
        alerts.findViewById(R.id.cb_app_wakeup).performClick();

        ((AppApplication) host.app).onBabyStatusReceived(Util.babyStatusHandle("AA0800B5FF"));
        assertEquals("awake", AppApplication.lastState);
        assertEquals(0, AlarmActivity.wakeupAlarm);
        // The checkbox change must reach Util's stored wake-up permission, not only the screen.
        assertFalse(Util.getWakeUpAlarmPermission(host.app));
    }

    @Test
    public void aDayLogReceivedTwiceLeavesOneSetOfRowsWithTheirDurations() throws Exception {
        File logs = folder.newFile("logs.txt");
        // Times are hour:minute, so the entries start at 0, 180 and 14*60+5 = 845 minutes into the
        // day.
        Files.write(logs.toPath(), "1 SLEEP 0:0:BABY_SLEEPING,3:0:BABY_MOVING,14:5:BABY_SLEEPING\n".getBytes());
        connectedMat("SafeToSleep001", "00:11:22:33:44:55").load(logs);
        host.launch(MainActivity.class);
        AppApplication.requestDays = -1;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);

        for (int time = 0; time < 2; time++) {
            // A rise in logCounter marks one received day log as handled, so each pass waits for
            // its own transfer.
            int before = AppApplication.logCounter;
            AppApplication.sleepMat.requestSleepLog(1);
            host.await(() -> AppApplication.logCounter > before);
        }

        List<SleepLogDO> rows = AppApplication.db.getSleepLogByDate(y, m, d);
        assertEquals(3, rows.size());
        // Each duration runs to the next entry, and the last runs to midnight: 180-0 = 180,
        // 845-180 = 665, 1440-845 = 595. States 3 and 2 are the values for sleeping and moving.
        int[][] expected = {{0, 3, 180}, {180, 2, 665}, {845, 3, 595}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], rows.get(i).getSlMinuteOfDay());
            assertEquals(expected[i][1], rows.get(i).getSlState());
            assertEquals(expected[i][2], rows.get(i).getSlDuration());
        }
    }

    @Test
    public void theBirthdaySavedShowsAgainWhenTheScreenReopens() {
        BabyBirthdayActivity birthday = (BabyBirthdayActivity) host.launch(BabyBirthdayActivity.class);
        ((DatePicker) birthday.findViewById(R.id.datePicker_birthdate)).updateDate(2025, 2, 7);
        birthday.findViewById(R.id.btn_done).performClick();
        host.settle();

        BabyBirthdayActivity reopened = (BabyBirthdayActivity) host.launch(BabyBirthdayActivity.class);
        // The reopened screen shows the stored birthday as day, short month name and year.
        assertEquals("7 Mar 2025", ((TextView) reopened.findViewById(R.id.text_birthdate)).getText().toString());
    }
}
