/*
 * Picks the fragment shown in R.id.fragment_container from shared state:
 * AppApplication.previousPage, the mat's connection state and the package name decide the page in
 * showPage. The page buttons write previousPage and then call showPage, and onResume rebuilds the
 * page. The static methods act on current, the screen most recently created or resumed, so they
 * reach whichever MainActivity is live. The accessory list is backed by deviceList:
 * refreshDeviceList grows it, and a tap on a row asks the mat to connect to that device. In the
 * main app, onCreate also starts the foreground service.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnolix.osts200.music.MusicFragment;
import com.solnolix.osts200.status.StatusFragment;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.sleepmat.matConnection.MatConnectionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. Its status page shows ConnectFragment until the mat is connected and
 * StatusFragment from then on (the Access app always shows StatusFragment, which reads the cloud);
 * the main app's second page is the music player. It holds the download overlay, the accessory
 * window that lists the mats found, and the status info overlay.
 */
public class MainActivity extends Activity {
    /**
     * Page numbers stored in AppApplication.previousPage and buttonState; showPage tests only for
     * PAGE_MUSIC, so any other value leads to the status or connect page.
     */
    public static final int PAGE_STATUS = 1;
    public static final int PAGE_MUSIC = 2;

    /**
     * Static so other screens can show the overlay; onCreate and onResume both re-point it at the
     * live screen's view.
     */
    public static LoadingView loadingView;
    /**
     * Set by the login screen's skip button and cleared after a successful main-account login.
     */
    public static boolean skipLogin = false;
    /**
     * Consumed once in onCreate and then reset, so a later re-creation of this screen does not
     * load the mat data again.
     */
    public static boolean fromWizard = false;
    public static boolean isDownloadFromCloud = false;

    /**
     * Set in onCreate and again in onResume; every static method below dereferences it.
     */
    private static MainActivity current;

    LinearLayout layoutAccessoryWindow;
    LinearLayout layoutInfoStatus;
    DeviceAdapter deviceAdapter;
    /**
     * Backs deviceAdapter, so a row's position in the ListView is the index of its device here.
     */
    List<BluetoothDevice> deviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        current = this;
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The loading, info and accessory overlays all start hidden, and only their own buttons or
        // the static methods show or hide them.
        loadingView.setVisibility(View.INVISIBLE);

