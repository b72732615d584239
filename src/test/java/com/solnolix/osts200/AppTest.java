/*
 * Gives each test a fresh app. resetProcess puts the app's static fields back to their start
 * values, a Host is created, a CloudServer listens on the port taken from cloud_base_url, and
 * Bluetooth is reported as on. After each test, the mat link and every Mat are stopped, the main
 * looper is drained, and queued cloud calls are awaited before the server stops. Helpers connect
 * Mats, record broadcasts and drive the login screen.
 */
package com.solnolix.osts200;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.music.MusicFragment;

import com.solnolix.standin.CloudServer;
import com.solnolix.standin.Host;
import com.solnolix.standin.Mat;
import com.solnolix.sleepmat.matConnection.MatConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Base of the app's tests: the app under its host, with the cloud stand-in running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    protected CloudServer cloud;
    /**
     * Every Mat made through mat() goes here, so that stopHost can stop them all.
     */
    protected final List<Mat> mats = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        // Runs before the Host is created, so the app starts from these values rather than from
        // whatever an earlier test left behind.
        resetProcess();
        host = new Host();
        // Only the port of the configured URL is used; URI.getPort gives -1 if the URL names no
        // port.
        int port = URI.create(host.app.getString(R.string.cloud_base_url)).getPort();
        cloud = new CloudServer(port, new File("stubs/host/accounts.txt"), "2.1").start();
        // Marks the default adapter as enabled before any screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The process ends: its mat link and its cloud calls finish within this test. */
    @After
    public void stopHost() throws Exception {
        // The steps sit inside try, so that cloud.stop in finally runs even if one of them throws.
        try {
            AppApplication.sleepMat.stopSleepMat();
            for (Mat mat : mats) mat.stop();
            shadowOf(Looper.getMainLooper()).idle();
            finishCloudCalls();
        } finally {
            cloud.stop();
        }
    }

    /** The cloud calls made so far are answered and their replies broadcast. */
    protected void finishCloudCalls() throws Exception {
        // Reads CloudUtil's private executor by reflection. It submits an empty task behind the
        // queued calls and waits on it, for at most 20 seconds; past that, get throws
        // TimeoutException and the test fails.
        Field calls = CloudUtil.class.getDeclaredField("executor");
        calls.setAccessible(true);
        ((ExecutorService) calls.get(CloudUtil.getInstance(host.app))).submit(() -> { }).get(20, TimeUnit.SECONDS);
        // Replies are posted to the main looper, so it is drained after the wait to deliver them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's statics as a new process has them. */
    private static void resetProcess() {
        AppApplication.lastState = "default";
        AppApplication.lastStatus = null;
        AppApplication.initialized = false;
        AppApplication.previousPage = 1;
        AppApplication.buttonState = 1;
        AppApplication.requestDays = 5;
        AppApplication.disconnected = false;
        AppApplication.displaying_alarm = "";
        // Clearing alarmActivity and the AlarmActivity counters, flags and times means no alarm
        // from an earlier test counts as showing or recently raised.
        AppApplication.alarmActivity = null;
        AppApplication.absence20seconds = false;
        AppApplication.logCounter = 0;
        AlarmActivity.alarmStatus = AlarmActivity.absenceAlarm = AlarmActivity.wakeupAlarm = 0;
        AlarmActivity.slowBreathAlarm = AlarmActivity.toggleAlarm = AlarmActivity.apneaAlarm = 0;
        AlarmActivity.rapidBreathAlarm = AlarmActivity.matErrorAlarm = AlarmActivity.weightExceedAlarm = 0;
        AlarmActivity.sensorBrokenAlarm = AlarmActivity.toggleFlag = AlarmActivity.watchdogAlarmCount = 0;
        AlarmActivity.disconnectedAlarmCount = 0;
        AlarmActivity.sensorBrokenAlarmClear = AlarmActivity.weightExceedAlarmClear = true;
        AlarmActivity.lowBatteryAlarmTime = AlarmActivity.wakeupAlarmTime = AlarmActivity.linkLostAlarmTime = 0;
        MusicFragment.mediaPlayer = null;
        MusicFragment.isPlaying = MusicFragment.isPlayAudio = MusicFragment.isSleepTimer = false;
        MusicFragment.spinnerPosition = 0;
        MusicFragment.selectedButton = "song";
        Util.roomTemperature = Util.INACTIVE_VALUE;
        MainActivity.loadingView = null;
        MainActivity.skipLogin = false;
        MainActivity.fromWizard = false;
    }

    /** The mat named, connected to the app through the app's own SDK. */
    protected Mat connectedMat(String name, String address) {
        Mat mat = mat(name, address);
        // Connects through the app's own SDK instance and blocks the test until its state reads
        // CONNECTED.
        AppApplication.sleepMat.connectDevice(mat.device);
        host.await(() -> AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED);
        return mat;
    }

    /** The intents of the broadcasts with this action, as they are sent from now on. */
    protected List<Intent> broadcasts(String action) {
        // Filled on the main thread as broadcasts are delivered, so it grows only while the looper
        // runs, for example inside send or host.await.
        List<Intent> received = new ArrayList<>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** Fills in and submits the cloud login screen. */
    protected Activity submitLogin(String account, String password) {
        Activity login = host.launch(CloudLoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in and waits until the login screen has gone on. */
    protected void logIn(String account, String password) {
        Activity login = submitLogin(account, password);
        // Login success is detected by the login activity being destroyed, since the app moves on
        // from it.
        host.await(login::isDestroyed);
    }

    protected String popupText() {
        Activity top = host.top();
        // Fails unless the alert layout on the top activity is visible, and only then returns its
        // message text.
        assertEquals(View.VISIBLE, top.findViewById(R.id.layout_alert_message).getVisibility());
        return ((TextView) top.findViewById(R.id.text_alert_message)).getText().toString();
    }

    protected Mat mat(String name, String address) {
        // Recorded even if the test never connects it, so that stopHost still stops it.
        Mat mat = new Mat(host.app, name, address);
        mats.add(mat);
        return mat;
    }
}
