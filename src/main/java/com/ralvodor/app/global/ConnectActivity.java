/*
 * Base activity for the login and signup screens that wires up Facebook login and reacts to its
 * outcome. onCreate builds the login handler with a callback, and subclasses obtain the button
 * listener from it. They must do so after super.onCreate, since the handler is null before then.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvodor.app.fbook.FacebookLoginHandler;
import com.ralvodor.app.fbook.FacebookLoginHandlerCallback;

/** Defines the base class from which activities to support login/signup should be derived */
public class ConnectActivity extends Activity {

    private FacebookLoginHandler facebookLoginHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utl.disableSoftKeyboardAutoShow(this);
		
		// setup Facebook login handling
		this.facebookLoginHandler = new FacebookLoginHandler(this, new ConnectLoginCallback());
	}
	
    /**
     * Returns the Facebook login button click handler
     */
	protected View.OnClickListener getFacebookLoginClickListener(Context context) {
		return this.facebookLoginHandler.getFacebookLoginClickListener(context);
	}

    private class ConnectLoginCallback implements FacebookLoginHandlerCallback {
        /**
         * Shows the session's result dialog when login completes. If that throws
         * IllegalArgumentException, it falls back to starting the TRACK action and closing this
         * screen.
         */
        public void facebookLoginComplete(boolean success) {
            try {
                Session.showLoginCompleteDialog(success, ConnectActivity.this);
            } catch (IllegalArgumentException e) {
                ConnectActivity.this.startActivity(
                        new Intent().setAction("com.ralvodor.app.TRACK"));
                ConnectActivity.this.finish();
            }
        }
    }
}
