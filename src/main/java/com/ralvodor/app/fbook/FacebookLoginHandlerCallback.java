package com.ralvodor.app.fbook;

/*
 * Callbacks from auth handler so the user class
 * can perform operations with the authenticated and 
 * logged in user
 */
public interface FacebookLoginHandlerCallback {
	/**
	 * Called on the UI thread with whether the device-side login setup succeeded.
	 */
	public void facebookLoginComplete(boolean success);
}
