/*
 * Reuses the end-time layout, with a new title and instruction, to pick the daytime start. The
 * picker is seeded from the start AppApplication already has. Every change is kept in
 * tempDaytimeStart as minutes since midnight. The done button writes that value to the database
 * and passes it on as a decimal string. The shared layout's error area is hidden on this page.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.utils.FontUtil;

/**
 * Wizard page for choosing the daytime start (minutes since midnight), handed to
 * WizardEndtimeActivity as its "start_time". It uses that page's layout.
 */
public class WizardStarttimeActivity extends Activity {
    /**
     * Holds hour * 60 + minute of the last picker change, or the stored start if the picker was
     * never touched; for example 7:30 is 450.
     */
    int tempDaytimeStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_endtime);
        TextView labelTitle = (TextView) findViewById(R.id.label_title);
        FontUtil.setFont(this, labelTitle, FontUtil.FontType.BOLD, 26);
        labelTitle.setText(R.string.daytime_start);
        TextView labelInstruction = (TextView) findViewById(R.id.label_1);
        FontUtil.setFont(this, labelInstruction, FontUtil.FontType.REGULAR, 22);
        labelInstruction.setText(R.string.msg_daytime_start);
        findViewById(R.id.layout_error_message).setVisibility(View.INVISIBLE);

        tempDaytimeStart = AppApplication.getInstance().getDayTimeStart();
        TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker_end_time);
        // Splits the minutes back into picker fields: 450 gives hour 450 / 60 = 7 and minute 450 %
        // 60 = 30.
        timePicker.setCurrentHour(tempDaytimeStart / 60);
        timePicker.setCurrentMinute(tempDaytimeStart % 60);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                tempDaytimeStart = hourOfDay * 60 + minute;
            }
        });
        ((Button) findViewById(R.id.btn_done_end_time)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the next page starts, so the database already holds the new start
                // when it opens. The "start_time" extra carries the same number as text, for
                // example "450".
                AppApplication.db.setDayTimeStart(tempDaytimeStart);
                Intent i = new Intent(WizardStarttimeActivity.this, WizardEndtimeActivity.class);
                i.putExtra("start_time", String.valueOf(tempDaytimeStart));
                startActivity(i);
            }
        });
        Util.updateThemePopup((LinearLayout) findViewById(R.id.layout_round_corner),
                (LinearLayout) findViewById(R.id.layout_rectangle_corner));
    }

    /**
     * Empty, without super: the back key is ignored on this page.
     */
    @Override
    public void onBackPressed() {
    }
}
