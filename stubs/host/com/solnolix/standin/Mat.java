/*
 * Stand-in for the sleep mat itself (a device that can't be had here). It answers the SDK
 * replacement (stubs/sdk) on the other end of the Bluetooth link, through Robolectric's Bluetooth
 * shadows. See README.md. The wire format, one text line per message, is written down at the top
 * of stubs/sdk/com/solnolix/sleepmat/SleepMat.java.
 *
 * While the phone discovers, the mat is reported found under its name ("SafeToSleep..."); it
 * accepts the link, answers every request and sends the status frames, temperatures and
 * breathscope values that its user gives it. Its day logs come from what it was given (statuses
 * and temperatures, by the minute they arrived) or from a file, one line per day and kind:
 * "<daysAgo> <SLEEP|SOUNDAVG|SOUNDPEAK|TEMP|BPM> <h:m:value>,<h:m:value>..." (SLEEP values are
 * SleepLogState names). A day with no data has one record at 0:00, as every day of a real mat.
 * Several mats can be in reach: each has its own device and link (DeviceSocketShadow).
 */
package com.solnolix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solnolix.sleepmat.SleepMat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mat {
    private static final String[] KINDS = {"SLEEP", "SOUNDAVG", "SOUNDPEAK", "TEMP", "BPM"};

    public final BluetoothDevice device;
    public String model = "STS200-A";
    public String mcuVersion = "1.0.3";
    /** Every line that the phone sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final Context context;
    private final String address;
    private final Map<Integer, Map<String, LinkedHashMap<String, String>>> logs = new HashMap<>();
    private final ConcurrentLinkedQueue<String> outbox = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private volatile boolean dropRequested;
    private boolean a2dp, scope;
    private int volume = 1, sensitivity = 1, celsius = 1;

    public Mat(Context context, String name, String address) {
        this.context = context;
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        Thread thread = new Thread(this::run, "Mat " + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Adds the day logs of a file (format above). */
    public Mat load(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath())) {
            String[] p = line.trim().split(" ");
            if (p.length < 3 || line.startsWith("#")) continue;
            for (String record : p[2].split(",")) {
                int cut = record.lastIndexOf(':');
                day(Integer.parseInt(p[0])).get(p[1]).put(record.substring(0, cut), record.substring(cut + 1));
            }
        }
        return this;
    }

    private synchronized Map<String, LinkedHashMap<String, String>> day(int daysAgo) {
        return logs.computeIfAbsent(daysAgo, d -> {
            Map<String, LinkedHashMap<String, String>> kinds = new HashMap<>();
            for (String kind : KINDS) kinds.put(kind, new LinkedHashMap<>());
            return kinds;
        });
    }

    private synchronized void record(String kind, String value) {
        Calendar now = Calendar.getInstance();
        day(0).get(kind).put(now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE), value);
    }

    /** Sends a status frame (ten hex characters) and keeps it in today's logs. */
    public void status(String frame) {
        int state = Integer.parseInt(frame.substring(2, 4), 16) & ~0x02;
        int breath = Integer.parseInt(frame.substring(4, 6), 16);
        String logState = state == 0x04 ? "BABY_ABSENCE" : state == 0x01 ? "BABY_MOVING"
                : state == 0x08 ? "BABY_CRYING" : state == 0 && breath > 0 && breath < 0x7f ? "BABY_SLEEPING" : "BABY_NONE_STATE";
        record("SLEEP", logState);
        if (logState.equals("BABY_SLEEPING")) record("BPM", String.valueOf(breath));
        outbox.add("STATUS " + frame);
    }

    /** Sends the room temperature (°C) and keeps it in today's logs. */
    public void temperature(float celsius) {
        record("TEMP", String.valueOf(Math.round(celsius)));
        outbox.add("TEMP " + celsius);
    }

    /** Sends breathscope values while the phone has the breathscope on. */
    public void breathscope(int... values) {
        for (int value : values) if (scope) outbox.add("SCOPE " + value);
    }

    /** Drops the Bluetooth link, as when the mat is turned off or out of range. */
    public void drop() {
        dropRequested = true;
    }

    public void stop() {
        running = false;
    }

    private void run() {
        Handler main = new Handler(Looper.getMainLooper());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean reported = false;
        BluetoothSocket socket = null;
        InputStream fromPhone = null;
        OutputStream toPhone = null;
        StringBuilder line = new StringBuilder();
        try {
            while (running) {
                if (adapter.isDiscovering() && !reported) {
                    reported = true;
                    main.post(() -> context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)));
                    main.postDelayed(() -> context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)), 100);
                } else if (!adapter.isDiscovering()) {
                    reported = false;
                }
                if (socket == null) {
                    socket = device.createRfcommSocketToServiceRecord(SleepMat.SPP);
                    fromPhone = shadowOf(socket).getOutputStreamSink();
                    toPhone = shadowOf(socket).getInputStreamFeeder();
                }
                if (socket.isConnected()) {
                    wasLinked = true;
                    if (dropRequested) {
                        toPhone.close();
                    } else {
                        exchange(fromPhone, toPhone, line);
                    }
                } else if (wasLinked) {
                    // the link ended: the next connection gets a new socket
                    DeviceSocketShadow.free(device);
                    socket = null;
                    wasLinked = false;
                    dropRequested = false;
                    outbox.clear();
                }
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            // the mat is off
        }
        DeviceSocketShadow.free(device);
    }

    private boolean wasLinked;

    private void exchange(InputStream fromPhone, OutputStream toPhone, StringBuilder line) throws IOException {
        for (String out; (out = outbox.poll()) != null; ) {
            toPhone.write((out + "\n").getBytes(StandardCharsets.UTF_8));
        }
        while (fromPhone.available() > 0) {
            char c = (char) fromPhone.read();
            if (c != '\n') {
                line.append(c);
                continue;
            }
            String request = line.toString();
            line.setLength(0);
            received.add(request);
            for (String answer : answer(request.split(" "))) {
                toPhone.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        toPhone.flush();
    }

    private List<String> answer(String[] p) {
        List<String> answers = new ArrayList<>();
        switch (p[0]) {
            case "MAC": answers.add("MAC " + address); break;
            case "MODEL": answers.add("MODEL " + model); break;
            case "MCU": answers.add("MCU " + mcuVersion); break;
            case "A2DP":
                a2dp = p[1].equals("1");
                answers.add("A2DP " + p[1]);
                answers.add(config());
                break;
            case "VOLUME": volume = Integer.parseInt(p[1]); answers.add(config()); break;
            case "SENSITIVITY": sensitivity = Integer.parseInt(p[1]); answers.add(config()); break;
            case "DEVICETYPE": answers.add(config()); break;
            case "CELSIUS": celsius = Integer.parseInt(p[1]); answers.add("BELLTEMP 1 " + celsius); break;
            case "ALARMCONFIG": answers.add("BELLTEMP " + p[1] + " " + celsius); break;
            case "SCOPE": scope = p[1].equals("1"); break;
            case "NAME": shadowOf(device).setName(p[1]); break;
            case "LOG": answers.add(logPacket(Integer.parseInt(p[1]), Integer.parseInt(p[2]))); break;
            default: break;
        }
        return answers;
    }

    private String config() {
        return "CONFIG " + (a2dp ? 1 : 0) + " " + volume + " " + sensitivity;
    }

    private synchronized String logPacket(int daysAgo, int packet) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String kind = KINDS[packet];
        Map<String, String> records = day(daysAgo).get(kind);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> r : records.entrySet()) {
            text.append(text.length() == 0 ? "" : ",").append(r.getKey()).append(':').append(r.getValue());
        }
        if (text.length() == 0) text.append("0:0:").append(kind.equals("SLEEP") ? "BABY_NONE_STATE" : "0");
        return "LOG " + daysAgo + " " + packet + " " + KINDS.length + " " + date.get(Calendar.YEAR) + " "
                + (date.get(Calendar.MONTH) + 1) + " " + date.get(Calendar.DAY_OF_MONTH) + " " + kind + " " + text;
    }
}
