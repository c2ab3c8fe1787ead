/*
 * Sends a tick to the server and handles the reply for the calling screen. saveRemoteGenericTick
 * stores the caller, sport handle and action in static fields, shows a progress dialog and posts
 * the XML request. addTickCallback later reads those same fields: on success it stores the tick,
 * refreshes the session user and opens the tracked-activity screen; on failure it shows an alert.
 * Because the state is static, a second save started before the first reply arrives overwrites it.
 */
package com.ralvodor.app.track;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.ralvodor.app.R;
import com.ralvodor.app.global.ServerResponseCallback;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.RalvodorApplication;
import com.ralvodor.app.global.User;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.global.UtlPostRequest;

/**
 * Handler which centralizes remote-saving of generic tick activities to server
 *
 */
public class SaveTickHandler {

	public static final int SAVING_ACTIVITY_DIALOG = 21;
	/**
	 * Set by saveRemoteGenericTick and read by addTickCallback; it must be set before any reply
	 * arrives.
	 */
	private static Activity parent;
	
	private static String sportHandle;
	private static String action;

	public static void saveRemoteGenericTick(Activity caller,
			Properties props, String sportHandleName, String sportAction) {
    		
    	parent = caller;
    	sportHandle = sportHandleName;
    	action = sportAction;
    
        try {
        	parent.showDialog(SAVING_ACTIVITY_DIALOG);
			String request = GenericTick.getXMLFromProps(props);
			Utl.debug("Request to server: " + request);
			UtlPostRequest post = new UtlPostRequest(caller);
			post.postXMLRequest(Utl
					.getInstance().getURL(caller, R.string.url_rel_add_tick),
					request, addTickCallback);
		} catch (Resources.NotFoundException e) {
			Utl.handleException(e);
			parent.dismissDialog(SaveTickHandler.SAVING_ACTIVITY_DIALOG);
			Utl.showAlertDialog(parent, R.string.ls_error_saving_please_try_again,
					R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_, null);
		}
    }
	
    private static ServerResponseCallback addTickCallback = new ServerResponseCallback() {	
		@Override
		public void onResponseReceived(int responseCode, String response) {
			GenericTick tick = null;
			try {
		        // Dismissed first so that every path below, including the exception path, leaves
		        // no progress dialog behind.
		        parent.dismissDialog(SAVING_ACTIVITY_DIALOG);

		        tick = GenericTick.parseXMLString(response);
		        if(tick == null) {
		        	// check if an error is present
		        	String errorMsg = GenericTick.getErrorMsg();
		        	// An empty message means the reply was empty or unparseable rather than a
		        	// server-reported error, so a generic connection alert is shown.
		        	if(Utl.stringIsNullOrEmpty(errorMsg)) {
		        		Utl.showAlertDialog(parent, R.string.ls_error_saving_please_try_again,
					        		R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_, null);
		        	} else {
		        		Utl.showAlertDialog(parent, 
		        				parent.getString(R.string.ls_error_saving_please_try_again), errorMsg, null);
		        	}

		        } else {
		        	// save tick and open the tracked-activity screen
		        	RalvodorApplication.setTick(tick);

			        // update current user stats with server values
			        User user = tick.getUser();
			        // Replaces the logged-in user's stats with the values the server returned. The
			        // outcome is only logged.
			        boolean success = Session.getInstance(parent).setupUserLogin(user, parent);
			        Utl.debug("Updated logged in user: " + success);

		        	Intent i = new Intent().setAction("com.ralvodor.app.ACTIVITYTRACKED");
		        	i.putExtra(PathService.SPORT_HANDLE, sportHandle);
		        	i.putExtra("action_name", action);
		        	parent.startActivity(i);
		        	// Finishing the caller leaves the tracked-activity screen in its place.
		        	parent.finish();
		        }
			} catch (Exception e) {			
				Utl.handleException(e);
				Utl.showAlertDialog(parent, R.string.ls_error_saving_please_try_again,
			        		R.string.ls_cannot_connect_to_the_internet_service_may_not_be_available_, null);
			}
		}			
	};
}
