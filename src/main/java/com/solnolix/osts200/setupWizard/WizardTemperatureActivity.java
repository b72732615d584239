/*
 * Offers Celsius and Fahrenheit buttons that share one listener factory. A tap stores the unit in
 * the database, tells the mat whether to use Celsius, and opens the daytime-start page. The
 * previous button reaches the mat-name page by starting it as a new activity, not by finishing
 * this one. The back key is disabled.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.utils.FontUtil;

/** Wizard page choosing °C or °F; the choice is saved, sent to the mat, and the daytime follows. */
public class WizardTemperatureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_temperature);
        FontUtil.setFont(this, (TextView) findViewById(R.id.label_title), FontUtil.FontType.BOLD, 26);
        FontUtil.setFont(this, (TextView) findViewById(R.id.label_1), FontUtil.FontType.REGULAR, 22);
        findViewById(R.id.btn_celsius).setOnClickListener(unitClickListener(Util.TEMP_UNIT_CELCIUS));
        findViewById(R.id.btn_fahrenheit).setOnClickListener(unitClickListener(Util.TEMP_UNIT_FAHRENHEIT));
        ((Button) findViewById(R.id.btn_prev)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WizardTemperatureActivity.this, WizardMatNameActivity.class));
            }
        });
    }

    /**
     * Builds the listener for one unit. The parameter is final so that the anonymous class can
     * capture it.
     */
    private View.OnClickListener unitClickListener(final int unit) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppApplication.db.setTemperatureFormat(unit, WizardTemperatureActivity.this);
                // The mat only receives a boolean, so any unit other than TEMP_UNIT_CELCIUS is
                // sent as not-Celsius.
                AppApplication.sleepMat.requestSetCelsius(unit == Util.TEMP_UNIT_CELCIUS);
                startActivity(new Intent(WizardTemperatureActivity.this, WizardStarttimeActivity.class));
            }
        };
    }

    /**
     * Empty override, so the back key leaves the user on this page.
     */
    @Override
    public void onBackPressed() {
    }
}
