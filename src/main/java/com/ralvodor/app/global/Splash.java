package com.ralvodor.app.global;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.mobclix.android.sdk.Mobclix;
import com.ralvodor.app.R;
import com.ralvodor.app.Ralvodor;

public class Splash extends Activity {
	private int SPLASH_DISPLAY_LEN_MILLIS;
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			if (RalvodorApplication.DEBUG) {
				SPLASH_DISPLAY_LEN_MILLIS = 100;
			} else {
				SPLASH_DISPLAY_LEN_MILLIS = 3000;
			}
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);

			// set orientation to portrait only
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Mobclix.onCreate(this);

			// Pre-load sport definitions here. Always need them.
			SportHelper.getInstance(this);

			// Pre-load certain "Modules"
			AppDelegate.init();

			/* The handler starts the Menu-Activity and closes this Splash-Screen after some seconds. */
			mHandler.postDelayed(new Runnable() {
				public void run() {

					/*
					 * Create an Intent that will start the app's home page
					 */
					Intent intent = new Intent();
					intent.setClass(Splash.this, Ralvodor.class);
					Splash.this.startActivity(intent);
					Splash.this.finish();
				}
			}, SPLASH_DISPLAY_LEN_MILLIS);
		} catch (Exception e) {
			Utl.handleException(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash screen early cancels the pending start of the home screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
