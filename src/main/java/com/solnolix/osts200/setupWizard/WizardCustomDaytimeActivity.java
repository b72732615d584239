/*
 * Displays the daytime range that AppApplication holds. When the screen is created, it marks the
 * database's daytime hours as custom. Next only opens the setup-complete page. Because the mark is
 * written in onCreate rather than on Next, it is stored even if Next is never pressed, and again
 * each time the activity is recreated.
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

/** Shows the chosen daytime, saves it as custom hours and goes on to the end of the wizard. */
public class WizardCustomDaytimeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_custom_daytime);
        FontUtil.setFont(this, (TextView) findViewById(R.id.label_title), FontUtil.FontType.BOLD, 26);
        FontUtil.setFont(this, (TextView) findViewById(R.id.label_1), FontUtil.FontType.REGULAR, 22);
        TextView textRange = (TextView) findViewById(R.id.text_time_range);
        FontUtil.setFont(this, textRange, FontUtil.FontType.REGULAR, 30);
        AppApplication app = AppApplication.getInstance();
        // Util.getTimeRange formats the start and end minute values read from AppApplication. The
        // text is set once and is not refreshed while the screen stays open.
        textRange.setText(Util.getTimeRange(app.getDayTimeStart(), app.getDayTimeEnd()));
        AppApplication.db.setDayTimeHours(Util.CUSTOM_DAYTIME_HOURS);
        ((Button) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WizardCustomDaytimeActivity.this, WizardSetupCompleteActivity.class));
            }
        });
    }

    /**
     * Empty override: the back key does nothing, so the wizard only moves forward from here.
     */
    @Override
    public void onBackPressed() {
    }
}
