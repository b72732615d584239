/*
 * Shows the mat sensitivity settings and lets the user pick one of three levels. onCreate builds
 * the screen and checks the box for the level held by AppApplication. It then enables or dims the
 * three buttons based on the mat connection state and the package name. Each button's listener
 * moves the check to its own box and writes the level to DbHelper, and may pass it on to the mat
 * and the cloud. An info panel, built once by initInfo, opens over the page from the info button
 * and closes from its finish button, and the page and header theme is reapplied on every resume.
 */
package com.solnolix.osts200.settings;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.GestureListener;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.database.DbHelper;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.osts200.utils.FontUtil.FontType;
import com.solnolix.sleepmat.matConnection.MatConnectionState;

/**
 * Settings screen for the mat sensitivity level: 0 is Low, 1 is Medium, 2 is High. The three
 * buttons work only while a mat is connected, and never in the com.solnolix.osts200Access package.
 */
public class AdvancedActivity extends Activity {
    public static final String TAG = "AdvancedActivity";

    /**
     * Both are taken when the activity object is constructed, before onCreate runs; the click
     * listeners use db and app.
     */
    DbHelper db = DbHelper.getInstance(this);
    AppApplication app = AppApplication.getInstance();

    /**
     * Assigned near the end of onCreate, after the listeners are attached; clicks can only arrive
     * once onCreate has returned, so the listeners always see it set.
     */
    CloudUtil cloud;
    /**
     * Read once in onCreate and used only to choose the initially checked box; clicks do not
     * update it.
     */
    int sensitivityLevel;
    Button buttonLow, buttonMedium, buttonHigh;
    /**
     * Two fixed-alpha animations with fillAfter, so the alpha stays on the buttons after the
     * animation ends; alphaDown holds the buttons at 0.45 for the dimmed look.
     */
    AlphaAnimation alphaUp, alphaDown;
    LinearLayout layoutInfoAdvanced, pageBackground, titleBackground;
    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        Util.makeWindowAlwaysActive(getWindow());

        TextView headerText = (TextView)findViewById(R.id.textView_header_title);
        Util.setHeaderTextStyle(this, headerText, getResources().getString(R.string.advanced_s));

        Button buttonBack = (Button)findViewById(R.id.btn_back);
        Util.setBackButton(this, buttonBack);

