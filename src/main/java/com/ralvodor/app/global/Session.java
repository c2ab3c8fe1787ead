/*
 * Keeps the single process-wide login state: whether a user is logged in, their User record and
 * their HTTP cookies, restored from private shared preferences on first use. doLogin and doSignup
 * show a loading dialog on the calling activity, post an XML body through UtlPostRequest and
 * finish in a callback that parses the returned user, persists it through setupUserLogin and shows
 * the result on that activity. doLogout resets the state and wipes the stored preferences, the
 * cookie store, WebView cookies and FacebookSessionStore. The callbacks act on whichever activity
 * made the most recent doLogin or doSignup call.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralvodor.app.R;
import com.ralvodor.app.fbook.FacebookSessionStore;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.cookie.Cookie;
import org.xmlpull.v1.XmlSerializer;

public class Session {

	    public static final String RALVODOR_SETTINGS = "ralvodor_settings";
	    private static final String SESSION_PREFS = "session_prefs";
	    private static final String SESSION_LOGGED_IN = "session_logged_in";

	    // dialog ID codes
	    public static final int LOADING_DIALOG = R.id.dialog_loading_user_info;
	    public static final int LOGIN_SUCCESSFUL = 12;
	    public static final int LOGIN_UNSUCCESSFUL = R.id.dialog_login_network_error;
	    public static final int LOGIN_SERVER_ERROR = R.id.dialog_login_server_error;
	    public static final int LOGIN_FACEBOOK_ERROR = R.id.dialog_facebook_server_error;
	    public static final int LOGIN_FACEBOOK_CONFIRM_NEW_USER = R.id.dialog_facebook_do_you_have_an_account_already;
	    public static final int LOGIN_FACEBOOK_ACCOUNT_IN_USE = R.id.dialog_facebook_do_you_have_another_ralvodor_account;

		private Activity loginAct;
		private Activity signupAct;
		private boolean userIsLoggedIn;
		/**
		 * A flag readable from any thread; in this class it is only reset to false by doLogout.
		 */
		public static volatile boolean sForceCreate = false;
		private MyCookieStore cookieStore;
		private User user;

	    private static Session sSession;

	    /**
	     * The constructor is private, so the one instance comes only from getInstance; a stored
	     * logged-in flag restores the saved user and cookies, otherwise the session starts with an
	     * empty User and an emptied cookie store.
	     */
	    private Session(final Context context) {
	    	super();

	    	this.userIsLoggedIn = false;

	    	cookieStore = new MyCookieStore(context);

	        SharedPreferences settings = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
	        userIsLoggedIn = settings.getBoolean(SESSION_LOGGED_IN, false);

	        if (userIsLoggedIn) {
	        	this.user = User.loadFromPrefs(settings);

	        	cookieStore.loadFromPrefs();
	        }
	        else {
	        	this.user = new User();
	        	cookieStore.clear();
	        }
	    }

	    public boolean userIsLoggedIn() {
	    	return userIsLoggedIn;
	    }

	    public User getUser() {
	    	return user;
	    }

		public boolean userLoggedInAsAnonymous() {
	    	return user.isAnonymousUser();
	    }

		public void updateCookies(List<Cookie> cookies) {
			cookieStore.updateCookies(cookies);
		}

		public List<Cookie> getCookies() {
			return cookieStore.getCookies();
		}

	    /**
	     * Synchronized so concurrent first calls build only one Session; only the first caller's
	     * context is used to read preferences and build the cookie store, and later contexts are
	     * ignored.
	     */
	    public synchronized static Session getInstance(Context c) {
	        if (sSession == null) {
	            sSession = new Session(c);
	        }
	        return sSession;
	    }

	    public void doLogin(Activity caller, String email, String pass) {
			// The activity is kept in a field because the login callback runs later and must
			// dismiss this same loading dialog and show the result on it.
			loginAct = caller;
			loginAct.showDialog(LOADING_DIALOG);

			StringWriter request = new StringWriter();
	    	try {
		    	// build request
				XmlSerializer serializer;
				serializer = Xml.newSerializer();
				serializer.setOutput(request);
				// The body is a UTF-8 standalone document whose credentials element holds an email
				// element and a password element, each carrying the given text.
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "credentials");
				serializer.startTag("", "email");
				serializer.text(email);
				serializer.endTag("", "email");
				serializer.startTag("", "password");
				serializer.text(pass);
				serializer.endTag("", "password");
				serializer.endTag("", "credentials");
				serializer.endDocument();
	    	}
	    	catch (IllegalArgumentException e) {
	    		Utl.handleException(e);
	    	}
	    	catch (IllegalStateException e) {
	    		Utl.handleException(e);
	    	} catch (IOException e) {
	    		Utl.handleException(e);
			}

			// send request
			UtlPostRequest postReq = new UtlPostRequest(caller);
			postReq.postXMLRequest(Utl.getInstance().getURL(caller, R.string.url_rel_login), request.toString(), loginCallback);
	    }

	    public void doLogout(Activity caller) {
        	Session.sForceCreate = false;
            userIsLoggedIn = false;
            user = new User();

            // set up Shared Preferences object
            SharedPreferences settings = caller.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
            // Clearing the whole preference file removes the saved user, then the logged-in flag
            // is written back as false so the constructor starts logged out on the next launch.
            SharedPreferences.Editor updater = settings.edit();
            // clear settings
            updater.clear();
            // add in logged in status
            updater.putBoolean(SESSION_LOGGED_IN, userIsLoggedIn);
            updater.commit();

			// The app's own cookie store is emptied and saved and the WebView cookies are removed
			// as well, so neither HTTP requests nor embedded pages carry the old login.
			cookieStore.clearAndSave();
			
			CookieSyncManager.createInstance(caller);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
            
	        FacebookSessionStore.clear(caller);
	    }

	    public void doSignup(Activity caller, User newUser) {
			signupAct = caller;
			signupAct.showDialog(LOADING_DIALOG);

			StringWriter request = new StringWriter();
	    	try {
		    	// build request
				XmlSerializer serializer;
				serializer = Xml.newSerializer();
				serializer.setOutput(request);
				serializer.startDocument("UTF-8", true);
				// The signup body is a user element with first and last name, an empty fb-uid, the
				// email, and the password sent twice, as password and as password-confirmation.
				serializer.startTag("", "user");
				serializer.startTag("", "first-name");
				serializer.text(newUser.getfName());
				serializer.endTag("", "first-name");
				serializer.startTag("", "last-name");
				serializer.text(newUser.getlName());
				serializer.endTag("", "last-name");
				serializer.startTag("", "fb-uid");
				serializer.text("");
				serializer.endTag("", "fb-uid");
				serializer.startTag("", "email");
				serializer.text(newUser.getEmail());
				serializer.endTag("", "email");
				serializer.startTag("", "password");
				serializer.text(newUser.getPass());
				serializer.endTag("", "password");
				serializer.startTag("", "password-confirmation");
				serializer.text(newUser.getPass());
				serializer.endTag("", "password-confirmation");
				serializer.endTag("", "user");
				serializer.endDocument();
	    	}
	    	catch (IllegalArgumentException e) {
	    		Utl.handleException(e);
	    	}
	    	catch (IllegalStateException e) {
	    		Utl.handleException(e);
	    	} catch (IOException e) {
	    		Utl.handleException(e);
			}

			// send request
			UtlPostRequest postReq = new UtlPostRequest(caller);
			postReq.postXMLRequest(Utl.getInstance().getURL(caller, R.string.url_rel_create_account), request.toString(), signupCallback);
	    }

	    public static void showLoginCompleteDialog(boolean success, Activity parent) {
	    	if (success) {
	    		parent.showDialog(LOGIN_SUCCESSFUL);
	    	}
	    	else {
	    		parent.showDialog(LOGIN_UNSUCCESSFUL);
	    	}
	    }

	    /**
	     * Returns true only when a user is given: null logs the session out with an empty User,
	     * otherwise the user is kept and saved. Either way the logged-in flag is committed, so a
	     * restart restores the same state through the constructor.
	     */
	    public boolean setupUserLogin(User user, Activity parent) {
	        // set up the Shared Preferences for app settings
	        if (user == null) {
	            userIsLoggedIn = false;
	            this.user = new User();
	        }
	        else {
	            Utl.debug("User logged in: " + user.toString());

	            userIsLoggedIn = true;
	            this.user = user;
	        }

	        SharedPreferences settings = parent.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
	        SharedPreferences.Editor updater = settings.edit();
	        updater.putBoolean(SESSION_LOGGED_IN, userIsLoggedIn);
	        if (userIsLoggedIn) {
	            // save user object
	        	user.saveToPrefs(updater);

	            updater.commit();
	            return true;
	        }
	        else {
	            // just commit saved settings
	            updater.commit();
	            return false;
	        }
	    }

		public static String getDeviceUniqueIdentifier(Context c){
		    TelephonyManager telephonyMgr = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		    return telephonyMgr.getDeviceId();
		}

		private ServerResponseCallback loginCallback = new ServerResponseCallback() {
			public void onResponseReceived(int responseCode, String responseBody) {
				// The loading dialog shown by doLogin is dismissed first; success then depends
				// only on whether parseUserXML yields a user from the body, which setupUserLogin
				// turns into true or false.
				loginAct.dismissDialog(LOADING_DIALOG);
				boolean success = true;
				user = User.parseUserXML(responseBody);

				success = setupUserLogin(user, loginAct);
				showLoginCompleteDialog(success, loginAct);
			}
		};

		private ServerResponseCallback signupCallback = new ServerResponseCallback() {
			public void onResponseReceived(int responseCode, String responseBody) {
				signupAct.dismissDialog(LOADING_DIALOG);
				boolean success = false;
				// Signup counts only when the server answers 200 and the body parses to a user; on
				// success the post-signup screen opens and the signup activity closes, otherwise
				// the same network-error dialog used for login is shown.
				if (responseCode == HttpStatus.SC_OK) {
					user = User.parseUserXML(responseBody);
					success = setupUserLogin(user, signupAct);
				}

				if (success) {
					signupAct.startActivity(new Intent().setAction("com.ralvodor.app.POSTSIGNUP"));
		        	signupAct.finish();
				}
				else {
					signupAct.showDialog(LOGIN_UNSUCCESSFUL);
				}
			}
		};
}
