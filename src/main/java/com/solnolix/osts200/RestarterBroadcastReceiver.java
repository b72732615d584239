/*
 * Reacts to any broadcast it receives, without checking the action, by showing a short toast and
 * starting OnClearFromRecentService again.
 */
package com.solnolix.osts200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class RestarterBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = RestarterBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("Broadcast Listened", "Service tried to stop");
        Toast.makeText(context, "Service restarted", Toast.LENGTH_SHORT).show();

        // From API 26, a service started while the app may be in the background must go through
        // startForegroundService, and that service must then call startForeground promptly. Older
        // versions use plain startService.
        if(Build.VERSION.SDK_INT >= 26)
        {
            Log.i(TAG, "start service 1");
            context.startForegroundService(new Intent(context, OnClearFromRecentService.class));
        }
        else
        {
            Log.i(TAG, "start service 2");
            context.startService(new Intent(context, OnClearFromRecentService.class));
        }

    }

}
