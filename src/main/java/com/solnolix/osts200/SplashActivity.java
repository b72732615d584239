package com.solnolix.osts200;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solnolix.osts200.setupWizard.WizardPageStartActivity;

public class SplashActivity extends Activity {

    ImageView splash_logo;
    // Duration of wait
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splash_logo = (ImageView) findViewById(R.id.splash_logo);

        //Loading of animation from the anim resources.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_down);
        splash_logo.startAnimation(anim);

        /* New Handler to start the setup wizard
         * and close this Splash-Screen after some seconds.*/
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                  /* Create an Intent that will start the setup wizard. */
                Intent mainIntent = new Intent(SplashActivity.this,WizardPageStartActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);

        //Cancel all alert notifications.
        Util.clearAllNotifications();
    }
}
