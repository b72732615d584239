/*
 * Loads a local HTML page into a WebView and feeds it breathscope numbers. onResume registers the
 * receiver and then asks the mat to start streaming; onPause stops the stream and then
 * unregisters. Each broadcast received becomes a javascript: URL that calls the page's addValue
 * with the integer from the intent. The receiver is a field, so the same instance is registered
 * and unregistered.
 */
package com.solnolix.osts200.status;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;

/**
 * The live breathscope: while shown, the mat streams its breathscope values and each one is drawn
 * on assets/breathscope.html.
 */
public class RealtimeSensingActivity extends Activity {
    private static final String URL = "file:///android_asset/breathscope.html";
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_sensing);
        Util.makeWindowAlwaysActive(getWindow());
        Util.setHeaderTextStyle(this, (TextView) findViewById(R.id.textView_header_title), getString(R.string.breathscope));
        Util.setBackButton(this, (Button) findViewById(R.id.btn_back));
        findViewById(R.id.btn_info).setVisibility(android.view.View.INVISIBLE);
        webView = (WebView) findViewById(R.id.webPage);
        // Needed for the javascript: URLs that the receiver loads to run at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(URL);
    }

    BroadcastReceiver breathscopeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "breathscope" extra yields 0, which the page receives like
            // any other value.
            webView.loadUrl("javascript:addValue(" + intent.getIntExtra("breathscope", 0) + ")");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the request, so the first values the mat sends already have a
        // receiver.
        registerReceiver(breathscopeReceiver, new IntentFilter(AppApplication.MAT_BREATHSCOPE));
        AppApplication.sleepMat.requestBreathscope(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume in reverse order, so the mat is not left streaming while the screen is
        // hidden.
        AppApplication.sleepMat.requestBreathscope(false);
        unregisterReceiver(breathscopeReceiver);
    }
}
