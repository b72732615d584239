/*
 * Lets the user pick the end of the daytime window and saves it only if it comes after the start
 * time passed in by the caller. onCreate reads the start from the "start_time" extra, seeds the
 * picker from the application's current end time and wires the listeners. All times are minutes
 * since midnight. The picker listener keeps tempDaytimeEnd current, and the Done handler compares
 * it with tempDaytimeStart. It then either shows the inline error panel or stores the end time and
 * opens the custom daytime page. The back key does nothing.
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

public class WizardEndtimeActivity extends Activity {
    public final String TAG = "WizardEndtimeActivity";

    /**
     * Start of the day window in minutes since midnight, parsed once from the launching intent and
     * not changed afterwards.
     */
    int tempDaytimeStart;
    /**
     * End of the window in minutes since midnight: seeded in onCreate and overwritten on each
     * picker change, so 19:30 is held as 19 * 60 + 30 = 1170.
     */
    int tempDaytimeEnd;

    LinearLayout layoutError;

    TimePicker.OnTimeChangedListener timePickerEndTimeChangedListener =
            new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(
                        TimePicker timePicker, int hourOfDay, int minute) {

                    // Converting to minutes lets both times be compared as plain ints in the Done
                    // handler.
                    tempDaytimeEnd = hourOfDay * 60 + minute;
                }
            };

    View.OnClickListener btnDoneEndTimeClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Equal times are rejected too: start 1170 and end 1170 shows the error. A
                    // window across midnight, such as start 1320 (22:00) and end 360 (06:00), is
                    // also rejected.
                    if (tempDaytimeEnd <= tempDaytimeStart) {
                        // End time is smaller or equal to start time. Illogical, show error message
                        layoutError.setVisibility(View.VISIBLE);

                        // The font and OK listener are set up again on every failed Done press,
                        // not once in onCreate.
                        TextView labelErrorMsg = (TextView)findViewById(R.id.label_error_message);
                        FontUtil.setFont(WizardEndtimeActivity.this,
                                labelErrorMsg, FontUtil.FontType.REGULAR, 21, "#000000");
                        Button btn = (Button)findViewById(R.id.btn_error_ok);
                        FontUtil.setFont(WizardEndtimeActivity.this, btn, FontUtil.FontType.REGULAR, 21);
                        btn.setOnClickListener(btnErrorOkClickListener);
                    } else {
                        // Save parameters
                        AppApplication.db.setDayTimeEnd(tempDaytimeEnd);

                        // Move to next page
                        Intent i = new Intent(WizardEndtimeActivity.this, WizardCustomDaytimeActivity.class);
                        startActivity(i);
                    }
                }
            };

    View.OnClickListener btnErrorOkClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // INVISIBLE hides the panel but keeps its space in the layout.
                    layoutError.setVisibility(View.INVISIBLE);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_endtime);

        Intent intent = getIntent();
        String strDaytimeStart = intent.getStringExtra("start_time");
        // The extra must be a decimal integer string; if it is missing, Integer.parseInt(null)
        // throws NumberFormatException and the page fails to open.
        tempDaytimeStart = Integer.parseInt(strDaytimeStart);

        TextView labelTitle = (TextView)findViewById(R.id.label_title);
        FontUtil.setFont(this, labelTitle, FontUtil.FontType.BOLD, 26);
        TextView labelInstruction = (TextView)findViewById(R.id.label_1);
        FontUtil.setFont(this, labelInstruction, FontUtil.FontType.REGULAR, 22);

        tempDaytimeEnd = AppApplication.getInstance().getDayTimeEnd();

        TimePicker timePickerEndTime = (TimePicker) findViewById(R.id.timePicker_end_time);
        timePickerEndTime.setCurrentHour(tempDaytimeEnd / 60);
        timePickerEndTime.setCurrentMinute(tempDaytimeEnd % 60);
        timePickerEndTime.setOnTimeChangedListener(timePickerEndTimeChangedListener);

        Button btnDoneEndTime = (Button)findViewById(R.id.btn_done_end_time);
        btnDoneEndTime.setOnClickListener(btnDoneEndTimeClickListener);

        layoutError = (LinearLayout)findViewById(R.id.layout_error_message);
        // The error panel starts hidden and is shown only by a rejected Done press.
        layoutError.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The theme is applied again on every resume, not only when the page is created.
        updateTheme();
    }

    @Override
    public void onBackPressed() {
        // Do not allow back button
    }

    private void updateTheme() {
        LinearLayout roundedCornerLayout = (LinearLayout)findViewById(R.id.layout_round_corner);
        LinearLayout rectangularLayout = (LinearLayout)findViewById(R.id.layout_rectangle_corner);

        Util.updateThemePopup(roundedCornerLayout, rectangularLayout);
    }
}
