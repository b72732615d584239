/*
 * Covers the mat link, both from the wizard's page 4 and from an already connected mat. The cases
 * are Bluetooth off, device filtering and pairing, status frames turned into app broadcasts,
 * dropping a mat with the wrong model, and link loss. Tests set up Bluetooth and mat state through
 * Robolectric shadows and the inherited mat helpers. They then wait on AppApplication's static
 * state, on the activity stack or on broadcasts captured with broadcasts(...). Both link-loss
 * tests start from MenuActivity. With the wizard marked complete, only the alarm is checked;
 * otherwise page 4 is also expected just below the alarm.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solnolix.osts200.setupWizard.WizardPage4Activity;
import com.solnolix.osts200.setupWizard.WizardPage5Activity;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.standin.Mat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MatTest extends AppTest {

    @Test
    public void withBluetoothOffPage4ShowsPaneBAndAsksToTurnItOn() {
        // Bluetooth is switched off before the page opens, so the page's start-up check already
        // sees it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        WizardPage4Activity page = (WizardPage4Activity) host.launch(WizardPage4Activity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_wizard_page4b).getVisibility());
        assertEquals(host.app.getString(R.string.msg_on_bluetooth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void page4ListsOnlyTheMatsAndTappingOneConnectsAndOpensPage5() {
        // The mat is set up before page 4 starts scanning.
        mat("SafeToSleep001", "00:11:22:33:44:55");
        WizardPage4Activity page = (WizardPage4Activity) host.launch(WizardPage4Activity.class);
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(headset).setName("Headset");
        // A second device named Headset is announced with a plain ACTION_FOUND broadcast, and the
        // list must leave it out.
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        ListView list = page.findViewById(R.id.listView_bluetooth_list);
        host.await(() -> list.getAdapter().getCount() > 0);
        // Waiting 200 ms after the first entry gives the headset broadcast time to be handled. A
        // count of 1 then shows the headset was filtered out, not merely not seen yet.
        host.idleFor(200);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("SafeToSleep001", ((BluetoothDevice) list.getAdapter().getItem(0)).getName());

        shadowOf(list).performItemClick(0);
        host.await(() -> AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED);
        // Page 5 opens about a second after the connection is up, hence the idle before checking
        // the top activity.
        host.idleFor(1000);
        assertTrue(host.top() instanceof WizardPage5Activity);
    }

    @Test
    public void cancelOnTheAccessoryWindowShowsPaneB() {
        WizardPage4Activity page = (WizardPage4Activity) host.launch(WizardPage4Activity.class);
        page.findViewById(R.id.btn_cancel_accessory).performClick();
        // Cancel hides the accessory window with INVISIBLE, not GONE, and shows pane B in its
        // place.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_accessory_window).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_wizard_page4b).getVisibility());
    }

    @Test
    public void statusFramesReachTheAppWithTheirState() {
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        // The returned list grows as MAT_BABY_STATUS intents are sent, so each frame's arrival is
        // detected by its size going up.
        List<Intent> statuses = broadcasts(AppApplication.MAT_BABY_STATUS);
        String[][] frames = {{"AA0028B5FF", "sleep"}, {"AA0400B5FF", "absence"}, {"AA0800B5FF", "awake"}};
        for (String[] frame : frames) {
            mat.status(frame[0]);
            int count = statuses.size();
            host.await(() -> statuses.size() > count);
            assertEquals(frame[1], AppApplication.lastState);
        }
        // Broadcasts are in frame order, so index 0 holds the first frame, whose parcelled
        // MatStatus must report sleeping with breath rate 40.
        MatStatus sleeping = statuses.get(0).getParcelableExtra("babystatus");
        assertTrue(sleeping.babySleeping);
        assertEquals(40, sleeping.babyBreathRate);
        assertTrue(((MatStatus) statuses.get(1).getParcelableExtra("babystatus")).babyAbsence);
        assertTrue(((MatStatus) statuses.get(2).getParcelableExtra("babystatus")).babyWakeUp);
    }

    @Test
    public void aMatWhoseModelIsNotSts200IsStoppedAndItsDaysAreNotAskedForAgain() {
        host.launch(MainActivity.class);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        // The model is changed after the connection is made. Within the next 1.8 seconds the app
        // must drop the link and clear the stored model.
        mat.model = "STS100";
        host.idleFor(1800);
        host.await(() -> AppApplication.sleepMat.getConnectionState() == MatConnectionState.NOT_CONNECTED);
        assertEquals("", AppApplication.getInstance().getSleepmatModel());
        AppApplication app = (AppApplication) host.app;
        // A further 1.2 seconds pass before checking that no re-request is still queued on the
        // application's handler.
        host.idleFor(1200);
        assertFalse(app.handler.hasCallbacks(app.rerequestRunnable));
    }

    @Test
    public void droppingTheLinkAfterSetupRaisesLinkLostOnce() {
        AppApplication.db.setWizardComplete(1);
        host.launch(MenuActivity.class);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        mat.drop();
        host.await(() -> host.top() instanceof AlarmActivity);
        assertEquals("linkLostAlarm", host.top().getIntent().getStringExtra("alarm_type"));
        // A minute more of idling must not stack a second alarm screen on the first one.
        host.idleFor(60 * 1000);
        assertEquals(1, host.activities().stream().filter(a -> a instanceof AlarmActivity).count());
    }

    @Test
    public void droppingTheLinkDuringSetupReopensPage4WithTheDisconnectShown() {
        host.launch(MenuActivity.class);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        mat.drop();
        host.await(() -> host.top() instanceof AlarmActivity);
        // The activity just below the alarm is the reopened page 4, started with ShowDisconnect
        // set to true.
        Activity page = host.activities().get(host.activities().size() - 2);
        assertTrue(page instanceof WizardPage4Activity);
        assertTrue(page.getIntent().getBooleanExtra("ShowDisconnect", false));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_wizard_page4b).getVisibility());
        assertEquals("linkLostAlarm", host.top().getIntent().getStringExtra("alarm_type"));
    }
}
