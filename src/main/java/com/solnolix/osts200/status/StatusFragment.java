/*
 * Shows the latest baby state, breath rate and room temperature from the mat and keeps them
 * current on one screen. onCreateView inflates the layout, init binds and styles the widgets, and
 * showLastBabyStatus draws the screen from the shared AppApplication.lastState and the static bpm.
 * From onResume to onPause, receivers redraw the same widgets from app broadcasts. Both the first
 * draw and the status receiver choose the picture through getImageOfBabyStatusWithDanger, which
 * swaps the image view's animation. The static handler carries the cloud poll started in onCreate
 * and ended in onDestroy, and also the delayed page load in init.
 */
package com.solnolix.osts200.status;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.MainActivity;
import com.solnolix.osts200.R;
import com.solnolix.osts200.SleepmatFragment;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.cloud.CloudUtil;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.sleepmat.matDataObject.MatStatus;

/**
 * Status screen. It shows the last known baby state, breath rate and room temperature, and updates
 * them from app broadcasts while resumed. In the com.solnolix.osts200Access package it also polls
 * the cloud, and in com.solnolix.osts200 it embeds the breathscope page.
 */
public class StatusFragment extends SleepmatFragment {
	/**
	 * Application singleton that supplies the access account, password and main account id for
	 * each cloud poll.
	 */
	AppApplication app = AppApplication.getInstance();
	private static final String TAG = "StatusFragment";
	/**
	 * Bundled page loaded into the WebView only under the osts200 package; stopRunning later calls
	 * its stopRunning() script function.
	 */
	private static final String url = "file:///android_asset/breathscope.html";

	View rootView;

	//Animation Drawable:
	AnimationDrawable animationBabyStatus;

	//Cloud
	CloudUtil cloud;

	/**
	 * Static, so the last breath rate outlives a destroyed view; init and showLastBabyStatus show
	 * it again and it reads 0 until a status arrives.
	 */
	static int bpm;

	//Widgets:
	TextView textViewHeaderTitle;
	TextView labelBpm;
	TextView textViewBpm;
	TextView textStatus;
	TextView textCheckBabyStatus;
	TextView textStateDetecting;
	TextView textStatusAndDuration;
	TextView textTemperature;
	LinearLayout layoutAccessNoData;
	LinearLayout layoutStatus;
	LinearLayout layoutBpm;
	LinearLayout layoutToggle;
	LinearLayout layoutTextStatus;
	LinearLayout headerTitleBackground;
	ImageView imageViewBabyStatus;
	ImageButton btnStatusDetail;

	WebView webView;
	/**
	 * Public and static, so every instance and other classes share this one handler; the null
	 * checks below only matter if something clears it.
	 */
	public static Handler handler = new Handler();
	// polls the cloud for the mat status every 30 seconds
	private Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// The request goes out before the next run is scheduled, so with the 1 ms start from
			// onCreate the first request is immediate and later ones follow 30 000 ms after each
			// run.
			cloud.getStatusBytes(
					app.getAccessAccount(),
					app.getAccessPassword(),
					app.getMainAccountId());

