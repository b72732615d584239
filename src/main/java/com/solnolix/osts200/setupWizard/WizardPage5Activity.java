/*
 * Shows the wizard page that follows a successful mat connection: it styles its labels, sends Next
 * to the mat-naming page and Prev back to the connection page. Back is disabled, so the only way
 * off this page is one of the two buttons.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnolix.osts200.R;
import com.solnolix.osts200.utils.FontUtil;

public class WizardPage5Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_page5);

        TextView labelTitle = (TextView) findViewById(R.id.label_title);
        FontUtil.setFont(WizardPage5Activity.this, labelTitle, FontUtil.FontType.BOLD, 26F);

        TextView label1 = (TextView) findViewById(R.id.label_1);
        FontUtil.setFont(WizardPage5Activity.this, label1, FontUtil.FontType.REGULAR, 22F);

        TextView label2 = (TextView) findViewById(R.id.label_2);
        FontUtil.setFont(WizardPage5Activity.this, label2, FontUtil.FontType.REGULAR, 22F);

        Button btnPrev = (Button) findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(btnPrevClickListener);

        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(btnNextClickListener);
    }

    View.OnClickListener btnNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent wizardNameIntent = new Intent(WizardPage5Activity.this, WizardMatNameActivity.class);
            startActivity(wizardNameIntent);
        }
    };

    View.OnClickListener btnPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a new connection page, whose onCreate rechecks the mat state and, if the mat
            // is still connected, forwards straight back here.
            Intent backIntent = new Intent(WizardPage5Activity.this, WizardPage4Activity.class);
            startActivity(backIntent);
        }
    };

    /**
     * Empty on purpose, so the system Back button does nothing on this page.
     */
    public void onBackPressed() {

    }
}
