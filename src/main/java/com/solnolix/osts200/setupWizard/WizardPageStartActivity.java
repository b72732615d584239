/*
 * Launch screen that gates entry to the app on runtime permissions and a version check, then
 * routes to the wizard, the login screen or the main screen. onResume registers a "GET_VERSION"
 * receiver and checks permissions. If all are granted, getVersion either routes at once (when
 * already initialized) or asks CloudUtil for the server version. The receiver marks the app
 * initialized, compares versions and either blocks with a new-version alert or calls startApp. A
 * refused permission brings up a dialog whose dismissal asks again, so the flow cannot go on until
 * every permission is granted.
 */
package com.solnolix.osts200.setupWizard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.MainActivity;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.cloud.CloudLoginActivity;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

public class WizardPageStartActivity extends Activity {

    public static final String TAG = "WizardPageStartActivity";

    /**
     * Built once in onCreate and reused for every permission request, including the repeat from
     * the error dialog.
     */
    private String[] permissionList;

    AppApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_activity);

        app = AppApplication.getInstance();
        // Cleared each time this launch screen is created.
        AppApplication.factoryReset = false;

        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // WRITE_EXTERNAL_STORAGE is requested only below Android 10; isGrantedPermission
            // reports it as granted from API 29 on, so the all-granted check can still pass there.
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionList = permissions.toArray(new String[0]);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        // API 33 and above needs an explicit export flag when registering; RECEIVER_NOT_EXPORTED
        // takes only this app's "GET_VERSION" broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, new IntentFilter("GET_VERSION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("GET_VERSION"));
        }

        Log.e("PM", Build.VERSION.SDK_INT + ", 23");
        if(Build.VERSION.SDK_INT >= 23) {
            int permission1 = isGrantedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int permission2 = isGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permission3 = isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission4 = isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            Log.e("PM", permission1 + " " + permission3 + " " + permission4);
            // All four must be granted to go on; on API 29+ permission3 is always granted by
            // isGrantedPermission.
            if (permission1 == PackageManager.PERMISSION_GRANTED &&
                    permission2 == PackageManager.PERMISSION_GRANTED &&
                    permission3 == PackageManager.PERMISSION_GRANTED &&
                    permission4 == PackageManager.PERMISSION_GRANTED) {
                getVersion();
            }
            else {
                // Request code 1 matches the only case handled in onRequestPermissionsResult.
                requestPermissions(permissionList, 1);
            }
        }
        else {
            getVersion();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Permissions are re-read from the system here instead of trusting grantResults,
                // and the same four must be granted as in onResume.
                if (Build.VERSION.SDK_INT >= 23) {
                    int permission1 = isGrantedPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    int permission2 = isGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    int permission3 = isGrantedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permission4 = isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    Log.e("PM", permission1 + " " + permission3 + " " + permission4);
                    if (permission1 == PackageManager.PERMISSION_GRANTED &&
                            permission2 == PackageManager.PERMISSION_GRANTED &&
                            permission3 == PackageManager.PERMISSION_GRANTED &&
                            permission4 == PackageManager.PERMISSION_GRANTED) {
                        getVersion();
                    } else {
                        showRequestPermissions();
                    }
                }
                else {
                    getVersion();
                }
                break;
            }
        }
    }

    private void showRequestPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("The app requires the permission to run");
        builder.setPositiveButton(android.R.string.ok, null);
        // Dismissing the dialog by OK or by any other means asks for the permissions again, so a
        // refusal keeps looping until everything is granted.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(permissionList, 1);
                }
            }
        });
        builder.show();
    }

    private void getVersion() {
        // initialized is set by the version receiver, so later resumes skip the network request
        // and route immediately.
        if(AppApplication.initialized) {
            startApp();
        }
        else {
            // The result comes back as a "GET_VERSION" broadcast, handled by broadcastReceiver
            // while this screen is resumed.
            CloudUtil.getInstance(this).getVersion();
        }
    }

    private void startApp() {
        // The package "com.solnolix.osts200" is routed below; the Access app goes on watching with
        // its stored access login (wizardComplete 1), and to its cloud login without one.
        if (getPackageName().equalsIgnoreCase("com.solnolix.osts200")) {
            Log.e(TAG, "package sts200");
            boolean appUpdateState = isAppUpdated();
            // After an update, UpgradedActivity is shown and the stored version is not refreshed,
            // so this branch keeps firing until saveVersionName runs on a later pass.
            if (appUpdateState == true) {
                startActivity(new Intent(WizardPageStartActivity.this, UpgradedActivity.class));
                return;
            } else {
                Util.saveVersionName(this);
            }

            if (app.getWizardComplete() == 1) {
                AppApplication application = AppApplication.getInstance();
                // A finished wizard with no main account id goes to cloud login unless login was
                // skipped; fromWizard is false on both paths because setup is already done.
                if (application.getMainAccountId().length() == 0 && MainActivity.skipLogin == false) {
                    Log.e(TAG, "package sts200 CloudLoginActivity");
                    MainActivity.fromWizard = false;
                    startActivity(new Intent(WizardPageStartActivity.this, CloudLoginActivity.class));
                } else {
                    Log.e(TAG, "package sts200 MainActivity");
                    Log.e(TAG,"getMainAccountId sts200 MainActivity"+application.getMainAccountId()+"isSkipLogin"+MainActivity.skipLogin+"wzComplete"+application.getWizardComplete()+"babyName"+application.getBabyName()+"babyPhoto"+application.getBabyPhoto()+"meta"+application.getMacAddress());
                    MainActivity.fromWizard = false;
                    startActivity(new Intent(WizardPageStartActivity.this, MainActivity.class));
                }
            } else {
                // An unfinished wizard starts from page 1 with fromWizard set.
                MainActivity.fromWizard = true;
                startActivity(new Intent(WizardPageStartActivity.this, WizardPage1Activity.class));
            }
        } else {
            startActivity(new Intent(WizardPageStartActivity.this,
                    app.getWizardComplete() == 1 ? MainActivity.class : CloudLoginActivity.class));
        }
    }

    /**
     * Returns false for a stored empty string, a stored version equal to the installed one, or,
     * with nothing stored, an install never updated (first install time equals last update time).
     * For example, stored "2.0.1" with installed "2.1.0" returns true. Any exception also returns
     * false.
     */
    public boolean isAppUpdated() {
        try {
            String validVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            String previousVersionName = SharedPrefUtils.getStringData(WizardPageStartActivity.this, "STS_SHARED_PREFERENCES_PREVIOUS_VERSION");

            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;

            if(previousVersionName != null) {
                if(previousVersionName.equals("")) {
                    return false;
                }
                if(previousVersionName.equals(validVersionName)) {
                    return false;
                }
            }
            else {
                if(firstInstallTime == lastUpdateTime) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onBackPressed() {

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the status is checked, so even a failed or unknown reply keeps later
            // resumes from asking the server again.
            AppApplication.initialized = true;
            // A missing extra reads as -1. Status 0 compares versions and NO_NETWORK starts the app
            // directly. Any other status leaves this screen waiting.
            int statusCode = intent.getIntExtra("statusCode", -1);
            if (statusCode == 0) {
                String response = intent.getStringExtra("version");
                Log.e("VERSION", "s : " + response);
                int compared = 0;
                try {
                    String validVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                    Log.e("VERSION", "a : " + validVersionName.substring(0, validVersionName.lastIndexOf('.')));
                    // Drops the last dotted segment and compares the rest part by part as numbers.
                    // For example, installed "2.1.4" becomes 2.1, and a server value of "2.2" then
                    // shows the new-version alert; installed "2.10.0" is newer than "2.9".
                    String[] validVersionCode = validVersionName.substring(0, validVersionName.lastIndexOf('.')).split("\\.");
                    String[] validVersionCodeB = response.split("\\.");
                    // Stops at the first differing part, and a missing part counts as 0; for
                    // example, a local "2.1" against a server "2.1.0" stays equal and starts the
                    // app.
                    for (int i = 0; compared == 0 && i < Math.max(validVersionCode.length, validVersionCodeB.length); i++) {
                        int part = i < validVersionCode.length ? Integer.parseInt(validVersionCode[i]) : 0;
                        int partB = i < validVersionCodeB.length ? Integer.parseInt(validVersionCodeB[i]) : 0;
                        compared = Integer.compare(part, partB);
                    }
                    // A negative result means the server version is higher. The alert's button
                    // closes this screen, so the app does not start; an equal or newer local
                    // version goes on to startApp.
                    if (compared < 0) {
                        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WizardPageStartActivity.this.finish();
                            }
                        };
                        Util.showAlertMessage(WizardPageStartActivity.this, getResources().getString(R.string.new_version_available))
                                .setOnClickListener(dialogOnClickListener);
                    }
                    else {
                        startApp();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else if(statusCode == CloudUtil.NO_NETWORK) {
                startApp();
            }
        }
    };

    /**
     * Returns a PackageManager grant constant. Below API 23, permissions are granted at install
     * time, so everything reports as granted.
     */
    private int isGrantedPermission(String permission) {
        if(Build.VERSION.SDK_INT >= 23) {
            if(Build.VERSION.SDK_INT >= 29) {
                // From API 29 on, WRITE_EXTERNAL_STORAGE is treated as granted without asking the
                // system.
                if(permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return PackageManager.PERMISSION_GRANTED;
                }
            }
            return checkSelfPermission(permission);
        }
        return PackageManager.PERMISSION_GRANTED;
    }
}
