/*
 * Cookie store whose contents are mirrored into a private SharedPreferences file. Each cookie is
 * saved under keys made of its index plus a suffix, such as "0_name" and "0_value", with the count
 * stored under cookies_number. The constructor loads nothing, so loadFromPrefs must be called to
 * restore saved cookies. updateCookies and clearAndSave write the whole store back after each
 * change.
 */
package com.ralvodor.app.global;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

// cookie store that persists its cookies to shared preferences
public class MyCookieStore extends BasicCookieStore {

	public MyCookieStore(Context ctx) {
		context = ctx;
	}
	
	
	public void loadFromPrefs() {
		SharedPreferences settings = context.getSharedPreferences(COOKIES_PREFS, Context.MODE_PRIVATE);
		
		// Clears memory first so that loading replaces the current cookies rather than merging
		// with them.
		clear();
		int num = settings.getInt(COOKIES_NUMBER, 0);
		Utl.debug("Loading " + String.valueOf(num) + " cookies");
		
		// Only indices below the saved count are read, so keys left over from an earlier, larger
		// save are ignored.
		for (Integer i = 0; i < num; i++) {
			BasicClientCookie bcc = new BasicClientCookie(settings.getString(
					i.toString() + NAME_SUFFIX, ""),
					settings.getString(i.toString()+ VALUE_SUFFIX, ""));
			
			bcc.setDomain(settings.getString(i.toString()+ DOMAIN_SUFFIX, ""));
			bcc.setPath(settings.getString(i.toString()+ PATH_SUFFIX, ""));
			
			try {
				// An empty string marks a cookie with no expiry. A value that fails to parse is
				// reported, and the cookie is still added without an expiry.
				String exp = settings.getString(i.toString()+ EXPIRES_SUFFIX, "");
				if (Utl.stringIsNotNullOrEmpty(exp)) {
					bcc.setExpiryDate(Utl.FullDateTimeFormatter.parse(exp));
				}
			} catch (ParseException e) {
				Utl.handleException(e);
			}
			
			addCookie(bcc);
		}
	}
	
	
	private void saveToPrefs() {
		SharedPreferences settings = context.getSharedPreferences(COOKIES_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		
		List<Cookie> cookies = getCookies();
		Utl.debug("Saving " + String.valueOf(cookies.size()) + " cookies");
		
		// Rewrites indices 0 to size-1. Older higher-index keys stay in the file but fall outside
		// the count.
		ed.putInt(COOKIES_NUMBER, cookies.size());
		
		for (Integer i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			
			ed.putString(i.toString()+ NAME_SUFFIX, cookie.getName());
			ed.putString(i.toString()+ VALUE_SUFFIX, cookie.getValue());
			ed.putString(i.toString()+ DOMAIN_SUFFIX, cookie.getDomain());
			ed.putString(i.toString()+ PATH_SUFFIX, cookie.getPath());

			// session cookies have no expiry date
			Date exp = cookie.getExpiryDate();
			if (exp == null) {
				ed.putString(i.toString()+ EXPIRES_SUFFIX, "");
			} else {
				ed.putString(i.toString()+ EXPIRES_SUFFIX, Utl.FullDateTimeFormatter.format(cookie.getExpiryDate()));				
			}
		}
		
		ed.commit();
	}
	
	
	public void updateCookies(List<Cookie> cookies) {
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				Utl.debug("Updating cookie: " + cookie.toString());
			}
			// The cookies are added to the store first, and then the whole store, not just the new
			// cookies, is saved.
			addCookies(cookies.toArray(new Cookie[cookies.size()]));
			saveToPrefs();
		} else Utl.debug("No cookies to update");
	}
	
	public void clearAndSave() {
		clear();
		saveToPrefs();
	}
	
	
	private static final String
		COOKIES_PREFS = "cookies_prefs",
		COOKIES_NUMBER = "cookies_number",
		NAME_SUFFIX = "_name",
		VALUE_SUFFIX = "_value",
		DOMAIN_SUFFIX = "_domain",
		PATH_SUFFIX = "_path",
		EXPIRES_SUFFIX = "_expires";
	
	private Context context;
}
