/*
 * Gathers app-wide helpers: logging under the application's tag, alert and loading dialogs, web
 * service URLs built from a base that a system property can override, the session's cookies sent
 * with requests, and reading a stream into a string. getInstance makes a single instance lazily;
 * its instance methods answer the base URL, domain and Facebook key, and all other helpers are
 * static.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import com.mobclix.android.sdk.MobclixAdViewListener;
import com.ralvodor.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.cookie.Cookie;

/**
 * Shared helpers: logging, dialogs, the web service's URLs and cookies, and string tests.
 */
public class Utl implements MobclixAdViewListener {

	/** System property that points the app at another web service, such as a local stand-in. */
	public static final String BASE_URL_PROPERTY = "ralvodor.base_url";

	/**
	 * Returned by getFacebookAPIKey, which FacebookSessionStore uses to build Facebook instances.
	 */
	private static final String FACEBOOK_API_KEY = "100000000000000";

	/** Writes and reads back the dates of ticks, cookies and the first run. */
	public static final SimpleDateFormat FullDateTimeFormatter =
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

	private static Utl sUtl;

	/**
	 * Synchronized so that two threads calling at once cannot each make an instance.
	 */
	public static synchronized Utl getInstance() {
		if (sUtl == null) {
			sUtl = new Utl();
		}
		return sUtl;
	}

	public String getBaseURL() {
		// The property is read on every call, so setting it at run time redirects all later
		// requests.
		return System.getProperty(BASE_URL_PROPERTY, RalvodorApplication.RALVODOR_BASE_URL);
	}

	public String getBaseDomain() {
		return Uri.parse(getBaseURL()).getHost();
	}

	public String getURL(Context context, int relativeUrlId) {
		// Joins by plain concatenation, so exactly one of the base and the resource string must
		// supply the slash between them.
		return getBaseURL() + context.getString(relativeUrlId);
	}

	public String getFacebookAPIKey() {
		return FACEBOOK_API_KEY;
	}

	public static void debug(String message) {
		Log.d(RalvodorApplication.TAG, message);
	}

	public static void error(String message) {
		Log.e(RalvodorApplication.TAG, message);
	}

	public static void handleException(Exception e) {
		handleThrowable(e);
	}

	public static void handleThrowable(Throwable t) {
		// String.valueOf lets a throwable with no message still log, as the text "null".
		Log.e(RalvodorApplication.TAG, String.valueOf(t.getMessage()), t);
	}

	/** Sends the session's cookies with a request to the web service. */
	public static void setCookiesAndHeaders(Context context, HttpRequest request) {
		List<Cookie> cookies = Session.getInstance(context).getCookies();
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			// Pairs are joined with "; ", so cookies a=1 and b=2 give "a=1; b=2".
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		// No Cookie header is set when the session holds no cookies, but Accept is set in every
		// case.
		if (sb.length() > 0) {
			request.setHeader("Cookie", sb.toString());
		}
		request.setHeader("Accept", "application/xml");
	}

	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			// readLine drops line endings, and a newline is put back only between lines: there is
			// no trailing newline, and CRLF input comes back as LF.
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} finally {
			// The caller's stream is closed even when reading fails.
			is.close();
		}
		return sb.toString();
	}

	public static boolean stringIsNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean stringIsNotNullOrEmpty(String s) {
		return !stringIsNullOrEmpty(s);
	}

	public static void disableSoftKeyboardAutoShow(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static AlertDialog createAlertDialog(Activity activity, int titleId, int messageId,
			DialogInterface.OnClickListener onOk) {
		return createAlertDialog(activity, activity.getString(titleId), activity.getString(messageId), onOk);
	}

	private static AlertDialog createAlertDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener onOk) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ls_ok, onOk).create();
	}

	public static void showAlertDialog(Activity activity, int titleId, int messageId,
			DialogInterface.OnClickListener onOk) {
		createAlertDialog(activity, titleId, messageId, onOk).show();
	}

	public static void showAlertDialog(Activity activity, String title, String message,
			DialogInterface.OnClickListener onOk) {
		createAlertDialog(activity, title, message, onOk).show();
	}

	public static ProgressDialog createLoadingDialog(Activity activity) {
		return createLoadingDialog(activity, R.string.ls_loading_);
	}

	public static ProgressDialog createLoadingDialog(Activity activity, int messageId) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(messageId));
		dialog.setIndeterminate(true);
		// The user cannot back out of it, so the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
