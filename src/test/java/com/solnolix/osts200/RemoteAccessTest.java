/*
 * Checks the remote viewer against the cloud alone, with no mat link. Before each test, the main
 * account logs in over HTTP and posts a status and a temperature. The tests then log in the access
 * account, let the app poll by idling the clock in 30-second steps, and check screens and alarms.
 * mainReports changes what the next poll will see. cloud.stop() and edits to cloud.accounts make
 * requests fail or be refused, which drives the logout rules for a wrong password, a login from
 * another client and two minutes of failures.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.settings.AdvancedActivity;
import com.solnolix.osts200.settings.AlertsAccessActivity;
import com.solnolix.osts200.setupWizard.WizardPageStartActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The Access app (com.solnolix.osts200Access) watching a main account's mat through the cloud. */
public class RemoteAccessTest extends AppTest {
    /**
     * These are the credentials the app logs in with; the main account's credentials come from
     * CloudTest.
     */
    static final String ACCESS = "0922000222", ACCESS_PASSWORD = "watchover";
    /**
     * The session token from the main account's login, sent with every main-side update.
     */
    String mainSession;

    /** Another phone: the main app, or the access account logged in again. */
    private JsonObject post(String call, String body) throws Exception {
        // Requests go to the cloud base URL from the app's own resources, so they reach the same
        // server the app polls.
        HttpURLConnection phone = (HttpURLConnection) new URL(host.app.getString(R.string.cloud_base_url) + call).openConnection();
        // Enabling output makes HttpURLConnection send the body as a POST.
        phone.setDoOutput(true);
        try (OutputStream out = phone.getOutputStream()) {
            out.write(body.getBytes());
        }
        // The reply is read whole and parsed as a JSON object. An HTTP error status or a reply
        // that is not a JSON object makes the call throw.
        return JsonParser.parseString(new String(phone.getInputStream().readAllBytes())).getAsJsonObject();
    }

