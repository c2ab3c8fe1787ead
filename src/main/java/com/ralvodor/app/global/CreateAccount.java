/*
 * Sign-up screen that collects first name, last name, email and password, with buttons for plain
 * signup, Facebook signup and the terms of service page. Submitting checks that no field is empty,
 * builds a User and hands it to the Session singleton. For the LOGIN_SUCCESSFUL dialog id,
 * onCreateDialog builds a success alert whose button moves on to the TRACK action and closes this
 * screen.
 */
package com.ralvodor.app.global;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.app.R;
import com.ralvodor.app.dialogs.DialogHelper;

public class CreateAccount extends ConnectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.create_account);

		TextView makeFullAccountView = (TextView)findViewById(R.id.make_full_account_text);
		// The note about making a full account shows only for users logged in anonymously.
		if (Session.getInstance(this).userLoggedInAsAnonymous()) {
			makeFullAccountView.setVisibility(View.VISIBLE);
		} else {
			makeFullAccountView.setVisibility(View.GONE);
		}
		
		firstName = (EditText) findViewById(R.id.create_first_name);
		lastName = (EditText) findViewById(R.id.create_last_name);
		email = (EditText) findViewById(R.id.create_email);
		pass = (EditText) findViewById(R.id.create_pass);
		join = (Button) findViewById(R.id.create_button);
		joinWithFacebook = (Button) findViewById(R.id.create_with_facebook);
		tosButton = (Button) findViewById(R.id.create_terms_of_service);

		join.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSignup();
			}
		});

        // The listener comes from ConnectActivity's handler, which is created in super.onCreate
        // above.
        joinWithFacebook.setOnClickListener(getFacebookLoginClickListener(this));

        tosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the terms page in the in-app web view, with the URL built by Utl from a
				// relative URL resource.
				startActivity(AppDelegate.createWebViewIntent(CreateAccount.this, Utl.getInstance().getURL(CreateAccount.this, R.string.url_rel_terms_of_service)));
				
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A page view is tracked on every start, including returns to this screen.
		RalvodorApplication.trackPageView(this);
	}

	/**
	 * Reads all four fields. Any null or empty value shows the fill-all-fields alert and returns
	 * before a User is built, so Session is only called with all four set.
	 */
	private void doSignup() {
		String fName = firstName.getText().toString();
		String lName = lastName.getText().toString();
		String emailS = email.getText().toString();
		String passS = pass.getText().toString();
		
		// if any of these are empty, notify user
		if (Utl.stringIsNullOrEmpty( fName) || 
			Utl.stringIsNullOrEmpty( lName) || 
			Utl.stringIsNullOrEmpty( emailS) || 
			Utl.stringIsNullOrEmpty( passS)) {
			Utl.showAlertDialog(this, R.string.EMPTY, R.string.ls_please_fill_out_all_fields, null);
			return;
		}
		
		User newUser = new User();
		newUser.setfName(fName);
		newUser.setlName(lName);
		newUser.setEmail(emailS);
		newUser.setPass(passS);
		Session.getInstance(this).doSignup(this, newUser);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// LOGIN_SUCCESSFUL builds the success alert; every other id falls back to the shared login dialogs.
		switch (id) {
		case Session.LOGIN_SUCCESSFUL:
			d = Utl.createAlertDialog(this, R.string.ls_success_, R.string.EMPTY, signupSuccessCallback);
			break;
		default:
			d = DialogHelper.getCommonLoginDialog(this, id);
		}
		
		return d;
	}

	/**
	 * Finishing after starting TRACK keeps this screen off the back stack once the user has signed
	 * up.
	 */
	private DialogInterface.OnClickListener signupSuccessCallback
	  = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			startActivity(new Intent().setAction("com.ralvodor.app.TRACK"));
			finish();
		}	
	};
	
	/**
	 * Assigned in onCreate from the create_account layout.
	 */
	private EditText firstName, lastName, email, pass;
	private Button join;
	private Button joinWithFacebook;
	private Button tosButton;
}
