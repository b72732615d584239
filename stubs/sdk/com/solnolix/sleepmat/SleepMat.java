/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md. It talks to the mat over Android's Bluetooth classic API: discovery
 * through BluetoothAdapter, then an RFCOMM socket that carries one text line per message:
 *
 * app to mat:  LOG <daysAgo> <packet> | A2DP <0|1> | MUTE <0|1> | VOLUME <n> | DEVICETYPE
 *              | TIME <y> <M> <d> <h> <m> <s> | SCOPE <0|1> | MAC | MCU | MODEL | ALARMCLEAR
 *              | ALARMCONFIG <0|1> x4 | CELSIUS <0|1> | NAME <text> | SENSITIVITY <n>
 * mat to app:  STATUS <ten hex characters> | TEMP <celsius> | SCOPE <value> | MAC <address>
 *              | MODEL <name> | MCU <version> | A2DP <0|1> | CONFIG <a2dp 0|1> <volume> <sensitivity>
 *              | BELLTEMP <slowBreathAlarm> <unit> | LOG <daysAgo> <packet> <count> <y> <M> <d> <kind>
 *                <h:m:value,...>  with kind SLEEP (value a SleepLogState name), SOUNDAVG, SOUNDPEAK,
 *                TEMP or BPM
 *
 * A day's log comes in packets, one asked for at a time; once all have arrived the day is handed
 * on as SoundLog, TemperatureLog and BPMLog, and last as SleepLog, which ends the day for the app.
 * Every callback runs on the main thread.
 */
