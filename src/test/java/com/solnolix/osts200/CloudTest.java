/*
 * Checks the app's cloud behaviour against the CloudServer. The tests cover the version check at
 * start, starting without a network, how often statuses reach the server, logouts triggered by
 * server replies, and the login screen. Tests read the server's account records directly and wait
 * on the app's screens through host.await.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.setupWizard.WizardPage1Activity;
import com.solnolix.osts200.setupWizard.WizardPageStartActivity;
import com.solnolix.standin.CloudServer;
import com.solnolix.standin.Mat;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CloudTest extends AppTest {
    /**
     * Credentials that the tests expect to log in successfully.
     */
    static final String MAIN = "0911000111", PASSWORD = "sleepwell";

    private void openStartScreen() {
        host.launch(WizardPageStartActivity.class);
        // Permissions are granted so that the start screen can go on past its checks.
        host.allowPermissions();
    }

    @Test
    public void aNewerVersionOnTheServerIsAnnounced() {
        // A server version above the app's shows the new-version popup and keeps the start screen
        // on top.
        cloud.version = "2.2";
        openStartScreen();
        host.await(() -> AppApplication.initialized);
        assertEquals(host.app.getString(R.string.new_version_available), popupText());
        assertTrue(host.top() instanceof WizardPageStartActivity);

        // versions compare part by part: 2.10 is newer than 2.9
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "2.10.0";
        cloud.version = "2.9";
        // Cleared so the start screen runs its check again. Because app 2.10.0 is not older than
        // server 2.9, no popup appears and page 1 opens.
        AppApplication.initialized = false;
        openStartScreen();
        host.await(() -> host.top() instanceof WizardPage1Activity);
    }

    @Test
    public void withNoNetworkTheAppStartsOffline() {
        // With the server stopped, the version check cannot complete, and the app still reaches
        // page 1.
        cloud.stop();
        openStartScreen();
        host.await(() -> host.top() instanceof WizardPage1Activity);
    }

    @Test
    public void equalStatusesReachTheServerOncePer31() {
        logIn(MAIN, PASSWORD);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        List<Intent> statuses = broadcasts(AppApplication.MAT_BABY_STATUS);
        CloudServer.Account account = cloud.accounts.get(MAIN);
        // Thirty-two identical frames are sent. By the 31st, the server has counted one update;
        // the 32nd brings it to two, and the stored byte string matches the frame.
        for (int i = 1; i <= 32; i++) {
            mat.status("AA0028B5FF");
            // Copies i because the lambda can only capture an effectively final variable.
            int sent = i;
            host.await(() -> statuses.size() == sent);
            if (i == 31) host.await(() -> account.statusUpdates == 1);
        }
        host.await(() -> account.statusUpdates == 2);
        assertEquals("AA0028B5FF", account.statusByte);
    }

    @Test
    public void aStatusUpdateAfterALoginElsewhereLogsOut() throws Exception {
        logIn(MAIN, PASSWORD);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        // A second login for the same account, made over plain HTTP as another phone would make
        // it.
        HttpURLConnection otherPhone = (HttpURLConnection) new URL(host.app.getString(R.string.cloud_base_url) + "login").openConnection();
        otherPhone.setDoOutput(true);
        try (OutputStream out = otherPhone.getOutputStream()) {
            out.write(("{\"account\":\"" + MAIN + "\",\"password\":\"" + PASSWORD + "\"}").getBytes());
        }
        assertEquals(200, otherPhone.getResponseCode());

        // The next status upload is refused by the server. The app opens the login screen with the
        // logged-elsewhere message and clears the main account to an empty string.
        mat.status("AA0028B5FF");
        host.await(() -> host.top() instanceof CloudLoginActivity);
        assertEquals(host.app.getString(R.string.msg_logged_in_elsewhere), popupText());
        assertEquals("", AppApplication.getInstance().getMainAccount());
    }

    @Test
    public void aMatOwnedByAnotherAccountLogsOut() {
        logIn(MAIN, PASSWORD);
        // Same name but a different address. After the version and model requests, the app shows
        // the other-account message on the login screen.
        connectedMat("SafeToSleep001", "66:77:88:99:AA:BB");
        AppApplication.sleepMat.requestMatMcuVersion();
        AppApplication.sleepMat.requestModelName();
        host.await(() -> host.top() instanceof CloudLoginActivity);
        assertEquals(host.app.getString(R.string.msg_mat_of_another_account), popupText());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        // A wrong password keeps the main account empty. Retyping on the same screen logs in and
        // stores the account, its server id and its name.
        Activity login = submitLogin(MAIN, "wrong");
        host.await(() -> login.findViewById(R.id.layout_alert_message).getVisibility() == View.VISIBLE);
        assertEquals("Wrong account or password", popupText());
        assertEquals("", AppApplication.getInstance().getMainAccount());

        ((EditText) login.findViewById(R.id.edit_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        host.await(() -> host.top() instanceof WizardPage1Activity);
        AppApplication app = AppApplication.getInstance();
        assertEquals(MAIN, app.getMainAccount());
        assertEquals(cloud.accounts.get(MAIN).id, app.getMainAccountId());
        assertEquals("Ann", app.getMainAccountName());
    }

    @Test
    public void skipGoesOnWithoutTheCloud() {
        // Skip sets MainActivity.skipLogin and goes on to page 1.
        CloudLoginActivity login = (CloudLoginActivity) host.launch(CloudLoginActivity.class);
        login.findViewById(R.id.btn_skip).performClick();
        host.settle();
        assertTrue(MainActivity.skipLogin);
        assertTrue(host.top() instanceof WizardPage1Activity);
    }
}
