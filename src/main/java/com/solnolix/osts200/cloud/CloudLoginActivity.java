/*
 * Sends the typed account and password through CloudUtil and waits for its LOGIN broadcast, which
 * loginReceiver hears only while the screen is resumed. A failed reply only shows the alert. A
 * successful one stores the session and the account in the database before goOn opens the next
 * screen and finishes this one. Skip leaves by the same goOn without any cloud call. isAlertShown
 * mirrors whether the alert is visible.
 */
package com.solnolix.osts200.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.MainActivity;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.setupWizard.WizardPage1Activity;
import com.solnolix.osts200.utils.FontUtil;

/**
 * Cloud login. The main app logs in with the main account (or skips the cloud); the Access app
 * logs in with an access account, which names the main account that it watches. A LOGIN_STATUS of
 * -97 or -99, or NETWORK_ERROR, says why the user was logged out, in the popup alert.
 */
public class CloudLoginActivity extends Activity {
    public static boolean isAlertShown = false;

    EditText editAccount;
    EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_login);
        TextView title = (TextView) findViewById(R.id.label_title);
        FontUtil.setFont(this, title, FontUtil.FontType.BOLD, 26);
        title.setText(isAccess() ? R.string.login_access : R.string.login_main);
        editAccount = (EditText) findViewById(R.id.edit_account);
        editPassword = (EditText) findViewById(R.id.edit_password);
        ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result does not come back here; it arrives later as the LOGIN broadcast
                // handled by loginReceiver.
                CloudUtil.getInstance(CloudLoginActivity.this).login(editAccount.getText().toString(),
                        editPassword.getText().toString());
            }
        });
        Button btnSkip = (Button) findViewById(R.id.btn_skip);
        // Only the main app can skip the cloud; the Access app needs an access login.
        btnSkip.setVisibility(isAccess() ? View.GONE : View.VISIBLE);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.skipLogin = true;
                goOn();
            }
        });

        String message = null;
        // With neither extra present, status 0 and false give no message, and showAlert then hides
        // the alert.
        int loginStatus = getIntent().getIntExtra("LOGIN_STATUS", 0);
        if (loginStatus == -97) {
            message = getString(R.string.msg_mat_of_another_account);
        } else if (loginStatus == -99) {
            message = getString(R.string.msg_logged_in_elsewhere);
        } else if (getIntent().getBooleanExtra("NETWORK_ERROR", false)) {
            message = getString(R.string.network_error);
        }
        showAlert(message);
    }

    private boolean isAccess() {
        return getPackageName().equals(Util.PACKAGE_ACCESS);
    }

    private void showAlert(String message) {
        // A null message still initializes the layout, with empty text, and hides it.
        Util.initializeAlertLayoutForWizardSetup(this, message == null ? "" : message)
                .setVisibility(message == null ? View.INVISIBLE : View.VISIBLE);
        isAlertShown = message != null;
    }

    /** The main screen, or the wizard while it isn't complete. */
    private void goOn() {
        // For example, the Access app always goes to MainActivity, and the main app goes to the
        // wizard while wizardComplete is anything other than 1.
        boolean wizard = !isAccess() && AppApplication.getInstance().getWizardComplete() != 1;
        MainActivity.fromWizard = wizard;
        startActivity(new Intent(this, wizard ? WizardPage1Activity.class : MainActivity.class));
        finish();
    }

    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply without statusCode reads as -1 and is handled as a failure.
            int statusCode = intent.getIntExtra("statusCode", -1);
            if (statusCode != 0) {
                // A reply without a message extra passes null, which hides the alert instead of
                // showing empty text.
                showAlert(statusCode == CloudUtil.NO_NETWORK ? getString(R.string.network_error)
                        : intent.getStringExtra("message"));
                return;
            }
            // The fields are read when the reply arrives, and these values are what gets stored.
            String account = editAccount.getText().toString();
            String password = editPassword.getText().toString();
            CloudUtil cloud = CloudUtil.getInstance(CloudLoginActivity.this);
            // Saved first, so every later CloudUtil request, starting with accessPropertyGet,
            // carries the new session.
            cloud.saveSession(intent.getStringExtra("session"));
            if (isAccess()) {
                String mainAccountId = intent.getStringExtra("mainAccountId");
                // The access login keeps the main account's id from the reply, leaves the main
                // credentials empty and stores its own credentials in the access slots.
                AppApplication.db.setCloudMainAcctInfo(mainAccountId, "", "", account, password);
                // set up until a failed status poll logs the access account out again
                AppApplication.db.setWizardComplete(1);
                // Its reply is a separate broadcast that this screen does not handle.
                cloud.accessPropertyGet(account, password, mainAccountId);
            } else {
                AppApplication.db.setCloudMainAcctInfo(intent.getStringExtra("id"), account, password, "", "");
                // CloudUtil passes object fields as JSON text, so the user object is parsed back
                // here before its name and email are read.
                JsonObject user = JsonParser.parseString(intent.getStringExtra("user")).getAsJsonObject();
                AppApplication.db.setMainAccountName(user.get("name").getAsString());
                AppApplication.db.setMainAccountEmail(user.get("email").getAsString());
                MainActivity.skipLogin = false;
            }
            goOn();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Replies that arrive while the screen is paused are not received here.
        registerReceiver(loginReceiver, new IntentFilter("LOGIN"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(loginReceiver);
    }

    @Override
    public void onBackPressed() {
        // the app is not used without logging in or skipping
    }
}