package com.solnolix.sleepmat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.solnolix.sleepmat.matCommand.SleepMatDataInterface;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matConnection.SleepMatConnectionInterface;
import com.solnolix.sleepmat.matDataObject.BPMLog;
import com.solnolix.sleepmat.matDataObject.BPMLogRecord;
import com.solnolix.sleepmat.matDataObject.MatBabyStatus;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SleepLogRawCache;
import com.solnolix.sleepmat.matDataObject.SleepLogRecord;
import com.solnolix.sleepmat.matDataObject.SleepLogState;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.SoundLogRecord;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLogRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SleepMat {
    /** The serial port profile that the mat offers. */
    public static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static SleepMat sleepMat;

    public String brandName = "";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private SleepMatConnectionInterface connectionListener;
    private SleepMatDataInterface dataListener;
    private volatile MatConnectionState state = MatConnectionState.NOT_CONNECTED;
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private boolean discoveryRegistered;
    private int devicesFound;

    private int logDaysAgo, logPacket;
    private final Map<String, String[]> logParts = new HashMap<>();

    private SleepMat(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One instance per application. */
    public static synchronized SleepMat getSleepMat(Context context) {
        if (sleepMat == null || sleepMat.context != context.getApplicationContext()) sleepMat = new SleepMat(context);
        return sleepMat;
    }

    public void setConnectionListener(SleepMatConnectionInterface listener) {
        connectionListener = listener;
    }

    public void setDataListener(SleepMatDataInterface listener) {
        dataListener = listener;
    }

    public String getSleepMatSDKVersion() {
        return "1.0.0";
    }

    public MatConnectionState getConnectionState() {
        return state;
    }

    /** Readies the classic (Bluetooth) mode: discovery results start reaching the listener. */
    public void startSleepMat(MatConnectionMode mode) {
        if (discoveryRegistered) return;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(discoveryReceiver, filter);
        discoveryRegistered = true;
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (connectionListener == null) return;
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                devicesFound++;
                connectionListener.deviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else {
                connectionListener.discoveryStopped();
                if (devicesFound == 0) connectionListener.noDeviceFound();
            }
        }
    };

    public void startDiscovery() {
        devicesFound = 0;
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public void cancelDiscovery() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /** Opens the RFCOMM link off the main thread; matConnected or matConnectionFailed follows. */
    public void connectDevice(final BluetoothDevice device) {
        cancelDiscovery();
        state = MatConnectionState.CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP);
                    s.connect();
                    out = s.getOutputStream();
                    socket = s;
                } catch (IOException e) {
                    final String reason = String.valueOf(e.getMessage());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            state = MatConnectionState.NOT_CONNECTED;
                            connectionListener.matConnectionFailed(reason);
                        }
                    });
                    return;
                }
                final BluetoothSocket link = s;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (socket != link) return;
                        state = MatConnectionState.CONNECTED;
                        connectionListener.matConnected();
                        send("MAC");
                    }
                });
                read(link);
            }
        }, "SleepMat-link").start();
    }

    private void read(final BluetoothSocket link) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                final String[] part = line.trim().split(" ");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == link) receive(part);
                    }
                });
            }
        } catch (IOException e) {
            // the link dropped
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (socket == link) stopSleepMat();
            }
        });
    }

    /** Closes the link; a mat that was connected or connecting reports matDisconnected once. */
    public void stopSleepMat() {
        BluetoothSocket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        if (state == MatConnectionState.NOT_CONNECTED) return;
        state = MatConnectionState.NOT_CONNECTED;
        main.post(new Runnable() {
            @Override
            public void run() {
                connectionListener.matDisconnected();
            }
        });
    }

    /** Sends one line over the link; false when there is no link. */
    private boolean send(final String line) {
        final OutputStream o = out;
        if (o == null) return false;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    o.flush();
                } catch (IOException e) {
                    // a dropped link is reported by the reading side
                }
            }
        });
        return true;
    }

    private static int bit(boolean b) {
        return b ? 1 : 0;
    }

    public void requestSleepLog(int daysAgo) {
        logDaysAgo = daysAgo;
        logPacket = 0;
        logParts.clear();
        rerequestSleepLogPacket();
    }

    /** Asks again for the log packet that is awaited; reported only when a link carried the request. */
    public void rerequestSleepLogPacket() {
        if (send("LOG " + logDaysAgo + " " + logPacket)) dataListener.onSleepLogPacketRequested();
    }

    public void requestA2DP(boolean on) {
        send("A2DP " + bit(on));
    }

    public void requestSetSpeakerMute(boolean mute) {
        send("MUTE " + bit(mute));
    }

    public void requestSetSpeakerVolume(int volume) {
        send("VOLUME " + volume);
    }

    public void requestSetDeviceTypeVersion() {
        send("DEVICETYPE");
    }

    public void requestSetCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        send("TIME " + c.get(Calendar.YEAR) + " " + (c.get(Calendar.MONTH) + 1) + " " + c.get(Calendar.DAY_OF_MONTH)
                + " " + c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE) + " " + c.get(Calendar.SECOND));
    }

    public void requestBreathscope(boolean on) {
        send("SCOPE " + bit(on));
    }

    public void requestMatMcuVersion() {
        send("MCU");
    }

    public void requestSetAlarmConfiguration(boolean a, boolean b, boolean c, boolean d) {
        send("ALARMCONFIG " + bit(a) + " " + bit(b) + " " + bit(c) + " " + bit(d));
    }

    public void requestSetCelsius(boolean celsius) {
        send("CELSIUS " + bit(celsius));
    }

    public void requestModelName() {
        send("MODEL");
    }

    public void requestSetAlarmClear() {
        send("ALARMCLEAR");
    }

    public void requestChangeBluetoothName(String name) {
        send("NAME " + name);
    }

    public void requestSetSensitivity(int level) {
        send("SENSITIVITY " + level);
    }

    private void receive(String[] p) {
        SleepMatDataInterface d = dataListener;
        connectionListener.dataReceived(String.join(" ", p));
        switch (p[0]) {
            case "STATUS":
                d.onBabyStatusRawReceived(p[1]);
                d.onBabyStatusReceived(decode(p[1]));
                break;
            case "TEMP":
                d.onTemperatureReceived(Float.parseFloat(p[1]));
                break;
            case "SCOPE":
                d.onBreathScopeReceived(Integer.parseInt(p[1]));
                break;
            case "MAC":
                d.onMacAddressReceived(p[1]);
                break;
            case "MODEL":
                d.onSleepMatModelNameReceived(p[1]);
                break;
            case "MCU":
                d.onMatMcuVersionReceived(p[1]);
                break;
            case "A2DP":
                d.onA2DPStatusReceived("1".equals(p[1]));
                break;
            case "CONFIG":
                MatConfiguration config = new MatConfiguration();
                config.isA2dpOn = "1".equals(p[1]);
                config.matVolume = Integer.parseInt(p[2]);
                config.sensitivityLevel = Integer.parseInt(p[3]);
                d.onMatConfigurationReceived(config);
                break;
            case "BELLTEMP":
                d.onSleepMatBellTempConfigReceived(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                break;
            case "LOG":
                receiveLogPacket(p);
                break;
        }
    }

    private void receiveLogPacket(String[] p) {
        int daysAgo = Integer.parseInt(p[1]), packet = Integer.parseInt(p[2]), count = Integer.parseInt(p[3]);
        if (daysAgo != logDaysAgo || packet != logPacket) return;
        SleepLogRawCache.getInstance().sleepLogRaws.add(String.join(" ", p));
        logParts.put(p[7], p);
        dataListener.onSleepLogPacketReceived();
        if (++logPacket < count) {
            rerequestSleepLogPacket();
            return;
        }
        int y = Integer.parseInt(p[4]), m = Integer.parseInt(p[5]), day = Integer.parseInt(p[6]);
        SleepLog sleep = new SleepLog();
        SoundLog sound = new SoundLog();
        TemperatureLog temperature = new TemperatureLog();
        BPMLog bpm = new BPMLog();
        sleep.year = sound.year = temperature.year = bpm.year = y;
        sleep.month = sound.month = temperature.month = bpm.month = m;
        sleep.day = sound.day = temperature.day = bpm.day = day;
        for (String[] r : records("SLEEP")) {
            SleepLogRecord rec = new SleepLogRecord();
            rec.hour = Integer.parseInt(r[0]);
            rec.minute = Integer.parseInt(r[1]);
            rec.state = SleepLogState.valueOf(r[2]);
            sleep.sleepLogRecords.add(rec);
        }
        for (String kind : new String[] {"SOUNDAVG", "SOUNDPEAK"}) {
            for (String[] r : records(kind)) {
                SoundLogRecord rec = new SoundLogRecord();
                rec.hour = Integer.parseInt(r[0]);
                rec.minute = Integer.parseInt(r[1]);
                rec.sound = Integer.parseInt(r[2]);
                (kind.equals("SOUNDAVG") ? sound.soundAverage : sound.soundPeak).add(rec);
            }
        }
        for (String[] r : records("TEMP")) {
            TemperatureLogRecord rec = new TemperatureLogRecord();
            rec.hour = Integer.parseInt(r[0]);
            rec.minute = Integer.parseInt(r[1]);
            rec.temperature = Integer.parseInt(r[2]);
            temperature.temperatureLog.add(rec);
        }
        for (String[] r : records("BPM")) {
            BPMLogRecord rec = new BPMLogRecord();
            rec.hour = Integer.parseInt(r[0]);
            rec.minute = Integer.parseInt(r[1]);
            rec.bpm = Integer.parseInt(r[2]);
            bpm.bpm.add(rec);
        }
        dataListener.onSoundLogReceived(sound);
        dataListener.onTemperatureLogReceived(temperature);
        dataListener.onBPMLogReceived(bpm);
        dataListener.onSleepLogReceived(sleep);
    }

    private String[][] records(String kind) {
        String[] p = logParts.get(kind);
        if (p == null || p.length < 9) return new String[0][];
        String[] items = p[8].split(",");
        String[][] result = new String[items.length][];
        for (int i = 0; i < items.length; i++) result[i] = items[i].split(":");
        return result;
    }

    /**
     * Decodes a status frame: characters 2-3 are the state byte (bits 5-7 011 for an error, low
     * nibble its code; bit 1 low battery; bit 5 a breath-rate verdict), 4-5 the breath byte (0xff
     * initialising, 0x7f no baby, bit 7 indeterminate, else the rate), 6-7 the signal.
     */
    static MatStatus decode(String frame) {
        MatStatus s = new MatStatus();
        int state = Integer.parseInt(frame.substring(2, 4), 16);
        int breath = Integer.parseInt(frame.substring(4, 6), 16);
        int signal = Integer.parseInt(frame.substring(6, 8), 16);
        int[] bounds = {0xaa, 0xad, 0xb0, 0xb4, 0xc0};
        s.matRssi = 1;
        for (int b : bounds) if (signal >= b) s.matRssi++;
        if ((state & 0xe0) == 0x60 || (breath & 0xe0) == 0x70) {
            int code = state & 0x0f;
            if (code == 1 || code == 8) {
                s.matError = true;
                s.matErrorCode = code;
                s.babyStatus = MatBabyStatus.BABY_STATUS_ERROR;
            }
            return s;
        }
        s.matBatteryLow = (state & 0x02) != 0;
        int base = state & ~0x02;
        if (base == 0 && breath == 0xff) {
            s.matInit = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_INITIALIZEING;
        } else if (base == 0 && breath == 0x7f) {
            s.noBaby = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_NOBABY;
        } else if ((state & 0x80) != 0) {
            return s;
        } else if (base == 0x01) {
            s.babyMoving = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_MOVING;
        } else if (base == 0x04) {
            s.babyAbsence = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_ABSENCE;
        } else if (base == 0x08) {
            s.babyWakeUp = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_WAKEUP;
        } else if (base == 0x10) {
            s.babyApnea = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_APNEA;
        } else if (base == 0x14 || (breath & 0x80) != 0) {
            s.babyToggle = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_INDETERMINATE;
        } else if (base == 0 && breath == 0) {
            s.babyApneaAlarmCleared = true;
            s.babyStatus = MatBabyStatus.BABY_STATUS_APNEA_CLEARED;
        } else {
            boolean verdict = (state & 0x20) != 0;
            s.babyAbnormalRapidBreath = verdict && breath >= 80;
            s.babyAbnormalSlowBreath = verdict && breath > 0 && breath <= 10;
            s.babySleeping = !s.babyAbnormalRapidBreath && !s.babyAbnormalSlowBreath;
            s.babyStatus = s.babyAbnormalRapidBreath ? MatBabyStatus.BABY_STATUS_BR_RAPID
                    : s.babyAbnormalSlowBreath ? MatBabyStatus.BABY_STATUS_BR_SLOW : MatBabyStatus.BABY_STATUS_SLEEPING;
            s.babyBreathRate = breath;
        }
        return s;
    }
}
