/*
 * Builds the connect screen and starts a mat connection: the connect button, when Bluetooth is on,
 * opens the accessory window, starts the mat in classic mode and begins discovery, and results
 * come back as broadcasts to connectReceiver. Found devices whose name contains "SafeToSleep" go
 * to MainActivity's device list, and a connection starts Util.loadingData. Both receivers are
 * registered in onResume and unregistered in onPause, so they act only while the fragment is in
 * the foreground, and rootView must be set by onCreateView before the header receiver fires.
 */
package com.solnolix.osts200;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.sleepmat.matConnection.MatConnectionMode;
import com.solnolix.sleepmat.matConnection.classic.BluetoothAppManager;

/**
 * Fragment for connection SafeToSleep
 *
 */

public class ConnectFragment extends SleepmatFragment
{
	private static final String TAG = "ConnectFragment";
	/**
	 * Static, so one dialog is shared by every ConnectFragment; the receiver only dismisses it,
	 * checking for null first.
	 */
	static ProgressDialog progressDialog;
	
	TextView textViewHeaderTitle;				// under header title 
	TextView textViewConnectInstruction;	// Connect instruction;
	Button buttonConnect;	// Connect button

	LinearLayout headerTitleBackground;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
		initSleepmatFragment(getActivity());
	}
	
	TextView textStatusAndDuration;
	TextView textTemperature;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_connect, container, false);
		
		init(rootView);
		
		return rootView;
	}
	
	/**
	 * Kept as a field so headerConnectReceiver can relabel the header after onCreateView has
	 * returned.
	 */
	View rootView;

	
	private void init(View rootView) 
	{
	    // set header title
	    textViewHeaderTitle = (TextView) rootView.findViewById(R.id.textView_header_title);
	    Util.setHeaderTextStyle(getActivity(), textViewHeaderTitle, getResources().getString(R.string.status));
	    
		textStatusAndDuration = (TextView) rootView.findViewById(R.id.text_status_and_duration);
		textTemperature = (TextView) rootView.findViewById(R.id.text_temperature);
		// Fills the header status/duration and temperature views from the database and mat shared
		// through AppApplication.
		Util.showHeaderBabyInfo(getActivity(), rootView, AppApplication.db, AppApplication.sleepMat, textStatusAndDuration, textTemperature);
		
		Button buttonInfo = (Button) rootView.findViewById(R.id.btn_info);
		buttonInfo.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
    	         MainActivity.showInfoStatus();	// For info window
          	}
   		});

		
		// Connect button
 		buttonConnect = (Button) rootView.findViewById(R.id.button_connect);
 		buttonConnect.setOnClickListener(buttonConnectClickListener);
 		FontUtil.setFont(getActivity(), buttonConnect, FontUtil.FontType.REGULAR, 25, "#000000");

 		textViewConnectInstruction = (TextView) rootView.findViewById(R.id.textView_connect_instruction);
		FontUtil.setFont(getActivity(), textViewConnectInstruction, FontUtil.FontType.REGULAR, 21, "#ffffff");

 		buttonConnect.setVisibility(View.VISIBLE);
 		textViewConnectInstruction.setVisibility(View.VISIBLE);

	    // Set menu button
 		Button buttonMenu = (Button) rootView.findViewById(R.id.button_menu);
		Util.setMenuButton(getActivity(), buttonMenu);

		headerTitleBackground = (LinearLayout)rootView.findViewById(R.id.header_title_background);
		ImageView alarmImage = (ImageView)rootView.findViewById(R.id.alarm_image);
		// The alarm icon is hidden only when getAppOffAlert() returns ALARM_ACTIVE_STATUS. Any other
		// value shows it.
		if( AppApplication.getInstance().getAppOffAlert() == Util.ALARM_ACTIVE_STATUS )
		{
			alarmImage.setVisibility(View.INVISIBLE);
		}
		else
		{
			alarmImage.setVisibility(View.VISIBLE);
		}
	}

	
	View.OnClickListener buttonConnectClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Bluetooth must be enabled first; otherwise only a short toast appears and no window,
			// mat or discovery call is made. The window opens before the mat starts, and discovery
			// is requested only after startSleepMat.
			if( BluetoothAppManager.getBluetoothManager(getActivity().getApplicationContext()).isEnabled() ) 
			{

				MainActivity.showAccessoryWindow();
				
				AppApplication.sleepMat.startSleepMat(MatConnectionMode.MAT_CLASSIC);
				
				AppApplication.sleepMat.startDiscovery();
				
			} 
			else
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.msg_on_bluetooth), Toast.LENGTH_SHORT).show();
			}
		}
	};	

	// Broadcasting channel for SleepMat 
	BroadcastReceiver connectReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Only the four actions added in onResume reach this receiver, so getAction is
			// non-null; the checks are separate ifs, but at most one matches a given intent.
			if (intent.getAction().equals("matConnected")) 
			{
				if(progressDialog != null) progressDialog.dismiss();
				
				Util.loadingData(context, AppApplication.sleepMat);
				
			 }
			
			if (intent.getAction().equals("matDisconnected")) 
			{
				if(progressDialog != null) progressDialog.dismiss();
			}
			
			 if (intent.getAction().equals("deviceFound")) 
			 {
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("device");
				
				// getName can return null for unnamed devices, so the null check must come first;
				// the name match is case-sensitive.
				if( device.getName() != null && device.getName().contains("SafeToSleep")) {
					
					MainActivity.refreshDeviceList(device);
				}
			 }

			 if (intent.getAction().equals("noDeviceFound")) 
			 {
				 if(progressDialog != null) progressDialog.dismiss();
			 }
		}
	};

	BroadcastReceiver headerConnectReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Util.headerInternetConnectionLabel(rootView);
		}
	};
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	    updateTheme();

	    // Register broadcast receiver for header internet connection status update
	    getActivity().registerReceiver(headerConnectReceiver, new IntentFilter("UPDATE_HEADER_CONNECT"));
		Util.headerInternetConnectionLabelUpdate();	    

	    IntentFilter connectFilters = new IntentFilter();
	      
	    connectFilters.addAction("matConnected");
	    connectFilters.addAction("matDisconnected");
	    connectFilters.addAction("deviceFound");
	    connectFilters.addAction("noDeviceFound");
	    
	    // Each registration here is undone in onPause; unregistering a receiver that is not
	    // registered throws IllegalArgumentException, so the two methods must stay paired.
	    getActivity().registerReceiver(connectReceiver, connectFilters);

	}

	@Override
	public void onPause() 
	{
	    super.onPause();

	    // Unregister Broadcasting Receivers
	    getActivity().unregisterReceiver(headerConnectReceiver);
	    getActivity().unregisterReceiver(connectReceiver);
	}
	
	private void updateTheme() 
	{
        Util.updateThemeHeaderTitle(getActivity(), headerTitleBackground);
    }

}
