/*
 * Shows the splash layout for two seconds, then opens Dashboard if the stored login_status is 1
 * and Login otherwise. It finishes itself so that back does not return here. Launching it with the
 * isAppExit extra set wipes all shared preferences first, which resets login_status and so leads
 * to Login.
 */
package com.ss.tarang.potluck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.ss.tarang.potluck.dashboard.Dashboard;
import com.ss.tarang.potluck.user.Login;

public class Splash extends Activity {

    private CountDownTimer mTimer;
    private SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAppExit = getIntent().getBooleanExtra("isAppExit",false);

        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        if(isAppExit){
            SharedPreferences.Editor editor = mPref.edit();
            editor.clear();
            editor.commit();
        }
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPref = getApplicationContext().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        // The timer is built once and restarted on every resume, and onPause cancels it. Leaving
        // early therefore launches nothing, and coming back waits the full two seconds again.
        if (mTimer == null) {
            // The timer runs 2000 ms in total with 1000 ms ticks; the ticks do nothing and only
            // onFinish matters.
            mTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                 if(mPref.getInt(getString(R.string.login_status), 0)==1){
                    Intent launchDashboard = new Intent(Splash.this,Dashboard.class);
                    startActivity(launchDashboard);
                    Splash.this.finish();
                 }else{
                     Intent launchLogin = new Intent(Splash.this,Login.class);
                     startActivity(launchLogin);
                     Splash.this.finish();
                 }
                }
            };
        }
         mTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
