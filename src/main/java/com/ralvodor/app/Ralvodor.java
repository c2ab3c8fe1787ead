package com.ralvodor.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.leaderboard.LeadersActivity;
import com.ralvodor.app.more.MoreActivity;
import com.ralvodor.app.track.TrackActivity;
import com.ralvodor.app.updates.UpdatesActivity;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Main Ralvodor application screen.
 */
public class Ralvodor extends TabActivity {

	// dialogs
	public static final int LOADING_PROGRESS_DIALOG = 1;
	
	// keys for preferences that store the data for how long the app has
	// been used
    private static final String RALVODOR_DATA = "ralvodor_data";
    private static final String FIRST_RUN_DATE_KEY = "first_run_date";
    private static final String USER_HAS_BEEN_PROMPTED_TO_RATE_KEY = "user_has_been_prompted_to_rate";


	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Any exception while building the tabs is handed to Utl.handleException instead of ending
		// the activity, but the rest of setup, including the rate prompt, is then skipped.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// initialize Ralvodor Application
			RalvodorApplication.init(this);

			//  Resource object to get Drawables
			Resources res = getResources();

			/**
			 * Tab host holding one tab per section
			 */
			TabHost tabHost = getTabHost();

			// create an intent for the track tab
			Intent trackIntent = new Intent().setClass(this, TrackActivity.class);
			TabSpec trackSpec = tabHost.newTabSpec("track").setIndicator(
					res.getText(R.string.ls_track),
					res.getDrawable(R.drawable.ic_tab_track)).setContent(
							trackIntent);
			
			tabHost.addTab(trackSpec); // Adding tab

