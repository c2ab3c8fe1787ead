/*
 * Logs the user out on creation and confirms it with a dialog, or closes at once when nobody is
 * logged in. The confirmation's button finishes the activity.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ralvodor.app.R;

public class Logout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		RalvodorApplication.trackPageView(this);

		// log the user out of the app if logged in
		if (Session.getInstance(this).userIsLoggedIn()) {
			Session.getInstance(this).doLogout(this);
			// The dialog is requested only after doLogout has been called.
			showDialog(LOGOUT_DIALOG);
		} else {
			Logout.this.finish();
		}
		
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		
		switch (id) {
		// Only LOGOUT_DIALOG is handled; any other id returns null.
		case LOGOUT_DIALOG:
			d = Utl.createAlertDialog(this,
					R.string.EMPTY, 
					R.string.you_are_now_logged_out_of_ralvodor, 
					logoutDone);
		}
		
		return d;
	}

	
	private DialogInterface.OnClickListener logoutDone = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}; 

	private static final int LOGOUT_DIALOG = 1;
}