    private void mainReports(String status, float temperature) throws Exception {
        // Every update body carries account, password and session, so mainSession must already be
        // set by the login in the setup.
        String account = "\"account\":\"" + CloudTest.MAIN + "\",\"password\":\"" + CloudTest.PASSWORD
                + "\",\"session\":\"" + mainSession + "\"";
        post("status/update", "{" + account + ",\"status\":\"" + status + "\",\"alarm\":\"\"}");
        post("temperature/update", "{" + account + ",\"temperature\":" + temperature + "}");
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Before
    public void mainPhoneLogsIn() throws Exception {
        // Setup fails at once unless the app under test has the Access package name.
        assertEquals(Util.PACKAGE_ACCESS, host.app.getPackageName());
        mainSession = post("login", "{\"account\":\"" + CloudTest.MAIN + "\",\"password\":\"" + CloudTest.PASSWORD + "\"}")
                .get("session").getAsString();
        // The initial report is a frame the status tests expect to show as breath rate 40, at 21.4
        // degrees.
        mainReports("AA0028B5FF", 21.4f);
    }

    @Test
    public void theStartLeadsToLoginAndTheMainAccountsPropertiesFillTheHeader() {
        host.launch(WizardPageStartActivity.class);
        host.allowPermissions();
        // In this app the start screen leads to cloud login, not to wizard page 1 as in the launch
        // test.
        host.await(() -> host.top() instanceof CloudLoginActivity);
        logIn(ACCESS, ACCESS_PASSWORD);
        assertTrue(host.top() instanceof MainActivity);
        // The header fills in from the main account's properties, so the baby name is awaited
        // rather than checked at once.
        host.await(() -> text(R.id.text_baby_name).equals("Mia"));
        assertEquals(host.app.getString(R.string.cloud_remote_access), text(R.id.text_app_type));
        assertEquals(cloud.accounts.get(CloudTest.MAIN).id, AppApplication.getInstance().getMainAccountId());
    }

    @Test
    public void theStatusPagePollsTheMainMatEvery30SecondsAndRaisesItsAlarms() throws Exception {
        AppApplication.db.setTemperatureFormat(Util.TEMP_UNIT_CELCIUS, host.app);
        List<Intent> polls = broadcasts("STATUS_GET");
        logIn(ACCESS, ACCESS_PASSWORD);
        // Idling 10 ms lets the main screen start and send its first poll.
        host.idleFor(10);
        host.await(() -> text(R.id.textView_bpm).equals("40"));
        // A temperature of 21.4 is shown rounded to 21 in Celsius.
        host.await(() -> text(R.id.text_temperature).equals("Room 21°C"));
        // the main screen pauses and resumes: its status page starts afresh, and one poll goes on
        host.launch(AlertsAccessActivity.class).finish();
        host.idleFor(10);
        finishCloudCalls();
        // The list is cleared only after pending cloud calls finish, which keeps the resume's own
        // requests out of the count. The 30-second window below then holds just the regular poll.
        polls.clear();
        host.idleFor(30 * 1000);
        finishCloudCalls();
        assertEquals(1, polls.size());

        // This frame is one the app reads as awake, so the next poll raises the wake-up alarm.
        mainReports("AA0800B5FF", 21.4f);
        host.idleFor(30 * 1000);
        host.await(() -> host.top() instanceof AlarmActivity);
        assertEquals("wakeUpAlarm", host.top().getIntent().getStringExtra("alarm_type"));
        host.top().findViewById(R.id.btn_alert_ok).performClick();
        host.settle();
        // Confirming the alarm leads back through a permission request to MainActivity, and no
        // login screen may be left anywhere in the stack.
        host.allowPermissions();
        host.await(() -> host.top() instanceof MainActivity);
        assertFalse(host.activities().stream().anyMatch(a -> a instanceof CloudLoginActivity));
    }

    @Test
    public void aDisconnectedMatShowsNoDataAndRaisesLinkLostOnce() throws Exception {
        logIn(ACCESS, ACCESS_PASSWORD);
        Activity main = host.idleFor(10);
        host.await(() -> text(R.id.textView_bpm).equals("40"));
        // The test treats this status as a disconnected mat. The next poll must show the no-data
        // layout and the link-lost alarm.
        mainReports("ffffffffff", 21.4f);
        host.idleFor(30 * 1000);
        host.await(() -> host.top() instanceof AlarmActivity);
        assertEquals("linkLostAlarm", host.top().getIntent().getStringExtra("alarm_type"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_access_no_data).getVisibility());
        // Sixty more seconds cover two more polls of the same status, and still only one alarm
        // screen may exist.
        host.idleFor(60 * 1000);
        assertEquals(1, host.activities().stream().filter(a -> a instanceof AlarmActivity).count());
    }

    @Test
    public void aWrongPasswordOrALoginElsewhereSendsItToLogin() throws Exception {
        logIn(ACCESS, ACCESS_PASSWORD);
        // With the stored password changed, the app's next poll is refused, which sends it to
        // login.
        cloud.accounts.get(ACCESS).password = "changed";
        host.idleFor(30 * 1000);
        host.await(() -> host.top() instanceof CloudLoginActivity);
        Activity loggedOut = host.top();
        // Starting again from the start screen must open a new login screen, not bring back the
        // logged-out one.
        host.launch(WizardPageStartActivity.class);
        host.allowPermissions();
        host.await(() -> host.top() instanceof CloudLoginActivity && host.top() != loggedOut);

        cloud.accounts.get(ACCESS).password = ACCESS_PASSWORD;
        logIn(ACCESS, ACCESS_PASSWORD);
        // Logging the same account in from another client gets a new session from the cloud. The
        // app's next poll is then refused with the logged-in-elsewhere message.
        post("login", "{\"account\":\"" + ACCESS + "\",\"password\":\"" + ACCESS_PASSWORD + "\"}");
        host.idleFor(30 * 1000);
        host.await(() -> host.top() instanceof CloudLoginActivity);
        assertEquals(host.app.getString(R.string.msg_logged_in_elsewhere), popupText());
    }

    @Test
    public void failuresForMoreThanTwoMinutesSendItToLogin() {
        List<Intent> polls = broadcasts("STATUS_GET");
        logIn(ACCESS, ACCESS_PASSWORD);
        host.idleFor(10);
        host.await(() -> polls.size() == 1);
        // From here on, every poll fails. timeoutTimestamp stays -1 until the app records the
        // first failure.
        cloud.stop();
        host.idleFor(30 * 1000);
        host.await(() -> ((AppApplication) host.app).timeoutTimestamp != -1);
        assertTrue(host.top() instanceof MainActivity);
        // the rule reads the phone's wall clock: the first failure is made two minutes old
        ((AppApplication) host.app).timeoutTimestamp -= 2 * 60 * 1000 + 1;
        // With the first failure now 2*60*1000+1 = 120001 ms old, one more failing poll 30 seconds
        // later forces the login screen with the network-error popup.
        host.idleFor(30 * 1000);
        host.await(() -> host.top() instanceof CloudLoginActivity);
        assertEquals(host.app.getString(R.string.network_error), popupText());
    }

    @Test
    public void theAlertsScreenUploadsTheAccessSettingsAndShowsANetworkError() {
        logIn(ACCESS, ACCESS_PASSWORD);
        Activity alerts = host.launch(AlertsAccessActivity.class);
        // After the click, the uploaded wake-up alert reads 0, so the box starts checked and the
        // click turns it off.
        alerts.findViewById(R.id.cb_app_wakeup).performClick();
        host.await(() -> cloud.accounts.get(ACCESS).properties.has("alert_wake_up"));
        assertEquals(0, cloud.accounts.get(ACCESS).properties.get("alert_wake_up").getAsInt());

        cloud.stop();
        // With the cloud stopped, the next change fails to upload, and the screen shows its
        // message layout with the network error.
        alerts.findViewById(R.id.cb_app_absent).performClick();
        host.await(() -> alerts.findViewById(R.id.layout_alert_message).getVisibility() == View.VISIBLE);
        assertEquals(host.app.getString(R.string.network_error), popupText());
    }

    @Test
    public void theAdvancedScreenKeepsItsButtonsDisabledEvenWithAMat() {
        // Even with a mat connected, both sensitivity buttons stay disabled here, while
        // SettingsTest expects them enabled in the main app.
        connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        Activity advanced = host.launch(AdvancedActivity.class);
        assertFalse(advanced.findViewById(R.id.btn_mat_sensitivity_low).isEnabled());
        assertFalse(advanced.findViewById(R.id.btn_mat_sensitivity_high).isEnabled());
    }
}
