/*
 * Login screen that takes an email and password, or Facebook login, and offers a path to account
 * creation. The login button hands the credentials to the Session singleton only when both are
 * non-empty. For the LOGIN_SUCCESSFUL dialog id, onCreateDialog builds a success alert whose
 * button starts the TRACK action and closes this screen.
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

import com.ralvodor.app.R;
import com.ralvodor.app.dialogs.DialogHelper;

public class Login extends ConnectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);

		email = (EditText) findViewById(R.id.login_email);
		pass = (EditText) findViewById(R.id.login_pass);
		login = (Button) findViewById(R.id.login_button);
        loginWithFacebook = (Button) findViewById(R.id.login_with_facebook_button);
		createAnAccount = (Button) findViewById(R.id.login_create_an_account);
		
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String emailS = email.getText().toString();
				String passS = pass.getText().toString();
				
				// If either field is null or empty, an alert is shown instead of calling Session.
				if (Utl.stringIsNullOrEmpty(emailS) || Utl.stringIsNullOrEmpty(passS)) {
					Utl.showAlertDialog(Login.this, R.string.EMPTY, R.string.ls_please_enter_your_email_and_password, null);
				} else {
					Session.getInstance(Login.this).doLogin(Login.this, email.getText().toString(),
							pass.getText().toString());
				}
			}
		});

        // The listener comes from ConnectActivity's handler, which exists once super.onCreate has
        // run.
        loginWithFacebook.setOnClickListener(getFacebookLoginClickListener(this));
		
		createAnAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Login finishes as the create-account screen opens, so pressing back from there
				// does not return here.
				startActivity(new Intent("com.ralvodor.app.CREATEACCOUNT"));
				finish();
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Tracks a page view on each start.
		RalvodorApplication.trackPageView(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		// LOGIN_SUCCESSFUL builds the success alert; other ids use the shared login dialogs.
		case Session.LOGIN_SUCCESSFUL:
			d = Utl.createAlertDialog(this, R.string.ls_success_, R.string.EMPTY, loginSuccessCallback);
			break;
		default:
			d = DialogHelper.getCommonLoginDialog(this, id);
		}
		
		return d;
	}
	
	/**
	 * Finishing after starting TRACK removes the login screen from the back stack.
	 */
	private DialogInterface.OnClickListener loginSuccessCallback
	  = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			startActivity(new Intent().setAction("com.ralvodor.app.TRACK"));
			finish();
		}	
	};

	private EditText email, pass;
	private Button login;
    private Button loginWithFacebook;
	private Button createAnAccount;
}