			if(handler == null)
				handler = new Handler();
			// Reposting itself is what keeps the loop alive; only the removeCallbacks in onDestroy
			// breaks it.
			handler.postDelayed(this, 30 * 1000);
		}
	};

	/**
	 * Handles the three actions of the filter built in onResume, so it only fires while the screen
	 * is resumed.
	 */
	BroadcastReceiver statusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("matDisconnected")) {
				// Other packages ignore a disconnect and keep showing the last state.
				if (getActivity()!=null && getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
					Log.e(TAG,"matDisconnected - show no data avail!");
					layoutStatus.setVisibility(View.INVISIBLE);
					layoutToggle.setVisibility(View.INVISIBLE);

					textStatusAndDuration.setText(getResources().getString(R.string.cloud_msg_no_data_available));
					textTemperature.setText("");
					layoutAccessNoData.setVisibility(View.VISIBLE);
				}
			}

			else if (action.equals("onBabyStatusReceived")) {
				// The extra may be missing, so both later reads of the breath rate check for null
				// first.
				MatStatus babyStatus = intent.getParcelableExtra("babystatus");
				boolean detecting = intent.getBooleanExtra("detectingFastBreath", false);
				// The detecting message and the check-baby message are always shown opposite to
				// each other.
				textStateDetecting.setVisibility(detecting ? View.VISIBLE : View.GONE);
				textCheckBabyStatus.setVisibility(detecting ? View.GONE : View.VISIBLE);

				if (detecting) {
					if(animationBabyStatus != null) {
						animationBabyStatus.stop();
					}
					// Clearing the foreground image lets the background animation show; the cast
					// below needs the load drawable to be an animation.
					imageViewBabyStatus.setImageResource(0);
					imageViewBabyStatus.setBackgroundResource(R.drawable.load);
					animationBabyStatus = (AnimationDrawable) imageViewBabyStatus.getBackground();
					animationBabyStatus.start();
					layoutBpm.setVisibility(View.INVISIBLE);
					layoutToggle.setVisibility(View.VISIBLE);
					textStatus.setText("");
					// A positive rate updates the hidden bpm text, but the static bpm field is not
					// changed here.
					if (babyStatus != null && babyStatus.babyBreathRate > 0) {
						textViewBpm.setText(String.valueOf(babyStatus.babyBreathRate));
					}
				} else {
					textStatusAndDuration.setText(null);
					
					// The state comes from the shared lastState, not from the intent; the intent
					// only adds the breath rate.
					if(AppApplication.lastState.equals("default")) {
						if (getActivity()!=null && getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
							// show no incoming data
							textStatusAndDuration.setText(getResources().getString(R.string.cloud_msg_no_data_available));
							textTemperature.setText("");
							layoutAccessNoData.setVisibility(View.VISIBLE);
							layoutToggle.setVisibility(View.INVISIBLE);
							layoutStatus.setVisibility(View.INVISIBLE);
						}
						else {
							textStatusAndDuration.setText(null);
						}
					}
					else if (AppApplication.lastState.equalsIgnoreCase("toggle")) {
						layoutToggle.setVisibility(View.VISIBLE);
						layoutAccessNoData.setVisibility(View.INVISIBLE);
						layoutStatus.setVisibility(View.INVISIBLE);
					}
					else {
						layoutStatus.setVisibility(View.VISIBLE);
						layoutToggle.setVisibility(View.INVISIBLE);
						layoutAccessNoData.setVisibility(View.INVISIBLE);

						getImageOfBabyStatusWithDanger(AppApplication.lastState);
						// Only -1 means no rate, so a rate of 0 still shows "0"; a rate of 42 sets
						// bpm to 42 and shows the bpm layout instead of the state text.
						if (babyStatus != null && babyStatus.babyBreathRate != -1) {
							//showBpm
							layoutTextStatus.setVisibility(View.INVISIBLE);
							layoutBpm.setVisibility(View.VISIBLE);
							bpm = babyStatus.babyBreathRate;
							textViewBpm.setText(String.valueOf(bpm));
						} else {
							// showTextStatus
							layoutBpm.setVisibility(View.INVISIBLE);
							layoutTextStatus.setVisibility(View.VISIBLE);
							// Without a rate, the state string is shown as text through
							// Util.getStrBabyStatus.
							textStatus.setText(Util.getStrBabyStatus(AppApplication.lastState));
						}
					}
					// Outside the Access package the status-and-duration line is left empty
					// whether the cloud is connected or not.
					if (getActivity() != null && !getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
						if (AppApplication.cloudConnection == false) {
							//cloud not connected
							textStatusAndDuration.setText("");
						} else {
							// cloud connected
							textStatusAndDuration.setText("");
						}
					}
					
				}

			} else if (action.equals("onTemperatureReceived")) {
				// A missing extra yields INACTIVE_VALUE, which leaves the shown temperature
				// unchanged.
				float temperature = intent.getFloatExtra("temperature", Util.INACTIVE_VALUE);
				if (temperature != Util.INACTIVE_VALUE) {
					// The format is read from the database on each reading, so a changed setting
					// applies from the next reading; the raw value is also kept in the static
					// Util.roomTemperature.
					int temperatureFormat = AppApplication.db.getTemperatureFormat();
					Util.roomTemperature = temperature;
					textTemperature.setText(Util.getRoomTemperature(temperature, temperatureFormat));
				}
			}
		}
	};

	/**
	 * Registered only under the Access package; it rebuilds the header's baby info on each
	 * UPDATE_HEADER broadcast.
	 */
	BroadcastReceiver headerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("REF","onReceive headerReceiver");
			Util.showHeaderBabyInfo(getActivity(), rootView, AppApplication.db, AppApplication.sleepMat,  textStatusAndDuration, textTemperature);
		}
	};

	/**
	 * Redraws the header's connection label on each UPDATE_HEADER_CONNECT broadcast.
	 */
	BroadcastReceiver headerConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Util.headerInternetConnectionLabel(rootView);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent's setup runs with the activity before the cloud helper and the poll start.
		initSleepmatFragment(getActivity());

		cloud = CloudUtil.getInstance(getActivity());

		// Only the Access package polls; the 1 ms delay runs the first request from the handler's
		// queue right after creation.
		if(getActivity()!=null && getActivity().getPackageName().equals("com.solnolix.osts200Access")) {

			if(handler==null)
				handler = new Handler();
			handler.postDelayed (pollRunnable, 1L);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends this page's poll; the next status page starts its own.
		if (handler != null) {
			handler.removeCallbacks(pollRunnable);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_status, container, false);

		init(rootView);

		// Draws from saved state at once, since the receivers are registered only in onResume and
		// nothing else would fill the screen until the next broadcast.
		showLastBabyStatus();

		return rootView;
	}

	/**
	 * Unlike the receiver, this picks bpm or text by whether lastState is "sleep", not by a breath
	 * rate; for example "awake" gives the awake animation with its text, and "sleep" shows the
	 * stored bpm.
	 */
	private void showLastBabyStatus() {
		//set baby status
		layoutToggle.setVisibility(View.INVISIBLE);
		layoutStatus.setVisibility(View.INVISIBLE);
		layoutAccessNoData.setVisibility(View.INVISIBLE);

		textStatusAndDuration.setText(null);
		// In other packages the "default" state leaves all three layouts hidden and the status
		// line empty.
		if(AppApplication.lastState.equals("default")) {
			if (getActivity()!=null && getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
				textStatusAndDuration.setText(getResources().getString(R.string.cloud_msg_no_data_available));
				textTemperature.setText("");
				layoutAccessNoData.setVisibility(View.VISIBLE);
			}
		}
		else if(AppApplication.lastState.equalsIgnoreCase("toggle")) {
			layoutToggle.setVisibility(View.VISIBLE);
		}
		else {
			layoutStatus.setVisibility(View.VISIBLE);

			getImageOfBabyStatusWithDanger(AppApplication.lastState);

			if(AppApplication.lastState.equals("sleep")) {
				layoutTextStatus.setVisibility(View.INVISIBLE);
				layoutBpm.setVisibility(View.VISIBLE);


				textViewBpm.setText(String.valueOf(bpm));
			} else {
				layoutBpm.setVisibility(View.INVISIBLE);

				layoutTextStatus.setVisibility(View.VISIBLE);

				textStatus.setText(Util.getStrBabyStatus(AppApplication.lastState));
			}
		}
	}

	@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
	private void init(View rootView) {

		textViewHeaderTitle = (TextView) rootView.findViewById(R.id.textView_header_title);
		Util.setHeaderTextStyle(getActivity(),textViewHeaderTitle, getResources().getString(R.string.status));

		textStatusAndDuration = (TextView) rootView.findViewById(R.id.text_status_and_duration);
		textTemperature = (TextView) rootView.findViewById(R.id.text_temperature);
		Log.e("REF","init");
		Util.showHeaderBabyInfo(getActivity(), rootView, AppApplication.db, AppApplication.sleepMat,  textStatusAndDuration, textTemperature);

		final Button btnMenu = (Button) rootView.findViewById(R.id.button_menu);
		Util.setMenuButton(this.getActivity() , btnMenu);

		Button btnInfo = (Button) rootView.findViewById(R.id.btn_info);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showInfoStatus();
			}
		});
		
		// init child views:
		//imageViewBabyStatus : Status Image
		imageViewBabyStatus = (ImageView) rootView.findViewById(R.id.imageView_baby_status);
		// The layout's background must be an AnimationDrawable; it is kept so
		// getImageOfBabyStatusWithDanger can stop it before swapping.
		animationBabyStatus = (AnimationDrawable) imageViewBabyStatus.getBackground();

		textStatus = (TextView) rootView.findViewById(R.id.text_status);
		FontUtil.setFont(getActivity(), textStatus, FontUtil.FontType.REGULAR, 25f);

		layoutStatus = (LinearLayout) rootView.findViewById(R.id.layout_status);
		// These starting visibilities are overwritten by showLastBabyStatus right after init
		// returns.
		layoutStatus.setVisibility(View.VISIBLE);

		layoutTextStatus = (LinearLayout) rootView.findViewById(R.id.layout_text_status);
		layoutTextStatus.setVisibility(View.VISIBLE);

		layoutToggle = (LinearLayout) rootView.findViewById(R.id.layout_toggle);
		layoutToggle.setVisibility(View.INVISIBLE);

		layoutAccessNoData = (LinearLayout) rootView.findViewById(R.id.layout_access_no_data);
		layoutAccessNoData.setVisibility(View.INVISIBLE);

		TextView textNoData = (TextView) rootView.findViewById(R.id.text_no_data);
		FontUtil.setFont(getActivity(), textNoData, FontUtil.FontType.REGULAR, 30f);

		layoutBpm = (LinearLayout) rootView.findViewById(R.id.layout_bpm);
		layoutBpm.setVisibility(View.INVISIBLE);

		labelBpm = (TextView) rootView.findViewById(R.id.label_bpm);
		FontUtil.setFont(getActivity(), labelBpm, FontUtil.FontType.REGULAR, 21f);

		textViewBpm = (TextView) rootView.findViewById(R.id.textView_bpm);
		FontUtil.setFont(getActivity(), textViewBpm, FontUtil.FontType.REGULAR, 56f);
		textViewBpm.setText(String.valueOf(bpm));

		textCheckBabyStatus = (TextView) rootView.findViewById(R.id.text_check_baby_status);
		FontUtil.setFont(getActivity(), textCheckBabyStatus, FontUtil.FontType.REGULAR, 25f);

		textStateDetecting = (TextView) rootView.findViewById(R.id.text_state_detecting);
		FontUtil.setFont(getActivity(), textStateDetecting, FontUtil.FontType.REGULAR, 16f);

		btnStatusDetail = (ImageButton) rootView.findViewById(R.id.btnStatusDetail);
		webView = (WebView) rootView.findViewById(R.id.webPage);
		webView.setBackgroundColor(0x00000000);
		// An exact name match, so the Access package gets neither the page nor the detail button
		// handler.
		if(getActivity()!=null && getActivity().getPackageName().equalsIgnoreCase("com.solnolix.osts200")) {
			// The touch is consumed, so the page cannot scroll; each finger lift opens
			// RealtimeSensingActivity.
			webView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(getActivity(), RealtimeSensingActivity.class);
						startActivity(intent);
					}
					return  true;
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());

			// The page loads 200 ms after the view is set up, on the shared handler.
			handler.postDelayed(new Runnable() {
				public void run() {
					// stopRunning may have cleared webView before the delay ends, so the load is
					// skipped then.
					if (webView != null)
						webView.loadUrl(url);
				}
			}, 200);

			btnStatusDetail.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(getActivity(), RealtimeSensingActivity.class);
						startActivity(intent);
					}
					return  true;
				}
			});
		}
		headerTitleBackground =  (LinearLayout) rootView.findViewById(R.id.header_title_background);
		ImageView alarmImage = (ImageView) rootView.findViewById(R.id.alarm_image);
		// The alarm icon is hidden while the app-off alert equals ALARM_ACTIVE_STATUS and shown
		// for any other value.
		if (AppApplication.getInstance().getAppOffAlert() == Util.ALARM_ACTIVE_STATUS) {
			alarmImage.setVisibility(View.INVISIBLE);
		} else {
			alarmImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tells the page script to stop, then clears the field so a second call does nothing; the
	 * detail button is hidden along with it. Called from onPause.
	 */
	public void stopRunning() {
		if (webView != null) {
			webView.loadUrl("javascript:stopRunning()");
			webView = null;
			btnStatusDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a state string to the status picture: animated states stop the old animation and start
	 * a new one, while apnea and the three alarms stop it and show a still image. For example
	 * "slowbreath" gives the sleep animation, and any unlisted state leaves the picture as it was.
	 */
	public void getImageOfBabyStatusWithDanger(String babyStatus) {
		if(babyStatus.equals("sleep") || babyStatus.equals("slowbreath") || babyStatus.equals("rapidbreath"))  {
			if(animationBabyStatus != null) {
				animationBabyStatus.stop();
			}
			imageViewBabyStatus.setImageResource(0);
			imageViewBabyStatus.setBackgroundResource(R.drawable.sleep);
			animationBabyStatus = (AnimationDrawable) imageViewBabyStatus.getBackground();
			animationBabyStatus.start();
		}
		else if(babyStatus.equals("init")) {
			if(animationBabyStatus != null) {
				animationBabyStatus.stop();
			}
			imageViewBabyStatus.setImageResource(0);
			imageViewBabyStatus.setBackgroundResource(R.drawable.load);
			animationBabyStatus = (AnimationDrawable) imageViewBabyStatus.getBackground();
			animationBabyStatus.start();
		}
		else if(babyStatus.equals("moving") || babyStatus.equals("awake")) {
			if(animationBabyStatus != null) {
				animationBabyStatus.stop();
			}
			imageViewBabyStatus.setImageResource(0);
			imageViewBabyStatus.setBackgroundResource(R.drawable.awake);
			animationBabyStatus = (AnimationDrawable) imageViewBabyStatus.getBackground();
			animationBabyStatus.start();
		}
		else if(babyStatus.equals("absence") || babyStatus.equals("nobaby")) {
			if(animationBabyStatus != null) {
				animationBabyStatus.stop();
			}
			imageViewBabyStatus.setImageResource(0);
			imageViewBabyStatus.setBackgroundResource(R.drawable.away);
			animationBabyStatus = (AnimationDrawable) imageViewBabyStatus.getBackground();
			animationBabyStatus.start();
		}
		else if(babyStatus.equals("apnea") || babyStatus.equals("apneaAlarmCleared")) {
			if(animationBabyStatus != null) {
				animationBabyStatus.stop();
			}
			// Clearing the background removes the animation; the field still holds the stopped
			// one, so a later stop() on it does no harm.
			imageViewBabyStatus.setBackgroundResource(0);
			imageViewBabyStatus.setImageResource(R.drawable.image_status_danger);
		}
		else if(babyStatus.equals("sensorBrokenAlarm") || 
				babyStatus.equals("weightExceedAlarm") || 
				babyStatus.equals("matErrorAlarm")) {
			if(animationBabyStatus != null) {
				animationBabyStatus.stop();
			}
			imageViewBabyStatus.setBackgroundResource(0);
			imageViewBabyStatus.setImageResource(R.drawable.warning);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTheme();

		// The UPDATE_HEADER receiver is registered only under the Access package, and onPause
		// unregisters it under the same test.
		if(getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
			registerAppReceiver(headerReceiver, new IntentFilter("UPDATE_HEADER"));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("matDisconnected");
		filter.addAction("onBabyStatusReceived");
		filter.addAction("onTemperatureReceived");
		// Registered on each resume and unregistered on each pause, so broadcasts sent while
		// paused are not seen and the screen is redrawn from lastState only when the view is
		// rebuilt.
		registerAppReceiver(statusReceiver, filter);

		registerAppReceiver(headerConnectReceiver, new IntentFilter("UPDATE_HEADER_CONNECT"));
		// Refreshes the connection label now instead of waiting for the next UPDATE_HEADER_CONNECT
		// broadcast.
		Util.headerInternetConnectionLabelUpdate();

		if (getActivity()!=null && getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
			// A disconnect that happened while paused is shown here, because the receiver missed
			// it.
			if (AppApplication.disconnected) {
				Log.e(TAG, "matDisconnected - show no data avail!");
				layoutStatus.setVisibility(View.INVISIBLE);
				layoutToggle.setVisibility(View.INVISIBLE);

				textStatusAndDuration.setText(getResources().getString(R.string.cloud_msg_no_data_available));
				textTemperature.setText("");
				layoutAccessNoData.setVisibility(View.VISIBLE);
			}
		}

		Log.e("alarmActivity","1");
		// With no alarm activity open, the mat is asked to clear its alarm on every resume, if a
		// mat exists.
		if (AppApplication.alarmActivity == null) {
			Log.e("alarmActivity","2");
			if (AppApplication.sleepMat != null) {
				Log.e("alarmActivity","3");
				AppApplication.sleepMat.requestSetAlarmClear();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();

		stopRunning();

		// These unregistrations mirror onResume's conditions; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		if (getActivity().getPackageName().equals("com.solnolix.osts200Access")) {
			getActivity().unregisterReceiver(headerReceiver);
		}
		getActivity().unregisterReceiver(headerConnectReceiver);

		getActivity().unregisterReceiver(statusReceiver);
	}

	private void updateTheme() {
		Util.updateThemeHeaderTitle(getActivity(), headerTitleBackground);
	}

	/**
	 * From API 33 receivers are registered as not exported, so only broadcasts from this app reach
	 * them; older versions use the plain registration.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}
}
