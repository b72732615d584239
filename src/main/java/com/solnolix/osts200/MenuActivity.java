/*
 * Shows a menu screen with three buttons that close it, open settings, or go to the main screen,
 * and sets each button's label in the regular font at size 25. onCreate wires each button to its
 * listener and keeps the page background. onResume passes that background to the theme helper
 * every time the screen comes back to the front. Back presses are ignored, so the close button is
 * the only way out.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.settings.SettingsActivity;
import com.solnolix.osts200.utils.FontUtil;

public class MenuActivity extends Activity {

    Button buttonClose;
    Button buttonSettings;
    Button buttonHome;

    LinearLayout pageBackground;

    /**
     * Finishing the menu returns to whichever activity launched it.
     */
    View.OnClickListener buttonCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * The menu is not finished here, so leaving settings lands back on it, and onResume then
     * reapplies the theme.
     */
    View.OnClickListener buttonSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentSettings = new Intent(MenuActivity.this, SettingsActivity.class);
            startActivity(intentSettings);
        }
    };

    View.OnClickListener buttonHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentHome = new Intent(MenuActivity.this, MainActivity.class);
            // MainActivity receives the boolean extra EXTRA_SESSION set to true, and the menu
            // stays on the back stack underneath it.
            intentHome.putExtra("EXTRA_SESSION", true);
            startActivity(intentHome);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Util.makeWindowAlwaysActive(getWindow());

        buttonClose = (Button) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(buttonCloseClickListener);
        buttonSettings = (Button) findViewById(R.id.button_settings);
        buttonSettings.setOnClickListener(buttonSettingsClickListener);
        buttonHome = (Button) findViewById(R.id.button_home);
        buttonHome.setOnClickListener(buttonHomeClickListener);

        FontUtil.setFont(this, (TextView) findViewById(R.id.text_home_label), FontUtil.FontType.REGULAR, 25.0F);
        FontUtil.setFont(this, (TextView) findViewById(R.id.text_settings_label), FontUtil.FontType.REGULAR, 25.0F);
        FontUtil.setFont(this, (TextView) findViewById(R.id.text_close_label), FontUtil.FontType.REGULAR, 25.0F);

        // This must be looked up in onCreate because onResume, which always runs after onCreate,
        // reads it through updateTheme.
        pageBackground = (LinearLayout) findViewById(R.id.page_background);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTheme();
    }

    private void updateTheme() {
        Util.updateThemePage(this, pageBackground);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

}
