package com.ralvodor.app.fbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.ralvodor.app.R;
import com.ralvodor.app.global.ServerResponseCallback;
import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.User;
import com.ralvodor.app.global.Utl;
import com.ralvodor.app.global.UtlPostRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/*
 * This class abstracts the logic required when a user attempts to log-in using
 * facebook. It handles authorizing with facebook, getting the right information
 * from facebook, posting that information to the server, and logging in the user
 * on the device using data returned from the ralvodor server.
 */
public class FacebookLoginHandler {
	private final Activity activity;
	private final Facebook facebook;
	private final AsyncFacebookRunner asyncFacebookRunner;
	private final FacebookLoginHandlerCallback callback;

	public FacebookLoginHandler(Activity activity, FacebookLoginHandlerCallback callback) {
		this.activity = activity;
		this.callback = callback;
		// This instance is saved back to FacebookSessionStore only after a successful server
		// login.
		facebook = FacebookSessionStore.getFacebookInstance(activity);
		asyncFacebookRunner = new AsyncFacebookRunner(facebook);
	}
	/*
	 * Initializes a callback to be performed when facebook authorizes.
	 */
	private Facebook.DialogListener facebookLoginCallback = new Facebook.DialogListener() {
		@Override
		public void onComplete(Bundle values) {
			Utl.debug("facebook login complete");
			// This loading dialog is dismissed by the error paths in logListenerError and once the
			// server has answered.
			activity.showDialog(R.id.dialog_loading_user_info);
			String accessToken = values.getString("access_token");		
			// "me" asks for the authorized user's own profile, and the token is passed along to be
			// posted to the server with it.
			asyncFacebookRunner.request("me",new FacebookLoginInfoListener(accessToken));
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Utl.debug("facebook login error");
			activity.showDialog(R.id.dialog_facebook_server_error);
		}

		@Override
		public void onError(DialogError e) {
			Utl.debug("facebook login error");
			activity.showDialog(R.id.dialog_facebook_server_error);
		}

		@Override
		public void onCancel() {
			// Cancelling has shown no dialog yet, so there is nothing to dismiss.
			Utl.debug("facebook login cancelled");
		}
	};

	/*
	 * Performs authorization with facebook. The facebookLoginCallback
	 * handles the result of the authorize call.
	 */
	public void authorizeFacebook(Context context) {
		facebook.authorize(context, Utl.getInstance()
				.getFacebookAPIKey(),
				new String[] { "publish_stream", "offline_access", "email"}, facebookLoginCallback);
	}

