/*
 * Shows the alert settings screen: four app alert toggles under a master app switch, plus the
 * stored state of one mat alert. Starting values come from AppApplication getters. Each user
 * change is written through DbHelper. When the package name matches the Access variant, the change
 * is also sent to the cloud as a single name/value pair. The master switch enables or dims the
 * four toggles through disableEnableAppAlerts. While the screen is resumed, a receiver for
 * "UPLOAD_ACCESS_SETTING" shows a network error layout for any upload status other than 0.
 */
package com.solnolix.osts200.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.database.DbHelper;
import com.solnolix.osts200.utils.FontUtil;

public class AlertsAccessActivity extends Activity{
	public static final String TAG = "AlertsAccessActivity";
	
	/**
	 * Receives every write made on this screen; the values shown at start are read from app
	 * instead.
	 */
	DbHelper db = DbHelper.getInstance(this);
	AppApplication app = AppApplication.getInstance();
	
	/**
	 * Alert flags are kept as ints and converted with Util.booleanToInt and Util.intToBoolean.
	 * Each one mirrors its button's shown state, and that value is what gets saved and uploaded.
	 */
	int appSlowBreath;
	int appRapidBreath;
	int appWakeup;
	int appAbsent;
	int appAlert;
	
	Button btnAppSlowBreath;
	Button btnAppRapidBreath;
	Button btnAppWakeUp;
	Button btnAppAbsent;
	
	TextView textAppSlowBreath;
	TextView textAppRapidBreath;
	TextView textAppWakeup;
	TextView textAppAbsent;
	
    AlphaAnimation alphaUp;
    AlphaAnimation alphaDown;
    
    Switch switchApp;
    
    RelativeLayout pageBackground;
	LinearLayout titleBackground;
	
	GestureDetector gestureDetector;
	
	CloudUtil cloud;
	
	/**
	 * Saves the master switch, then re-applies the enabled or dimmed state of the four toggles, so
	 * the toggles follow the switch right away.
	 */
	CompoundButton.OnCheckedChangeListener switchAppChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			db.setAppOfAlert(Util.booleanToInt(isChecked));
			disableEnableAppAlerts();
			
