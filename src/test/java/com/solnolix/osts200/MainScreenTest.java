/*
 * Drives the main screen against a mat and a cloud account: connecting and loading day logs,
 * showing live status and room temperature, the realtime breathing graph, and music playback with
 * its alarm and sleep-timer rules. Each test builds its mat through the inherited mat or
 * connectedMat helpers, launches MainActivity, acts on views, and then waits for the app's
 * reaction instead of asserting at once. Static fields on MainActivity, MusicFragment,
 * AlarmActivity and AppApplication are read directly as the state the app exposes.
 */
package com.solnolix.osts200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnolix.osts200.music.MusicFragment;
import com.solnolix.osts200.status.RealtimeSensingActivity;
import com.solnolix.osts200.status.StatusFragment;
import com.solnolix.standin.CloudServer;
import com.solnolix.standin.Mat;
import com.solnolix.standin.PhoneMedia;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class MainScreenTest extends AppTest {

    /**
     * Reads a view's current text by id. The cast fails if the id names a view that is not a
     * TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectingFromTheMainScreenLoadsFiveDaysOfLogsThenShowsTheStatus() throws Exception {
        // Logging in first gives the uploaded day logs a cloud account to land in, and that
        // account is read back after the transfer.
        logIn(CloudTest.MAIN, CloudTest.PASSWORD);
        File logs = File.createTempFile("logs", ".txt");
        logs.deleteOnExit();
        // Each line holds a day index, a log type and comma-separated hour:minute:value entries.
        // The assertions below expect entry 1:0:22 to reach the cloud as 60#22, that is 1*60+0
        // minutes with value 22.
        Files.write(logs.toPath(), "1 TEMP 1:0:22,2:0:23\n1 BPM 1:0:40,2:0:42\n".getBytes());
        Mat mat = mat("SafeToSleep001", "00:11:22:33:44:55").load(logs);
        Activity main = host.launch(MainActivity.class);
        main.findViewById(R.id.button_connect).performClick();
        ListView list = main.findViewById(R.id.listView_bluetooth_list);
        host.await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        host.await(() -> host.top() != main);
        // The loading view is checked one second after the status screen opens, before the
        // transfer has had time to finish; two more seconds are idled next.
        Activity status = host.idleFor(1000);
        assertEquals(View.VISIBLE, MainActivity.loadingView.getVisibility());

        host.idleFor(2000);
        host.await(() -> MainActivity.loadingView.getVisibility() != View.VISIBLE);
        CloudServer.Account account = cloud.accounts.get(CloudTest.MAIN);
        assertEquals(6, account.dayLogs.size());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -5);
        assertEquals(1, AppApplication.db.getSleepLogByDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)).size());
        // Moving four days forward from five days back lands on yesterday, the date under which
        // the file's day index 1 is expected in the cloud.
        day.add(Calendar.DAY_OF_MONTH, 4);
        JsonObject yesterday = account.dayLogs.get(day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/"
                + day.get(Calendar.DAY_OF_MONTH));
        // The file has no SLEEP line, so the sleep log is expected as 0#0, while temperature and
        // heart rate carry the converted entries.
        assertEquals("0#0", yesterday.get("sleepLog").getAsString());
        assertEquals("60#22,120#23", yesterday.get("temperatureLog").getAsString());
        assertEquals("60#40,120#42", yesterday.get("bpmLog").getAsString());
        assertTrue(status.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof StatusFragment);
        host.await(() -> mat.received.contains("LOG 0 4"));
    }

    @Test
    public void theStatusPageShowsStateBreathRateAndRoomTemperature() {
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        // Celsius is set before launch so that the first reading is formatted in Celsius.
        AppApplication.db.setTemperatureFormat(Util.TEMP_UNIT_CELCIUS, host.app);
        Activity main = host.launch(MainActivity.class);
        mat.status("AA0028B5FF");
        host.await(() -> text(main, R.id.textView_bpm).equals("40"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_bpm).getVisibility());

        mat.temperature(22.6f);
        // The reading of 22.6 is shown rounded to 23.
        host.await(() -> text(main, R.id.text_temperature).equals("Room 23°C"));
        AppApplication.db.setTemperatureFormat(Util.TEMP_UNIT_FAHRENHEIT, host.app);
        mat.temperature(22.6f);
        // In Fahrenheit, 22.6*9/5+32 = 72.68, which is shown as 73. The same reading is sent again
        // so the new format appears on a fresh value.
        host.await(() -> text(main, R.id.text_temperature).equals("Room 73°F"));

        mat.status("AA0055B5FF");
        host.await(() -> main.findViewById(R.id.text_state_detecting).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.text_check_baby_status).getVisibility());

        mat.status("AA0800B5FF");
        host.await(() -> text(main, R.id.text_status).equals("Awake"));
        // After the Awake state, the breath-rate block is made INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_bpm).getVisibility());
    }

    @Test
    public void theRealtimePageDrawsTheValuesTheMatSends() {
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        Activity main = host.launch(MainActivity.class);
        // A single ACTION_UP at 0,0, with no ACTION_DOWN before it, is enough here to open the
        // realtime page.
        main.findViewById(R.id.btnStatusDetail).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        RealtimeSensingActivity realtime = (RealtimeSensingActivity) host.settle();
        // Opening the page must send SCOPE 1 before any breath values are fed in, and leaving it
        // below must send SCOPE 0.
        host.await(() -> mat.received.contains("SCOPE 1"));
        mat.breathscope(12, -7);
        WebView page = realtime.findViewById(R.id.webPage);
        // Of the two values the mat sends, -7 reaches the page through a JavaScript addValue call,
        // checked as the last URL loaded into the WebView.
        host.await(() -> "javascript:addValue(-7)".equals(shadowOf(page).getLastLoadedUrl()));

        realtime.onBackPressed();
        assertEquals(main, host.settle());
        host.await(() -> mat.received.contains("SCOPE 0"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnStatusDetail).getVisibility());
    }

    @Test
    public void musicPlaysThroughTheMatHoldsBackTheCryAlarmAndStopsOnTheSleepTimer() {
        // Of the two audio entries, only the one added with true as its last argument appears in
        // the song list, as the count of 1 below checks.
        PhoneMedia.addAudio("Lullaby", "Nana", "Night", "/sdcard/Music/lullaby.mp3", true);
        PhoneMedia.addAudio("Voice memo", "", "Memos", "/sdcard/Recordings/memo.m4a", false);
        Mat mat = connectedMat("SafeToSleep001", "00:11:22:33:44:55");
        Activity main = host.launch(MainActivity.class);
        main.findViewById(R.id.button_page_music).performClick();
        ListView songs = main.findViewById(R.id.list_songs);
        assertEquals(1, songs.getAdapter().getCount());
        shadowOf(songs).performItemClick(0);
        assertTrue(MusicFragment.mediaPlayer.isPlaying());
        host.await(() -> mat.received.contains("A2DP 1"));

        ((AppApplication) host.app).onBabyStatusReceived(Util.babyStatusHandle("AA0800B5FF"));
        // A status frame handed straight to the application while music plays leaves wakeupAlarm
        // at 0, so that alarm is held back during playback.
        assertEquals(0, AlarmActivity.wakeupAlarm);

        ((Spinner) main.findViewById(R.id.spinner_timer)).setSelection(1);
        // Spinner position 1 sets a sleep timer that runs out within the 15 minutes idled next.
        // After that, playback stops, the timeout flag is set and A2DP 0 goes to the mat.
        host.settle();
        host.idleFor(15 * 60 * 1000);
        assertFalse(MusicFragment.mediaPlayer.isPlaying());
        assertTrue(MusicFragment.isMusicSleepTimeOut);
        host.await(() -> mat.received.contains("A2DP 0"));
    }

    @Test
    public void anAlarmPausesTheMusic() {
        PhoneMedia.addAudio("Lullaby", "Nana", "Night", "/sdcard/Music/lullaby.mp3", true);
        Activity main = host.launch(MainActivity.class);
        main.findViewById(R.id.button_page_music).performClick();
        shadowOf((ListView) main.findViewById(R.id.list_songs)).performItemClick(0);
        ((AppApplication) host.app).onBabyStatusReceived(Util.babyStatusHandle("AA0400B5FF"));
        // No mat is connected here. The status frame alone raises the alarm screen within 20
        // seconds, and the test checks that the player is paused by then.
        host.idleFor(20 * 1000);
        assertTrue(host.top() instanceof AlarmActivity);
        assertFalse(MusicFragment.mediaPlayer.isPlaying());
    }
}
