/*
 * First wizard page. It resets the temperature unit, deletes stored photos when no baby photo is
 * set, and gates the Next button on a privacy policy checkbox unless the launching intent carries
 * ARG_EXTRA. Next opens WizardPage2Activity when the agreement block is hidden or the box is
 * checked; otherwise it turns the hint text red. Tapping the agreement row toggles the box, and
 * the privacy label uses Util's shared click listener. The back key does nothing.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.utils.FileUtil;
import com.solnolix.osts200.utils.FontUtil;

public class WizardPage1Activity extends Activity {
    /**
     * Only the extra's presence is checked; its value is never read.
     */
    public static final String ARG_EXTRA = "ARG_EXTRA";
    public static final String TAG = "WizardPage1Activity";

    private LinearLayout llPrivacyPolicy;
    private TextView tvPrivacyPolicyHint;
    private CheckBox checkbox;

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only logs the new state; the Next handler reads isChecked() itself.
            Log.e("checkedChangeListener", String.valueOf(isChecked));
        }
    };

    View.OnClickListener onAgreePrivacyPolicyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping anywhere on the agreement row flips the box, which also fires the change
            // listener above.
            checkbox.setChecked(!checkbox.isChecked());
        }
    };

    View.OnClickListener btnNextClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE means the agreement block was hidden because of ARG_EXTRA, so no check
                    // is required.
                    if (llPrivacyPolicy.getVisibility() == View.GONE || checkbox.isChecked()) {
                        // Move to next page
                        Intent i = new Intent(WizardPage1Activity.this, WizardPage2Activity.class);
                        startActivity(i);
                    } else {
                        // Nothing in this class turns the hint back from red, even after the box
                        // is checked.
                        tvPrivacyPolicyHint.setTextColor(getResources().getColor(R.color.red));
                    }

                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_page1);

        TextView labelTitle = (TextView)findViewById(R.id.label_title);
        FontUtil.setFont(this, labelTitle, FontUtil.FontType.BOLD, 26);
        TextView labelInstruction1 = (TextView)findViewById(R.id.label_1);
        FontUtil.setFont(this, labelInstruction1, FontUtil.FontType.REGULAR, 22);
        TextView labelInstruction2 = (TextView)findViewById(R.id.label_2);
        FontUtil.setFont(this, labelInstruction2, FontUtil.FontType.REGULAR, 22);

        Button btn = (Button)findViewById(R.id.btn_next);
        btn.setOnClickListener(btnNextClickListener);

        // Reset temperature unit
        AppApplication.db.setTemperatureFormat(-1, this);

        // Remove any old baby photos
        if (AppApplication.getInstance().getBabyPhoto() == 0) {
            // Runs on every creation of this page when getBabyPhoto() returns 0.
            FileUtil.deletePhotos(this);
        }

        llPrivacyPolicy = (LinearLayout) findViewById(R.id.llPrivacyPolicy);
        checkbox = (CheckBox)findViewById(R.id.cbPrivacyPolicy);
        checkbox.setOnCheckedChangeListener(checkedChangeListener);
        tvPrivacyPolicyHint = (TextView)findViewById(R.id.tvPrivacyPolicyHint);

        findViewById(R.id.rlPPAgreement).setOnClickListener(onAgreePrivacyPolicyClick);
        findViewById(R.id.label_privacy).setOnClickListener(Util.onPrivacyPolicyClickListener);

        // Checked after all views are wired, so the block is hidden before the user can interact
        // with it.
        if (getIntent().hasExtra(ARG_EXTRA)) {
            // Hide the privacy policy agreement when the extra is present
            llPrivacyPolicy.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // Do not allow back button
        // Setup wizard is just for mandatory setup screens. It should not be allowed to go back.
    }
}