			// Cloud sync happens only in the Access package; otherwise the change stays local.
			if (getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
				String[] names = { "alertApp" };
				int[] values = { Util.booleanToInt(isChecked) };
				uploadToCloud(names, values);
			}
		}
	};
	
	View.OnClickListener btnAppSlowBreathClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// changeCheckboxStatus returns the button's new value. It replaces the field before
			// saving, so the database and the cloud get the value after the toggle, not the one
			// before it.
			appSlowBreath = Util.changeCheckboxStatus(btnAppSlowBreath, appSlowBreath);
			db.setSlowBreathAlarm(appSlowBreath);
			
			if (getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
				String[] names = { "alertSlowBreath" };
				int[] values = { appSlowBreath };
				uploadToCloud(names, values);
			}
		}
	};
	
	/**
	 * Same pattern as slow breath, stored by setRapidBreathAlarm and uploaded under
	 * "alertRapidBreath".
	 */
	View.OnClickListener btnAppRapidBreathClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			appRapidBreath = Util.changeCheckboxStatus(btnAppRapidBreath, appRapidBreath);
			db.setRapidBreathAlarm(appRapidBreath);
			
			if (getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
				String[] names = { "alertRapidBreath" };
				int[] values = { appRapidBreath };
				uploadToCloud(names, values);
			}

		}
	};

	/**
	 * Same pattern, stored by setWakeupAlarm and uploaded under "alertWakeUp".
	 */
	View.OnClickListener btnAppWakeUpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			appWakeup = Util.changeCheckboxStatus(btnAppWakeUp, appWakeup);
			db.setWakeupAlarm(appWakeup);

			if (getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
				String[] names = { "alertWakeUp" };
				int[] values = { appWakeup };
				uploadToCloud(names, values);
			}
		}

	};

	/**
	 * Same pattern, stored by setAbsenceAlarm and uploaded under "alertAbsent".
	 */
	View.OnClickListener btnAppAbsentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			appAbsent = Util.changeCheckboxStatus(btnAppAbsent, appAbsent);
			db.setAbsenceAlarm(appAbsent);
			
			if (getPackageName().equalsIgnoreCase("com.solnolix.osts200Access")) {
				String[] names = { "alertAbsent" };
				int[] values = { appAbsent };
				uploadToCloud(names, values);
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerts_access);
		Util.makeWindowAlwaysActive(getWindow());
		
		//Header
		TextView headerTitle = (TextView) findViewById(R.id.textView_header_title);
		Util.setHeaderTextStyle(this, headerTitle, getResources().getString(R.string.alerts_s));
		Util.setBackButton(this, (Button) findViewById(R.id.btn_back));
		findViewById(R.id.btn_info).setVisibility(View.INVISIBLE);
		
		//App
		FontUtil.setFont(this, (TextView) findViewById(R.id.text_app), FontUtil.FontType.REGULAR, 21F);
		textAppSlowBreath = (TextView) findViewById(R.id.text_app_slow_breath);
		FontUtil.setFont(this, textAppSlowBreath, FontUtil.FontType.REGULAR, 20F);
		textAppRapidBreath = (TextView) findViewById(R.id.text_app_rapid_breath);
		FontUtil.setFont(this, textAppRapidBreath, FontUtil.FontType.REGULAR, 20F);
		textAppWakeup = (TextView) findViewById(R.id.text_app_wakeup);
		FontUtil.setFont(this, textAppWakeup, FontUtil.FontType.REGULAR, 20F);
		textAppAbsent = (TextView) findViewById(R.id.text_app_absent);
		FontUtil.setFont(this, textAppAbsent, FontUtil.FontType.REGULAR, 20F);
		
		switchApp = (Switch) findViewById(R.id.switch_app);
		// The stored state is applied before the switch listener is attached further down, so
		// restoring it neither saves nor uploads.
		appAlert = app.getAppOffAlert();
		switchApp.setChecked(Util.intToBoolean(appAlert));
		
		//Slow Breath
		btnAppSlowBreath = (Button) findViewById(R.id.cb_app_slow_breath);
		btnAppSlowBreath.setOnClickListener(btnAppSlowBreathClickListener);
		appSlowBreath = app.getSlowBreathAlarm();
		Util.setCheckboxStatus(btnAppSlowBreath, appSlowBreath);
		
		//Rapid Breath
		btnAppRapidBreath = (Button) findViewById(R.id.cb_app_rapid_breath);
		btnAppRapidBreath.setOnClickListener(btnAppRapidBreathClickListener);
		appRapidBreath = app.getRapidBreathAlarm();
		Util.setCheckboxStatus(btnAppRapidBreath, appRapidBreath);
		
		//Wake Up
		btnAppWakeUp = (Button) findViewById(R.id.cb_app_wakeup);
		btnAppWakeUp.setOnClickListener(btnAppWakeUpClickListener);
		appWakeup = app.getWakeupAlarm();
		Util.setCheckboxStatus(btnAppWakeUp, appWakeup);
		
		//Absent
		btnAppAbsent = (Button) findViewById(R.id.cb_app_absent);
		btnAppAbsent.setOnClickListener(btnAppAbsentClickListener);
		appAbsent = app.getAbsenceAlarm();
		Util.setCheckboxStatus(btnAppAbsent, appAbsent);
		
		//MAT
		FontUtil.setFont(this, (TextView) findViewById(R.id.label_sts200_settings), FontUtil.FontType.REGULAR, 23F);
		FontUtil.setFont(this, (TextView) findViewById(R.id.text_mat), FontUtil.FontType.REGULAR, 21F);
		// The mat switch and button get no listeners here, so this screen only shows the stored
		// mat values.
		Switch switchMat = (Switch) findViewById(R.id.switch_mat);
		switchMat.setChecked(Util.intToBoolean(app.getMatOffAlert()));
		
		TextView textMatSlowBreath = (TextView) findViewById(R.id.text_slow_breath);
		FontUtil.setFont(this, textMatSlowBreath, FontUtil.FontType.REGULAR, 20F);
		Button btnMatSlowBreath = (Button) findViewById(R.id.cb_mat_slow_breath);
		Util.setCheckboxStatus(btnMatSlowBreath, app.getMatSlowBreathAlarm());
			
		//Background
		pageBackground = (RelativeLayout) findViewById(R.id.page_background);
		titleBackground = (LinearLayout) findViewById(R.id.title_background);
		
		//Graying out non-active features
        alphaUp = new AlphaAnimation(2, 2);
        // setFillAfter keeps each fixed alpha applied after the animation ends, so a toggle stays
        // dimmed or restored rather than snapping back.
        alphaUp.setFillAfter(true);
        alphaDown = new AlphaAnimation(0.45f, 0.45f); //A value <1 will make non-active features grayer
        alphaDown.setFillAfter(true);
        
        // The listener is attached only after all four buttons, labels and both animations exist,
        // because it calls disableEnableAppAlerts, which uses them all. The direct call that
        // follows applies the starting state.
        switchApp.setOnCheckedChangeListener(switchAppChangeListener);
        disableEnableAppAlerts();
		
        // uploadToCloud is the only user of cloud. Switch changes and clicks reach it only after
        // onCreate returns, by which point cloud is set.
        cloud = CloudUtil.getInstance(this);
        
		//App Access
		if (getPackageName().equals("com.solnolix.osts200Access")) {
			textMatSlowBreath.setTextColor(Color.parseColor("#55FFFFFF"));
			switchMat.setEnabled(false);
			btnMatSlowBreath.setEnabled(false);
			btnMatSlowBreath.setAnimation(alphaDown);
		}
	}
	
	/**
	 * Not calling super swallows the system back press, so this screen has to be closed by other
	 * controls.
	 */
	@Override
    public void onBackPressed() {
        //Disable Backbutton
    }
	
	//Gray out app
	private void disableEnableAppAlerts() {
		// Reads the live switch state rather than appAlert, which is set only in onCreate. For
		// example, when the switch is unchecked, all four buttons are disabled, alphaDown is
		// applied and the labels turn semi-transparent white.
		boolean isChecked = switchApp.isChecked();
		
		if (isChecked) {
			btnAppSlowBreath.setEnabled(true);
			btnAppRapidBreath.setEnabled(true);
			btnAppWakeUp.setEnabled(true);
			btnAppAbsent.setEnabled(true);
			
			//Animation
			btnAppSlowBreath.startAnimation(alphaUp);
			btnAppRapidBreath.startAnimation(alphaUp);
			btnAppWakeUp.startAnimation(alphaUp);
			btnAppAbsent.startAnimation(alphaUp);
			
			textAppSlowBreath.setTextColor(Color.WHITE);
			textAppRapidBreath.setTextColor(Color.WHITE);
			textAppWakeup.setTextColor(Color.WHITE);
			textAppAbsent.setTextColor(Color.WHITE);
		} else {
			btnAppSlowBreath.setEnabled(false);
			btnAppRapidBreath.setEnabled(false);
			btnAppWakeUp.setEnabled(false);
			btnAppAbsent.setEnabled(false);
			
			//Animation
			btnAppSlowBreath.startAnimation(alphaDown);
			btnAppRapidBreath.startAnimation(alphaDown);
			btnAppWakeUp.startAnimation(alphaDown);
			btnAppAbsent.startAnimation(alphaDown);
			
			//White shade with alpha value
			textAppSlowBreath.setTextColor(Color.parseColor("#55FFFFFF"));
			textAppRapidBreath.setTextColor(Color.parseColor("#55FFFFFF"));
			textAppWakeup.setTextColor(Color.parseColor("#55FFFFFF"));
			textAppAbsent.setTextColor(Color.parseColor("#55FFFFFF"));
		}
	}
	
	private void updateTheme() {
		//Background
		Util.updateThemePage(this, pageBackground);
		Util.updateThemeHeaderDetails(this, titleBackground);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a theme changed on another screen shows when the user returns.
		updateTheme();
		// Registered here and unregistered in onPause, so results that arrive while paused are
		// dropped. The two calls must stay paired, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(broadcastReceiver, new IntentFilter("UPLOAD_ACCESS_SETTING"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * Callers pass one-element arrays, and names and values match by index. The account, password
	 * and main account id are read from app on each call.
	 */
	private void uploadToCloud(String[] names, int[] values) {
		Log.e(TAG, "uploadToCloud!!!");
		cloud.uploadAccessSettings(app.getAccessAccount(), app.getAccessPassword(), app.getMainAccountId(), names, values);
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing statusCode defaults to -1. A value of 0 means success and does nothing.
			// Both -1 and any other nonzero value show the same network error layout; only the log
			// text differs.
			int jsonResult = intent.getIntExtra("statusCode", -1);
			Log.e(TAG, "onReceive - result : " + jsonResult);
			if (jsonResult != 0) {
				if (jsonResult == -1) {
					Log.e(TAG, "FAILED -1");
					Util.initializeAlertLayoutForWizardSetup(AlertsAccessActivity.this, getResources().getString(R.string.network_error))
							.setVisibility(View.VISIBLE);
				} else {
					Log.e(TAG, "FAILED exception");
					Util.initializeAlertLayoutForWizardSetup(AlertsAccessActivity.this, getResources().getString(R.string.network_error))
							.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
