/*
 * Full-screen help page shown on connection loss: it sets the header title, hides the info button
 * and leaves btn_back as the only way to close it, since onBackPressed does nothing. Label groups
 * whose lead text from the layout is empty are hidden, and the title background follows the
 * current theme on each resume.
 */
package com.solnolix.osts200;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Panel for showing information or help panel
 *
 */

public class ConnectionLoss extends Activity
{
	TextView label_1;
	TextView label_2;
	TextView label_3;
	TextView label_4;
	TextView label_5;
	TextView label_6;
	TextView label_7;
	TextView label_8;
	TextView label_9;
	TextView label_10;
	TextView label_11;
	TextView label_12;
	TextView label_13;
	TextView label_14;
	
	LinearLayout pageBackground;
	LinearLayout titleBackground;
	LinearLayout layoutInfoAbout;
	
	GestureDetector gestureDetector;

	View.OnClickListener goToConnectPage = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
        {
			// finish showing, return to calling window
            Log.e("FIN","finish");

            finish();
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_conneciton_loss);
		
		Util.makeWindowAlwaysActive(getWindow());
		
		TextView textViewHeaderTitle = (TextView) findViewById(R.id.textView_header_title);
	    Util.setHeaderTextStyle(this, textViewHeaderTitle, getResources().getString(R.string.disconnect_help_title));
	    
	    // For info window(Disapper)
     	Button buttonInfo = (Button) findViewById(R.id.btn_info);
		buttonInfo.setVisibility(View.INVISIBLE);
		
		// For back button
		Button buttonBack = (Button) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(goToConnectPage);

		label_1 = (TextView)findViewById(R.id.label_1);
		label_2 = (TextView)findViewById(R.id.label_2);

		label_7 = (TextView)findViewById(R.id.label_7);
		label_8 = (TextView)findViewById(R.id.label_8);
		label_9 = (TextView)findViewById(R.id.label_9);
		label_10 = (TextView)findViewById(R.id.label_10);
		label_11 = (TextView)findViewById(R.id.label_11);
		
		// A group is hidden as a whole when its first label is empty: an empty label_1 hides
		// labels 1 and 2, an empty label_7 hides labels 7 through 11, and GONE also frees their
		// space.
		if( label_1.getText().length() == 0 )
		{
			label_1.setVisibility(View.GONE);
			label_2.setVisibility(View.GONE);
		}
		if( label_7.getText().length() == 0 )
		{
			label_7.setVisibility(View.GONE);
			label_8.setVisibility(View.GONE);
			label_9.setVisibility(View.GONE);
			label_10.setVisibility(View.GONE);
			label_11.setVisibility(View.GONE);
		}

		pageBackground = (LinearLayout) findViewById(R.id.page_background);
		titleBackground = (LinearLayout)findViewById(R.id.title_background);
	}

	/**
	 * Left empty so the hardware back key does nothing; finish() from btn_back is the only exit.
	 */
	@Override
	public void onBackPressed() {
		// disable back button press
	}

	  private void updateTheme()
	  {
		  Util.updateThemeHeaderDetails(this, titleBackground);
	  }

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume, so a theme change made while this page was in the background
		// applies on return.
		updateTheme();
	}
}
