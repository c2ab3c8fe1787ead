/*
 * Holds a user's profile and fills it from two sources. One is the web service's XML, through
 * parseUserXML or through the EatsXMLTag and HandleXMLTag pair that other parsers can call tag by
 * tag. The other is a SharedPreferences file, through loadFromPrefs and saveToPrefs, which use the
 * same tag names as keys. A parsed user counts only when it has a login slug, and
 * getFirstNameAndLastInitial compares that slug with the session user's slug.
 */
package com.ralvodor.app.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * A Ralvodor user as the web service describes it inside its replies.
 */
public class User {
	static final String USER = "user";
	static final String FIRST_NAME = "first-name";
	static final String LAST_NAME = "last-name";
	static final String EMAIL = "email";
	static final String LOGIN_SLUG = "login-slug";
	static final String THUMB_URL = "thumb-url";
	static final String ANONYMOUS = "anonymous";
	static final String PRO = "pro";
	/**
	 * The field tags HandleXMLTag fills; user is left out because it opens a new user rather than
	 * filling a field.
	 */
	private static final String[] TAGS = {FIRST_NAME, LAST_NAME, EMAIL, LOGIN_SLUG, THUMB_URL, ANONYMOUS, PRO};

	private String fName = "";
	private String lName = "";
	private String email = "";
	private String pass = "";
	private String loginSlug = "";
	private URL thumbUrl;
	private boolean anonymousUser;
	private boolean pro;

	public String getfName() { return fName; }
	public void setfName(String fName) { this.fName = fName; }
	public String getlName() { return lName; }
	public void setlName(String lName) { this.lName = lName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPass() { return pass; }
	public void setPass(String pass) { this.pass = pass; }
	public String getLoginSlug() { return loginSlug; }
	public URL getThumbUrl() { return thumbUrl; }
	public boolean isAnonymousUser() { return anonymousUser; }
	public boolean isPro() { return pro; }

	/**
	 * "Jane D." for other users; youText for the signed-in user.
	 */
	public String getFirstNameAndLastInitial(Context context, String youText) {
		Session session = Session.getInstance(context);
		// An empty slug never matches, so users with blank slugs are never taken for the signed-in
		// user.
		if (session.userIsLoggedIn() && Utl.stringIsNotNullOrEmpty(loginSlug)
				&& loginSlug.equals(session.getUser().getLoginSlug())) {
			return youText;
		}
		// Example: Jane and Doe give "Jane D."; an empty last name gives just "Jane".
		return Utl.stringIsNullOrEmpty(lName) ? fName : fName + " " + lName.charAt(0) + ".";
	}

	public static boolean EatsXMLTag(String name) {
		for (String tag : TAGS) {
			if (tag.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static void HandleXMLTag(String name, String value, User user) {
		if (name.equalsIgnoreCase(FIRST_NAME)) {
			user.fName = value;
		} else if (name.equalsIgnoreCase(LAST_NAME)) {
			user.lName = value;
		} else if (name.equalsIgnoreCase(EMAIL)) {
			user.email = value;
		} else if (name.equalsIgnoreCase(LOGIN_SLUG)) {
			user.loginSlug = value;
		} else if (name.equalsIgnoreCase(THUMB_URL)) {
			user.setThumbUrl(value);
		} else if (name.equalsIgnoreCase(ANONYMOUS)) {
			// parseBoolean gives true only for "true" in any case; any other text, null included,
			// gives false.
			user.anonymousUser = Boolean.parseBoolean(value);
		} else if (name.equalsIgnoreCase(PRO)) {
			user.pro = Boolean.parseBoolean(value);
		}
	}

	private void setThumbUrl(String url) {
		try {
			// A malformed URL is logged and leaves the earlier thumbUrl unchanged.
			thumbUrl = Utl.stringIsNullOrEmpty(url) ? null : new URL(url);
		} catch (MalformedURLException e) {
			Utl.handleException(e);
		}
	}

	/** Returns null when the reply is not a user document. */
	public static User parseUserXML(String xml) {
		if (Utl.stringIsNullOrEmpty(xml)) {
			return null;
		}
		User user = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Each user tag starts a fresh User, so only the last user in a reply
					// survives, and field tags before the first user tag are skipped.
					if (name.equalsIgnoreCase(USER)) {
						user = new User();
					} else if (user != null && EatsXMLTag(name)) {
						HandleXMLTag(name, parser.nextText(), user);
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure answers null, even when a user was already half filled.
			Utl.handleException(e);
			return null;
		}
		// A user whose login slug is empty is treated as no user.
		return user == null || Utl.stringIsNullOrEmpty(user.loginSlug) ? null : user;
	}

	public static User loadFromPrefs(SharedPreferences prefs) {
		User user = new User();
		user.fName = prefs.getString(FIRST_NAME, "");
		user.lName = prefs.getString(LAST_NAME, "");
		user.email = prefs.getString(EMAIL, "");
		user.loginSlug = prefs.getString(LOGIN_SLUG, "");
		// Goes through setThumbUrl so that the empty default becomes a null URL.
		user.setThumbUrl(prefs.getString(THUMB_URL, ""));
		user.anonymousUser = prefs.getBoolean(ANONYMOUS, false);
		user.pro = prefs.getBoolean(PRO, false);
		return user;
	}

	/**
	 * Only fills the editor, so the caller must commit or apply it; the password is not stored.
	 */
	public void saveToPrefs(SharedPreferences.Editor editor) {
		editor.putString(FIRST_NAME, fName);
		editor.putString(LAST_NAME, lName);
		editor.putString(EMAIL, email);
		editor.putString(LOGIN_SLUG, loginSlug);
		// A null URL is stored as "", which loadFromPrefs reads back as null.
		editor.putString(THUMB_URL, thumbUrl == null ? "" : thumbUrl.toString());
		editor.putBoolean(ANONYMOUS, anonymousUser);
		editor.putBoolean(PRO, pro);
	}

	@Override
	public String toString() {
		return fName + " " + lName + " <" + email + "> " + loginSlug;
	}
}