			// create an intent for the updates tab 
			Intent updatesIntent = new Intent().setClass(this, UpdatesActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP is set only on the updates and leaders tabs; the track and
			// more tabs start without it.
			updatesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TabSpec updatesSpec = tabHost
					.newTabSpec("updates")
					.setIndicator(res.getText(R.string.ls_updates),
							res.getDrawable(R.drawable.ic_tab_updates)).setContent(
									updatesIntent);
			
			tabHost.addTab(updatesSpec); // Adding tab

			// create an intent for the leaders tab 
			Intent leadersIntent = new Intent().setClass(this, LeadersActivity.class);
			leadersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TabSpec leadersSpec = tabHost
					.newTabSpec("leaders")
					.setIndicator(res.getText(R.string.ls_leaders),
							res.getDrawable(R.drawable.ic_tab_leaders)).setContent(
									leadersIntent);
			
			tabHost.addTab(leadersSpec); // Adding tab


			// create an intent for the 'more' tab
			Intent moreIntent = new Intent().setClass(this, MoreActivity.class);
			TabSpec moreSpec = tabHost
					.newTabSpec("more")
					.setIndicator(res.getText(R.string.ls_more),
							res.getDrawable(R.drawable.ic_tab_more)).setContent(
									moreIntent);
			
			tabHost.addTab(moreSpec); // Adding tab

			String action = getIntent().getAction();
			
			// Stays empty when there is no action or the action has no dot, which selects the
			// track tab below.
			String currentTab = "";
			if (action != null) {
				// tab we want to display is in action, save in currentTab
				int lastDot = action.lastIndexOf('.');
				if (lastDot >= 0) {
					// The tab name is whatever follows the last dot, so an action ending in
					// ".UPDATES" gives "UPDATES".
					currentTab = action.substring(lastDot + 1);
					
					// See if we want to launch leaders with the showFriends option set to true
					// if so, launch leaders activity but save that fact in the RalvodorApplication
					if (currentTab.equals("LEADERS_FRIENDS")) {
						// LEADERS_FRIENDS is not a tab tag, so it opens the leaders tab and leaves
						// the friends choice in RalvodorApplication for that activity to read.
						RalvodorApplication.useFriends = true;
						currentTab = "LEADERS";
					}
				}
			}
				
			// select initial tab to display
			if (Utl.stringIsNullOrEmpty(currentTab)) {
				// if no tab specified, just display first one
				tabHost.setCurrentTabByTag("track");
			} else {
				// Tags were registered in lower case, so "UPDATES" from the action must become
				// "updates" to match.
				tabHost.setCurrentTabByTag(currentTab.toLowerCase().trim());
			}
			
			// check to see if the user has been using the app a while, in which case we
			// will prompt them to rate the app in the app store
			promptToRateApp();
		} catch (Exception ex) {
			Utl.handleException(ex);
		}
	}
	
	/*
	 * Determines if user has been using the app for at least ten days, and
	 * if they haven't yet been prompted to rate the app - in which case it 
	 * prompts for a rating from them
	 */
	private void promptToRateApp() {
        SharedPreferences settings = getSharedPreferences(RALVODOR_DATA, MODE_PRIVATE);
		String firstRunDateStr = settings.getString(FIRST_RUN_DATE_KEY, "");

		// Only the first run stores the date, so the prompt can never appear on the first run.
		if (Utl.stringIsNullOrEmpty(firstRunDateStr)) {
			// first run date not set yet, this must be first run of app, so store
			// date in settings
			Utl.debug("First run date has not been set, storing values in settings.");
			// The date is written with the same formatter that parses it back below, so the two
			// must stay in step.
			firstRunDateStr = Utl.FullDateTimeFormatter.format(new Date());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(FIRST_RUN_DATE_KEY, firstRunDateStr);
			// set flag saying user has not been prompted 
			editor.putBoolean(USER_HAS_BEEN_PROMPTED_TO_RATE_KEY, false);
			// The flag is written as false here because the read below defaults to true, so a
			// missing flag means no prompt.
			editor.commit();
		} else {
			// this isn't first run, check if it has been more than ten days, and 
			// if user has not yet been prompted to rate the app
			Utl.debug("First run date read as " + firstRunDateStr);
			Date today = new Date();
			Date firstRunDate;
			try {
				firstRunDate = Utl.FullDateTimeFormatter.parse(firstRunDateStr);
			} catch (ParseException e) {
				// An unreadable stored date counts as today, and it is read the same way on every
				// run, so it never reaches ten days.
				firstRunDate = new Date();
			}
			Boolean userHasBeenPrompted = settings.getBoolean(USER_HAS_BEEN_PROMPTED_TO_RATE_KEY, true);
			Utl.debug("User has been prompted to rate app: " + userHasBeenPrompted.toString());
			Calendar tenDaysBeforeToday = Calendar.getInstance();
			// If today is the 20th, the cut-off is the 10th at the current time. A first run on
			// the 9th qualifies, and one on the 11th does not.
			tenDaysBeforeToday.add(Calendar.DATE, -10);

			if (firstRunDate.before(tenDaysBeforeToday.getTime()) && (userHasBeenPrompted == false)) {
				promptUserToRateApp();
				// The flag is set as soon as the dialog is shown, whatever the user answers, so
				// the prompt appears at most once.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(USER_HAS_BEEN_PROMPTED_TO_RATE_KEY, true);
				editor.commit();
			}
		}
	}

	/*
	 * Prompts user to rate app in the appropriate app's store, if they answer
	 * yes, takes them to store for rating.
	 */
	private void promptUserToRateApp() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setIcon(R.drawable.tip_lightbulb);
		alertDialog.setTitle(this.getString(R.string.ls_like_using_ralvodor_));
		alertDialog.setMessage(this.getString(R.string.ls_rate_ralvodor_in_the_app_store));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this
				.getString(R.string.ls_ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				redirectToAppStore();
			}
		});
		alertDialog.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				this.getString(R.string.ls_no_thanks),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing , user says no thanks
					}
				});
		alertDialog.show();
	}

	/*
	 * "Redirects" user to appropriate marketplace for them to rate app on there
	 */
	protected void redirectToAppStore() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this
				.getString(R.string.url_rate_app)));
		startActivity(intent);
	}	

	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from the background, not only on creation.
		RalvodorApplication.trackPageView(this);
	}

	/*
	 * Override of built-in Android function that handles
	 * creation of a dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int which) {
		ProgressDialog dialog;
		switch (which) {
		case LOADING_PROGRESS_DIALOG:
			dialog = Utl.createLoadingDialog(this);
			break;
		default:
			// Ids other than LOADING_PROGRESS_DIALOG get no dialog.
			dialog = null;
		}
		return dialog;
	}

	/*
	 * Releases application resources held for this activity.
	 */
	@Override
	protected void onDestroy() {
		// Application resources are released before the superclass finishes destroying the
		// activity.
		RalvodorApplication.close(this);
		super.onDestroy();
	}	
	
}
