/*
 * Persists a Facebook session's access token and expiry in a private preferences file, and
 * rebuilds a Facebook object from that file. save and clear write the same file, so
 * getFacebookInstance sees whatever the last save left, or a null token and expiry 0 before any
 * save or after clear.
 */
package com.ralvodor.app.fbook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.ralvodor.app.global.Utl;

/**
 * Keeps the Facebook session in the app's preferences.
 */
public class FacebookSessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	/** A Facebook instance with the saved session, if any. */
	public static Facebook getFacebookInstance(Context context) {
		Facebook facebook = new Facebook(Utl.getInstance().getFacebookAPIKey());
		SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		facebook.setAccessToken(prefs.getString(TOKEN, null));
		facebook.setAccessExpires(prefs.getLong(EXPIRES, 0));
		return facebook;
	}

	public static boolean save(Facebook session, Context context) {
		// commit writes at once, and its success is what save returns.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires()).commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