	/*
	 * Creates an on click listener that authorizes a user on facebook and retrieves
	 * the information from their profile. 
	 */
	public View.OnClickListener getFacebookLoginClickListener(final Context context) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				authorizeFacebook(context);
			}
		};
	}
	
	/*
	 * Logs in on the Ralvodor server via the authorized facebook account.
	 * The request is posted synchronously and the server response is
	 * handled by a FacebookLoginServerResponseCallback.
	 */
	public void doLoginViaFacebook(Activity caller, String accessToken, String fbUid, String firstName, String lastName, String emailAddress, String gender) {
		// prepare xml for server
		StringWriter stringWriter = new StringWriter();

		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(stringWriter);
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "credentials");
			serializer.startTag("", "fb_uid").text(fbUid).endTag("", "fb_uid");
			serializer.startTag("","access_token").text(accessToken).endTag("", "access_token");
			serializer.startTag("", "first_name").text(firstName).endTag("", "first_name");
			serializer.startTag("", "last_name").text(lastName).endTag("", "last_name");
			serializer.startTag("", "email").text(emailAddress).endTag("", "email");
			serializer.startTag("", "gender").text(gender).endTag("", "gender");
			// This is true only after the server has answered 412, so a repeated login asks the
			// server to create the account.
			serializer.startTag("", "force_create").text((Session.sForceCreate) ? "true" : "false").endTag("", "force_create");
			serializer.endTag("", "credentials");
			serializer.endDocument();

		} catch (IllegalArgumentException e) {
			Utl.handleException(e);
		} catch (IllegalStateException e) {
			Utl.handleException(e);
		} catch (IOException e) {
			Utl.handleException(e);
		}

		UtlPostRequest postReq = new UtlPostRequest(caller);
		// The post is synchronous. It is reached from the AsyncFacebookRunner listener, which runs
		// off the UI thread, so the response callback must post UI work back with runOnUiThread.
		postReq.postXMLRequestSync(Utl.getInstance().getURL(caller, R.string.url_rel_login_via_facebook), stringWriter.toString(),
				new FacebookLoginServerResponseCallback(caller));
	}


	/*
	 * Once complete, parses the information gained from a facebook login
	 * and then posts it to the Ralvodor server.
	 */
	public class FacebookLoginInfoListener implements AsyncFacebookRunner.RequestListener {
		private String accessToken;

		public FacebookLoginInfoListener(String accessToken) {
			this.accessToken = accessToken;
		}

		// Upon success parse the facebook information
		// and log the ralvodor user in.
		@Override
		public void onComplete(String response) {		
			Utl.debug("Got User Info after facebook login");
			try {
				JSONObject json = Util.parseJson(response);
				// getString throws JSONException when a field is absent, for example email when it
				// was not granted, and that ends in the error dialog.
				String fbUid = json.getString("id");
				String firstName = json.getString("first_name");
				String lastName = json.getString("last_name");
				String emailAddress = json.getString("email");
				String gender = json.getString("gender");
				doLoginViaFacebook(activity, accessToken, fbUid, firstName, lastName, emailAddress, gender);
			} catch (JSONException e) {
				Utl.debug("JSON Error parsing facebook data");
				logListenerError(e);
			} catch (FacebookError e) {
				Utl.debug("Facebook error");
				logListenerError(e);
			}
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Utl.debug("facebook error");
			logListenerError(e);
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			Utl.debug("file not found exception");
			logListenerError(e);
		}
		@Override
		public void onIOException(IOException e) {
			Utl.debug("io exception");
			logListenerError(e);
		}
		@Override
		public void onMalformedURLException(MalformedURLException e) {
			Utl.debug("malformed url exception");
			logListenerError(e);
		}

		/**
		 * The listener runs off the UI thread, so dialog changes are posted to it. The loading
		 * dialog dismissed here was shown before the profile request.
		 */
		private void logListenerError(Throwable t) {
			Utl.handleThrowable(t);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.dismissDialog(R.id.dialog_loading_user_info);
					activity.showDialog(R.id.dialog_facebook_server_error);
				}});
		}
	}

	/*
	 * Once the login is complete on the server, we must now log on the
	 * user on this device.
	 */
	private class FacebookLoginServerResponseCallback implements
	ServerResponseCallback {
		Activity mCaller;

		public FacebookLoginServerResponseCallback(Activity caller) {
			mCaller = caller;
		}

		@Override
		public void onResponseReceived(int responseCode, final String response) {			
			// The loading dialog shown before the profile request closes whatever the server answered.
			mCaller.runOnUiThread(new Runnable() {
				public void run() {
					mCaller.dismissDialog(R.id.dialog_loading_user_info);
				}
			});
			// logging a previously registered user in
			if (responseCode == HttpStatus.SC_OK) {
				User user = User.parseUserXML(response);
				mCaller.runOnUiThread(new Runnable() { //must run on UI thread
					public void run() {
						// setup user's credentials
						boolean success = Session.getInstance(activity).setupUserLogin(user, mCaller);
						FacebookSessionStore.save(facebook, mCaller);

						// The callback gets the result of the device-side login setup, not the
						// server status.
						callback.facebookLoginComplete(success);
					}
				});

				// requesting to create a facebook based user
			} else if(responseCode == HttpStatus.SC_PRECONDITION_FAILED) {
				mCaller.runOnUiThread(new Runnable() {
					public void run() {
						Session.sForceCreate = true;
						mCaller.showDialog(R.id.dialog_facebook_do_you_have_an_account_already);	
					}
				});
			} else if(responseCode == HttpStatus.SC_CONFLICT) {
				Utl.debug("Error logging in fbook user (" 
						+ responseCode + "): " + response);			
				mCaller.runOnUiThread(new Runnable() {
					public void run() {
						mCaller.showDialog(R.id.dialog_facebook_do_you_have_another_ralvodor_account);	
					}
				}); // end runOnUiThread
			}else {
				Utl.debug("Error logging in fbook user (" 
						+ responseCode + "): " + response);			
				mCaller.runOnUiThread(new Runnable() {
					public void run() { //must run inside UI Thread
						mCaller.showDialog(R.id.dialog_facebook_server_error);	
					}});
					}
				}
	}
}
