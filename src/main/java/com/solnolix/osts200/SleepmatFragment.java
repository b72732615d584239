package com.solnolix.osts200;

import android.app.Activity;
import android.app.Fragment;

import com.solnolix.osts200.database.DbHelper;
import com.solnolix.sleepmat.SleepMat;

/**
 * Base of the status page's fragments. initSleepmatFragment readies the mat and the store that
 * both read through AppApplication's statics.
 */
public class SleepmatFragment extends Fragment {

    public void initSleepmatFragment(Activity activity) {
        Util.activity = activity;
        if (AppApplication.sleepMat == null) {
            AppApplication.sleepMat = SleepMat.getSleepMat(activity);
        }
        if (AppApplication.db == null) {
            AppApplication.db = DbHelper.getInstance(activity);
        }
    }
}
