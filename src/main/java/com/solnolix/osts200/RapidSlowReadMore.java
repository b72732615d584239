/*
 * Shows a longer explanation for a breathing alarm, chosen by the alarm_type extra. Slow-breathing
 * and apnea alarms share one title and text, rapid-breathing alarms get another, and any other
 * value leaves both empty. The text is shown with its wrapped lines indented, and the header's
 * info button is hidden. Only the header's back button closes the screen, since the hardware back
 * key does nothing.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RapidSlowReadMore extends Activity {

    public static final String ALARM_TYPE = "alarm_type";
    private String alarmType;
    private LinearLayout titleBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_slow_read_more);
        Util.makeWindowAlwaysActive(getWindow());

        String message = "";
        String title = "";

        // The launching intent must carry this extra, because the comparisons below call methods
        // on it. They match case-insensitively, so "ApneaAlarm" also selects the slow-breathing
        // text.
        alarmType = getIntent().getStringExtra(ALARM_TYPE);

        if(alarmType.equalsIgnoreCase("slowBreathAlarm") || alarmType.equalsIgnoreCase("apneaAlarm")) {
            title = getResources().getString(R.string.slow_breathing_detected_title);
            message = getResources().getString(R.string.slow_breathing_detected_msg3);
        }
        else if(alarmType.equalsIgnoreCase("rapidBreathAlarm")) {
            title = getResources().getString(R.string.rapid_breathing_detected_title);
            message = getResources().getString(R.string.rapid_breathing_detected_msg3);

        }

        Util.setHeaderTextStyle(this, (TextView) findViewById(R.id.textView_header_title), title);
        findViewById(R.id.btn_info).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(dismiss);

        TextView textView = (TextView) findViewById(R.id.label);
        textView.setText(createIndentedText(message, 0, 17));

        titleBackground = (LinearLayout) findViewById(R.id.title_background);
    }

    /**
     * Wraps the text in a single span covering all of it, so the first line is indented by
     * marginFirstLine pixels and each wrapped line by marginNextLines. With 0 and 17, continuation
     * lines sit 17 pixels to the right of the first line.
     */
    static SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines), 0, text.length(), 0);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTheme();
    }

    private void updateTheme() {
        Util.updateThemeHeaderDetails(this, titleBackground);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    View.OnClickListener dismiss = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Log.e("RapidSlowReadMore", "finish");
            finish();
        }
    };
}
