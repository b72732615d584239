/*
 * Shows the settings screen: three buttons each open another screen through openOnClick, and the
 * feeding-reminder switch stores its state through DbHelper and re-arms or cancels the repeating
 * alarm. The switch's starting state comes from AppApplication, while changes are written to the
 * database. onResume applies the theme again to the page and header layouts found in onCreate, so
 * a theme changed on another screen shows when the user comes back.
 */
package com.solnolix.osts200.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.database.DbHelper;
import com.solnolix.osts200.utils.FontUtil;

/**
 * The settings list: alerts, advanced (mat sensitivity) and the baby's birthday, and the feeding
 * reminder, whose alarm is armed here when it is turned on and cancelled when it is turned off.
 */
public class SettingsActivity extends Activity {
    DbHelper db = DbHelper.getInstance(this);
    LinearLayout pageBackground, titleBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Util.makeWindowAlwaysActive(getWindow());
        Util.setHeaderTextStyle(this, (TextView) findViewById(R.id.textView_header_title), getString(R.string.settings));
        Util.setBackButton(this, (Button) findViewById(R.id.btn_back));
        // INVISIBLE rather than GONE keeps the info button's space, so the header layout stays as
        // designed.
        findViewById(R.id.btn_info).setVisibility(View.INVISIBLE);

        openOnClick(R.id.button_alerts, AlertsAccessActivity.class);
        openOnClick(R.id.button_advanced, AdvancedActivity.class);
        openOnClick(R.id.button_birthday, BabyBirthdayActivity.class);

        Switch switchFeeding = (Switch) findViewById(R.id.switch_feeding_reminder);
        FontUtil.setFont(this, switchFeeding, FontUtil.FontType.REGULAR, 21F);
        // The switch is checked before its listener is attached, so showing the saved state
        // neither writes to the database nor touches the alarm.
        switchFeeding.setChecked(Util.intToBoolean(AppApplication.getInstance().getFeedingReminder()));
        switchFeeding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                db.setFeedingReminder(Util.booleanToInt(isChecked));
                AlarmManagerBroadcastReceiver alarm = AlarmManagerBroadcastReceiver.getInstance();
                // The alarm is always cancelled first, so turning the reminder on replaces any
                // existing alarm instead of adding a second one, and turning it off only cancels.
                alarm.cancelAlarm(SettingsActivity.this);
                if (isChecked) {
                    alarm.setRepeatingAlarm(SettingsActivity.this);
                }
            }
        });
        // Kept as fields because onResume themes them, and onCreate runs before the first
        // onResume.
        pageBackground = (LinearLayout) findViewById(R.id.page_background);
        titleBackground = (LinearLayout) findViewById(R.id.title_background);
    }

    private void openOnClick(int buttonId, final Class<? extends Activity> screen) {
        Button button = (Button) findViewById(buttonId);
        FontUtil.setFont(this, button, FontUtil.FontType.REGULAR, 21F);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, screen));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.updateThemePage(this, pageBackground);
        Util.updateThemeHeaderDetails(this, titleBackground);
    }
}
