/*
 * Drives the Bluetooth connection step of the setup wizard: depending on an intent flag and the
 * mat's current connection state, it either reports a lost link, starts a scan for nearby mats, or
 * skips ahead to the next page. A scan shows an overlay list. `connectReceiver` fills that list
 * from "deviceFound" broadcasts, and tapping an entry asks the shared mat object to connect. A
 * "matConnected" broadcast then sends the clock and alarm settings and moves on. Two layouts share
 * the screen: A is the normal view and B is the failure/retry view, toggled whenever Bluetooth is
 * off, nothing is found or the scan is cancelled. The receiver is registered only between onResume
 * and onPause, so broadcasts sent while the page is paused are not seen.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnolix.osts200.AlarmActivity;
import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.DeviceAdapter;
import com.solnolix.osts200.R;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.MatConnectionState;
import com.solnolix.sleepmat.matConnection.classic.BluetoothAppManager;

import java.util.ArrayList;
import java.util.List;

public class WizardPage4Activity extends Activity {
    private static final String TAG = "WizardPage4Activity";

    /**
     * layoutA is the normal page, layoutB is the retry page, and layoutAccessoryWindow is the
     * overlay that lists scanned devices.
     */
    LinearLayout layoutA, layoutB, layoutAccessoryWindow;
    static ProgressDialog progressDialog;
    /**
     * Set in onCreate and used by showDisconnect as a non-null guard before launching the alarm
     * screen.
     */
    Activity that;

    DeviceAdapter deviceAdapter;
    ListView listViewBluetoothList;
    /**
     * Backing list shared with deviceAdapter; it is cleared at each scan start and appended by
     * refreshDeviceList, and row positions index straight into it.
     */
    List<BluetoothDevice> deviceList = new ArrayList<>();

    View.OnClickListener btnNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts a fresh instance of this same page, whose onCreate runs the connection-state
            // check again.
            Intent wizardPage4Intent = new Intent(WizardPage4Activity.this, WizardPage4Activity.class);
            startActivity(wizardPage4Intent);
        }
    };

    View.OnClickListener btnConnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            connect();
        }
    };

    View.OnClickListener btnPrevBClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent backIntent = new Intent(WizardPage4Activity.this, WizardPage3Activity.class);
            startActivity(backIntent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_page4);
        that = this;

        TextView labelTitle = (TextView) findViewById(R.id.label_title);
        FontUtil.setFont(WizardPage4Activity.this, labelTitle, FontUtil.FontType.BOLD, 26F);

        TextView label1 = (TextView) findViewById(R.id.label_1);
        FontUtil.setFont(WizardPage4Activity.this, label1, FontUtil.FontType.REGULAR, 22F);

        TextView labelBTitle = (TextView) findViewById(R.id.label_title_b);
        FontUtil.setFont(WizardPage4Activity.this, labelBTitle, FontUtil.FontType.BOLD, 26F);

        TextView label1B = (TextView) findViewById(R.id.label_1b);
        FontUtil.setFont(WizardPage4Activity.this, label1B, FontUtil.FontType.REGULAR, 22F);

        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(btnNextClickListener);

        Button btnConnect = (Button) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(btnConnectClickListener);
        FontUtil.setFont(WizardPage4Activity.this, btnConnect, FontUtil.FontType.REGULAR, 22F);

        Button btnPrevB = (Button) findViewById(R.id.btn_prev_b);
        btnPrevB.setOnClickListener(btnPrevBClickListener);

        layoutA = (LinearLayout) findViewById(R.id.activity_wizard_page4);
        layoutB = (LinearLayout) findViewById(R.id.activity_wizard_page4b);

        layoutA.setVisibility(View.VISIBLE);
        layoutB.setVisibility(View.GONE);

        // The overlay must be set up before connect() or showDisconnect() run below, because both
        // use layoutAccessoryWindow or deviceAdapter.
        initAccessoryWindow();
        boolean showDisconnect = getIntent().getBooleanExtra("ShowDisconnect", false);
        if (showDisconnect) {
            Log.e(TAG, "zzzz1");
            showDisconnect();
        }
        else {
            // NOT_CONNECTED or CONNECTING starts a scan; any other state is taken as already
            // connected and goes straight to page 5.
            MatConnectionState connectionState = AppApplication.sleepMat.getConnectionState();
            if (connectionState == MatConnectionState.NOT_CONNECTED ||
                    connectionState == MatConnectionState.CONNECTING) {
                Log.e(TAG, "zzzz2");
                connect();
            }
            else {
                Log.e(TAG, "zzzz3");
                Intent expectingWizardIntent = new Intent(WizardPage4Activity.this, WizardPage5Activity.class);
                startActivity(expectingWizardIntent);
            }
        }
    }

    private void initAccessoryWindow() {
        layoutAccessoryWindow = (LinearLayout) findViewById(R.id.layout_accessory_window);
        // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is hidden.
        layoutAccessoryWindow.setVisibility(View.INVISIBLE);

        TextView textViewMessage = findViewById(R.id.text_select_accessory);
        FontUtil.setFont(WizardPage4Activity.this, textViewMessage, FontUtil.FontType.REGULAR, 20F, "#000000");
        textViewMessage.setTransformationMethod(null);
        textViewMessage.setText(getResources().getString(R.string.select_an_accessory));

        Button buttonCancel = findViewById(R.id.btn_cancel_accessory);
        FontUtil.setFont(WizardPage4Activity.this, buttonCancel, FontUtil.FontType.REGULAR, 20F, "#0000FF");
        buttonCancel.setTransformationMethod(null);
        buttonCancel.setText(getResources().getString(R.string.button_cancel));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops discovery and the mat session, then shows layout B so the user
                // can retry.
                AlarmActivity.disconnectedAlarmCount = 10;
                AppApplication.sleepMat.cancelDiscovery();
                AppApplication.sleepMat.stopSleepMat();
                layoutAccessoryWindow.setVisibility(View.INVISIBLE);

                layoutA.setVisibility(View.INVISIBLE);
                layoutB.setVisibility(View.VISIBLE);
            }
        });

        deviceAdapter = new DeviceAdapter(this, deviceList);
        listViewBluetoothList = findViewById(R.id.listView_bluetooth_list);
        listViewBluetoothList.setAdapter(deviceAdapter);
        listViewBluetoothList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped row, then asks the mat object to connect to that device;
                // success arrives later as a "matConnected" broadcast.
                deviceAdapter.setSelectedIndex(position);
                deviceAdapter.notifyDataSetChanged();
                BluetoothDevice device = deviceList.get(position);
                AppApplication.sleepMat.connectDevice(device);
            }
        });
    }

    public void showAccessoryWindow() {
        // Clearing the list and resetting the selection to -1 (no row) keeps devices from an
        // earlier scan out of the new one.
        deviceList.clear();
        deviceAdapter.setSelectedIndex(-1);
        deviceAdapter.notifyDataSetChanged();
        layoutAccessoryWindow.setVisibility(View.VISIBLE);
        // Swallow touches so the views behind the accessory window stay inactive
        layoutAccessoryWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Only proceeds when the Bluetooth adapter is on. The overlay is shown before the mat is
     * started in classic mode and discovery begins, so early "deviceFound" results land in an
     * empty, visible list.
     */
    private void connect() {
        if (BluetoothAppManager.getBluetoothManager(this.getApplicationContext()).isEnabled()) {
            AlarmActivity.disconnectedAlarmCount = -1;
            showAccessoryWindow();
            AppApplication.sleepMat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
            AppApplication.sleepMat.startDiscovery();
        }
        else {
            // With Bluetooth off, no scan is started; the retry layout is shown and a toast asks
            // the user to turn Bluetooth on.
            layoutA.setVisibility(View.GONE);
            layoutB.setVisibility(View.VISIBLE);
            Toast.makeText(WizardPage4Activity.this, getResources().getString(R.string.msg_on_bluetooth), Toast.LENGTH_SHORT).show();
        }
    }

    public void showDisconnect() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        layoutA.setVisibility(View.GONE);
        layoutB.setVisibility(View.VISIBLE);

        // Records when the link was lost before the alarm screen is opened with alarm_type
        // "linkLostAlarm".
        AlarmActivity.linkLostAlarmTime = System.currentTimeMillis();

        Log.e(TAG, "zzzz4");
        if (that != null) {
            Log.e(TAG, "zzzz5");
            AppApplication.sleepMat.requestSetAlarmClear();
            AlarmActivity.disconnectedAlarmCount = -1;
            Intent alarmIntent = new Intent(that, AlarmActivity.class);
            alarmIntent.putExtra("alarm_type", "linkLostAlarm");
            startActivity(alarmIntent);
        }
    }

    BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatch is by action string, and each action matches at most one of the three
            // branches.
            if (intent.getAction().equals("matConnected")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // After connecting, the mat receives the current date/time and an alarm
                // configuration with all four flags on. Page 5 opens after a 1000 ms delay on this
                // thread's Handler.
                AppApplication.sleepMat.requestSetCurrentDateTime();
                AppApplication.sleepMat.requestSetAlarmConfiguration(true, true, true, true);
                Log.e("TEMPERATURE", "AFTER MAT CONNECTED");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent expectingWizardIntent = new Intent(WizardPage4Activity.this, WizardPage5Activity.class);
                        startActivity(expectingWizardIntent);
                    }
                }, 1000);
            }

            if (intent.getAction().equals("deviceFound")) {
                BluetoothDevice device = intent.getParcelableExtra("device");
                // Only devices with a non-null name that contains the fixed fragment are listed;
                // unnamed devices are skipped.
                if (device.getName() != null && device.getName().contains("SafeToSleep")) {
                    refreshDeviceList(device);
                }
            }

            if (intent.getAction().equals("noDeviceFound")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // No matching device was found, so the retry layout replaces the normal one.
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.VISIBLE);
            }
        }
    };

    public void refreshDeviceList(BluetoothDevice device) {
        // contains() uses BluetoothDevice.equals, so a device reported twice in one scan appears
        // only once; the adapter is refreshed either way.
        if (deviceList.contains(device) == false) {
            deviceList.add(device);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("matConnected");
        iFilter.addAction("deviceFound");
        iFilter.addAction("noDeviceFound");
        // From API 33, a runtime-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(connectReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectReceiver, iFilter);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause drops the receiver, so it is never
        // registered twice.
        unregisterReceiver(connectReceiver);
    }
}