        layoutInfoStatus = (LinearLayout) findViewById(R.id.layout_info_status);
        layoutInfoStatus.setVisibility(View.INVISIBLE);
        ((ImageButton) layoutInfoStatus.findViewById(R.id.btn_info_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutInfoStatus.setVisibility(View.INVISIBLE);
            }
        });
        // Must run before showAccessoryWindow or refreshDeviceList is called, because it creates
        // deviceAdapter.
        initAccessoryWindow();

        Button buttonStatus = (Button) findViewById(R.id.button_page_status);
        Button buttonMusic = (Button) findViewById(R.id.button_page_music);
        // In the Access app the number stored for this button comes from
        // AppApplication.initPageAccess, but showPage still picks StatusFragment there because
        // isAccess() wins over the stored page.
        buttonStatus.setOnClickListener(pageClickListener(isAccess() ? AppApplication.initPageAccess : PAGE_STATUS));
        buttonMusic.setOnClickListener(pageClickListener(PAGE_MUSIC));
        if (isAccess()) {
            // The Access app has no music page and does not start the service.
            buttonMusic.setVisibility(View.GONE);
        } else {
            Intent service = new Intent(this, OnClearFromRecentService.class);
            // From API 26 a service started this way must be a foreground start;
            // OnClearFromRecentService calls startForeground in onStartCommand to meet that.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(service);
            } else {
                startService(service);
            }
        }
        // After the wizard the mat is already connected: its data loads as after a connection.
        if (fromWizard) {
            fromWizard = false;
            if (AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                Util.loadingData(this, AppApplication.sleepMat);
            }
        }
    }

    private boolean isAccess() {
        return getPackageName().equals(Util.PACKAGE_ACCESS);
    }

    private View.OnClickListener pageClickListener(final int page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.previousPage = page;
                AppApplication.buttonState = page;
                // With false, tapping the button of the page already shown keeps its fragment
                // instead of replacing it.
                showPage(false);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        // Re-fetched so the static points at this screen's view after another MainActivity may
        // have replaced it.
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // the status page stopped its wave when the screen paused: its fragment starts afresh
        showPage(true);
    }

    /** Shows the page that AppApplication.previousPage names, afresh or only if it isn't shown already. */
    void showPage(boolean afresh) {
        Class<? extends Fragment> page;
        // For example, previousPage == PAGE_MUSIC in the Access app fails this test, and the next
        // branch gives StatusFragment because isAccess() is true.
        if (AppApplication.previousPage == PAGE_MUSIC && !isAccess()) {
            page = MusicFragment.class;
        } else if (isAccess() || AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
            page = StatusFragment.class;
        } else {
            page = ConnectFragment.class;
        }
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Compares exact classes; afresh == true always replaces, even the same fragment class.
        if (!afresh && shown != null && shown.getClass() == page) return;
        try {
            // newInstance needs a public no-argument constructor. commitNow applies the
            // replacement at once, so the next findFragmentById already sees the new fragment, and
            // a reflection failure is rethrown unchecked.
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, page.newInstance()).commitNow();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void initAccessoryWindow() {
        layoutAccessoryWindow = (LinearLayout) findViewById(R.id.layout_accessory_window);
        layoutAccessoryWindow.setVisibility(View.INVISIBLE);
        TextView textViewMessage = (TextView) findViewById(R.id.text_select_accessory);
        FontUtil.setFont(this, textViewMessage, FontUtil.FontType.REGULAR, 20F, "#000000");
        textViewMessage.setText(getResources().getString(R.string.select_an_accessory));
        Button buttonCancel = (Button) findViewById(R.id.btn_cancel_accessory);
        FontUtil.setFont(this, buttonCancel, FontUtil.FontType.REGULAR, 20F, "#0000FF");
        buttonCancel.setText(getResources().getString(R.string.button_cancel));
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discovery is stopped as well as hidden, so no more devices are added while the
                // window is closed.
                AppApplication.sleepMat.cancelDiscovery();
                layoutAccessoryWindow.setVisibility(View.INVISIBLE);
            }
        });
        deviceAdapter = new DeviceAdapter(this, deviceList);
        ListView listView = (ListView) findViewById(R.id.listView_bluetooth_list);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected row is kept statically on DeviceAdapter and redrawn by the notify
                // call; the window stays open while the mat connects.
                DeviceAdapter.setSelectedIndex(position);
                deviceAdapter.notifyDataSetChanged();
                AppApplication.sleepMat.connectDevice(deviceList.get(position));
            }
        });
    }

    /** Opens the accessory window with an empty list; the mats found are added to it. */
    public static void showAccessoryWindow() {
        // Each opening starts with no devices and no selection (-1), so earlier results never
        // linger.
        current.deviceList.clear();
        DeviceAdapter.setSelectedIndex(-1);
        current.deviceAdapter.notifyDataSetChanged();
        current.layoutAccessoryWindow.setVisibility(View.VISIBLE);
        // Consuming every touch keeps taps from reaching the screen underneath while the window is
        // open.
        current.layoutAccessoryWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public static void refreshDeviceList(BluetoothDevice device) {
        // BluetoothDevice equality is by address, so a device reported again by discovery is
        // listed once; the list is refreshed in either case.
        if (!current.deviceList.contains(device)) {
            current.deviceList.add(device);
        }
        current.deviceAdapter.notifyDataSetChanged();
    }

    public static void showInfoStatus() {
        current.layoutInfoStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // the main screen is left through the menu
    }
}
