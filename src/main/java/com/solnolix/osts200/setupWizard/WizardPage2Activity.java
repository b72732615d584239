/*
 * Information-only wizard page between page 1 and page 3. Prev and Next each start the
 * neighbouring page with a new intent. The page stores no state, and the back key does nothing.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnolix.osts200.R;
import com.solnolix.osts200.utils.FontUtil;

public class WizardPage2Activity extends Activity {
    View.OnClickListener btnNextClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Move to next page
                    Intent i = new Intent(WizardPage2Activity.this, WizardPage3Activity.class);
                    // Opens page 3 without finishing this page.
                    startActivity(i);
                }
            };

    View.OnClickListener btnPrevClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Move to previous page
                    Intent i = new Intent(WizardPage2Activity.this, WizardPage1Activity.class);
                    // Going back uses startActivity as well, because the back key is disabled
                    // below.
                    startActivity(i);
                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bold 26 for the title and regular 22 for the instruction, matching the other wizard
        // pages.
        setContentView(R.layout.activity_wizard_page2);

        TextView labelTitle = (TextView)findViewById(R.id.label_title);
        FontUtil.setFont(this, labelTitle, FontUtil.FontType.BOLD, 26);
        TextView labelInstruction = (TextView)findViewById(R.id.label_1);
        FontUtil.setFont(this, labelInstruction, FontUtil.FontType.REGULAR, 22);

        Button btnPrev = (Button)findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(btnPrevClickListener);

        Button btnNext = (Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(btnNextClickListener);
    }


    /**
     * Returning without calling super skips the default handling, which would finish the page.
     */
    @Override
    public void onBackPressed() {
        // Do not allow back button
        // Setup wizard is just for mandatory setup screens. It should not be allowed to go back.
    }
}
