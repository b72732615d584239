package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.setupWizard.UpgradedActivity;
import com.solnolix.osts200.setupWizard.WizardCustomDaytimeActivity;
import com.solnolix.osts200.setupWizard.WizardEndtimeActivity;
import com.solnolix.osts200.setupWizard.WizardMatNameActivity;
import com.solnolix.osts200.setupWizard.WizardPage1Activity;
import com.solnolix.osts200.setupWizard.WizardPage2Activity;
import com.solnolix.osts200.setupWizard.WizardPage3Activity;
import com.solnolix.osts200.setupWizard.WizardPage4Activity;
import com.solnolix.osts200.setupWizard.WizardPage5Activity;
import com.solnolix.osts200.setupWizard.WizardPageStartActivity;
import com.solnolix.osts200.setupWizard.WizardSetupCompleteActivity;
import com.solnolix.osts200.setupWizard.WizardStarttimeActivity;
import com.solnolix.osts200.setupWizard.WizardTemperatureActivity;
import com.solnolix.osts200.utils.SharedPrefUtils;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.standin.Mat;

import org.junit.Test;

public class WizardTest extends AppTest {

    /**
     * Taps the view on the top screen, then settles so that any screen the tap starts or finishes
     * is in place. The result is whatever is on top afterwards, which is still the same screen
     * when the input is refused.
     */
    private Activity click(int id) {
        host.top().findViewById(id).performClick();
        return host.settle();
    }

