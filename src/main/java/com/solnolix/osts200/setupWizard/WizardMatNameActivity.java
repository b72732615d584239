/*
 * Lets the user name the mat, then sends that name to a connected mat over Bluetooth and moves on
 * to the temperature page. The name lives in the static matName. onCreate falls back to
 * Util.DEFAULT_MAT_NAME when it is null or empty, the text watcher copies each edit into it,
 * onResume writes it back into the field, and the Next handler validates and sends it. The field
 * starts disabled, and the pencil icon enables it and raises the keyboard. Prev opens
 * WizardPage4Activity, and the back key is ignored.
 */
package com.solnolix.osts200.setupWizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnolix.osts200.AppApplication;
import com.solnolix.osts200.R;
import com.solnolix.osts200.Util;
import com.solnolix.osts200.utils.FontUtil;
import com.solnolix.sleepmat.matConnection.MatConnectionState;

public class WizardMatNameActivity extends Activity {
    public static final String TAG = "BabyNameActivity";


    /**
     * Static, so the value outlives any one instance of this page, and a resume shows it again.
     */
    public static String matName;

    EditText textMatName;
    ImageView imgPencil;

    /**
     * Fetched in onCreate; used to show the keyboard on a pencil tap and to hide it on an editor
     * action.
     */
    InputMethodManager mIMEMgr;


    View.OnClickListener imgPencilClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("KB", "CLICK");
                    // The field is enabled only once; later taps just show the keyboard again. The
                    // icon switches to the active drawable and this class never switches it back.
                    if (!textMatName.isEnabled()) {
                        textMatName.setEnabled(true);
                        imgPencil.setImageResource(R.drawable.btn_edit_active_);
                    }
                    mIMEMgr.showSoftInput(textMatName, 0);
                }
            };



    View.OnClickListener btnNextClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation reads the static matName rather than the field; the text watcher
                    // keeps the two equal.
                    boolean valid = validateInput();
                    if (valid) {

                        // A null mat and a mat that is not CONNECTED give the same toast and leave
                        // the user on this page, with the name kept in matName.
                        if (AppApplication.sleepMat != null) {
                            if (AppApplication.sleepMat.getConnectionState() == MatConnectionState.CONNECTED) {
                                // Change bluetooth device name
                                AppApplication.sleepMat.requestChangeBluetoothName(matName);

                                // Move to next page
                                Intent i = new Intent(WizardMatNameActivity.this, WizardTemperatureActivity.class);
                                startActivity(i);
                            } else {
                                Toast.makeText(WizardMatNameActivity.this, "App is not connected to mat!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WizardMatNameActivity.this, "App is not connected to mat!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };

    View.OnClickListener btnPrevClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back by starting WizardPage4Activity rather than by finishing this
                    // page.
                    Intent i = new Intent(WizardMatNameActivity.this, WizardPage4Activity.class);
                    startActivity(i);
                }
            };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_mat);

        TextView labelTitle = (TextView)findViewById(R.id.label_title);
        FontUtil.setFont(this, labelTitle, FontUtil.FontType.BOLD, 26);
        TextView labelInstruction = (TextView)findViewById(R.id.label_1);
        FontUtil.setFont(this, labelInstruction, FontUtil.FontType.REGULAR, 18);

        Button btnPrev = (Button)findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(btnPrevClickListener);

        Button btnNext = (Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(btnNextClickListener);


        imgPencil = (ImageView) findViewById(R.id.img_pencil);
        imgPencil.setOnClickListener(imgPencilClickListener);

        mIMEMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Falls back to the default name when no name has been set yet.
        if (matName == null || matName.isEmpty()) {
            matName = Util.DEFAULT_MAT_NAME;
        }

        textMatName = (EditText) findViewById(R.id.text_mat_name);

        FontUtil.setFont(this, textMatName, FontUtil.FontType.REGULAR, 22);

        textMatName.setText(matName);
        // Puts the cursor after the last character so typing appends to the name.
        textMatName.setSelection(textMatName.getText().length());
        // Disabled until the pencil icon is tapped.
        textMatName.setEnabled(false);
        textMatName.setImeActionLabel("DONE", KeyEvent.KEYCODE_ENTER);
        textMatName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int arg1,KeyEvent event) {
                // Any editor action only hides the keyboard. Returning true consumes the action so
                // the default handling does not run, and the field stays enabled.
                mIMEMgr.hideSoftInputFromWindow(textMatName.getWindowToken(), 0);
                return true;
            }
        });

        textMatName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Every change, including the setText calls in onCreate and onResume, is copied
                // into the static field. Clearing the field leaves matName as an empty string,
                // which validateInput rejects with an alert.
                matName = textMatName.getText().toString();
            }
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,int before, int count) {
            }
        });
    }

    /**
     * Returns true only for a name of three or more characters: "" shows the alert built by Util,
     * "Ab" (length 2) fails with no message, and "Abc" passes.
     */
    private boolean validateInput() {
        if (matName == null || matName.isEmpty()) {
            LinearLayout layoutAlert = Util.initializeAlertLayoutForWizardSetup(this, getResources().getString(R.string.msg_enter_mat_name));
            layoutAlert.setVisibility(View.VISIBLE);

            return false;
        } else if (matName == null || matName.length() < 3) {
            // Too short: rejected without an alert
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The theme is applied again on every resume.
        updateTheme();
        // Each resume shows the name entered or saved before. setText fires the watcher, which
        // writes the same value back to matName.
        textMatName.setText(matName);
    }

    @Override
    public void onBackPressed() {
        // Do not allow back button
        // Setup wizard is just for mandatory setup screens. It should not be allowed to go back.
    }

    private void updateTheme() {
        LinearLayout roundedCornerLayout = (LinearLayout)findViewById(R.id.layout_round_corner);
        LinearLayout rectangularLayout = (LinearLayout)findViewById(R.id.layout_rectangle_corner);

        Util.updateThemePopup(roundedCornerLayout, rectangularLayout);
    }
}