        // Must run before the info button can be clicked, since showInfo relies on the panel and
        // the gesture detector it sets up.
        initInfo();
        final LinearLayout layout_sts200_settings = (LinearLayout)findViewById(R.id.layout_sts200_settings);
        final TextView label_sts200_settings = (TextView)findViewById(R.id.label_sts200_settings);
        FontUtil.setFont(this, label_sts200_settings, FontUtil.FontType.REGULAR, 23.0F);
        final Button btn_info = (Button)findViewById(R.id.btn_info);
        btn_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo();
            }
        });
        // The Access package hides the info button; every other package hides the settings section
        // and its label instead.
        if(getPackageName().equals("com.solnolix.osts200Access")) {
            btn_info.setVisibility(View.INVISIBLE);
        } else {
            layout_sts200_settings.setVisibility(View.GONE);
            label_sts200_settings.setVisibility(View.GONE);
        }
        TextView label_mat_sensitivity = (TextView)findViewById(R.id.text_mat_sensitivity);
        FontUtil.setFont(this, label_mat_sensitivity, FontType.REGULAR, 21.0F);
        TextView text_low = (TextView)findViewById(R.id.text_low);
        FontUtil.setFont(this, text_low, FontType.REGULAR, 20);
        TextView text_medium = (TextView)findViewById(R.id.text_medium);
        FontUtil.setFont(this, text_medium, FontType.REGULAR, 20);
        TextView text_high = (TextView)findViewById(R.id.text_high);
        FontUtil.setFont(this, text_high, FontType.REGULAR, 20);

        this.buttonLow = (Button)findViewById(R.id.btn_mat_sensitivity_low);
        this.buttonLow.setOnClickListener(this.btnLowClickListener);
        this.buttonMedium = (Button)findViewById(R.id.btn_mat_sensitivity_medium);
        this.buttonMedium.setOnClickListener(this.btnMediumClickListener);
        this.buttonHigh = (Button)findViewById(R.id.btn_mat_sensitivity_high);
        this.buttonHigh.setOnClickListener(this.btnHighClickListener);

        // Only one box is set active here, and any value other than Low or Medium falls to the
        // else branch, so a stored 7, for example, shows High as checked.
        this.sensitivityLevel = AppApplication.getInstance().getSensitivityLevel();
        Log.e(TAG, "sensitivity lve:" + this.sensitivityLevel);
        if (this.sensitivityLevel == Util.SENSITIVITY_LOW) {
            Util.setCheckboxStatus(this.buttonLow, Util.ALARM_ACTIVE_STATUS);
        } else if (this.sensitivityLevel == Util.SENSITIVITY_MEDIUM) {
            Util.setCheckboxStatus(this.buttonMedium, Util.ALARM_ACTIVE_STATUS);
        } else {
            Util.setCheckboxStatus(this.buttonHigh, Util.ALARM_ACTIVE_STATUS);
        }

        this.alphaUp = new AlphaAnimation(2f, 2f);
        this.alphaUp.setFillAfter(true);
        this.alphaDown = new AlphaAnimation(0.45f, 0.45f);
        this.alphaDown.setFillAfter(true);
        // The buttons are usable only while the shared mat exists and reports CONNECTED. Otherwise
        // they are disabled, dimmed to 0.45 alpha, and their labels get a translucent white.
        if(AppApplication.sleepMat != null && AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
            this.buttonLow.setEnabled(true);
            this.buttonMedium.setEnabled(true);
            this.buttonHigh.setEnabled(true);
            this.buttonLow.startAnimation(alphaUp);
            this.buttonMedium.startAnimation(alphaUp);
            this.buttonHigh.startAnimation(alphaUp);
            text_low.setTextColor(Color.WHITE);
            text_medium.setTextColor(Color.WHITE);
            text_high.setTextColor(Color.WHITE);
        } else {
            this.buttonLow.setEnabled(false);
            this.buttonMedium.setEnabled(false);
            this.buttonHigh.setEnabled(false);
            this.buttonLow.startAnimation(alphaDown);
            this.buttonMedium.startAnimation(alphaDown);
            this.buttonHigh.startAnimation(alphaDown);
            text_low.setTextColor(Color.parseColor("#55FFFFFF"));
            text_medium.setTextColor(Color.parseColor("#55FFFFFF"));
            text_high.setTextColor(Color.parseColor("#55FFFFFF"));
        }
        this.pageBackground = (LinearLayout) findViewById(R.id.page_background);
        this.titleBackground = (LinearLayout) findViewById(R.id.title_background);
        this.cloud = CloudUtil.getInstance(this);
        // Runs after the connection check so that, for the Access package, it overrides an enabled
        // state: the buttons stay disabled even with the mat connected.
        if (getPackageName().equals("com.solnolix.osts200Access")) {
            this.buttonLow.setEnabled(false);
            this.buttonMedium.setEnabled(false);
            this.buttonHigh.setEnabled(false);
            this.buttonLow.startAnimation(alphaDown);
            this.buttonMedium.startAnimation(alphaDown);
            this.buttonHigh.startAnimation(alphaDown);
            text_low.setTextColor(Color.parseColor("#55FFFFFF"));
            text_medium.setTextColor(Color.parseColor("#55FFFFFF"));
            text_high.setTextColor(Color.parseColor("#55FFFFFF"));
        }
    }
    /**
     * Leaving out the call to super swallows the system back key, so pressing it does nothing on
     * this screen.
     */
    @Override
    public void onBackPressed() {
        // disable back button
    }
    /**
     * Each listener keeps exactly one box checked and stores the level in db whether or not the
     * mat is online. It sends the level to the mat only while connected, and uploads it only for
     * the com.solnolix.osts200 package. That package check ignores case.
     */
    OnClickListener btnLowClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.setCheckboxStatus(buttonLow, Util.ALARM_ACTIVE_STATUS);
            Util.setCheckboxStatus(buttonMedium, Util.ALARM_INACTIVE_STATUS);
            Util.setCheckboxStatus(buttonHigh, Util.ALARM_INACTIVE_STATUS);

            // Stored before the mat send and the upload, so the choice is kept even when both of
            // those are skipped.
            db.setSensitivityLevel(Util.SENSITIVITY_LOW);
            if(AppApplication.sleepMat != null && AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                AppApplication.sleepMat.requestSetSensitivity(Util.SENSITIVITY_LOW);
            }
            // The upload takes parallel arrays of setting names and values; here each holds one
            // entry, matSensitivity paired with the chosen level.
            if(getPackageName().equalsIgnoreCase("com.solnolix.osts200")) {
                String[] matSettingItems = new String[1];
                int[] matSettingValues = new int[1];
                matSettingItems[0] = "matSensitivity";
                matSettingValues[0] = Util.SENSITIVITY_LOW;
                cloud.uploadMainSettingToCloud(app, matSettingItems, matSettingValues);
            }
        }
    };

    OnClickListener btnMediumClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.setCheckboxStatus(buttonMedium, Util.ALARM_ACTIVE_STATUS);
            Util.setCheckboxStatus(buttonLow, Util.ALARM_INACTIVE_STATUS);
            Util.setCheckboxStatus(buttonHigh, Util.ALARM_INACTIVE_STATUS);

            db.setSensitivityLevel(Util.SENSITIVITY_MEDIUM);
            if(AppApplication.sleepMat != null && AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                AppApplication.sleepMat.requestSetSensitivity(Util.SENSITIVITY_MEDIUM);
            }
            if(getPackageName().equalsIgnoreCase("com.solnolix.osts200")) {
                String[] matSettingItems = new String[1];
                int[] matSettingValues = new int[1];
                matSettingItems[0] = "matSensitivity";
                matSettingValues[0] = Util.SENSITIVITY_MEDIUM;
                cloud.uploadMainSettingToCloud(app, matSettingItems, matSettingValues);
            }
        }
    };

    OnClickListener btnHighClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.setCheckboxStatus(buttonHigh, Util.ALARM_ACTIVE_STATUS);
            Util.setCheckboxStatus(buttonLow, Util.ALARM_INACTIVE_STATUS);
            Util.setCheckboxStatus(buttonMedium, Util.ALARM_INACTIVE_STATUS);

            // Same order as the other two listeners: checkbox state, then database, then mat, then
            // cloud.
            db.setSensitivityLevel(Util.SENSITIVITY_HIGH);
            if(AppApplication.sleepMat != null && AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                AppApplication.sleepMat.requestSetSensitivity(Util.SENSITIVITY_HIGH);
            }
            if(getPackageName().equalsIgnoreCase("com.solnolix.osts200")) {
                String[] matSettingItems = new String[1];
                int[] matSettingValues = new int[1];
                matSettingItems[0] = "matSensitivity";
                matSettingValues[0] = Util.SENSITIVITY_HIGH;
                cloud.uploadMainSettingToCloud(app, matSettingItems, matSettingValues);
            }
        }
    };
    /**
     * Applies the current theme to the page and header containers found in onCreate; onResume
     * calls it, so the look is refreshed each time the screen returns to the front.
     */
    private void updateTheme(){
        Util.updateThemePage(this, pageBackground);
        Util.updateThemeHeaderDetails(this, titleBackground);

    }
    @Override
    protected void onResume() {
        super.onResume();

        updateTheme();
    }

    //Info Layouts
    private  void initInfo(){
        this.layoutInfoAdvanced = (LinearLayout)findViewById(R.id.layout_info_advanced);

        // The panel starts hidden and is shown only by showInfo.
        this.layoutInfoAdvanced.setVisibility(View.INVISIBLE);

        TextView text1 = (TextView)layoutInfoAdvanced.findViewById(R.id.label_1);
        text1.setText(Html.fromHtml(getResources().getString(R.string.info_advanced2)));

        TextView text1a = (TextView)layoutInfoAdvanced.findViewById(R.id.label_1a);
        text1a.setText(Html.fromHtml(getResources().getString(R.string.info_advanced)));

        // These lookups search inside the info panel, so they reach the panel's own labels with
        // these ids.
        FontUtil.setFont(this, (TextView) layoutInfoAdvanced.findViewById(R.id.text_low), FontUtil.FontType.REGULAR, 20);
        FontUtil.setFont(this, (TextView) layoutInfoAdvanced.findViewById(R.id.text_medium), FontUtil.FontType.REGULAR, 20);
        FontUtil.setFont(this, (TextView) layoutInfoAdvanced.findViewById(R.id.text_high), FontUtil.FontType.REGULAR, 20);

        ImageButton btnFinish = (ImageButton) layoutInfoAdvanced.findViewById(R.id.btn_info_finish);
        btnFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutInfoAdvanced.setVisibility(View.INVISIBLE);
            }
        });
        // Built once here and reused by the touch listener that showInfo installs on the panel.
        this.gestureDetector = new GestureDetector(this, new GestureListener(this.layoutInfoAdvanced));
    }


    private void showInfo(){

        this.layoutInfoAdvanced.setVisibility(View.VISIBLE);

        // A new listener is set on every show, replacing the previous one; returning the
        // detector's result marks a touch as handled only when the detector consumes it.
        this.layoutInfoAdvanced.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                return gestureDetector.onTouchEvent(event);
            }
        });

    }
}
