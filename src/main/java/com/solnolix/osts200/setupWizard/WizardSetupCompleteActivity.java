/*
 * Final wizard page: it styles its labels, reapplies the theme on every resume, and on Go it saves
 * wizard completion in the database, sets the shared page-state fields and opens the main screen.
 * Back is disabled, so Go is the only way out.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.MainActivity;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.utils.FontUtil;

public class WizardSetupCompleteActivity extends Activity {
    private static final String TAG = " WizardSetupComplete";
    Button btnGo;
    LinearLayout pageBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_setup_complete);

        TextView labelTitle = (TextView) findViewById(R.id.label_title);
        FontUtil.setFont(WizardSetupCompleteActivity.this, labelTitle, FontUtil.FontType.BOLD, 26F);

        TextView label1 = (TextView) findViewById(R.id.label_1);
        FontUtil.setFont(WizardSetupCompleteActivity.this, label1, FontUtil.FontType.REGULAR, 22F);

        TextView label2 = (TextView) findViewById(R.id.label_2);
        FontUtil.setFont(WizardSetupCompleteActivity.this, label2, FontUtil.FontType.REGULAR, 22F);

        btnGo = (Button) findViewById(R.id.btn_go);
        btnGo.setOnClickListener(btnGoClickListener);
        FontUtil.setFont(WizardSetupCompleteActivity.this, btnGo, FontUtil.FontType.REGULAR, 22F);
        // Starts fully opaque (255 of 255); the Go click drops it to 128 as visible feedback.
        btnGo.getBackground().setAlpha(255);

        pageBackground = (LinearLayout) findViewById(R.id.page_background);
        Log.e("TEMPERATURE", "login, setup complete:" + AppApplication.getInstance().getTemperatureFormat());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplying the theme in onResume means a theme changed elsewhere shows when the user
        // returns here.
        updateTheme();
    }

    private void updateTheme() {
        Util.updateThemePage(this, pageBackground);
    }

    View.OnClickListener btnGoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.e(TAG, "MainActivity.fromWizard 2: " + MainActivity.fromWizard);
            // Setting completion to 1 makes WizardPageStartActivity route to the main or login
            // screen on later launches instead of the wizard.
            AppApplication.db.setWizardComplete(1);

            btnGo.getBackground().setAlpha(128);
            AppApplication.previousPage = AppApplication.initPage;

            // previousPage is initPageAccess for the "com.solnolix.osts200Access" package and initPage
            // for every other package.
            if (getPackageName().equals("com.solnolix.osts200Access")) {
                AppApplication.previousPage = AppApplication.initPageAccess;
            }
            // buttonState always starts at initPage, whichever package is running.
            AppApplication.buttonState = AppApplication.initPage;

            Intent mainIntent = new Intent(WizardSetupCompleteActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }
    };

    /**
     * Empty on purpose, so the system Back button does nothing on this page.
     */
    public void onBackPressed() {

    }
}