    /**
     * The start-time and end-time screens are both set through the picker with the end-time id.
     */
    private void setTime(int hour, int minute) {
        TimePicker picker = host.top().findViewById(R.id.timePicker_end_time);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    private void openStartScreen() {
        host.launch(WizardPageStartActivity.class);
        host.allowPermissions();
    }

    @Test
    public void theWholeWizardSetsUpTheMatAndTheNextStartGoesPastIt() {
        Mat[] inReach = {mat("SafeToSleep017", "00:11:22:33:44:17"), mat("SafeToSleep018", "00:11:22:33:44:18")};
        openStartScreen();
        host.await(() -> host.top() instanceof WizardPage1Activity);
        // Without the privacy policy box ticked, Next leaves page 1 on top.
        assertTrue(click(R.id.btn_next) instanceof WizardPage1Activity);
        ((CheckBox) host.top().findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        assertTrue(click(R.id.btn_next) instanceof WizardPage2Activity);
        assertTrue(click(R.id.btn_next) instanceof WizardPage3Activity);
        Activity page4 = click(R.id.btn_next);
        assertTrue(page4 instanceof WizardPage4Activity);
        ListView list = page4.findViewById(R.id.listView_bluetooth_list);
        host.await(() -> list.getAdapter().getCount() == 2);
        // Discovery may list the two mats in either order, so the tapped mat at position 1 is
        // worked out from the adapter. If that item is the first mat's device, the first mat is
        // chosen, otherwise the second. The mat not chosen must receive nothing.
        boolean firstListedSecond = list.getAdapter().getItem(1) == inReach[0].device;
        Mat mat = inReach[firstListedSecond ? 0 : 1];
        Mat other = inReach[firstListedSecond ? 1 : 0];
        shadowOf(list).performItemClick(1);
        host.await(() -> AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED);
        // Once connected, one second of looper time must bring page 5, and the chosen mat's
        // address must be the one stored.
        assertTrue(host.idleFor(1000) instanceof WizardPage5Activity);
        assertEquals(mat.device.getAddress(), AppApplication.getInstance().getMacAddress());

        Activity name = click(R.id.btn_next);
        EditText matName = name.findViewById(R.id.text_mat_name);
        // A two-letter name is refused and the name screen stays on top; an empty one shows the
        // enter-name message instead.
        matName.setText("AB");
        assertTrue(click(R.id.btn_next) instanceof WizardMatNameActivity);
        matName.setText("");
        click(R.id.btn_next);
        assertEquals(host.app.getString(R.string.msg_enter_mat_name), popupText());
        matName.setText("Nursery");
        // A plain activity covers the name screen and then finishes, so settle pauses and stops
        // the name screen, then restarts and resumes it. The same instance must come back on top,
        // and its typed name must still reach the mat.
        host.launch(Activity.class).finish();
        assertEquals(name, host.settle());
        assertTrue(click(R.id.btn_next) instanceof WizardTemperatureActivity);
        host.await(() -> mat.received.contains("NAME Nursery"));
        assertTrue(other.received.isEmpty());

        assertTrue(click(R.id.btn_fahrenheit) instanceof WizardStarttimeActivity);
        assertEquals(Util.TEMP_UNIT_FAHRENHEIT, AppApplication.db.getTemperatureFormat());
        // Choosing Fahrenheit stores that format and sends CELSIUS 0 to the mat.
        host.await(() -> mat.received.contains("CELSIUS 0"));
        setTime(7, 0);
        assertTrue(click(R.id.btn_done_end_time) instanceof WizardEndtimeActivity);
        // 6:30 ends before the 7:00 start, so the end time is refused: the error layout shows and
        // the screen stays until OK.
        setTime(6, 30);
        assertTrue(click(R.id.btn_done_end_time) instanceof WizardEndtimeActivity);
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.layout_error_message).getVisibility());
        click(R.id.btn_error_ok);
        setTime(19, 30);
        Activity daytime = click(R.id.btn_done_end_time);
        assertTrue(daytime instanceof WizardCustomDaytimeActivity);
        assertEquals("07:00 - 19:30", ((TextView) daytime.findViewById(R.id.text_time_range)).getText().toString());
        assertEquals(Util.CUSTOM_DAYTIME_HOURS, AppApplication.getInstance().getDayTimeHours());

        assertTrue(click(R.id.btn_next) instanceof WizardSetupCompleteActivity);
        assertTrue(click(R.id.btn_go) instanceof MainActivity);
        assertEquals(1, AppApplication.db.getAppSetting().get("wizardComplete").intValue());
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's pending intent must target the watchdog receiver.
        Intent watchdog = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AppWatchdogBroadcastReceiver.class.getName(), watchdog.getComponent().getClassName());
        host.idleFor(3000);
        // After three seconds the main screen asks the mat for day logs. By Mat's format, LOG 5 0
        // asks for packet 0, the SLEEP records, of the day five days ago.
        host.await(() -> mat.received.contains("LOG 5 0"));
        host.await(() -> MainActivity.loadingView.getVisibility() != View.VISIBLE);

        // In this frame the characters 04 give state 0x04 once bit 0x02 is masked off, which the
        // mat logs as BABY_ABSENCE; the app must take it as absence.
        mat.status("AA0400B5FF");
        host.await(() -> AppApplication.lastState.equals("absence"));
        // 21 seconds of looper time pass with the baby absent before the alarm screen is awaited;
        // dismissing it must lead to the cloud login screen.
        host.idleFor(21 * 1000);
        host.await(() -> host.top() instanceof AlarmActivity);
        click(R.id.btn_alert_ok);
        host.await(() -> host.top() instanceof CloudLoginActivity);
    }

    @Test
    public void afterAnUpdateTheStartScreenShowsUpgradedOnce() {
        // A stored previous version of 2.0.9 makes the start screen show the upgraded notice
        // before page 1; after OK the stored version must read 2.1.4.
        SharedPrefUtils.saveData(host.app, "STS_SHARED_PREFERENCES_PREVIOUS_VERSION", "2.0.9");
        openStartScreen();
        host.await(() -> host.top() instanceof UpgradedActivity);
        click(R.id.btn_ok);
        host.await(() -> host.top() instanceof WizardPage1Activity);
        assertEquals("2.1.4", SharedPrefUtils.getStringData(host.app, "STS_SHARED_PREFERENCES_PREVIOUS_VERSION"));
    }
}
