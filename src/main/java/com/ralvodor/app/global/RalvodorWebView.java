/*
 * Shows a web page inside the app after seeding the WebView cookie store so the site sees the
 * app's user. onCreate wipes all WebView cookies, copies the android_auth_token cookie from
 * Session's cookie store or, when there is none, sets a long-lived android_app_user=1 marker, then
 * syncs and loads the Intent's URI. The client keeps ordinary links inside this view but turns the
 * site's login and signup links into the app's own login or account-creation screens. The back key
 * walks the page history, except on the current-trip page.
 */
package com.ralvodor.app.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvodor.app.R;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class RalvodorWebView extends Activity {

	private WebView web;
	private boolean isTripSelector = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        CookieSyncManager.createInstance(this);
    	CookieManager cookieManager = CookieManager.getInstance();
    	
    	cookieManager.setAcceptCookie(true);
    	// Clearing both session and persistent cookies first means only the cookie written below
    	// reaches the site, not one left from an earlier user.
    	cookieManager.removeSessionCookie();
    	cookieManager.removeAllCookie();
    	
    	boolean foundCookie = false;
    	List<Cookie> cookies = Session.getInstance(this).getCookies();
		if (cookies != null && cookies.size() > 0) {
			String existingCookie = cookieManager.getCookie(Utl.getInstance().getBaseURL());
			if (existingCookie != null) {
				Utl.debug("Existing cookie:" + existingCookie);
			}
			
			Iterator<Cookie> iter = cookies.iterator();
			Cookie c;
			while (iter.hasNext()) {
				c = iter.next();
				// Only the auth token is copied; it is rebuilt as a cookie string with its domain,
				// path / and, when the stored cookie has an expiry date, an expires attribute.
				if(c.getName().equals("android_auth_token")) {
					String cookieString = c.getName() + "=" + c.getValue()
							+ "; domain=" + c.getDomain() + "; path=/;"
							+ (c.getExpiryDate() == null ? "" : " expires=" + c.getExpiryDate().toGMTString() + ";");
					Utl.debug("Cookie string: " + cookieString);
					cookieManager.setCookie(Utl.getInstance().getBaseURL(), cookieString);
					foundCookie = true;
				}
			}
		}
		if (!foundCookie) {
			Date curDate = new Date();
			// getYear returns years since 1900 and this constructor takes the same offset, so
			// adding 10 gives the same calendar day ten years on.
			Date farFutureDate = new Date(curDate.getYear() + 10, curDate.getMonth(), curDate.getDate());
			cookieManager.setCookie(Utl.getInstance().getBaseURL(), "android_app_user=1; domain=" + Utl.getInstance().getBaseDomain()
					+ "; path=/; expires=" + farFutureDate.toGMTString() + ";");
		}
		
		CookieSyncManager.getInstance().sync();
		
        web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new RalvodorWebViewClient());
        setContentView(web);
        
        Uri uri = getIntent().getData();
        // Remembers whether this view was opened on the current-trip page, which changes what the
        // back key does.
        if(uri.toString().equals(Utl.getInstance().getURL(this, R.string.url_rel_current_trip))) {
        	isTripSelector = true;
        }
        
        web.loadUrl(uri.toString());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the trip selector the activity finishes and the key still falls through to super;
        // elsewhere the WebView steps back one page and consumes the key. With no page to go back
        // to, the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
        	// special case: user selecting trip -- always go back to
            // previous intent
            if (isTripSelector) {
                finish();
            }
            else {
                web.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    //=====================================
    // INNER CLASSES
    //=====================================
    private class RalvodorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in every branch stops the WebView from handling the URL itself:
            // ordinary links are loaded into this same view, while login and signup links are
            // never loaded here.
            if (url.startsWith(Utl.getInstance().getBaseURL() + "login") || url.startsWith(Utl.getInstance().getBaseURL() + "signup")) {
                // If the user is already logged in, they have clicked login/signup on some
            	// webpage.  If that is the case, it *should* be because it's an accidental
            	// signin caused by an "anonymous user", so send them to account creation
            	if (Session.getInstance(RalvodorWebView.this).userIsLoggedIn()) {
                	// check to see if it's because of the anonymous user
                	if (Session.getInstance(RalvodorWebView.this).userLoggedInAsAnonymous()) {
                        finish();
                        startActivity(new Intent("com.ralvodor.app.CREATEACCOUNT"));
                    }
                	else {
                		Utl.debug("user is already logged in! - should not get login/signup link in webview");
                	}
                }
                else {
                    finish();
                    Intent i = new Intent();
                    i.setAction("com.ralvodor.app.LOGIN");
                    startActivity(i);
                }
            }
            else {
                view.loadUrl(url);
            }

            return true;
        }
    }
}
