/*
 * Base for feed parsers that fetches a URI over HTTP GET for a subclass to parse. getInputStream
 * copies the context's cookies and headers onto the request, records the status code and writes
 * the response cookies back to the Session. Subclasses call getInputStream, read the stream and
 * then call close, which shuts down the client made by that call; responseCode holds a value only
 * after a request has run.
 */
package com.ralvodor.app.xml;

import android.content.Context;

import com.ralvodor.app.global.Session;
import com.ralvodor.app.global.Utl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

// abstract class to deal with parsing output from our Ralvodor XML feeds
// let subclasses fill in details for parsing their XML feeds as necessary
public abstract class RalvodorParser<T> implements XMLParser<T>
{
	static final String HAS_MORE = "has-more"; 
	
	/**
	 * Stays null if the string constructor gets a malformed URI, because the exception goes to
	 * Utl.handleException instead of being thrown.
	 */
	private URI xmlUri;
	private DefaultHttpClient client;
    protected int responseCode;
    protected final Context mContext;

	public int getResponseCode() {
		return responseCode;
	}

	protected RalvodorParser(Context contextIn, URI xmlUrlIn)
	{
		this.mContext = contextIn;
		this.xmlUri = xmlUrlIn;
	}
	
	protected RalvodorParser(Context contextIn, String xmlUrlIn)
	{
		this.mContext = contextIn;
		try {
			this.xmlUri = new URI(xmlUrlIn);
		} catch (URISyntaxException e) {
			Utl.handleException(e);
		}
	}
	
	protected InputStream getInputStream()
	{
		// Any caught failure goes to Utl.handleException and the method returns null, so callers
		// must check before reading.
		InputStream is = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			this.client = new DefaultHttpClient(httpParameters);
			HttpGet getRequest = new HttpGet(xmlUri);
			Utl.setCookiesAndHeaders(mContext, getRequest);
			HttpResponse httpResponse = client.execute(getRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			this.responseCode  = httpResponse.getStatusLine().getStatusCode();
			// be sure to update Session cookies with latest data
			List<Cookie> cookies = client.getCookieStore().getCookies();
			Session.getInstance(mContext).updateCookies(cookies);
		} catch (ClientProtocolException e) {
			Utl.handleException(e);
		} catch (IllegalStateException e) {
			Utl.handleException(e);
		} catch (IOException e) {
			Utl.handleException(e);
		}
		return is;
	}
	
	/**
	 * Call only after the stream is read: shutting down the connection manager closes the
	 * connection behind it.
	 */
	protected void close()
	{
		if(this.client != null) {
			this.client.getConnectionManager().shutdown();
		}
	}
}
