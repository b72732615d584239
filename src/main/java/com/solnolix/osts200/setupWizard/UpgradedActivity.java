/*
 * Shows an update notice with a bold title and regular text, and waits for OK. The OK handler
 * stores the version through Util and then finishes. The back key is swallowed, so OK is the only
 * way off the screen.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.utils.FontUtil;

/** Says that the app was updated; OK records this version and returns to the start screen. */
public class UpgradedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgraded);
        FontUtil.setFont(this, (TextView) findViewById(R.id.label_title), FontUtil.FontType.BOLD, 26);
        FontUtil.setFont(this, (TextView) findViewById(R.id.label_1), FontUtil.FontType.REGULAR, 22);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before finish(), so the record is written before the screen underneath
                // comes back.
                Util.saveVersionName(UpgradedActivity.this);
                finish();
            }
        });
    }

    /**
     * Empty, without calling super, so the back key cannot close the notice without the version
     * being saved.
     */
    @Override
    public void onBackPressed() {
    }
}
