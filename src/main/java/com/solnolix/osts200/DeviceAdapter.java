/*
 * Adapts a list of Bluetooth devices to rows showing each device's name, with a progress spinner
 * on the row whose position equals the static selectedIndex that callers set when a device is
 * picked.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class DeviceAdapter extends BaseAdapter 
{
	public static final String TAG = "DeviceAdapter";

	List<BluetoothDevice> data;
	
	Activity activity;
	
	/**
	 * Static, so one selection is shared by every adapter; -1 matches no position, so no spinner
	 * shows.
	 */
	private static int selectedIndex = -1;

	public DeviceAdapter(Activity activity, List<BluetoothDevice> data) 
	{
		this.activity = activity;
		// The list is kept by reference, so changes to it appear once the adapter is notified.
		this.data = data;
	}
	
	@Override
	public int getCount() 
	{
		return data.size();
	}

	@Override
	public BluetoothDevice getItem(int position) 
	{
		return data.get(position);
	}

	public static void setSelectedIndex(int position)
	{
		selectedIndex = position;
	}
	
	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		BluetoothDevice device = getItem(position);
	         
	    // String concatenation turns a null name into the text "null" instead of throwing.
	    String bluetoothName = "" + device.getName();
	    String bluetoothAddress = "" + device.getAddress();
	    
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_accessory_window, null);
		} 

		TextView textBluetoothName = (TextView) convertView.findViewById(R.id.text_bluetooth_name);
		textBluetoothName.setText(bluetoothName);
		
		ProgressBar progressbar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		// Reset on every call because a recycled row may still show a spinner from an earlier
		// position.
		progressbar.setVisibility(View.INVISIBLE);
		
		// show progress bar when user click one device
		if(selectedIndex == position)
			progressbar.setVisibility(View.VISIBLE);

		return convertView;
	}
}
