/*
 * Shows a pop-up tip for a breathing alarm, picking the title and text from the alarm_type extra
 * the same way for slow, apnea and rapid alarms, with a do-not-show checkbox. Tapping the label
 * beside the box toggles it. The OK button saves the box state to shared preferences under a key
 * for each alarm family, then closes. Back presses are ignored, so OK is the only way to dismiss
 * the tip, and the theme for the rounded and rectangular layouts is reapplied on each resume.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.utils.SharedPrefUtils;

public class RapidSlowTip extends Activity {

    public static final String ALARM_TYPE = "alarm_type";
    String alarmType;
    private CheckBox checkbox;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_slow_tip);
        Util.makeWindowAlwaysActive(getWindow());

        context = this;

        String message = "";
        String title = "";

        TextView textViewTitle =  findViewById(R.id.title);
        TextView textViewContent =  findViewById(R.id.content);
        checkbox =  findViewById(R.id.checkbox);

        checkbox.setOnCheckedChangeListener(checkedChangeListener);

        findViewById(R.id.text_do_not_show_next_time).setOnClickListener(onDoNotShowClick);
        findViewById(R.id.btnOk).setOnClickListener(dismiss);

        // Read once here and reused by the OK handler, so the launching intent must carry it. An
        // unrecognised value leaves the title and content empty.
        alarmType = getIntent().getStringExtra(ALARM_TYPE);

        if(alarmType.equalsIgnoreCase("slowBreathAlarm") || alarmType.equalsIgnoreCase("apneaAlarm")) {
            title = getResources().getString(R.string.slow_breathing_detected_title);
            message = getResources().getString(R.string.slow_breathing_detected_msg2);
        }
        else if(alarmType.equalsIgnoreCase("rapidBreathAlarm")) {
            title = getResources().getString(R.string.rapid_breathing_detected_title);
            message = getResources().getString(R.string.rapid_breathing_detected_msg2);

        }

        // SET TITLE AND CONTENT
        textViewTitle.setText(title);
        textViewContent.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTheme();
    }

    private void updateTheme() {
        LinearLayout layout_round_corner = (LinearLayout) findViewById(R.id.layout_round_corner);
        LinearLayout layout_rectangle_corner = (LinearLayout) findViewById(R.id.layout_rectangle_corner);
        Util.updateThemePopup(layout_round_corner, layout_rectangle_corner);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only logs the negated state; the choice is not saved until OK is pressed.
            Log.e("RapidSlowTip", String.valueOf(!isChecked));
        }
    };

    // SAVE THE DO-NOT-SHOW CHOICE AND CLOSE THE TIP
    View.OnClickListener dismiss = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Rapid alarms store the choice under rapid_show_tip, while slow and apnea alarms
            // share slow_show_tip, so the two families remember it separately. Any other type
            // saves nothing but still closes.
            if(alarmType.equalsIgnoreCase("rapidBreathAlarm"))
            {
                SharedPrefUtils.saveData(RapidSlowTip.this, "rapid_show_tip", checkbox.isChecked());
            }
            else if(alarmType.equalsIgnoreCase("slowBreathAlarm") || alarmType.equalsIgnoreCase("apneaAlarm"))
            {
                SharedPrefUtils.saveData(RapidSlowTip.this, "slow_show_tip", checkbox.isChecked());
            }
            Log.e("RapidSlowTip", "finish : " + checkbox.isChecked());
            finish();
        }
    };

    View.OnClickListener onDoNotShowClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Lets the text label act as part of the checkbox; setChecked also fires the
            // checked-change listener above.
            checkbox.setChecked(!checkbox.isChecked());
        }
    };
}
