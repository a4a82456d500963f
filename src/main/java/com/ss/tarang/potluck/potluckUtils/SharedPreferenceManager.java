/*
 * Keeps one app-wide SharedPreferences handle in a static field. getInstance builds it through the
 * constructor on the first call, and later calls return that same object whatever context they
 * pass.
 */
package com.ss.tarang.potluck.potluckUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.tarang.potluck.R;

public class SharedPreferenceManager {
    private static SharedPreferences mPref = null;
    private static Context context;

    public SharedPreferenceManager(Context context) {

        SharedPreferenceManager.context = context.getApplicationContext();
        // Using the application context and MODE_PRIVATE gives the whole app one private
        // preferences file, named by R.string.pref_key, that outlives any single screen.
        mPref = context.getApplicationContext().getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);

    }

    public static SharedPreferences getInstance(Context context) {
        if (mPref == null)
            new SharedPreferenceManager(context);
        return mPref;
    }

    private SharedPreferences.Editor editPref(Context context, String Value) {
        if (mPref == null)
            mPref = getInstance(context);
        SharedPreferences.Editor editor = mPref.edit();
        return editor;
    }

}
